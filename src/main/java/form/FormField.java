package form;

/**
 * A field of the sign-up form: its id and the value it holds.
 */
public interface FormField {

    boolean isEmpty();

    String getFieldId();

    String getValue();
}
