/*
 * Builds, in code, a vertical form field made of a title, a spinner of string options, a coloured
 * separator and an error text, and reports its state through FormField. The seven-argument
 * constructor stores the settings, puts a blank entry before the options of an optional field, and
 * calls initViews, which creates the children and an ErrorListener. setError passes text to that
 * listener, which shows or hides the error text and recolours the title and separator. Choosing
 * any spinner item calls setError("") and clears the error. The nested builder gathers the same
 * seven settings and adds 8 dp margins in build.
 */
package tv.cybedex.tucano.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.calvaren.R;

import form.FormField;

import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import sd.DisplayUtils;
import sd.ViewUtils;

/**
 * Form field with a title, a drop-down list, a separator line and an error text.
 *
 * @property id field identifier
 * @property name field name
 * @property defaultValue default value
 * @property list values to show
 * @property mandatory if field is mandatory or not
 */
public final class BeemixDropListInputLayout extends LinearLayout implements FormField {

  /**
   * Decides three things: whether the label gets the optional suffix, whether a blank entry goes
   * before the options, and whether isEmpty checks the selection at all.
   */
  private boolean mandatory;
  /**
   * Passed to ViewUtils.setAccessibleLabels for every child view, and again for the error text on
   * each setError call.
   */
  private boolean accessibleLabels;
  /**
   * Set at the end of initViews; setError forwards the error text to it.
   */
  private ErrorListener errorListener;
  /**
   * The four child views exist only after initViews, and only the seven-argument constructor runs
   * initViews.
   */
  private AppCompatTextView titleField;
  private AppCompatTextView errorField;
  private AppCompatSpinner spinnerField;
  private View separatorView;

  public BeemixDropListInputLayout(Context context, AttributeSet attrs) {
    // Mask 4 replaces defStyleAttr with 0 and keeps attrs, since bit 2 is clear.
    this(context, attrs, 0, 4, null);
  }

  public BeemixDropListInputLayout(Context context, AttributeSet attrs, int defStyleAttr,
      int mask, DefaultConstructorMarker marker) {
    // Bit 2 replaces attrs with null and bit 4 replaces defStyleAttr with 0; for example, mask 6
    // yields (context, null, 0).
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
  }

  public BeemixDropListInputLayout(Context context, String id, String name,
      boolean mandatory,
      String defaultValue,
      List<String> list,
      boolean show) {
    // The field initializers declared below run inside this delegated call, right after super(),
    // so they cannot overwrite the assignments that follow.
    this(context, null, 0);
    Intrinsics.checkNotNullParameter(id,"id");
    Intrinsics.checkNotNullParameter(name,"name");
    Intrinsics.checkNotNullParameter(defaultValue,"defaultValue");
    Intrinsics.checkNotNullParameter(list,"list");
    fieldId = id;
    this.mandatory = mandatory;
    this.defaultValue = defaultValue;
    this.label = name;
    this.accessibleLabels = show;
    // A mandatory field uses the caller's list as given. An optional field copies it into a new
    // list after an empty string, so [A, B] becomes ["", A, B] and the caller's list is left
    // unchanged.
    if (mandatory){
      options = list;
    }else{
      // optional fields start with an empty entry
      List<String> temp = CollectionsKt.mutableListOf("");
      temp.addAll(list);
      options = temp;
    }
    // Runs last because it reads fieldId, options, defaultValue, label and accessibleLabels, all
    // assigned above.
    initViews();
  }

  private String label = "";
  private String defaultValue = "";
  private List<String> options = CollectionsKt.emptyList();
  private String fieldId = "";

