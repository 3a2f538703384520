/*
 * Tells whether a string is null or has no characters.
 */
package unnamed;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
