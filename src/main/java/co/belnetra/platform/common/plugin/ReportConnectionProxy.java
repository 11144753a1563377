/*
 * Maps ReportConnection constants, such as WIFI, DATA4G or BLUETOOTH, to and from their exact
 * names for the page bridge. fromJSON parses and toJSON renders, and all nine constants round-trip
 * unchanged.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.ReportConnection;

import org.json.JSONException;

public class ReportConnectionProxy {
    /**
     * Exact, case-sensitive whole-string matching: "DATA" yields DATA and never DATA3G or DATA4G.
     * "wifi", null or any unlisted name throws RuntimeException carrying the value.
     */
    public static ReportConnection fromJSON(String x) throws JSONException {
        if ("NOT_CONNECTED".equals(x)) {
            return ReportConnection.NOT_CONNECTED;
        } else if ("WIFI".equals(x)) {
            return ReportConnection.WIFI;
        } else if ("DATA4G".equals(x)) {
            return ReportConnection.DATA4G;
        } else if ("DATA3G".equals(x)) {
            return ReportConnection.DATA3G;
        } else if ("DATA".equals(x)) {
            return ReportConnection.DATA;
        } else if ("ETHERNET".equals(x)) {
            return ReportConnection.ETHERNET;
        } else if ("VPN".equals(x)) {
            return ReportConnection.VPN;
        } else if ("WIMAX".equals(x)) {
            return ReportConnection.WIMAX;
        } else if ("BLUETOOTH".equals(x)) {
            return ReportConnection.BLUETOOTH;
        } else {
            throw new RuntimeException("invalid value " + x + " for ReportConnection");
        }
    }
    public static String toJSON(ReportConnection x) {
        // A null connection throws NullPointerException at the switch; otherwise each case returns
        // the constant's own name.
        switch (x) {
            case NOT_CONNECTED: {
                return "NOT_CONNECTED";
            }
            case WIFI: {
                return "WIFI";
            }
            case DATA4G: {
                return "DATA4G";
            }
            case DATA3G: {
                return "DATA3G";
            }
            case DATA: {
                return "DATA";
            }
            case ETHERNET: {
                return "ETHERNET";
            }
            case VPN: {
                return "VPN";
            }
            case WIMAX: {
                return "WIMAX";
            }
            case BLUETOOTH: {
                return "BLUETOOTH";
            }
            default: {
                throw new RuntimeException("invalid value for ReportConnection");
            }
        }
    }
}
