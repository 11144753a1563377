/*
 * Drives the sign-up screen in three stages. onViewCreated fetches the password policy and posts
 * it, as null after a failure, so the screen can still build its fields. onFieldsReady ends the
 * loading and fills the country list. submitForm checks the typed values field by field and sends
 * them. The password policy kept in policyLoaded is read again by check at submit time. Each
 * request goes into the inherited disposables, and any failure goes to showError.
 */
package viewmodel;

import android.app.Application;
import android.util.Patterns;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvaren.R;

import form.CheckboxFormField;

import helpers.SignUpFormHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;

import model.FormSubmission;

import repository.SignUpRepository;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.Language;
import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.user.BeemixFormField;
import tv.cybedex.tucano.common.model.user.FieldType;
import tv.cybedex.tucano.common.restservice.pojo.passwordpolicy.PasswordPolicyResponse;

import user.SignUpUser;

/**
 * The sign-up form (SignUpFormHelper): the password policy its fields are built with, the
 * countries and languages of its lists, the checks of the typed values, and the form sent to the
 * back end. An accepted form goes on to the code sent to the e-mail address, or when the back end
 * sends none, to the offers (where offers may be bought) or the end.
 */
public class SignUpViewModel extends BaseViewModel {
    /**
     * The value that onViewCreated posts to step when the form is shown.
     */
    private static final int FORM_STEP = 1;

    public final MutableLiveData<Boolean> nextEnabled = new MutableLiveData<>();
    public final MutableLiveData<String> passwordConfirmError = new MutableLiveData<>();
    public final MutableLiveData<String> emailConfirmError = new MutableLiveData<>();
    public final MutableLiveData<List<String>> countries = new MutableLiveData<>();
    public final MutableLiveData<List<Language>> languages = new MutableLiveData<>();
    /**
     * A field name and the message of what is wrong with its value.
     */
    public final MutableLiveData<Pair<String, Integer>> fieldError = new MutableLiveData<>();
    /**
     * Like fieldError, but only for fields of the LIST type.
     */
    public final MutableLiveData<Pair<String, Integer>> dropListError = new MutableLiveData<>();
    public final MutableLiveData<Boolean> validationNavigate = new MutableLiveData<>();
    public final MutableLiveData<Boolean> offersNavigate = new MutableLiveData<>();
    public final MutableLiveData<Boolean> thanksNavigate = new MutableLiveData<>();
    public final MutableLiveData<FormSubmission> formSubmit = new MutableLiveData<>();
    public final MutableLiveData<Integer> step = new MutableLiveData<>();
    public final MutableLiveData<PasswordPolicyResponse> policyLoaded = new MutableLiveData<>();
    /**
     * True from onViewCreated until onFieldsReady, and again while the form is being sent; screens
     * read it through getVisibility.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    private final SignUpRepository repository;

    public SignUpViewModel(Application application) {
        super(application);
        repository = SignUpRepository.getInstance(application);
    }

    public LiveData<Boolean> getVisibility() {
        return loading;
    }

    /**
     * Loads the password policy, which the form's fields are built with; without it they are
     * built with no rules.
     */
    public void onViewCreated() {
        step.setValue(FORM_STEP);
        loading.setValue(true);
        // A failure still posts null rather than nothing, so the fields get built anyway and check
        // later skips the policy rule.
        disposables.add(repository.getPasswordPolicy().subscribe(policyLoaded::setValue, error -> {
            showError(error);
            policyLoaded.setValue(null);
        }));
    }

    /**
     * The fields are there: the country list gets the countries, by name in the user's language.
     */
    public void onFieldsReady() {
        loading.setValue(false);
        List<String> names = new ArrayList<>();
        // Each two-letter ISO code becomes its country name in the device's default language; for
        // example FR gives France on an English device.
        for (String code : Locale.getISOCountries()) {
            names.add(new Locale("", code).getDisplayCountry());
        }
        // The Collator sorts by the rules of the default locale rather than by character codes, so
        // a name starting with an accented letter sorts next to its plain letter.
        names.sort(Collator.getInstance());
        countries.setValue(names);
    }

    public void setLanguages(List<Language> list) {
        languages.setValue(list);
    }

