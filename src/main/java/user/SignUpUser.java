package user;

/**
 * The account being signed up: its e-mail address, which the validation code goes to, and its
 * password, with which it logs in at the end.
 */
public class SignUpUser {
    private final String email;
    private final String password;

    public SignUpUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
