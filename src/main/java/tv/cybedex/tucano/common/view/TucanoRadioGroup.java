/*
 * Shows one TucanoRadioButton per cast MediaTrack in a vertical list and keeps one of them
 * selected. Each button reports a tap through onContentSelected, which calls setSelected(String).
 * That method tells the listener the track id parsed back from the content id, then selects only
 * the matching button. addTracks appends to the existing buttons and does not replace them.
 */
package tv.cybedex.tucano.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.cast.MediaTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sd.VodDetailsViewModel;

public class TucanoRadioGroup extends LinearLayout implements TucanoRadioButton.OnContentSelectedListener {
    private List<TucanoRadioButton> radioButtons;
    private TucanoRadioGroup.OnSelectedTrackChangeListener selectedTrackListener;

    public TucanoRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        this.radioButtons = new ArrayList<>();
    }

    private String trackContentId(MediaTrack track) {
        // Content ids have the form RADIO_ followed by the track id, which parseTrackId reads
        // back.
        return "RADIO_" + track.getId();
    }

    private long parseTrackId(String contentId) {
        // Takes the text between the first and second underscore: RADIO_42 gives 42, while a
        // string with no underscore or a non-numeric part gives 0.
        String[] parts = contentId.split("_");
        if (parts.length > 1) {
            try {
                return Long.parseLong(parts[1]);
            } catch (NumberFormatException e) {
                return 0L;
            }
        } else {
            return 0L;
        }
    }

    private String trackTitle(MediaTrack track) {
        // Without a name the title falls back to the name of the track language, shown in the device's
        // default locale.
        return track.getName() != null ? track.getName() : VodDetailsViewModel.formatLanguage((new Locale(track.getLanguage())).getDisplayLanguage());
    }

    @Override
    public void onContentSelected(String contentId) {
        this.setSelected(contentId);
    }

    public void addTracks(Context context, List<MediaTrack> tracks, long activeTrackId) {
        for(int i = 0; i < tracks.size(); ++i) {
            TucanoRadioButton button = new TucanoRadioButton(context);
            button.setContentId(this.trackContentId(tracks.get(i)));
            button.setTitle(this.trackTitle(tracks.get(i)));
            // with no active track the first one is selected
            button.setSelected(activeTrackId == -1L && i == 0 || activeTrackId == tracks.get(i).getId());
            button.setCallBack(this);
            this.radioButtons.add(button);
            this.addView(button);
        }

    }

    public void setOnSelectedTrackChangeListener(TucanoRadioGroup.OnSelectedTrackChangeListener selectedTrackChangeListener) {
        this.selectedTrackListener = selectedTrackChangeListener;
    }

    public void setSelected(String contentId) {
        // The listener is told before the buttons change, and even for an id that matches no
        // button.
        if (this.selectedTrackListener != null) {
            this.selectedTrackListener.onTrackSelected(this, this.parseTrackId(contentId));
        }

        for (TucanoRadioButton button : this.radioButtons) {
            button.setSelected(button.getContentId().equals(contentId));
        }

    }

    public interface OnSelectedTrackChangeListener {
        void onTrackSelected(View view, long trackId);
    }
}