    public void setNextEnabled(boolean enabled) {
        nextEnabled.setValue(enabled);
    }

    public void updatePassword(String password, String confirmation) {
        passwordConfirmError.setValue(confirmationError(password, confirmation, R.string.error_password_confirm));
    }

    public void updateEmail(String email, String confirmation) {
        emailConfirmError.setValue(confirmationError(email, confirmation, R.string.error_email_confirm));
    }

    /**
     * Checks each field of the form, shows what is wrong with the first bad one, else sends the
     * form.
     */
    public void submitForm(FormSubmission submission) {
        // Keys go through SignUpFormHelper.fieldName so they can be looked up by field.getName().
        // Values are trimmed, so a value of only spaces counts as empty.
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, String> entry : submission.getFields().entrySet()) {
            values.put(SignUpFormHelper.fieldName(entry.getKey()), entry.getValue().trim());
        }
        // Fields are checked in the order getFormFields gives, and only the first bad one is
        // reported. A field with no value in the submission is checked as an empty string.
        for (BeemixFormField field : SignUpFormHelper.getFormFields(application)) {
            int error = check(field, values.getOrDefault(field.getName(), ""), values);
            if (error != 0) {
                if (field.getType() == FieldType.LIST) {
                    dropListError.setValue(new Pair<>(field.getName(), error));
                } else {
                    fieldError.setValue(new Pair<>(field.getName(), error));
                }
                return;
            }
        }
        send(submission, values);
    }

    private int check(BeemixFormField field, String value, Map<String, String> values) {
        // A checkbox counts as empty unless its value is CheckboxFormField.CHECKED, so a mandatory
        // box with any other value fails.
        boolean empty = value.isEmpty() || (field.getType() == FieldType.CHECKBOX && !CheckboxFormField.CHECKED.equals(value));
        // Checks run in a fixed order and the first one that fails decides the result: a string
        // resource id, or 0 when the value passes. For example, a mandatory e-mail left blank gets
        // the mandatory message, not the invalid-address one.
        if (field.getMandatory() && empty) {
            return R.string.subscription_form_mandatory_error;
        }
        // An empty optional e-mail skips the format check.
        if (field.getType() == FieldType.EMAIL && !value.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            return R.string.error_invalid_email;
        }
        // The confirmation is compared with the trimmed e-mail from the same submission, case
        // included.
        if (field.getName().equals("email_confirm") && !value.equals(values.get("email"))) {
            return R.string.error_email_confirm;
        }
        if (field.getName().equals("password") && policyLoaded.getValue() != null
                && !policyLoaded.getValue().getDefaultResult().accepts(value)) {
            return R.string.password_policy_not_valid;
        }
        if (field.getName().equals("password_confirm") && !value.equals(values.get("password"))) {
            return R.string.error_password_confirm;
        }
        return 0;
    }

    private void send(FormSubmission submission, Map<String, String> values) {
        loading.setValue(true);
        // The account is built from the trimmed values, which are the same ones that were checked.
        SignUpUser account = new SignUpUser(values.get("email"), values.get("password"));
        disposables.add(repository.signUp(values, account).subscribe(result -> {
            loading.setValue(false);
            // Posted before any navigation flag, and setValue notifies observers at once, so
            // formSubmit already holds the submission when the next screen is chosen.
            formSubmit.setValue(submission);
            Config config = TucanoApplication.getAppComponent().getConfig();
            // A back end that asks for e-mail validation wins over the config. With no config or
            // no features, the flow goes to the end.
            if (result.isEmailValidation()) {
                validationNavigate.setValue(true);
            } else if (config != null && config.getFeatures() != null && config.getFeatures().isSubscriptionAllowed()) {
                offersNavigate.setValue(true);
            } else {
                thanksNavigate.setValue(true);
            }
        }, error -> {
            loading.setValue(false);
            showError(error);
        }));
    }

    private String confirmationError(String value, String confirmation, int messageRes) {
        // Gives no message while the confirmation is empty or matches. For example, value "abc1"
        // with confirmation "abc" gives the message, and with confirmation "" gives "".
        return confirmation.isEmpty() || confirmation.equals(value) ? "" : application.getString(messageRes);
    }
}
