package radio;

/**
 * What the radio plays: a channel's name and the address of its stream.
 */
public class MediaSource {
    private final String name;
    private final String url;

    public MediaSource(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
