/*
 * Holds a user's account profile as a Realm object, built by copying each field out of the default
 * result of an account-details REST response. All public getters and setters go through the
 * realmGet$/realmSet$ accessors declared by the proxy interface rather than touching fields
 * directly, so a Realm-managed instance can route them to the database while an unmanaged one
 * reads its own fields. Convenience getters return empty strings for the title and for the ISP
 * values when nothing is stored. equals and hashCode compare stored values, so two separately
 * built copies of the same account compare equal.
 */
package tv.cybedex.tucano.common.model.user;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.tv_cybedex_tucano_common_model_user_AccountDetailsRealmProxyInterface;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import tv.cybedex.tucano.common.restservice.pojo.user.accountdetails.AccountDetailsResponse;
import tv.cybedex.tucano.common.restservice.pojo.user.accountdetails.AdditionalInformation;
import tv.cybedex.tucano.common.restservice.pojo.user.accountdetails.AddressesItem;
import tv.cybedex.tucano.common.restservice.pojo.user.accountdetails.Result;

public class AccountDetails extends RealmObject implements tv_cybedex_tucano_common_model_user_AccountDetailsRealmProxyInterface {

    /**
     * Stored as a nested object; getISP and getISPPicture read from it and fall back to empty
     * strings when it is null.
     */
    private AdditionalInformation additionalInformation;
    /**
     * Filled by the response constructor with a fresh RealmList; left null by the no-argument
     * constructor, so getAddresses can return null.
     */
    private RealmList<AddressesItem> addresses;
    /**
     * isSuspended is not copied from a flag in the response but derived from the response's status
     * text in the response constructor.
     */
    private boolean allowNews, isSuspended;
    /**
     * Kept as plain int values exactly as the response gives them, with no conversion here; all
     * three take part in equals and hashCode.
     */
    private int createdOn, lastUsedOn, modifiedOn;
    private String customerReference;
    private Date dateOfBirth;
    private String email;
    private String firstName;
    private String languageId;
    private String lastName;
    private String login;
    private String middleName;
    /**
     * Boxed Integer, so it can stay null when no value is given, unlike the primitive counters.
     */
    private Integer mobile;
    private boolean partner;
    /**
     * The payment fields have no public getter or setter here; they are filled by the response
     * constructor and read only through the realm accessors, equals and hashCode.
     */
    private String paymentCardNumber;
    private String paymentExpirationDate;
    private String paymentHolder;
    private String paymentType;
    private String phoneNumber;
    private String smartCardId;
    private String title;

    /**
     * Realm needs a public no-argument constructor; this one leaves every field at its default, so
     * addresses, title and additionalInformation are null and the booleans false.
     */
    public AccountDetails() {
    }

    /**
     * Copies the default result of the response field by field. The response itself must be
     * non-null, while a null default result is tolerated.
     */
    public AccountDetails(AccountDetailsResponse accountDetailsResponse) {
        Result result = accountDetailsResponse.getDefaultResult();

        // Returning early keeps every field at its default instead of failing, giving an empty
        // object whose address list is null.
        if (result == null)
            return;

        realmSet$lastUsedOn(result.getLastUsedOn());
        // A new RealmList is created and filled rather than storing the response's list directly,
        // so the stored list container is separate from the response's.
        realmSet$addresses(new RealmList<AddressesItem>());
        realmGet$addresses().addAll(result.getAddresses());
        realmSet$allowNews(result.isAllowNews());
        realmSet$createdOn(result.getCreatedOn());
        realmSet$dateOfBirth(result.getDateofbirth());
        realmSet$paymentCardNumber(result.getPaymentCardNumber());
        realmSet$languageId(result.getLanguageId());
        realmSet$mobile(result.getMobile());
        realmSet$paymentExpirationDate(result.getPaymentExpirationDate());
        realmSet$login(result.getLogin());
        realmSet$createdOn(result.getCreatedOn());
        realmSet$paymentHolder(result.getPaymentHolder());
        realmSet$firstName(result.getFirstName());
        realmSet$lastName(result.getLastName());
        realmSet$modifiedOn(result.getModifiedOn());
        realmSet$paymentType(result.getPaymentType());
        realmSet$phoneNumber(result.getPhoneNumber());
        realmSet$partner(result.isPartner());
        realmSet$customerReference(result.getCustomerReference());
        realmSet$middleName(result.getMiddleName());
        realmSet$smartCardId(result.getSmartCardId());
        realmSet$email(result.getEmail());

        realmSet$additionalInformation(result.getAdditionalInformation());

        realmSet$title(result.getTitle());
        // Suspension is inferred from the status text, case-insensitively: "suspended" or
        // "SUSPENDED" gives true, any other value gives false, and a null status also gives false
        // because the constant is the receiver and equalsIgnoreCase returns false for null.
        realmSet$isSuspended("SUSPENDED".equalsIgnoreCase(result.getStatus()));
    }

