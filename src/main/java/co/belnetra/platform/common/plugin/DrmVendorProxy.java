/*
 * Maps each DrmVendor constant to and from its uppercase name for the JSON bridge, and both
 * directions use the same eight names.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.DrmVendor;

import org.json.JSONException;

public class DrmVendorProxy {
  /**
   * Matching is exact and case sensitive, so "irdeto" is rejected. Null and any unknown name throw
   * a RuntimeException rather than the declared JSONException.
   */
  public static DrmVendor fromJSON(String o) throws JSONException {
    if ("IRDETO".equals(o))
      return DrmVendor.IRDETO;
    if ("VUALTO".equals(o))
      return DrmVendor.VUALTO;
    if ("CASTLABS".equals(o))
      return DrmVendor.CASTLABS;
    if ("DRMTODAY".equals(o))
      return DrmVendor.DRMTODAY;
    if ("VERIMATRIX".equals(o))
      return DrmVendor.VERIMATRIX;
    if ("NAGRA".equals(o))
      return DrmVendor.NAGRA;
    if ("VIACCESS".equals(o))
      return DrmVendor.VIACCESS;
    if ("CUSTOM".equals(o))
      return DrmVendor.CUSTOM;

    throw new RuntimeException("invalid value " + o + " for DrmVendor");
  }

  /**
   * A null argument makes the switch throw NullPointerException; the throw after it is reached
   * only by a constant that has no case here.
   */
  public static String toJSON(DrmVendor o) {
    switch (o) {
      case IRDETO:
        return "IRDETO";
      case VUALTO:
        return "VUALTO";
      case CASTLABS:
        return "CASTLABS";
      case DRMTODAY:
        return "DRMTODAY";
      case VERIMATRIX:
        return "VERIMATRIX";
      case NAGRA:
        return "NAGRA";
      case VIACCESS:
        return "VIACCESS";
      case CUSTOM:
        return "CUSTOM";

      }
    throw new RuntimeException("invalid value for DrmVendor");
  }
}
