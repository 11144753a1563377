package tv.cybedex.tucano.common.model.sso;

import sd.StringUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing a single SSO item, and its related attributes
 *
 */
public class SSOData
{
    /**
     * Below zero, so an item whose order is never set fails the order check in isValid().
     */
    public static final int DEFAULT_ORDER_INDEX = -1;

    @SerializedName("id")
    int id = 0;

    @SerializedName("name")
    String name = null;

    @SerializedName("internationalIdName")
    String internationalIdName = null;

    @SerializedName("order")
    int order = DEFAULT_ORDER_INDEX;

    @SerializedName("providerId")
    String providerId;

    @SerializedName("tveAdapter")
    String tveAdapter;

    /**
     * tveParams and userId are the only fields with setters, so only they can change after the
     * object is built.
     */
    @SerializedName("tveParams")
    String tveParams;

    @SerializedName("userId")
    String userId;

    /**
     * Standard getter for {@link #id}
     */
    public int getId() {
        return id;
    }

    /**
     * Standard getter for {@link #internationalIdName}
     */
    public String getInternationalIdName() {
        return internationalIdName;
    }

    /**
     * Standard getter for {@link #name}
     */
    public String getName() {
        return name;
    }

    /**
     * Standard getter for {@link #order}
     */
    public int getOrder() {
        return order;
    }

    /**
     * Standard getter for {@link #providerId}
     */
    public String getProviderId() {
        return providerId;
    }

    /**
     * Standard getter for {@link #tveAdapter}
     */
    public String getTveAdapter() {
        return tveAdapter;
    }

    /**
     * Standard getter for {@link #tveParams}
     */
    public String getTveParams() {
        return tveParams;
    }

    /**
     * Standard getter for {@link #userId}
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Method for checking if this SSO element has the minimum required information to be considered
     * valid. This information is ID (greater than zero), order (greater or equal to zero) and
     * non-empty international ID name, provider ID and TVE adapter
     */
    public boolean isValid() {
        // The name is not checked, so a valid item may still have a null or empty name. An order
        // of 0 passes; an id of 0 does not.
        return (
                ( id > 0 && order >= 0 ) &&
                        ( !StringUtils.INSTANCE.isEmpty(internationalIdName)
                        && !StringUtils.INSTANCE.isEmpty(providerId)
                        && !StringUtils.INSTANCE.isEmpty(tveAdapter))
        );
    }

    /**
     * Setter for {@link #tveParams}
     *
     * @param tveParams
     */
    public void setTveParams(String tveParams) {
        this.tveParams = tveParams;
    }

    /**
     * Setter for {@link #userId}
     *
     * @param userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and userId is left out of the text.
        return this.id + " - " + this.name + "[" + this.order + "] - tveParams : " + this.tveParams;
    }
}