    /**
     * Compares every stored field, nested additional information and address list included;
     * primitives use == and objects use Objects.equals, so a null on both sides counts as a match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass() rather than instanceof, so only objects of exactly the same runtime
        // class can be equal.
        if (o == null || getClass() != o.getClass()) return false;
        AccountDetails that = (AccountDetails) o;
        return realmGet$lastUsedOn() == that.realmGet$lastUsedOn() &&
                realmGet$createdOn() == that.realmGet$createdOn() &&
                realmGet$modifiedOn() == that.realmGet$modifiedOn() &&
                realmGet$partner() == that.realmGet$partner() &&
                realmGet$allowNews() == that.realmGet$allowNews() &&
                realmGet$isSuspended() == that.realmGet$isSuspended() &&
                Objects.equals(realmGet$lastName(), that.realmGet$lastName()) &&
                Objects.equals(realmGet$additionalInformation(), that.realmGet$additionalInformation()) &&
                Objects.equals(realmGet$dateOfBirth(), that.realmGet$dateOfBirth()) &&
                Objects.equals(realmGet$addresses(), that.realmGet$addresses()) &&
                Objects.equals(realmGet$paymentCardNumber(), that.realmGet$paymentCardNumber()) &&
                Objects.equals(realmGet$languageId(), that.realmGet$languageId()) &&
                Objects.equals(realmGet$mobile(), that.realmGet$mobile()) &&
                Objects.equals(realmGet$paymentExpirationDate(), that.realmGet$paymentExpirationDate()) &&
                Objects.equals(realmGet$title(), that.realmGet$title()) &&
                Objects.equals(realmGet$login(), that.realmGet$login()) &&
                Objects.equals(realmGet$paymentHolder(), that.realmGet$paymentHolder()) &&
                Objects.equals(realmGet$paymentType(), that.realmGet$paymentType()) &&
                Objects.equals(realmGet$firstName(), that.realmGet$firstName()) &&
                Objects.equals(realmGet$phoneNumber(), that.realmGet$phoneNumber()) &&
                Objects.equals(realmGet$customerReference(), that.realmGet$customerReference()) &&
                Objects.equals(realmGet$middleName(), that.realmGet$middleName()) &&
                Objects.equals(realmGet$smartCardId(), that.realmGet$smartCardId()) &&
                Objects.equals(realmGet$email(), that.realmGet$email());
    }

    /**
     * Hashes a subset of the fields used by equals, leaving out additionalInformation and
     * addresses; equal objects therefore still hash the same, and changing either of those two
     * never changes the hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(realmGet$lastUsedOn(), realmGet$createdOn(), realmGet$modifiedOn(),
                realmGet$partner(), realmGet$allowNews(), realmGet$isSuspended(), realmGet$lastName(),
                realmGet$dateOfBirth(), realmGet$paymentCardNumber(), realmGet$languageId(),
                realmGet$mobile(), realmGet$paymentExpirationDate(), realmGet$title(), realmGet$login(),
                realmGet$paymentHolder(), realmGet$paymentType(), realmGet$firstName(),
                realmGet$phoneNumber(), realmGet$customerReference(), realmGet$middleName(),
                realmGet$smartCardId(), realmGet$email());
    }

    public AdditionalInformation getAdditionalInformation() {
        return realmGet$additionalInformation();
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this object;
     * it is null after the no-argument constructor.
     */
    public List<AddressesItem> getAddresses() {
        return realmGet$addresses();
    }

