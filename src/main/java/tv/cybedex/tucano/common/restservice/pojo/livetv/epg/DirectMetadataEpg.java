/*
 * Realm model for a programme's extra metadata, filled by Gson from upper-case JSON keys. Every
 * public getter and setter goes through the realmGet$ and realmSet$ methods rather than the
 * fields. On a plain instance these methods read and write the fields; a managed Realm proxy
 * overrides them to reach the stored record. Some Java fields differ from their JSON keys:
 * serie_title, year, image_id and title hold AD_SERIESUB, TS_RELEDATE, AD_IMAGEID and AD_ORITITLE.
 * The public accessor names follow the JSON keys rather than those field names.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import io.realm.DirectMetadataEpgRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Collections;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DirectMetadataEpg extends RealmObject implements DirectMetadataEpgRealmProxyInterface {

    /**
     * The field name is what Realm and the realmGet$/realmSet$ pair use, while SerializedName ties
     * it to the JSON key. Renaming either side changes a different contract.
     */
    @SerializedName("AD_SERIESUB")
    private String serie_title;

    @SerializedName("AD_SERIESEP")
    private String aDSERIESEP;

    @SerializedName("AD_ISSERIES")
    private String aDISSERIES;

    /**
     * Both lists are RealmList<String> so Realm can persist them. A JSON array under these keys
     * becomes this list.
     */
    @SerializedName("AD_LIACTORS")
    private RealmList<String> aDLIACTORS;

    @SerializedName("AD_LIREALIS")
    private RealmList<String> aDLIREALIS;

    @SerializedName("AD_SERIESEA")
    private String aDSERIESEA;

    @SerializedName("AD_CSASNAME")
    private String aDCSANAME;

    /**
     * The three numeric fields are boxed Integers, so a key missing from the JSON leaves them null
     * rather than 0.
     */
    @SerializedName("AD_ORIEPIID")
    private Integer aDORIEPIID;

    @SerializedName("TS_RELEDATE")
    private String year;

    @SerializedName("AD_SERIECLL")
    private Integer aDSERIECLL;

    @SerializedName("AD_IMAGEID")
    private String image_id;

    @SerializedName("AD_ORITITLE")
    private String title;

    @SerializedName("SA_CATCHUP")
    private Integer sACATCHUP;

    @SerializedName("AD_SURTITLE")
    private String aDSURTITLE;

    /**
     * Realm proxies subclass this model. When a proxy is built, the constructor hooks it to its
     * Realm context before any accessor runs; a plain instance skips this step.
     */
    public DirectMetadataEpg() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$ instead of the field, so a managed proxy answers from the database.
     * A direct field read would see the proxy's unused copy.
     */
    public String getADCSANAME() {
        return realmGet$aDCSANAME();
    }

    public String getADIMAGEID() {
        return realmGet$image_id();
    }

    public String getADISSERIES() {
        return realmGet$aDISSERIES();
    }

    /**
     * A single "N/A" anywhere in the list discards the whole list, so both ["N/A"] and ["Actor",
     * "N/A"] return an empty list. A null list is returned as null, and any other list is returned
     * unchanged.
     */
    public List<String> getADLIACTORS() {
        if (realmGet$aDLIACTORS() != null && realmGet$aDLIACTORS().contains("N/A"))
            return Collections.emptyList();
        return realmGet$aDLIACTORS();
    }

    /**
     * Uses the same "N/A" rule as the actors list, applied to AD_LIREALIS.
     */
    public List<String> getADLIREALIS() {
        if (realmGet$aDLIREALIS() != null && realmGet$aDLIREALIS().contains("N/A"))
            return Collections.emptyList();
        return realmGet$aDLIREALIS();
    }

    public Integer getADORIEPIID() {
        return realmGet$aDORIEPIID();
    }

    public String getADORITITLE() {
        return realmGet$title();
    }

    public Integer getADSERIECLL() {
        return realmGet$aDSERIECLL();
    }

    public String getADSERIESEA() {
        return realmGet$aDSERIESEA();
    }

    public String getADSERIESEP() {
        return realmGet$aDSERIESEP();
    }

    public String getADSERIESUB() {
        return realmGet$serie_title();
    }

    public String getADSURTITLE() {
        return realmGet$aDSURTITLE();
    }

    public Integer getSACATCHUP() {
        return realmGet$sACATCHUP();
    }

    public String getTSRELEDATE() {
        return realmGet$year();
    }

    /**
     * These plain field accessors serve unmanaged objects, such as those just built by Gson. On a
     * managed object, the generated proxy overrides them.
     */
    @Override
    public String realmGet$aDCSANAME() {
        return this.aDCSANAME;
    }

    @Override
    public String realmGet$aDISSERIES() {
        return this.aDISSERIES;
    }

    /**
     * Returns a raw RealmList as the proxy interface declares it, so callers must cast it to the
     * element type themselves.
     */
    @Override
    public RealmList realmGet$aDLIACTORS() {
        return this.aDLIACTORS;
    }

    @Override
    public RealmList realmGet$aDLIREALIS() {
        return this.aDLIREALIS;
    }

    @Override
    public Integer realmGet$aDORIEPIID() {
        return this.aDORIEPIID;
    }

    @Override
    public Integer realmGet$aDSERIECLL() {
        return this.aDSERIECLL;
    }

    @Override
    public String realmGet$aDSERIESEA() {
        return this.aDSERIESEA;
    }

    @Override
    public String realmGet$aDSERIESEP() {
        return this.aDSERIESEP;
    }

    @Override
    public String realmGet$aDSURTITLE() {
        return this.aDSURTITLE;
    }

    @Override
    public String realmGet$image_id() {
        return this.image_id;
    }

    @Override
    public Integer realmGet$sACATCHUP() {
        return this.sACATCHUP;
    }

    @Override
    public String realmGet$serie_title() {
        return this.serie_title;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public String realmGet$year() {
        return this.year;
    }

    /**
     * The setters store the value as given, null included, and do no conversion or checks.
     */
    @Override
    public void realmSet$aDCSANAME(String str) {
        this.aDCSANAME = str;
    }

    @Override
    public void realmSet$aDISSERIES(String str) {
        this.aDISSERIES = str;
    }

    @Override
    public void realmSet$aDLIACTORS(RealmList realmList) {
        this.aDLIACTORS = realmList;
    }

    @Override
    public void realmSet$aDLIREALIS(RealmList realmList) {
        this.aDLIREALIS = realmList;
    }

    @Override
    public void realmSet$aDORIEPIID(Integer num) {
        this.aDORIEPIID = num;
    }

    @Override
    public void realmSet$aDSERIECLL(Integer num) {
        this.aDSERIECLL = num;
    }

    @Override
    public void realmSet$aDSERIESEA(String str) {
        this.aDSERIESEA = str;
    }

    @Override
    public void realmSet$aDSERIESEP(String str) {
        this.aDSERIESEP = str;
    }

    @Override
    public void realmSet$aDSURTITLE(String str) {
        this.aDSURTITLE = str;
    }

    @Override
    public void realmSet$image_id(String str) {
        this.image_id = str;
    }

    @Override
    public void realmSet$sACATCHUP(Integer num) {
        this.sACATCHUP = num;
    }

    @Override
    public void realmSet$serie_title(String str) {
        this.serie_title = str;
    }

    @Override
    public void realmSet$title(String str) {
        this.title = str;
    }

    @Override
    public void realmSet$year(String str) {
        this.year = str;
    }

    /**
     * Each public setter calls its realmSet$ counterpart, so writes on a managed object reach
     * Realm. Such a write needs to run inside a Realm transaction.
     */
    public void setADIMAGEID(String adImageId) {
        realmSet$image_id(adImageId);
    }

    public void setADISSERIES(String aDISSERIES) {
        realmSet$aDISSERIES(aDISSERIES);
    }

    public void setADORIEPIID(Integer aDORIEPIID) {
        realmSet$aDORIEPIID(aDORIEPIID);
    }

    public void setADORITITLE(String adOriTitle) {
        realmSet$title(adOriTitle);
    }

    public void setADSERIECLL(Integer aDSERIECLL) {
        realmSet$aDSERIECLL(aDSERIECLL);
    }

    public void setADSERIESEA(String aDSERIESEA) {
        realmSet$aDSERIESEA(aDSERIESEA);
    }

    public void setADSERIESEP(String aDSERIESEP) {
        realmSet$aDSERIESEP(aDSERIESEP);
    }

    public void setADSERIESUB(String adSerieSub) {
        realmSet$serie_title(adSerieSub);
    }

    public void setADSURTITLE(String adSurTitle) {
        realmSet$aDSURTITLE(adSurTitle);
    }

    /**
     * Takes a primitive int that is boxed on the way in, so this setter cannot clear the value to
     * null.
     */
    public void setSACATCHUP(int saCatchup) {
        realmSet$sACATCHUP(saCatchup);
    }

    public void setTSRELEDATE(String tsReledata) {
        realmSet$year(tsReledata);
    }

    /**
     * Reads the values through realmGet$, so a managed object shows its stored values rather than
     * the proxy's fields.
     */
    @Override
    public String toString() {
        return
                "DirectMetadata{" +
                        ",aD_SERIESEP = '" + realmGet$aDSERIESEP() + '\'' +
                        ",aD_ISSERIES = '" + realmGet$aDISSERIES() + '\'' +
                        ",aD_SERIESEA = '" + realmGet$aDSERIESEA() + '\'' +
                        ",aD_ORIEPIID = '" + realmGet$aDORIEPIID() + '\'' +
                        ",aD_SERIECLL = '" + realmGet$aDSERIECLL() + '\'' +
                        ",aD_SERIESUB = '" + realmGet$serie_title() + '\'' +
                        ",aD_IMAGEID = '" + realmGet$image_id() + '\'' +
                        ",sA_CATCHUP = '" + realmGet$sACATCHUP() + '\'' +
                        ",aD_SURTITLE = '" + realmGet$aDSURTITLE() + '\'' +
                        "}";
    }
}
