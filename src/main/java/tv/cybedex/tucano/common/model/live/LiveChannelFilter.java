/*
 * Mutable holder for one filter option in a live channel list: a display label, an optional value
 * and a FilterType saying which kind of filter it is.
 */
package tv.cybedex.tucano.common.model.live;

public class LiveChannelFilter {
    private String label;
    /**
     * Starts as "", so the two-argument constructor leaves the value empty rather than null; the
     * three-argument constructor can still store null.
     */
    private String value = "";
    private FilterType type;

    public enum FilterType {
        CATEGORY, SORT, SEARCH, RESET, OTHER
    }

    public LiveChannelFilter(String label, String value, FilterType type) {
        this.label = label;
        this.value = value;
        this.type = type;
    }

    public LiveChannelFilter(String label, FilterType type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public FilterType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(FilterType type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
