package co.belnetra.platform;

/**
 * Configures when playback is considered ended
 */
public enum NativePlayerStopMode {
  ON_UNDERLYING_PLAYER_END,

  ON_VOD_END_ONLY
}
