package tv.cybedex.tucano.feature.parentalcontrol;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Moves the focus on once a PIN field holds its digits: to the field in the given direction
 * (a View.FOCUS_* value); direction 0, for the last field, keeps it there.
 */
public class PinTextWatcher implements TextWatcher {
    private final EditText field;
    private final int length;
    private final int direction;

    public PinTextWatcher(EditText field, int length, int direction) {
        this.field = field;
        this.length = length;
        this.direction = direction;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() >= length && direction != 0) {
            View next = field.focusSearch(direction);
            if (next != null) {
                next.requestFocus();
            }
        }
    }
}
