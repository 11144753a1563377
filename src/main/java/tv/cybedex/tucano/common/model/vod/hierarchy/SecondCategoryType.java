package tv.cybedex.tucano.common.model.vod.hierarchy;

/**
 * What the entries under a second-level category are.
 */
public enum SecondCategoryType {
    SERIES,
    SEASON
}
