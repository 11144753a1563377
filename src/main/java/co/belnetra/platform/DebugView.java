/*
 * An overlay layout that shows player diagnostics in child TextViews. The views are looked up by
 * id once inflation finishes. Each update method formats one value into its view. Every update
 * method except updateVersion uses a field that is null until onFinishInflate has run.
 */
package co.belnetra.platform;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.belnetra.platform.common.PlayerState;
import co.belnetra.platform.common.Track;

import java.util.Locale;

public class DebugView extends FrameLayout {

    /**
     * Each of these fields stays null until onFinishInflate looks it up. If the inflated layout
     * lacks the matching id, the field stays null.
     */
    TextView versionValue;
    TextView stateValue;
    TextView adaptationLockedValue;
    TextView maximumBitrateValue;
    TextView videoAdaptationValue;
    TextView audioAdaptationValue;
    TextView textAdaptationValue;
    TextView estimatedBandwidthValue;
    TextView bufferLevelsValue;

    public DebugView(Context context) {
        this(context, null);
    }

    public DebugView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        versionValue = findViewById(R.id.versionValue);
        stateValue = findViewById(R.id.stateValue);
        adaptationLockedValue = findViewById(R.id.adaptationLockedValue);
        maximumBitrateValue = findViewById(R.id.maximumBitrateValue);
        videoAdaptationValue = findViewById(R.id.videoAdaptationValue);
        audioAdaptationValue = findViewById(R.id.audioAdaptationValue);
        textAdaptationValue = findViewById(R.id.textAdaptationValue);
        estimatedBandwidthValue = findViewById(R.id.estimatedBandwidthValue);
        bufferLevelsValue = findViewById(R.id.bufferLevelsValue);
    }

    /**
     * Looks the view up on demand, so a version can be shown before inflation completes.
     */
    public void updateVersion(String version) {
        // May be called before onFinishInflate
        if (versionValue == null) {
            versionValue = findViewById(R.id.versionValue);
        }
        versionValue.setText(version);
    }

    /**
     * The state must not be null, because toString is called on it.
     */
    public void updateState(PlayerState state) {
        stateValue.setText(state.toString());
    }

    public void updateAdaptationLocked(boolean locked) {
        adaptationLockedValue.setText(locked ? "Yes" : "No");
    }

    public void updateMaximumBitrate(Integer bitrate) {
        // The default locale decides the digit form. A null bitrate formats as "null bps" instead
        // of throwing.
        maximumBitrateValue.setText(String.format(Locale.getDefault(), "%d bps", bitrate));
    }

    public void updateVideoAdaptation(Track track) {
        videoAdaptationValue.setText(DebugString.trackAsString(track));
    }

    public void updateAudioAdaptation(Track track) {
        audioAdaptationValue.setText(DebugString.trackAsString(track));
    }

    public void updateTextAdaptation(Track track) {
        textAdaptationValue.setText(DebugString.trackAsString(track));
    }

    public void updateEstimatedBandwith(Long bandwidth) {
        estimatedBandwidthValue.setText(String.format(Locale.getDefault(), "%d bps", bandwidth));
    }

    public void updateBuffersLevel(Integer percent, Long milliseconds) {
        // "%%" prints a literal percent sign. For example, 50 and 1200 give "50 %, 1200 ms".
        bufferLevelsValue.setText(String.format(Locale.getDefault(), "%d %%, %d ms", percent, milliseconds));
    }
}
