package model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of a sent sign-up form, by field id, in the form's order.
 */
public class FormSubmission {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public Map<String, String> getFields() {
        return fields;
    }
}
