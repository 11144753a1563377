package section;

/**
 * A way to log in that the login screen can show.
 */
public enum LoginSection {
    CREDENTIAL,
    SIGN_UP,
    DIVIDER,
    SSO_OPERATOR,
    SSO_SOCIAL
}
