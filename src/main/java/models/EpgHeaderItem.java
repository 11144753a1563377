package models;

/**
 * The data a guide header reports when tapped (EPGChannelHeaderView holds none).
 */
public class EpgHeaderItem {
}
