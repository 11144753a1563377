package gd;

/**
 * Told of a tap on a tile of a recommendation row, or on its "see all".
 */
public interface RecommendationContentListener extends VodSecondaryListener {
    void onSeeAllClicked(String title);
}
