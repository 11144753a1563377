package tv.cybedex.tucano.common.model.user;

/**
 * The kinds of sign-up form fields: texts the user types (plain, e-mail address, password),
 * labels (plain, or a rule of the password policy), a list to pick from, a box to tick.
 */
public enum FieldType {
    TEXT,
    EMAIL,
    PASSWORD,
    LABEL,
    LABEL_POLICY,
    LIST,
    CHECKBOX
}