    public String getCustomerReference() {
        return realmGet$customerReference();
    }

    public Date getDateOfBirth() {
        return realmGet$dateOfBirth();
    }

    public String getEmail() {
        return realmGet$email();
    }

    public String getFirstName() {
        return realmGet$firstName();
    }

    /**
     * Getter method for the ISP name, taken from the additional information. Returns an empty
     * string when no additional information is set
     */
    public String getISP() {
        // The fallback covers only a missing nested object; if the object exists but its ISP value
        // is null, null is returned.
        return realmGet$additionalInformation() != null ? realmGet$additionalInformation().getIsp() :
                "";
    }

    /**
     * Getter method for the ISP picture identifier, taken from the additional information. Returns
     * an empty string when no additional information is set
     */
    public String getISPPicture() {
        // The picture identifier comes from the nested object's wecare reference; as with getISP,
        // a present object with no value yields null rather than an empty string.
        return realmGet$additionalInformation() != null ?
                realmGet$additionalInformation().getWecareReference() : "";
    }

    public String getLanguageId() {
        return realmGet$languageId();
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    public String getLogin() {
        return realmGet$login();
    }

    public Integer getMobile() {
        return realmGet$mobile();
    }

    public String getPhoneNumber() {
        return realmGet$phoneNumber();
    }

    public String getTitle() {
        // Maps a null title to an empty string so callers can show it directly; this is the only
        // plain field getter here with such a fallback.
        return (realmGet$title() != null ? realmGet$title() : "");
    }

    public boolean isAllowNews() {
        return realmGet$allowNews();
    }

    public boolean isSuspended() {
        return realmGet$isSuspended();
    }

    /**
     * The realmGet$/realmSet$ pairs below read and write the fields directly; the constructor,
     * equals, hashCode and every public getter and setter call them instead of the fields.
     */
    @Override
    public AdditionalInformation realmGet$additionalInformation() {
        return this.additionalInformation;
    }

    @Override
    public RealmList realmGet$addresses() {
        return this.addresses;
    }

    @Override
    public boolean realmGet$allowNews() {
        return this.allowNews;
    }

    @Override
    public int realmGet$createdOn() {
        return this.createdOn;
    }

    @Override
    public String realmGet$customerReference() {
        return this.customerReference;
    }

    @Override
    public Date realmGet$dateOfBirth() {
        return this.dateOfBirth;
    }

    @Override
    public String realmGet$email() {
        return this.email;
    }

    @Override
    public String realmGet$firstName() {
        return this.firstName;
    }

    @Override
    public boolean realmGet$isSuspended() {
        return this.isSuspended;
    }

    @Override
    public String realmGet$languageId() {
        return this.languageId;
    }

    @Override
    public String realmGet$lastName() {
        return this.lastName;
    }

    @Override
    public int realmGet$lastUsedOn() {
        return this.lastUsedOn;
    }

    @Override
    public String realmGet$login() {
        return this.login;
    }

    @Override
    public String realmGet$middleName() {
        return this.middleName;
    }

    @Override
    public Integer realmGet$mobile() {
        return this.mobile;
    }

    @Override
    public int realmGet$modifiedOn() {
        return this.modifiedOn;
    }

    @Override
    public boolean realmGet$partner() {
        return this.partner;
    }

    @Override
    public String realmGet$paymentCardNumber() {
        return this.paymentCardNumber;
    }

    @Override
    public String realmGet$paymentExpirationDate() {
        return this.paymentExpirationDate;
    }

    @Override
    public String realmGet$paymentHolder() {
        return this.paymentHolder;
    }

    @Override
    public String realmGet$paymentType() {
        return this.paymentType;
    }

    @Override
    public String realmGet$phoneNumber() {
        return this.phoneNumber;
    }

    @Override
    public String realmGet$smartCardId() {
        return this.smartCardId;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    /**
     * These setters store the given reference as is, with no copy or validation;
     * realmSet$addresses takes a raw RealmList, so the element type is not checked here.
     */
    @Override
    public void realmSet$additionalInformation(AdditionalInformation additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    @Override
    public void realmSet$addresses(RealmList addresses) {
        this.addresses = addresses;
    }

    @Override
    public void realmSet$allowNews(boolean allowNews) {
        this.allowNews = allowNews;
    }

    @Override
    public void realmSet$createdOn(int createdOn) {
        this.createdOn = createdOn;
    }

    @Override
    public void realmSet$customerReference(String customerReference) {
        this.customerReference = customerReference;
    }

    @Override
    public void realmSet$dateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$isSuspended(boolean isSuspended) {
        this.isSuspended = isSuspended;
    }

    @Override
    public void realmSet$languageId(String languageId) {
        this.languageId = languageId;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$lastUsedOn(int lastUsedOn) {
        this.lastUsedOn = lastUsedOn;
    }

    @Override
    public void realmSet$login(String login) {
        this.login = login;
    }

    @Override
    public void realmSet$middleName(String middleName) {
        this.middleName = middleName;
    }

    @Override
    public void realmSet$mobile(Integer mobile) {
        this.mobile = mobile;
    }

    @Override
    public void realmSet$modifiedOn(int modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    @Override
    public void realmSet$partner(boolean partner) {
        this.partner = partner;
    }

    @Override
    public void realmSet$paymentCardNumber(String paymentCardNumber) {
        this.paymentCardNumber = paymentCardNumber;
    }

    @Override
    public void realmSet$paymentExpirationDate(String paymentExpirationDate) {
        this.paymentExpirationDate = paymentExpirationDate;
    }

    @Override
    public void realmSet$paymentHolder(String paymentHolder) {
        this.paymentHolder = paymentHolder;
    }

    @Override
    public void realmSet$paymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    @Override
    public void realmSet$phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void realmSet$smartCardId(String smartCardId) {
        this.smartCardId = smartCardId;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    /**
     * Public setters cover only part of the fields: the timestamps, date of birth, middle name,
     * partner flag, payment data, phone number, smart card id and suspension can be set only
     * through the response constructor or the realm accessors.
     */
    public void setAdditionalInformation(AdditionalInformation additionalInformation) {
        realmSet$additionalInformation(additionalInformation);
    }

    /**
     * Replaces the stored list with the caller's one as is; passing null makes getAddresses return
     * null.
     */
    public void setAddresses(RealmList<AddressesItem> addresses) {
        realmSet$addresses(addresses);
    }

    public void setAllowNews(boolean allowNews) {
        realmSet$allowNews(allowNews);
    }

    public void setCustomerReference(String customerReference) {
        realmSet$customerReference(customerReference);
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public void setFirstName(String firstName) {
        realmSet$firstName(firstName);
    }

    public void setLanguageId(String languageId) {
        realmSet$languageId(languageId);
    }

    public void setLastName(String lastName) {
        realmSet$lastName(lastName);
    }

    public void setLogin(String login) {
        realmSet$login(login);
    }

    public void setMobile(Integer mobile) {
        realmSet$mobile(mobile);
    }

    /**
     * Accepts null, in which case getTitle reports an empty string.
     */
    public void setTitle(String title) {
        this.realmSet$title(title);
    }
}
