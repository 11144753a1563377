/*
 * Kinds of network connection a ReportView can record, including not connected.
 */
package co.belnetra.platform.common;

public enum ReportConnection {
    NOT_CONNECTED,
    WIFI,
    DATA4G,
    DATA3G,
    DATA,
    ETHERNET,
    VPN,
    WIMAX,
    BLUETOOTH
}
