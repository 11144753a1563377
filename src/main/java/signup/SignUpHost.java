package signup;

import helpers.SignUpFormHelper;

import listener.OffersListener;

import listeners.SignUpCallbacks;

import model.FormSubmission;

import user.SignUpUser;

/**
 * The host of the sign-up steps: it keeps the account being signed up, named by the sent form,
 * and whether an offer was bought for it, which the later steps read.
 */
public interface SignUpHost extends SignUpCallbacks, OffersListener {
    void setUser(SignUpUser user);

    /**
     * Named so as not to clash with the framework's hidden Context.getUser(), which the android-all
     * jar the build compiles against shows.
     */
    SignUpUser getSignUpUser();

    boolean isSubscribed();

    void setSubscribed(boolean subscribed);

    @Override
    default void saveForm(FormSubmission form) {
        setUser(new SignUpUser(form.getFields().get(SignUpFormHelper.fieldKey("email")),
                form.getFields().get(SignUpFormHelper.fieldKey("password"))));
    }

    /**
     * An account being signed up holds no offer yet.
     */
    @Override
    default Integer getSubscriptionId() {
        return null;
    }

    @Override
    default void onPurchaseCompleted(boolean completed) {
        setSubscribed(completed);
    }
}
