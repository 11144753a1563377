package tv.cybedex.tucano.common.model.vod.hierarchy;

/**
 * The menu a top category belongs to.
 */
public enum MainCategoryType {
    VOD,
    CATCHUP
}
