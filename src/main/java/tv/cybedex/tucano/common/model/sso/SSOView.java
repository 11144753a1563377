package tv.cybedex.tucano.common.model.sso;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calvaren.R;

import sd.ViewUtils;

/**
 * UI view used to represent a single SSO element. It's composed by an image / drawable, and a
 * label
 *
 */
public class SSOView extends LinearLayout
{

    private TextView desc;
    private ImageView icon;
    private Object tag;

    public SSOView(Context context) {
        this(context, null);
    }

    public SSOView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSOView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SSOView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {

        // In layout previews nothing is inflated, so icon and desc stay null. Every setter below
        // checks for that and then does nothing.
        if (this.isInEditMode())
            return;

        LinearLayout.inflate(getContext(), R.layout.item_sso, this);

        this.icon = this.findViewById(R.id.item_sso_imageview);
        this.desc = this.findViewById(R.id.item_sso_textview);
    }

    @Override
    public Object getTag() {
        return tag;
    }

    /**
     * Setter method for {@link #icon} drawable resource
     *
     * @param drawableId
     */
    public void setImage(int drawableId) {
        if (this.icon == null)
            return;

        this.icon.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableId));
    }

    @Override
    public void setTag(Object tag) {
        // Also passed to the base View, so lookups that read the base tag, such as
        // findViewWithTag, still match this view.
        super.setTag(tag);
        this.tag = tag;
    }

    /**
     * Setter method for the description text / label
     *
     * @param text
     */
    public void setText(String text) {
        if (this.desc == null)
            return;

        this.desc.setText(text);
        ViewUtils.refresh(this.desc);
    }

    /**
     * Sets both the width and the height of the icon to the given size
     *
     * @param size
     */
    public void updateDrawableDimen(int size) {
        if (this.icon == null)
            return;

        // The cast assumes the icon's parent in item_sso is a LinearLayout; any other parent type
        // throws ClassCastException. The size is in pixels.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.icon.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        this.icon.setLayoutParams(layoutParams);
    }
}
