package co.belnetra.platform.common;

/**
 * Both seek methods return a boxed Long, so an implementation may return null. Unboxing that null
 * throws, so callers must check it first.
 */
public interface TimelineRemapper {
    /**
     * Maps the given time info.
     *
     * @param timeInfo The original TimeInfo object.
     * @return The mapped TimeInfo object.
     */
    public TimeInfo getTimeInfo(final TimeInfo timeInfo);

    /**
     * Maps a seek position.
     *
     * @param timeInfo The current TimeInfo object.
     * @param position The requested position.
     * @return The mapped position.
     */
    public Long getSeekPosition(TimeInfo timeInfo, long position);

    /**
     * Maps a content position to a seek position.
     *
     * @param contentPosition The current content position.
     * @return The mapped content position.
     */
    public Long getSeekPositionForContentPosition(long contentPosition);
}
