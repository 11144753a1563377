/*
 * Immutable bundle of per-session settings covering isBksUrl, teardown, keep-alive and its
 * frequency, and a gdprPreference string.
 */
package co.belnetra.platform.common;

/**
 * ZenmetorPlayerSessionOptions
 * Options
 */
public class ZenmetorPlayerSessionOptions {

  /**
   * The three flags are boxed Booleans, so each has three states: true, false or null; an if on
   * the getter result unboxes it and throws NullPointerException when null.
   */
  final Boolean isBksUrl;

  final Boolean sessionTeardown;

  final Boolean sessionKeepAlive;

  /**
   * Milliseconds, stored without validation, so it may be null, zero or negative whatever
   * sessionKeepAlive holds.
   */
  final Long sessionKeepAliveFrequencyMs;

  /**
   * Free-form string; no allowed values are checked here.
   */
  final String gdprPreference;

  public ZenmetorPlayerSessionOptions(Boolean isBksUrl, Boolean sessionTeardown, Boolean sessionKeepAlive, Long sessionKeepAliveFrequencyMs, String gdprPreference) {
    this.isBksUrl = isBksUrl;
    this.sessionTeardown = sessionTeardown;
    this.sessionKeepAlive = sessionKeepAlive;
    this.sessionKeepAliveFrequencyMs = sessionKeepAliveFrequencyMs;
    this.gdprPreference = gdprPreference;
  }

  public Boolean getIsBksUrl () {
      return this.isBksUrl;
  }

  public Boolean getSessionTeardown () {
      return this.sessionTeardown;
  }

  public Boolean getSessionKeepAlive () {
      return this.sessionKeepAlive;
  }

  public Long getSessionKeepAliveFrequencyMs () {
      return this.sessionKeepAliveFrequencyMs;
  }

  public String getGdprPreference () {
      return this.gdprPreference;
  }

  @Override
  public String toString() {
      return "ZenmetorPlayerSessionOptions{isBksUrl=" +isBksUrl+",sessionTeardown=" +sessionTeardown+",sessionKeepAlive=" +sessionKeepAlive+",sessionKeepAliveFrequencyMs=" +sessionKeepAliveFrequencyMs+",gdprPreference=" +gdprPreference+ "}";
  }
}
