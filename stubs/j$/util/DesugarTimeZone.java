/*
 * Stand-in for the desugar library's j$.util.DesugarTimeZone, whose jar holds it under java.util,
 * which the JVM won't load: hands on to java.util.TimeZone.
 */
package j$.util;

import java.util.TimeZone;

public final class DesugarTimeZone {
    private DesugarTimeZone() {
    }

    public static TimeZone getTimeZone(String id) {
        return TimeZone.getTimeZone(id);
    }
}
