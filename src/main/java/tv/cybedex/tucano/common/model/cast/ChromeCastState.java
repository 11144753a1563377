package tv.cybedex.tucano.common.model.cast;

/**
 * Where a Cast session stands, as the screens show it.
 */
public enum ChromeCastState {
    DISCONNECTED,
    CONNECTED,
    LOADING,
    MEDIA_STARTING,
    MEDIA_IN_PROGRESS
}
