/*
 * Declares the getters through which a VOD asset or category exposes its metadata, beyond what
 * se.ImageItem declares. It holds no state or logic, so every value comes from the implementation.
 */
package gd;

import java.util.List;

/**
 * What a VOD entry (an asset or a category) tells about its content.
 */
public interface VodItem extends se.ImageItem {
    int getType();

    String getEpisode();

    String getTitle();

    int getDuration();

    long getId();

    long getSerieId();

    long getCatalogId();

    int getSeason();

    String getDescription();

    long getSeasonId();

    long getSerieContainerId();

    int getAmountOfSeasons();

    String getReleaseDate();

    String getVodType();

    List<String> getGenres();

    List<String> getAdFlies();

    Integer getSeekTime();

    List<Integer> getChannelIds();

    boolean isCatchup();

    int getOrder();

    String getSynopsis();

    List<String> getPath();

    int getMoralityLevel();

    boolean isSerie();
}
