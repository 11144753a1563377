/*
 * A radio button that carries a content id and hands it to a callback on each tap. Selected and
 * checked state are kept together.
 */
package tv.cybedex.tucano.common.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * One choice of a TucanoRadioGroup. It shows a title, is checked while selected, and tells its
 * callback its content id when tapped.
 */
public class TucanoRadioButton extends AppCompatRadioButton {

    private String contentId;
    private OnContentSelectedListener callBack;

    public TucanoRadioButton(Context context) {
        super(context);
        // The click listener is installed once, and it reads callBack and contentId at the moment
        // of the tap. setCallBack and setContentId therefore take effect later without rewiring
        // anything, and a null callback makes taps only toggle the button.
        setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onContentSelected(contentId);
            }
        });
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setCallBack(OnContentSelectedListener callBack) {
        this.callBack = callBack;
    }

    /**
     * Mirrors selection into the checked state, so setSelected(true) checks the button and
     * setSelected(false) unchecks it.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setChecked(selected);
    }

    public interface OnContentSelectedListener {
        void onContentSelected(String contentId);
    }
}
