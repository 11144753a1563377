/*
 * Shows a full-screen dialog that cannot be cancelled, with two radio groups: one lists the audio
 * tracks and one lists the text (caption) tracks from the MediaTrack list given to newInstance.
 * newInstance writes the current caption and audio ids into the arguments and keeps the listener
 * and tracks as plain fields. onCreateView reads the ids back, then populateTracks splits the
 * tracks by type, preselects the tracks whose language matches PreferenceStore, and may report a
 * default choice to the listener. Later picks in either group reach the listener through
 * onTrackSelected, and dismiss calls onDismiss before closing.
 */
package tv.cybedex.tucano.feature.chromecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import base.BaseDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.cast.MediaTrack;
import com.calvaren.R;

import java.util.ArrayList;
import java.util.List;

import tv.cybedex.tucano.common.view.TucanoRadioGroup;

import utils.PreferenceStore;

public class ChromeCastAudioNCaptionDialogFragment extends BaseDialogFragment implements TucanoRadioGroup.OnSelectedTrackChangeListener {

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, where the null check
     * guards a view that was never bound.
     */
    private Unbinder unbinder;

    @BindView(R.id.audio_radio_group)
    TucanoRadioGroup audioRadioGroup;

    @BindView(R.id.caption_radio_group)
    TucanoRadioGroup captionRadioGroup;

    /**
     * A value of -1 means the caller had no audio selection, which makes populateTracks report a
     * default audio track to the listener.
     */
    private long selectedAudioId;
    /**
     * A value of 0 means no caption. This matches the id of the "Disabled" entry, and it makes
     * populateTracks report a default caption.
     */
    private long selectedCaptionId;

    /**
     * Kept as a plain field and not in the arguments Bundle, so a fragment the system recreates
     * has it null.
     */
    private SelectionListener listener;

    /**
     * Like the listener, this is set only by newInstance. A null value tells onCreateView to close
     * the dialog.
     */
    private List<MediaTrack> tracks;

    /**
     * Returns the id, cast to int, of the first audio track whose getLanguage() equals the stored
     * PROFILE_SELECTED_AUDIO_ID, or -1 when none matches.
     */
    private int findSelectedAudioIndex(List<MediaTrack> mediaTracks) {
        String selectedAudioLang = PreferenceStore.get(getContext()).getString("PROFILE_SELECTED_AUDIO_ID", "");
        for (MediaTrack mediaTrack : mediaTracks) {
            if (selectedAudioLang.equals(mediaTrack.getLanguage()) && mediaTrack.getType() == MediaTrack.TYPE_AUDIO) {
                return (int) mediaTrack.getId();
            }
        }

        return -1;
    }

    /**
     * Works like findSelectedAudioIndex but matches TYPE_TEXT tracks against
     * PROFILE_SELECTED_SUBTITLE_ID. It returns a track id, or -1.
     */
    private int findSelectedCaptionIndex(List<MediaTrack> mediaTracks) {
        String selectedCaptionLang = PreferenceStore.get(getContext()).getString("PROFILE_SELECTED_SUBTITLE_ID", "");
        for (MediaTrack mediaTrack : mediaTracks) {
            if (selectedCaptionLang.equals(mediaTrack.getLanguage()) && mediaTrack.getType() == MediaTrack.TYPE_TEXT) {
                return (int) mediaTrack.getId();
            }
        }

        return -1;
    }

    /**
     * Reads ids as [caption, audio] when there are two entries, and as audio only when there is
     * one. For example, {5, 2} gives caption 5 and audio 2. {7} gives caption 0 and audio 7. An
     * empty array gives caption 0 and audio -1.
     */
    public static ChromeCastAudioNCaptionDialogFragment newInstance(long[] ids, List<MediaTrack> tracks, SelectionListener listener) {
        ChromeCastAudioNCaptionDialogFragment fragment = new ChromeCastAudioNCaptionDialogFragment();
        Bundle args = new Bundle();

        args.putSerializable("selected_caption", ids.length == 2 ? ids[0] : 0L);
        args.putSerializable("selected_audio", ids.length == 2 ? ids[1] : ids.length == 1 ? ids[0] : -1L);

        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.tracks = tracks;
        return fragment;
    }

