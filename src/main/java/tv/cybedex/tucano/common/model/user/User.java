/*
 * Holds the app's user as a Realm object: an id, login state, email, language and subtitle
 * choices, plus an optional nested AccountDetails. Name and ISP getters delegate to the nested
 * details and return empty strings when none are attached. setAdditionalInformation creates the
 * details on demand so the information has somewhere to be stored. Equality and hashing depend
 * only on id and email, and field access goes through the realmGet$/realmSet$ accessors of the
 * proxy interface.
 */
package tv.cybedex.tucano.common.model.user;

import io.realm.RealmObject;
import io.realm.tv_cybedex_tucano_common_model_user_UserRealmProxyInterface;

import java.util.Objects;

import sd.StringUtils;

import tv.cybedex.tucano.common.restservice.pojo.user.accountdetails.AdditionalInformation;

public class User extends RealmObject implements tv_cybedex_tucano_common_model_user_UserRealmProxyInterface {

    /**
     * Null until setAccountDetails or setAdditionalInformation sets it; the name and ISP getters
     * check for that.
     */
    private AccountDetails accountDetails;
    private String email;
    private int id;
    private boolean isLogged;
    private String language;
    private String subtitles;

    public User() {
    }

    /**
     * Creates a user with the given id, login state and email
     *
     * @param id
     * @param isLogged
     * @param email
     */
    public User(int id, boolean isLogged, String email) {
        realmSet$id(id);
        realmSet$isLogged(isLogged);
        realmSet$email(email);
    }

    /**
     * Unlike the three-argument constructor, this one also sets language and subtitles; neither
     * constructor sets account details.
     */
    public User(int id, boolean isLogged, String email, String language, String subtitles) {
        realmSet$id(id);
        realmSet$isLogged(isLogged);
        realmSet$email(email);
        realmSet$language(language);
        realmSet$subtitles(subtitles);
    }

    /**
     * Two users are equal when ids and emails match, whatever their login state, language,
     * subtitles or account details; a null email equals only another null email.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        return realmGet$id() == user.realmGet$id() &&
                Objects.equals(realmGet$email(), user.realmGet$email());
    }

    public AccountDetails getAccountDetails() {
        return realmGet$accountDetails();
    }

    public String getEmail() {
        return realmGet$email();
    }

    /**
     * The empty-string fallback applies only when no account details are attached; a details
     * object with no first name returns null.
     */
    public String getFirstName() {
        return realmGet$accountDetails() != null ? realmGet$accountDetails().getFirstName() : "";
    }

    /**
     * Getter method for the ISP name, taken from the account details. Returns an empty string
     * when no account details are set
     */
    public String getISP() {
        return realmGet$accountDetails() != null ? realmGet$accountDetails().getISP() : "";
    }

    /**
     * Getter method for the ISP picture identifier, taken from the account details. Returns an
     * empty string when no account details are set
     */
    public String getISPPictureId() {
        return realmGet$accountDetails() != null ? realmGet$accountDetails().getISPPicture() : "";
    }

    public int getId() {
        return realmGet$id();
    }

    public String getLanguage() {
        return realmGet$language();
    }

    public String getLastName() {
        return realmGet$accountDetails() != null ? realmGet$accountDetails().getLastName() : "";
    }

    public String getSubtitles() {
        return realmGet$subtitles();
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing only id and email; for example id 5 with a null email gives 5
        // * 31 + 0 = 155. The emptiness check runs before hashCode is called on the email, so a
        // null email does not throw.
        return ((Integer) realmGet$id()).hashCode() * 31 +
                (StringUtils.INSTANCE.isEmpty(realmGet$email()) ? 0 : realmGet$email().hashCode());
    }

    public boolean isLogged() {
        return realmGet$isLogged();
    }

    @Override
    public AccountDetails realmGet$accountDetails() {
        return this.accountDetails;
    }

    @Override
    public String realmGet$email() {
        return this.email;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public boolean realmGet$isLogged() {
        return this.isLogged;
    }

    @Override
    public String realmGet$language() {
        return this.language;
    }

    @Override
    public String realmGet$subtitles() {
        return this.subtitles;
    }

    @Override
    public void realmSet$accountDetails(AccountDetails accountDetails) {
        this.accountDetails = accountDetails;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$isLogged(boolean isLogged) {
        this.isLogged = isLogged;
    }

    @Override
    public void realmSet$language(String language) {
        this.language = language;
    }

    @Override
    public void realmSet$subtitles(String subtitles) {
        this.subtitles = subtitles;
    }

    public void setAccountDetails(AccountDetails accountDetails) {
        realmSet$accountDetails(accountDetails);
    }

    public void setAdditionalInformation(AdditionalInformation additionalInformation) {
        // Create the account details when they are missing
        if (realmGet$accountDetails() == null)
            realmSet$accountDetails(new AccountDetails());

        // Only the additional information is set on newly created details; all their other fields
        // stay empty, so getFirstName then returns null rather than an empty string.
        realmGet$accountDetails().setAdditionalInformation(additionalInformation);
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public void setLanguage(String language) {
        realmSet$language(language);
    }

    public void setLogged(boolean logged) {
        realmSet$isLogged(logged);
    }

    public void setSubtitles(String subtitles) {
        realmSet$subtitles(subtitles);
    }
}
