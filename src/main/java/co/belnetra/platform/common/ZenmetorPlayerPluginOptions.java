/*
 * Immutable bundle of plugin settings: an analytics address, a nanoCdnHost value, a list of domain
 * names, a log level and a uuid string.
 */
package co.belnetra.platform.common;

import java.util.ArrayList;

/**
 * ZenmetorPlayerPluginOptions
 * Options
 */
public class ZenmetorPlayerPluginOptions {

  final String analyticsAddress;

  final String nanoCdnHost;

  /**
   * The caller's list instance is stored and returned as is, so later changes made to it by either
   * side are visible through getDomainNames.
   */
  final ArrayList< String >domainNames;

  /**
   * Boxed Long, so it can be null; unboxing without a check throws NullPointerException.
   */
  final Long logLevel;

  /**
   * Kept as a plain String with no format check, unlike java.util.UUID.
   */
  final String uuid;

  public ZenmetorPlayerPluginOptions(String analyticsAddress, String nanoCdnHost, ArrayList< String >domainNames, Long logLevel, String uuid) {
    this.analyticsAddress = analyticsAddress;
    this.nanoCdnHost = nanoCdnHost;
    this.domainNames = domainNames;
    this.logLevel = logLevel;
    this.uuid = uuid;
  }

  public String getAnalyticsAddress () {
      return this.analyticsAddress;
  }

  public String getNanoCdnHost () {
      return this.nanoCdnHost;
  }

  public ArrayList< String > getDomainNames () {
      return this.domainNames;
  }

  public Long getLogLevel () {
      return this.logLevel;
  }

  public String getUuid () {
      return this.uuid;
  }

  @Override
  public String toString() {
      return "ZenmetorPlayerPluginOptions{analyticsAddress=" +analyticsAddress+",nanoCdnHost=" +nanoCdnHost+",domainNames=" +domainNames+",logLevel=" +logLevel+",uuid=" +uuid+ "}";
  }
}
