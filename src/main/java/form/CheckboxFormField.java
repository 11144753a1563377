/*
 * Builds a sign-up checkbox from a Builder: the constructor inflates
 * view_subscription_checkbox_field, sets the box's tag to the field id along with its text,
 * enabled and checked state, adds one underlined TextView per Link, and hides the whole root when
 * show is false. As a FormField it gives its id, a value of CHECKED or UNCHECKED, and counts as
 * empty only when mandatory and unticked.
 */
package form;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvaren.R;

import java.util.Collections;
import java.util.List;

import sd.ViewUtils;

/**
 * A box of the sign-up form to tick ("1" when ticked, else "0"), with links under it (to the
 * terms, say) that open their page when tapped. A mandatory box counts as empty until ticked.
 */
public final class CheckboxFormField implements FormField {
    public static final String CHECKED = "1";
    public static final String UNCHECKED = "0";

    private final ConstraintLayout root;
    private final CheckBox checkbox;
    private final String id;
    private final boolean mandatory;

    private CheckboxFormField(Builder builder) {
        id = builder.id;
        mandatory = builder.mandatory;
        // Inflated without a parent, so layout params from the XML root are dropped; the caller
        // adds root() to the form.
        root = (ConstraintLayout) LayoutInflater.from(builder.context).inflate(R.layout.view_subscription_checkbox_field, null);
        checkbox = root.findViewById(R.id.form_field_checkbox);
        // The tag holds the field id on the CheckBox itself, so the view can be matched to its
        // field.
        checkbox.setTag(id);
        checkbox.setText(builder.name);
        checkbox.setEnabled(builder.enabled);
        checkbox.setChecked(builder.checked);
        LinearLayout links = root.findViewById(R.id.form_field_links);
        for (Link link : builder.links) {
            TextView view = new TextView(builder.context);
            view.setText(link.text);
            view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Each lambda captures the Link of its own iteration, so each text runs its own
            // Runnable.
            view.setOnClickListener(v -> link.onClick.run());
            links.addView(view);
        }
        ViewUtils.setVisible(root, builder.show);
    }

    public ConstraintLayout root() {
        return root;
    }

    public CheckBox checkbox() {
        return checkbox;
    }

    @Override
    public boolean isEmpty() {
        // An optional box is never empty, ticked or not; a mandatory unticked box gives true, and
        // ticking it gives false.
        return mandatory && !checkbox.isChecked();
    }

    @Override
    public String getFieldId() {
        return id;
    }

    @Override
    public String getValue() {
        return checkbox.isChecked() ? CHECKED : UNCHECKED;
    }

    /**
     * A link under the box: its text, and what tapping it opens.
     */
    public static final class Link {
        private final String text;
        private final Runnable onClick;

        public Link(String text, Runnable onClick) {
            this.text = text;
            this.onClick = onClick;
        }
    }

    public static final class Builder {
        private Context context;
        /**
         * Defaults: empty id and name, optional, enabled, unticked, shown, no links; context has
         * no default and must be set before build().
         */
        private String id = "";
        private String name = "";
        private boolean mandatory;
        private boolean enabled = true;
        private boolean checked;
        private boolean show = true;
        /**
         * An immutable empty list, only read by the constructor's loop.
         */
        private List<Link> links = Collections.emptyList();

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

        public Builder setMandatory(boolean mandatory) {
            this.mandatory = mandatory;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public Builder setShow(boolean show) {
            this.show = show;
            return this;
        }

        /**
         * Replaces the list rather than adding to it, so calling this twice keeps only the last
         * list.
         */
        public Builder setLinks(List<Link> links) {
            this.links = links;
            return this;
        }

        /**
         * Each call inflates a new view tree, so one builder can make several separate fields.
         */
        public CheckboxFormField build() {
            return new CheckboxFormField(this);
        }
    }
}