    /**
     * Splits the tracks into audio and caption lists and reports defaults for any missing
     * selection. It then fills both groups, and returns without doing anything once the fragment
     * has no context.
     */
    private void populateTracks(List<MediaTrack> tracks) {
        if (getContext() == null)
            return;

        List<MediaTrack> audioTracks = new ArrayList<>();
        List<MediaTrack> captionTracks = new ArrayList<>();

        // Adds a synthetic first entry with id 0 so captions can be switched off. Its id matches
        // the "no caption" value of selectedCaptionId.
        captionTracks.add(new MediaTrack.Builder(0L, MediaTrack.TYPE_TEXT)
                .setName("Disabled").build());

        for (MediaTrack track : tracks) {
            if (track.getType() == MediaTrack.TYPE_AUDIO) {
                audioTracks.add(track);
            } else if (track.getType() == MediaTrack.TYPE_TEXT) {
                captionTracks.add(track);
            }
        }

        // Both lookups scan the full track list, and their results are track ids, not positions in
        // the split lists.
        int audioIndex = findSelectedAudioIndex(tracks);
        int captionIndex = findSelectedCaptionIndex(tracks);

        // When the caller gave no audio track, this reports the preferred one, or else the first
        // audio track. For example, a preference match on id 3 reports 3; with no match it reports
        // audioTracks.get(0).getId().
        if (selectedAudioId == -1 && audioTracks.size() > 0) {
            listener.onAudioSelected(audioIndex == -1 ? audioTracks.get(0).getId() : audioIndex);
        }

        // captionTracks always holds the "Disabled" entry, so this check passes whenever
        // selectedCaptionId is 0. With no preference match it reports id 0, which is "Disabled".
        if (selectedCaptionId == 0 && captionTracks.size() > 0) {
            listener.onCaptionSelected(captionIndex == -1 ? captionTracks.get(0).getId() : captionIndex);
        }

        // The groups get the preference-matched ids, or -1, and not the ids the caller passed in.
        audioRadioGroup.addTracks(getContext(), audioTracks, audioIndex);
        captionRadioGroup.addTracks(getContext(), captionTracks, captionIndex);
    }

    /**
     * Both groups share this fragment as their listener, and onTrackSelected tells them apart by
     * view id.
     */
    protected void setupListeners() {
        audioRadioGroup.setOnSelectedTrackChangeListener(this);
        captionRadioGroup.setOnSelectedTrackChangeListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_audio_n_caption_dialog;
    }

    @Override
    protected void setupDialogWindow() {
        // Stretches the dialog window to the full screen. The cast holds because a window's
        // attributes are WindowManager.LayoutParams.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    @Override
    public void dismiss() {
        // The listener is null when the system recreated the fragment, and then only the dialog
        // closes.
        if (listener != null) {
            listener.onDismiss();
        }

        super.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_n_caption_dialog, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The arguments hold boxed Long values from putSerializable, which unbox into the long
        // fields.
        selectedAudioId = (Long) getArguments().getSerializable("selected_audio");
        selectedCaptionId = (Long) getArguments().getSerializable("selected_caption");

        // Recreated by the system, not by newInstance: there are no tracks nor listener, so it
        // closes.
        if (tracks == null) {
            dismiss();
            return view;
        }

        populateTracks(tracks);
        setupListeners();
        // Back presses and outside touches no longer close the dialog, so the close button and
        // dismiss are the only exits.
        setCancelable(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null)
            unbinder.unbind();

        unbinder = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @OnClick(R.id.btn_close)
    void onClose(View view) {
        dismiss();
    }

    @Override
    public void onTrackSelected(View view, long id) {
        // Any view other than the two groups is ignored.
        switch (view.getId()) {
            case R.id.audio_radio_group:
                listener.onAudioSelected(id);
                break;
            case R.id.caption_radio_group:
                listener.onCaptionSelected(id);
                break;
        }
    }

    /**
     * Callbacks receive MediaTrack ids, with 0 meaning the "Disabled" caption, and onDismiss is
     * called before the dialog closes.
     */
    public interface SelectionListener {
        void onAudioSelected(long id);

        void onCaptionSelected(long id);

        void onDismiss();
    }
}
