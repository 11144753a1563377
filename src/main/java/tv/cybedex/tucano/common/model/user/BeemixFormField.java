package tv.cybedex.tucano.common.model.user;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of the sign-up form as the form describes it: its name (which also names its title
 * string, subscription_form_{name}), its kind, whether it must be filled, its first value, the
 * hint and the note under it, the values of a list, and whether it is shown. A label's id is its
 * view's id.
 */
public class BeemixFormField {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name = "";
    @SerializedName("type")
    private FieldType type = FieldType.TEXT;
    @SerializedName("mandatory")
    private boolean mandatory;
    @SerializedName("defaultValue")
    private String defaultValue = "";
    @SerializedName("placeholder")
    private String placeholder = "";
    @SerializedName("additionalInfo")
    private String additionalInfo = "";
    @SerializedName("list")
    private List<String> list = new ArrayList<>();
    @SerializedName("show")
    private boolean show = true;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public FieldType getType() {
        return type;
    }

    public boolean getMandatory() {
        return mandatory;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public List<String> getList() {
        return list;
    }

    public boolean getShow() {
        return show;
    }
}
