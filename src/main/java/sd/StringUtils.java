package sd;

public final class StringUtils {
    public static final StringUtils INSTANCE = new StringUtils();

    private StringUtils() {
    }

    public boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for the address of the blank page, "about:blank", which opens nothing.
     */
    public boolean isBlankUrl(String url) {
        return url != null && url.trim().equalsIgnoreCase("about:blank");
    }
}
