// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.model.user.AccountDetails, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

import java.util.Date;
import tv.cybedex.tucano.common.restservice.pojo.user.accountdetails.AdditionalInformation;

/**
 * Declares the addresses accessors with a raw RealmList, so the compiler checks no element type on
 * reads or writes, unlike the interface Realm generates, which declares RealmList with the element
 * type of the model's field.
 */
public interface tv_cybedex_tucano_common_model_user_AccountDetailsRealmProxyInterface {
    AdditionalInformation realmGet$additionalInformation();
    RealmList realmGet$addresses();
    boolean realmGet$allowNews();
    int realmGet$createdOn();
    String realmGet$customerReference();
    Date realmGet$dateOfBirth();
    String realmGet$email();
    String realmGet$firstName();
    boolean realmGet$isSuspended();
    String realmGet$languageId();
    String realmGet$lastName();
    int realmGet$lastUsedOn();
    String realmGet$login();
    String realmGet$middleName();
    Integer realmGet$mobile();
    int realmGet$modifiedOn();
    boolean realmGet$partner();
    String realmGet$paymentCardNumber();
    String realmGet$paymentExpirationDate();
    String realmGet$paymentHolder();
    String realmGet$paymentType();
    String realmGet$phoneNumber();
    String realmGet$smartCardId();
    String realmGet$title();
    void realmSet$additionalInformation(AdditionalInformation additionalInformation);
    void realmSet$addresses(RealmList addresses);
    void realmSet$allowNews(boolean allowNews);
    void realmSet$createdOn(int createdOn);
    void realmSet$customerReference(String customerReference);
    void realmSet$dateOfBirth(Date dateOfBirth);
    void realmSet$email(String email);
    void realmSet$firstName(String firstName);
    void realmSet$isSuspended(boolean isSuspended);
    void realmSet$languageId(String languageId);
    void realmSet$lastName(String lastName);
    void realmSet$lastUsedOn(int lastUsedOn);
    void realmSet$login(String login);
    void realmSet$middleName(String middleName);
    void realmSet$mobile(Integer mobile);
    void realmSet$modifiedOn(int modifiedOn);
    void realmSet$partner(boolean partner);
    void realmSet$paymentCardNumber(String paymentCardNumber);
    void realmSet$paymentExpirationDate(String paymentExpirationDate);
    void realmSet$paymentHolder(String paymentHolder);
    void realmSet$paymentType(String paymentType);
    void realmSet$phoneNumber(String phoneNumber);
    void realmSet$smartCardId(String smartCardId);
    void realmSet$title(String title);
}