  public BeemixDropListInputLayout(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * For example, an optional field named Country shows Country followed by the
   * subscription_form_optional string in parentheses; mandatory fields and empty labels show the
   * label unchanged.
   */
  private String getLabelText() {
    return (!mandatory && (label.length() != 0))
            ? (label + " (" + getContext().getResources().getString(R.string.subscription_form_optional) +")")
            : label;
  }

  private void initViews() {
    setOrientation(LinearLayout.VERTICAL);
    // Tags follow the field id: an id of country gives country_container here, country_error on
    // the error text and country itself on the spinner.
    setTag(getContainerTag());

    AppCompatTextView _titleField = new AppCompatTextView( new ContextThemeWrapper(getContext(), R.style.SubscriptionFormFieldTitleStyle));
    ViewUtils.setAccessibleLabels(_titleField, accessibleLabels);
    _titleField.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
    _titleField.setText(getLabelText());
    this.titleField = _titleField;
    addView(_titleField);
    AppCompatSpinner _spinnerField = new AppCompatSpinner(getContext());
    ViewUtils.setAccessibleLabels(_spinnerField, accessibleLabels);
    _spinnerField.setTag(fieldId);
    _spinnerField.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
    // The adapter shows each option with the platform's simple_list_item_1 row layout.
    _spinnerField.setAdapter(new ArrayAdapter<>(_spinnerField.getContext(),android.R.layout.simple_list_item_1,options));
    // An empty default selects index 0, which is the blank entry for an optional field and the
    // first list item for a mandatory one. Otherwise the index of the first option equal to
    // defaultValue is selected.
    if (defaultValue.length() > 0){
      _spinnerField.setSelection(options.indexOf(defaultValue));
    }else{
      _spinnerField.setSelection(0);
    }
    spinnerField = _spinnerField;
    // Any selection change clears a shown error, so a validation message disappears as soon as the
    // user picks again.
    spinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setError("");
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {
        setError("");
      }
    });
    addView(spinnerField);
    View view = new View(getContext());
    ViewUtils.setAccessibleLabels(view, accessibleLabels);
    // The height is a raw 4 passed to LayoutParams, while the side margins go through
    // DisplayUtils.dp.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,4);
    params.setMargins(DisplayUtils.dp(4),0,DisplayUtils.dp(4),0);
    view.setLayoutParams(params);
    view.setBackgroundColor(view.getContext().getResources().getColor(R.color.primary_3_color));
    separatorView = view;
    addView(view);
    AppCompatTextView textView = new AppCompatTextView(new ContextThemeWrapper(getContext(),R.style.SubscriptionFormFieldErrorStyle));
    ViewUtils.setAccessibleLabels(textView, accessibleLabels);
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    params2.setMargins(DisplayUtils.dp(4),0,DisplayUtils.dp(4),0);
    textView.setLayoutParams(params2);
    textView.setTag(getErrorTag());
    // Starts GONE, so it takes no space until an error is set.
    textView.setVisibility(View.GONE);
    this.errorField = textView;
    addView(this.errorField);
    // A non-empty error shows the text and paints the title and separator with error_1. An empty
    // one hides the text again (GONE) and restores primary_3_color on both.
    this.errorListener = (error)->{
      Intrinsics.checkNotNullParameter( error,"error");
      if (error.length() > 0)
        errorField.setVisibility(View.VISIBLE);
      else
        errorField.setVisibility(View.GONE);

      final int intColor;
      boolean hasError = error.length() >0;
      if (hasError)
        intColor = titleField.getContext().getResources().getColor(R.color.error_1);
      else
        intColor = titleField.getContext().getResources().getColor(R.color.primary_3_color);
      titleField.setTextColor(intColor);
      separatorView.setBackgroundColor(intColor);
    };
  }

  private String getContainerTag(){
    return fieldId +"_container";
  }

  private String getErrorTag(){
    return fieldId +"_error";
  }

  @Override
  public boolean isEmpty() {
    // Only a mandatory field can be empty; an optional field always reports false, because its
    // blank entry is an allowed answer. A mandatory field is empty when nothing is selected or the
    // selected item's text has length zero.
    if (mandatory){
      Object item = spinnerField.getSelectedItem();
      String value = item == null ? null : item.toString();
      boolean isEmpty = value == null || value.length() == 0;
      return isEmpty;

    }else{
      return false;
    }
  }

  @Override
  public String getFieldId() {
    String string  = fieldId;
    // toLowerCase() uses the root locale, so the result does not depend on the device locale.
    String lowerCase = string.toLowerCase(Locale.ROOT);
    return lowerCase;
  }

  @Override
  public String getValue() {
    // Returns the selected item's text, or an empty string when nothing is selected; for an
    // optional field the blank entry also gives an empty string.
    Object item = spinnerField.getSelectedItem();
    String string;
    if (item != null) {
      string = item.toString();
      if (string != null) {
        return string;
      }
    }
    string = "";
    return string;
  }

  public void setError(String error) {
    Intrinsics.checkNotNullParameter( error,"error");
    // Requires initViews to have run, because errorField and errorListener are created there.
    errorField.setText( error);
    ViewUtils.setAccessibleLabels(errorField, accessibleLabels);
    errorListener.onError(errorField.getText().toString());
  }

   /** @property context
     * @property id
     * @property name
     * @property mandatory
     * @property defaultValue
     * @property list
     * @property show
     */
  public final static class BeemixDropListInputLayoutBuilder {
    /**
     * Holds the seven values that build hands to the view's seven-argument constructor; the
     * setters return the builder so calls can be chained.
     */
    private Context context;
    private String id;
    private String name;
    private boolean mandatory;
    private String defaultValue;
    private List<String> list;
    private boolean show;

    public BeemixDropListInputLayoutBuilder() {
      // Mask 127 sets all seven default bits, so the builder starts with a null context, an empty
      // id, name and default value, an empty list and both flags false.
      this(null, null, null, false, null, null, false, 127, null);
    }

    public BeemixDropListInputLayoutBuilder(Context context, String id, String name,
        boolean mandatory, String defaultValue,
        List<String> list, boolean show) {
      Intrinsics.checkNotNullParameter( id,"id");
      Intrinsics.checkNotNullParameter( name,"name");
      Intrinsics.checkNotNullParameter( defaultValue,"defaultValue");
      Intrinsics.checkNotNullParameter( list,"list");
      this.context = context;
      this.id = id;
      this.name = name;
      this.mandatory = mandatory;
      this.defaultValue = defaultValue;
      this.list = list;
      this.show = show;
    }

    public BeemixDropListInputLayoutBuilder(Context context, String id, String name, boolean mandatory, String defaultValue, List<String> list, boolean show, int mask, DefaultConstructorMarker marker) {
       // Each mask bit, from 1 for context up to 64 for show, replaces the matching argument with
       // its default; for example, mask 6 keeps context but blanks id and name.
       this((mask & 1) != 0 ? null : context, (mask & 2) != 0 ? "" : id, (mask & 4) != 0 ? "" : name, (mask & 8) != 0 ? false : mandatory, (mask & 16) != 0 ? "" : defaultValue, (mask & 32) != 0 ? CollectionsKt.emptyList() : list, (mask & 64) != 0 ? false : show);
    }

    /**
     * @return the configured field view
     */
    public BeemixDropListInputLayout build() {
      // The no-argument form leaves context null, so setContext supplies it before build. The list
      // is passed as held, and the view copies it only for an optional field.
      BeemixDropListInputLayout customView = new BeemixDropListInputLayout(context,id, name,mandatory,defaultValue,list, show);
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
      // Applies 8 dp on every side; the view's own constructor sets no layout params on itself.
      params.setMargins(DisplayUtils.dp(8),DisplayUtils.dp(8),DisplayUtils.dp(8),DisplayUtils.dp(8));
      customView.setLayoutParams(params);
      return customView;
    }

    public BeemixDropListInputLayoutBuilder setContext(Context context) {
      this.context = context;
      return this;
    }

    public BeemixDropListInputLayoutBuilder setName(String name) {
      Intrinsics.checkNotNullParameter( name,"name");
      this.name = name;
      return this;
    }

    public BeemixDropListInputLayoutBuilder setShow(boolean show) {
      this.show = show;
      return this;
    }

    public BeemixDropListInputLayoutBuilder setList(List<String> list) {
      Intrinsics.checkNotNullParameter( list,"list");
      this.list = list;
      return this;
    }

    public BeemixDropListInputLayoutBuilder setMandatory(boolean mandatory) {
      this.mandatory = mandatory;
      return this;
    }

    /**
     * @param id field id
     * @return this builder
     */
    public BeemixDropListInputLayoutBuilder setId(String id) {
      Intrinsics.checkNotNullParameter( id,"id");
      this.id = id;
      return this;
    }

     /**
     * @param defaultValue field default value
     * @return this builder
     */
    public BeemixDropListInputLayoutBuilder setDefaultValue(String defaultValue) {
      Intrinsics.checkNotNullParameter( defaultValue,"defaultValue");
      this.defaultValue = defaultValue;
      return this;
    }

    @Override
    public boolean equals(Object o) {
      // Equal only when all seven settings match, with context, strings and list compared through
      // Intrinsics.areEqual.
      if (this == o) {
        return true;
      }
      if (!(o instanceof BeemixDropListInputLayoutBuilder)) {
        return false;
      }
      BeemixDropListInputLayoutBuilder other = (BeemixDropListInputLayoutBuilder) o;
      if (!Intrinsics.areEqual(context, other.context)) {
        return false;
      }
      if (!Intrinsics.areEqual(id, other.id)) {
        return false;
      }
      if (!Intrinsics.areEqual(name, other.name)) {
        return false;
      }
      if (mandatory != other.mandatory) {
        return false;
      }
      if (!Intrinsics.areEqual(defaultValue, other.defaultValue)) {
        return false;
      }
      if (!Intrinsics.areEqual(list, other.list)) {
        return false;
      }
      return show == other.show;
    }

    @Override
    public int hashCode() {
      // Only context is hashed with a null guard. id, name, defaultValue and list go through
      // Intrinsics.checkNotNullParameter in the constructor and setters.
      int result = context == null ? 0 : context.hashCode();
      result = result * 31 + id.hashCode();
      result = result * 31 + name.hashCode();
      result = result * 31 + (mandatory ? 1 : 0);
      result = result * 31 + defaultValue.hashCode();
      result = result * 31 + list.hashCode();
      result = result * 31 + (show ? 1 : 0);
      return result;
    }

    @Override
    public String toString() {
      return "Builder(context=" + context + ", id=" + id + ", name=" + name + ", mandatory=" + mandatory
          + ", defaultValue=" + defaultValue + ", list=" + list + ", show=" + show + ")";
    }
  }

  /***
   * Called with the current error text of the field.
   */
  public interface ErrorListener {
    void onError(String error);
  }
}
