/*
 * Shows a channel header image that registers itself as its own click handler in both constructors
 * and forwards each click to an OnEPGHeaderClickListener, passing its position and data fields.
 */
package tv.cybedex.tucano.feature.live.epg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import listeners.OnEPGHeaderClickListener;

import models.EpgHeaderItem;

public class EPGChannelHeaderView extends AppCompatImageView implements View.OnClickListener {


    private OnEPGHeaderClickListener listener = null;
    private final int position;
    private final EpgHeaderItem data = null;

    public EPGChannelHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        position = 0;
        setOnClickListener(this);
    }

    public EPGChannelHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        position = 0;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks before a listener is set, or after it is set to null, are dropped.
        if (listener == null){
            return;
        }
        listener.onHeaderClick(position, data);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnEPGHeaderClickListener(OnEPGHeaderClickListener listener) {
        this.listener = listener;
    }
}
