// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.model.user.User, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

import tv.cybedex.tucano.common.model.user.AccountDetails;

public interface tv_cybedex_tucano_common_model_user_UserRealmProxyInterface {
    AccountDetails realmGet$accountDetails();
    String realmGet$email();
    int realmGet$id();
    boolean realmGet$isLogged();
    String realmGet$language();
    String realmGet$subtitles();
    void realmSet$accountDetails(AccountDetails accountDetails);
    void realmSet$email(String email);
    void realmSet$id(int id);
    void realmSet$isLogged(boolean isLogged);
    void realmSet$language(String language);
    void realmSet$subtitles(String subtitles);
}
