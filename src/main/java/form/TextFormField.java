/*
 * Builds one input of the sign-up form from a Builder and reads its value back. The constructor
 * inflates the layout and tags the TextInputLayout with the field's id. It sets the hint (with an
 * "optional" suffix unless mandatory), the placeholder, the input type and the default text, and
 * shows the note below only when there is one. Afterwards getValue reads the EditText's live text,
 * and isEmpty reports a blank value only for a mandatory field.
 */
package form;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvaren.R;
import com.google.android.material.textfield.TextInputLayout;

import sd.ViewUtils;

import tv.cybedex.tucano.common.model.user.FieldType;

/**
 * A field of the sign-up form that the user types: a titled input, tagged with the field's id,
 * which shows the errors of its value, with a hint in it and a note under it. Its kind sets what
 * may be typed (an e-mail address, a hidden password, a text). An optional field says so in its
 * title.
 */
public final class TextFormField implements FormField {
    private final ConstraintLayout root;
    private final TextInputLayout textInput;
    private final String id;
    private final boolean mandatory;

    /**
     * The builder's context must be set before build, since it has no default and both the
     * inflation and the optional label read it.
     */
    private TextFormField(Builder builder) {
        id = builder.id;
        mandatory = builder.mandatory;
        // Inflated without a parent, so the caller must add root() to a container for it to show.
        root = (ConstraintLayout) LayoutInflater.from(builder.context).inflate(R.layout.view_subscription_text_field, null);
        textInput = root.findViewById(R.id.form_field_input);
        textInput.setTag(id);
        // For a non-mandatory field named "Phone" the hint becomes "Phone (" plus the
        // optional-label string plus ")"; a mandatory one shows just "Phone".
        textInput.setHint(mandatory ? builder.name
                : builder.name + " (" + builder.context.getString(R.string.subscription_form_optional) + ")");
        textInput.setPlaceholderText(builder.placeholder);
        EditText editText = textInput.getEditText();
        editText.setInputType(inputType(builder.type));
        editText.setText(builder.defaultValue);
        TextView info = root.findViewById(R.id.form_field_info);
        info.setText(builder.additionalInfo);
        // additionalInfo must not be null, because isEmpty is called on it; the empty default
        // hides the note.
        ViewUtils.setVisible(info, !builder.additionalInfo.isEmpty());
        // A hidden field still exists and still answers getValue and isEmpty.
        ViewUtils.setVisible(root, builder.show);
    }

    /**
     * Only EMAIL and PASSWORD get a text variation; any other type, null included, gives plain
     * text.
     */
    private static int inputType(FieldType type) {
        if (type == FieldType.EMAIL) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (type == FieldType.PASSWORD) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    public ConstraintLayout root() {
        return root;
    }

    public TextInputLayout textInput() {
        return textInput;
    }

    @Override
    public boolean isEmpty() {
        // An optional field never counts as empty; a mandatory one holding only spaces, such as "
        // ", does, because the value is trimmed first.
        return mandatory && getValue().trim().isEmpty();
    }

    @Override
    public String getFieldId() {
        return id;
    }

    @Override
    public String getValue() {
        // Reads the current text on each call, untrimmed.
        return textInput.getEditText().getText().toString();
    }

    /**
     * Defaults are empty strings, TEXT type, not mandatory and shown; only the context starts
     * unset.
     */
    public static final class Builder {
        private Context context;
        private String id = "";
        private String name = "";
        private FieldType type = FieldType.TEXT;
        private boolean mandatory;
        private String defaultValue = "";
        private String placeholder = "";
        private String additionalInfo = "";
        private boolean show = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(FieldType type) {
            this.type = type;
            return this;
        }

        public Builder setMandatory(boolean mandatory) {
            this.mandatory = mandatory;
            return this;
        }

        public Builder setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public Builder setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setAdditionalInfo(String additionalInfo) {
            this.additionalInfo = additionalInfo;
            return this;
        }

        public Builder setShow(boolean show) {
            this.show = show;
            return this;
        }

        public TextFormField build() {
            return new TextFormField(this);
        }
    }
}
