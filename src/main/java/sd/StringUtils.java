package sd;

public final class StringUtils {
    public static final StringUtils INSTANCE = new StringUtils();

    private StringUtils() {
    }

    public boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when there is no address to open: null, empty or only spaces.
     */
    public boolean isBlankUrl(String url) {
        return url == null || url.trim().isEmpty();
    }
}
