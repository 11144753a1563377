package co.belnetra.platform.common;

/**
 * AnalyticsPlaceholder
 * A placeholder type without fields
 */
public class AnalyticsPlaceholder {

  /**
   * Has no fields, so every instance prints the identical string.
   */
  @Override
  public String toString() {
      return "AnalyticsPlaceholder{" + "}";
  }
}
