/*
 * Stand-in for the desugar library's j$.util.Objects, whose jar holds it under java.util, which the
 * JVM won't load: hands on to java.util.Objects.
 */
package j$.util;

public final class Objects {
    private Objects() {
    }

    public static <T> T requireNonNull(T value) {
        return java.util.Objects.requireNonNull(value);
    }
}
