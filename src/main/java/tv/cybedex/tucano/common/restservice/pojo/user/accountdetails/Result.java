/*
 * Holds the account details reply, which Gson fills by the SerializedName keys. The class has one
 * getter per field and no setters, so deserialization alone sets the values. A key missing from
 * the reply leaves an object field null and an int or boolean field at 0 or false, so an absent
 * number can't be told from a sent 0.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.accountdetails;

import com.google.gson.annotations.SerializedName;
import java.util.Date;
import java.util.List;
import tv.cybedex.tucano.core.restservice.BaseResult;

public class Result extends BaseResult {
    /**
     * lastUsedOn, createdOn and modifiedOn are read as int, so a reply number beyond the int range
     * makes parsing fail rather than being cut down.
     */
    @SerializedName("lastUsedOn")
    private int lastUsedOn;

    /**
     * Null when the reply has no addresses key; an empty JSON array gives an empty list instead.
     */
    @SerializedName("addresses")
    private List<AddressesItem> addresses;

    @SerializedName("allowNews")
    private boolean allowNews;

    @SerializedName("createdOn")
    private int createdOn;

    /**
     * Parsed by the Gson instance's own Date handling, so the reply's date text must match the
     * format that instance expects.
     */
    @SerializedName("dateofbirth")
    private Date dateofbirth;

    @SerializedName("paymentCardNumber")
    private String paymentCardNumber;

    @SerializedName("languageId")
    private String languageId;

    /**
     * Boxed, unlike the other numbers, so an absent or JSON null mobile stays null and must be
     * checked before unboxing.
     */
    @SerializedName("mobile")
    private Integer mobile;

    @SerializedName("paymentExpirationDate")
    private String paymentExpirationDate;

    @SerializedName("login")
    private String login;

    @SerializedName("paymentHolder")
    private String paymentHolder;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("modifiedOn")
    private int modifiedOn;

    @SerializedName("paymentType")
    private String paymentType;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    /**
     * False both when the reply sends false and when it has no partner key.
     */
    @SerializedName("partner")
    private boolean partner;

    @SerializedName("customerReference")
    private String customerReference;

    @SerializedName("middleName")
    private String middleName;

    @SerializedName("smartCardId")
    private String smartCardId;

    @SerializedName("email")
    private String email;

    /**
     * Null when the reply carries no additionalInformation object.
     */
    @SerializedName("additionalInformation")
    private AdditionalInformation additionalInformation;

    @SerializedName("title")
    private String title;

    @SerializedName("status")
    private String status;

    public int getLastUsedOn() {
        return lastUsedOn;
    }

    public List<AddressesItem> getAddresses() {
        return addresses;
    }

    public boolean isAllowNews() {
        return allowNews;
    }

    public int getCreatedOn() {
        return createdOn;
    }

    public Date getDateofbirth() {
        return dateofbirth;
    }

    public String getPaymentCardNumber() {
        return paymentCardNumber;
    }

    public String getLanguageId() {
        return languageId;
    }

    /**
     * May return null; assigning it straight to an int throws NullPointerException in that case.
     */
    public Integer getMobile() {
        return mobile;
    }

    public String getPaymentExpirationDate() {
        return paymentExpirationDate;
    }

    public String getLogin() {
        return login;
    }

    public String getPaymentHolder() {
        return paymentHolder;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getModifiedOn() {
        return modifiedOn;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isPartner() {
        return partner;
    }

    public String getCustomerReference() {
        return customerReference;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getSmartCardId() {
        return smartCardId;
    }

    public String getEmail() {
        return email;
    }

    public AdditionalInformation getAdditionalInformation() {
        return additionalInformation;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }
}
