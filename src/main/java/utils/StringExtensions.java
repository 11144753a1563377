package utils;

public final class StringExtensions {
    private StringExtensions() {
    }

    /**
     * "months" gives "month"; null and "" are returned as they are.
     */
    public static String removeLastChar(String text) {
        return text == null || text.isEmpty() ? text : text.substring(0, text.length() - 1);
    }
}
