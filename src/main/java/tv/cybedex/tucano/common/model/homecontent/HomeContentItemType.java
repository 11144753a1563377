package tv.cybedex.tucano.common.model.homecontent;

/**
 * The kinds of home item, by the id type the back end sends: 1 channel, 4 asset, 6 row title,
 * 8 category, 10 empty link, 11 link inside the app, 12 programme. Anything else is -1.
 */
public final class HomeContentItemType {
    public static final int CHANNEL = 1;
    public static final int ASSET = 4;
    public static final int TITLE = 6;
    public static final int CATEGORY = 8;
    public static final int EMPTY_LINK = 10;
    public static final int INTERNAL_LINK = 11;
    public static final int EPG = 12;

    private HomeContentItemType() {
    }

    public static int getHomeContentItemType(String type) {
        if (type == null) {
            return -1;
        }
        switch (type.trim()) {
            case "1":
                return CHANNEL;
            case "4":
                return ASSET;
            case "6":
                return TITLE;
            case "8":
                return CATEGORY;
            case "10":
                return EMPTY_LINK;
            case "11":
                return INTERNAL_LINK;
            case "12":
                return EPG;
            default:
                return -1;
        }
    }
}
