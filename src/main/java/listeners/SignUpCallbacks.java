package listeners;

import model.FormSubmission;

/**
 * The host of the sign-up form, told of the form once the back end has taken it.
 */
public interface SignUpCallbacks {
    void saveForm(FormSubmission form);
}
