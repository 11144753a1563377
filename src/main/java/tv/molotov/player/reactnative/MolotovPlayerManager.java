/*
 * Exposes MolotovPlayerView to React Native as the native component named RNMolotovPlayer. React
 * creates one view per component instance and calls each @ReactProp setter when that prop changes;
 * every setter forwards the value unchanged to the view, and the props arrive in whatever order
 * React sends them. JavaScript can also dispatch a single seek command, and the manager registers
 * the direct events the view emits. When React drops a view, its resources are released.
 */
package tv.molotov.player.reactnative;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class MolotovPlayerManager extends SimpleViewManager<View> {
    private static final String TAG = MolotovPlayerManager.class.getName();
    public static final String REACT_CLASS = "RNMolotovPlayer";
    ReactApplicationContext mCallerContext;
    /**
     * This id links getCommandsMap to the case in receiveCommand, so the two must stay equal.
     */
    private static final int SEEK_COMMAND_ID = 1;

    public MolotovPlayerManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    @Override
    public View createViewInstance(ThemedReactContext context) {
        return new MolotovPlayerView(context);
    }

    @Override
    public void onDropViewInstance(View view) {
        super.onDropViewInstance(view);

        // The cast holds because createViewInstance only creates MolotovPlayerView instances.
        MolotovPlayerView playerView = (MolotovPlayerView) view;
        playerView.cleanUpResources();
    }

    @Override
    public @Nullable
    Map<String, Integer> getCommandsMap() {
        // JavaScript dispatches the command by the name "seekFromManager", which resolves to id 1
        // here.
        return MapBuilder.of("seekFromManager", SEEK_COMMAND_ID);
    }

    @Override
    public void receiveCommand(View root, int commandId, @Nullable ReadableArray args) {
        // Any other command id falls through the switch and is ignored.
        switch (commandId) {
            // The first argument is read as a double and truncated toward zero, so 12.9 seeks to
            // 12. The args array must be non-null and hold at least one element.
            case SEEK_COMMAND_ID: {
                ((MolotovPlayerView) root).seek(
                        (new Double(args.getDouble(0))).longValue()
                );
            }
        }
    }

    @Override
    public
    @Nullable
    Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Starting from the superclass map keeps any events it already registers. If it returns
        // null, a fresh map is created.
        Map<String, Object> map = super.getExportedCustomDirectEventTypeConstants();

        if (map == null) {
            map = MapBuilder.newHashMap();
        }

        // Each key is the event name the view emits, and registrationName is the JS prop whose
        // handler receives it; here the two are identical.
        map.put("onPlaybackStatusUpdate", MapBuilder.of("registrationName", "onPlaybackStatusUpdate"));
        map.put("onVideoPress", MapBuilder.of("registrationName", "onVideoPress"));
        map.put("onPositionUpdate", MapBuilder.of("registrationName", "onPositionUpdate"));
        map.put("onDurationUpdate", MapBuilder.of("registrationName", "onDurationUpdate"));
        map.put("onVolumeUpdate", MapBuilder.of("registrationName", "onVolumeUpdate"));
        map.put("onBrightnessUpdate", MapBuilder.of("registrationName", "onBrightnessUpdate"));
        map.put("onError", MapBuilder.of("registrationName", "onError"));
        map.put("onInitialize", MapBuilder.of("registrationName", "onInitialize"));

        return map;
    }

    @ReactProp(name = "url")
    public void setUrl(final MolotovPlayerView mlVideoView, final String url) {
        mlVideoView.setUrl(url);
    }

    @ReactProp(name = "token")
    public void setToken(final MolotovPlayerView mlVideoView, final String token) {
        mlVideoView.setToken(token);
    }

    @ReactProp(name = "assetId")
    public void setAssetId(final MolotovPlayerView mlVideoView, final String assetId) {
        mlVideoView.setAssetId(assetId);
    }

    @ReactProp(name = "licenseUrl")
    public void setLicenseUrl(final MolotovPlayerView mlVideoView, final String licenseUrl) {
        mlVideoView.setLicenseUrl(licenseUrl);
    }

    @ReactProp(name = "provider")
    public void setProvider(final MolotovPlayerView mlVideoView, final String provider) {
        mlVideoView.setProvider(provider);
    }

    @ReactProp(name = "scheme")
    public void setScheme(final MolotovPlayerView mlVideoView, final String scheme) {
        mlVideoView.setScheme(scheme);
    }

    /**
     * The boxed Boolean means null can reach the view when the prop is cleared.
     */
    @ReactProp(name = "playing")
    public void setPlaying(final MolotovPlayerView mlVideoView, final Boolean playing) {
        mlVideoView.setPlaying(playing);
    }

    /**
     * On a primitive double prop, an unset value arrives as ReactProp's default of 0.0, so the
     * view cannot tell "absent" from zero. The same applies to endBoundary and duration.
     */
    @ReactProp(name = "startBoundary")
    public void setStartBoundary(MolotovPlayerView view, double startBoundary) {
        view.setStartBoundary(startBoundary);
    }

    @ReactProp(name = "endBoundary")
    public void setEndBoundary(MolotovPlayerView view, double endBoundary) {
        view.setEndBoundary(endBoundary);
    }

    @ReactProp(name = "duration")
    public void setDuration(MolotovPlayerView view, double duration) {
        view.setDuration(duration);
    }

    @ReactProp(name = "youboraAccountCode")
    public void setYouboraAccountCode(MolotovPlayerView view, String account) {
        view.setYouboraAccountCode(account);
    }

    @ReactProp(name = "youboraUserId")
    public void setYouboraUserId(MolotovPlayerView view, String userId) {
        view.setYouboraUserId(userId);
    }

    @ReactProp(name = "youboraEnabled")
    public void setYouboraEnabled(MolotovPlayerView view, boolean enabled) {
        view.setYouboraEnabled(enabled);
    }

    @ReactProp(name = "fullscreenEnabled")
    public void setFullscreenEnabled(MolotovPlayerView view, boolean enabled) {
        view.setFullscreenEnabled(enabled);
    }

    /**
     * The ReadableArray is handed to the view as-is; reading it is left to the view, as for the
     * offlineData map.
     */
    @ReactProp(name = "tracks")
    public void setTracks(MolotovPlayerView view, ReadableArray tracks) {
        view.setTracks(tracks);
    }

    /**
     * An unset index arrives as ReactProp's int default of 0.
     */
    @ReactProp(name = "trackIndex")
    public void setTrackIndex(MolotovPlayerView view, int index) {
        view.setTrackIndex(index);
    }

    @ReactProp(name = "offlineData")
    public void setOfflineData(MolotovPlayerView view, ReadableMap track) {
        view.setOfflineData(track);
    }

    /**
     * JavaScript looks up the native component by this name, so it must stay in step with the JS
     * side.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
