package repository;

import android.content.Context;

import com.google.gson.Gson;

import credentials.LoginCredentials;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import tv.cybedex.tucano.common.restservice.pojo.passwordpolicy.PasswordPolicyResponse;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.ResultOffers;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Subscription;
import tv.cybedex.tucano.common.restservice.pojo.user.faq.Result;
import tv.cybedex.tucano.common.restservice.pojo.user.login.LoginResult;
import tv.cybedex.tucano.common.restservice.pojo.user.product.InAppTransactionRequest;
import tv.cybedex.tucano.common.restservice.pojo.user.signup.SignUpResult;
import tv.cybedex.tucano.common.restservice.pojo.user.validateaccount.ValidateAccountRequest;
import tv.cybedex.tucano.core.restservice.BaseRequest;
import tv.cybedex.tucano.core.restservice.BaseResult;

import user.SignUpUser;

import userapi.UserRestService;

/**
 * The calls made before a login, on the back end's user service: signing up (the form, the code
 * sent to the e-mail address, the offers and their purchase), resetting a password, the FAQ. It
 * keeps the account being signed up, which logs in at the end. Results come on the main thread.
 * One per app.
 */
public final class SignUpRepository {
    private static SignUpRepository instance;

    private final Context context;
    private final UserRestService service;
    private SignUpUser user;

    private SignUpRepository(Context context) {
        this.context = context;
        service = UserRepository.getInstance(context).getService();
    }

    /**
     * A new application (a new process) gets a new repository.
     */
    public static synchronized SignUpRepository getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SignUpRepository(context.getApplicationContext());
        }
        return instance;
    }

    public Observable<PasswordPolicyResponse> getPasswordPolicy() {
        return onMain(service.getPasswordPolicy());
    }

    /**
     * Has a reset code sent to the address.
     */
    public Observable<BaseResult> forgotPassword(String email) {
        return onMain(service.forgotPassword(fields(Map.of("email", email))));
    }

    public Observable<BaseResult> resetPassword(String email, String code, String password) {
        return onMain(service.resetPassword(fields(Map.of("email", email, "token", code, "password", password))));
    }

    /**
     * Sends the form's values; once the back end has taken them, the account is the one being
     * signed up.
     */
    public Observable<SignUpResult> signUp(Map<String, String> form, SignUpUser account) {
        return onMain(service.signUp(fields(form))).doOnNext(result -> user = account);
    }

    public Observable<BaseResult> validateAccount(String email, String code) {
        return onMain(service.validateAccount(new ValidateAccountRequest(email, code)));
    }

    public Observable<BaseResult> resendValidation(String email) {
        return onMain(service.resendValidation(fields(Map.of("email", email))));
    }

    /**
     * The offers for the given contents of a type; all offers for none.
     */
    public Observable<List<Subscription>> getOffers(int[] itemIds, int type) {
        return onMain(service.getOffers(fields(Map.of("itemIds", new Gson().toJson(itemIds), "type", String.valueOf(type)))))
                .map(ResultOffers::getOptions);
    }

    public Observable<BaseResult> submitPurchase(String token, String purchaseJson) {
        return onMain(service.inAppTransaction(new InAppTransactionRequest(token, purchaseJson)));
    }

    public Observable<Result> getFaq() {
        return onMain(service.getFaq());
    }

    /**
     * Logs the account just signed up in.
     */
    public Observable<LoginResult> logIn() {
        return UserRepository.getInstance(context).login(new LoginCredentials(user.getEmail(), user.getPassword()));
    }

    private static <T> Observable<T> onMain(Observable<T> call) {
        return call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static BaseRequest fields(Map<String, String> fields) {
        return new BaseRequest() {
            @Override
            public Map<String, String> getBodyMap() {
                Map<String, String> map = super.getBodyMap();
                map.putAll(fields);
                return map;
            }
        };
    }
}
