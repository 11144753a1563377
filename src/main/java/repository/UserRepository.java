/*
 * One UserRepository is held per application context. It owns the HeadersMap and UserRestService
 * that the other repositories reuse, and it holds the logged-in user as LiveData. Every login path
 * goes through loggedIn: on success it saves the auth token now in the headers to SessionManager
 * and publishes a User built from the login result. loadUser and loadOptions refresh the account
 * details and the held packages through RequestHelper. logout ends the remote session, then
 * clearSession wipes the stored token, both header tokens, the packages and the user.
 */
package repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import headers.HeadersMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import services.ServiceInitializer;

import tv.cybedex.tucano.common.model.user.AccountDetails;
import tv.cybedex.tucano.common.model.user.User;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Result;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Subscription;
import tv.cybedex.tucano.common.restservice.pojo.user.RequestHelper;
import tv.cybedex.tucano.common.restservice.pojo.user.accountdetails.AccountDetailsResponse;
import tv.cybedex.tucano.common.restservice.pojo.user.login.LoginResult;
import tv.cybedex.tucano.core.restservice.BaseRequest;
import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.core.restservice.BaseResult;
import tv.cybedex.tucano.core.restservice.NetworkCheckResponse;

import userapi.UserRestService;

import util.SessionManager;

/**
 * The user of the app and their session: logging in (credentials, operator, social network),
 * the logged-in user with their account details, logging out. The session token is kept in the
 * app's storage for the next start. One per app.
 */
public final class UserRepository {
    /**
     * This is replaced when a different application context arrives; the other repositories read
     * their headers and service from it.
     */
    private static UserRepository instance;

    private final Context context;
    /**
     * This comes from ServiceInitializer and is handed by reference to the other repositories'
     * services, so a token change made here reaches their calls.
     */
    private final HeadersMap headersMap;
    private final UserRestService service;
    /**
     * It starts with no value. loggedIn and loadUser set it, and clearSession sets it to null.
     */
    private final MutableLiveData<User> user = new MutableLiveData<>();
    /**
     * loadOptions fills these package ids, and getPackages hands out this same set.
     */
    private final Set<Integer> packages = new HashSet<>();

    private UserRepository(Context context) {
        this.context = context;
        headersMap = ServiceInitializer.getHeadersMap();
        service = new UserRestService(context, ServiceInitializer.getRetrofitProvider(), headersMap);
    }

    /**
     * A new application (a new process) gets a new repository.
     */
    public static synchronized UserRepository getInstance(Context context) {
        // Contexts are compared by identity, so any context of the same application reuses the
        // instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UserRepository(context.getApplicationContext());
        }
        return instance;
    }

    public UserRestService getService() {
        return service;
    }

    public HeadersMap getHeadersMap() {
        return headersMap;
    }

    /**
     * The logged-in user; null while nobody is.
     */
    public LiveData<User> getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        // This goes by the stored session, so it can be true on a fresh start while user holds no
        // value yet.
        return SessionManager.getInstance(context).isLoggedIn();
    }

    public Observable<LoginResult> login(BaseRequest credentials) {
        return loggedIn(service.login(credentials));
    }

    public Observable<LoginResult> loginFromTve(BaseRequest request) {
        return loggedIn(service.loginFromTve(request));
    }

    public Observable<LoginResult> exchangeCode(String code, String redirectUri) {
        return loggedIn(service.exchangeCode(code, redirectUri));
    }

    public Observable<LoginResult> loginWithGoogle(String url, String idToken) {
        return loggedIn(service.loginWithGoogle(url, idToken));
    }

    public Observable<NetworkCheckResponse> checkNetwork(String url) {
        // This call skips RequestHelper and changes no session state; the URL is used as given.
        return service.checkNetwork(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The logged-in user with their account details, from the back end; nothing while nobody is
     * logged in.
     */
    public Observable<User> loadUser() {
        // The check is made when loadUser is called, not at subscription.
        if (!isLoggedIn()) {
            return Observable.empty();
        }
        return new RequestHelper<BaseRequest, AccountDetailsResponse, User>(new BaseRequest(), headersMap, service) {
            @Override
            public Observable<AccountDetailsResponse> apiRequest(BaseRequest request) {
                return service.getAccountDetails();
            }

            @Override
            public User parseData(AccountDetailsResponse response) {
                // The account details carry no user id: the one of the login is kept.
                User current = user.getValue();
                // With no earlier login in this process, the id falls back to 0.
                User loaded = new User(current != null ? current.getId() : 0, true, response.getDefaultResult().getEmail());
                loaded.setAccountDetails(new AccountDetails(response));
                return loaded;
            }
        }.makeRequest().subscribeOn(Schedulers.io()).doOnNext(user::setValue);
    }

    /**
     * The packages of the options the account holds, as last loaded (loadOptions).
     */
    public Set<Integer> getPackages() {
        // This is the live set that loadOptions refills, not a copy, so a caller holding it sees
        // later reloads.
        return packages;
    }

    /**
     * The account's options from the back end; their packages are kept.
     */
    public Observable<List<Subscription>> loadOptions() {
        // doOnNext comes after observeOn, so the set is refilled on the main thread.
        return new RequestHelper<BaseRequest, BaseResponse<Result>,
                List<Subscription>>(new BaseRequest(), headersMap, service) {
            @Override
            public Observable<BaseResponse<Result>> apiRequest(BaseRequest request) {
                return service.getOptions();
            }

            @Override
            public List<Subscription> parseData(
                    BaseResponse<Result> response) {
                return response.getDefaultResult().getOptions();
            }
        }.makeRequest().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(options -> {
            // The set is cleared first so that packages the account lost disappear. Options with
            // no object ids add nothing; for example, options holding packages {3,5} and {5} leave
            // {3,5}.
            packages.clear();
            for (Subscription option : options) {
                if (option.getObjectIds() != null) {
                    packages.addAll(option.getObjectIds().getPackages());
                }
            }
        });
    }

    /**
     * Ends the session at the back end, then here.
     */
    public Observable<BaseResult> logout() {
        // clearSession runs only once the back end has confirmed; a failed logout keeps the local
        // session.
        return new RequestHelper<BaseRequest, BaseResponse<BaseResult>, BaseResult>(new BaseRequest(), headersMap, service) {
            @Override
            public Observable<BaseResponse<BaseResult>> apiRequest(BaseRequest request) {
                return service.logout();
            }

            @Override
            public BaseResult parseData(BaseResponse<BaseResult> response) {
                return response.getDefaultResult();
            }
        }.makeRequest().subscribeOn(Schedulers.io()).doOnNext(result -> clearSession());
    }

    /**
     * Forgets the session here only: token, profile and user.
     */
    public void clearSession() {
        // The stored token goes first, then both header tokens so later calls go out without them,
        // then the packages. Last, the user becomes null for its observers.
        SessionManager.getInstance(context).clear();
        headersMap.clearAuthToken();
        headersMap.clearProfileToken();
        packages.clear();
        user.setValue(null);
    }

    private Observable<LoginResult> loggedIn(Observable<LoginResult> login) {
        return login.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(result -> {
            // The token is read from the headers, not from the login result; the value saved here
            // is what isLoggedIn finds on a later start.
            SessionManager.getInstance(context).setAuthToken(headersMap.get(HeadersMap.AUTH_TOKEN));
            // This runs on the main thread after observeOn, as setValue requires, and builds the
            // user from the login's id and e-mail.
            user.setValue(new User(result.getId(), true, result.getEmail()));
        });
    }
}
