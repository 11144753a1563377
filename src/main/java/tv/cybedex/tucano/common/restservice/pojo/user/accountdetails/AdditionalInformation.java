/*
 * Gson fills both strings from the reply's isp and wecareReference keys, and either stays null
 * when its key is absent. As a RealmObject this can be stored in Realm.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.accountdetails;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Extra account information, stored with the account details.
 */
public class AdditionalInformation extends RealmObject {
    @SerializedName("isp")
    private String isp;
    @SerializedName("wecareReference")
    private String wecareReference;

    public String getIsp() {
        return isp;
    }

    public String getWecareReference() {
        return wecareReference;
    }
}
