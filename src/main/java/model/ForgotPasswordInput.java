package model;

/**
 * What the user has told the password reset so far: the e-mail address the reset code went to.
 */
public class ForgotPasswordInput {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
