/*
 * Relays playback-stream events from the native player to a listener object in the page. Each
 * override builds one JavaScript expression that calls the same-named method on
 * vip.Player.PlayerStreamListener.references[ref]. Its arguments are converted by the matching
 * Proxy.toJSON helper, and the expression runs through WebViewExecJs.execJs on the Cordova web
 * view. Only onBeforeExecuteKeyRequest reads a result back. The wrapper holds nothing but the web
 * view and ref, and fromJSON makes a new one per call, so identity rests on equals and hashCode
 * comparing refs.
 */
package co.belnetra.platform.common.plugin;

import android.webkit.WebView;

import co.belnetra.platform.common.AdaptationEvent;
import co.belnetra.platform.common.DrmEvent;
import co.belnetra.platform.common.PlaybackEvent;
import co.belnetra.platform.common.PlayerStreamListener;
import co.belnetra.platform.common.SeekingEvent;
import co.belnetra.platform.common.StreamInterface;
import co.belnetra.platform.common.Track;
import co.belnetra.platform.common.TrackType;

import com.dorberel.djinni.WebViewExecJs;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class PlayerStreamListenerProxy implements PlayerStreamListener {
    /**
     * Cordova web view whose getView result is cast to android.webkit.WebView in every handler to
     * run the generated scripts.
     */
    private CordovaWebView webView;

    /**
     * Index into the page's references table naming the listener object. It is fixed for the
     * wrapper's life and is the sole basis of equals and hashCode.
     */
    private int ref;

    PlayerStreamListenerProxy(CordovaWebView webView, int ref) {
        this.webView = webView;
        this.ref = ref;
    }

    /**
     * Builds a new wrapper even when one already exists for this ref.
     */
    public static PlayerStreamListenerProxy fromJSON(CordovaWebView webView, int ref) {
        return new PlayerStreamListenerProxy(webView, ref);
    }

    /**
     * Returns the ref of a wrapper made here; any other PlayerStreamListener implementation throws
     * ClassCastException.
     */
    static int toJSON(PlayerStreamListener interface_) {
        return ((PlayerStreamListenerProxy)interface_).ref;
    }

    @Override
    public void notifyStartStreamConfiguration(StreamInterface streamInterface) {
        try {
            // StreamInterfaceProxy.toJSON's result is inserted as is, not through jsonStringify as
            // in the other handlers. Inside the script it is wrapped in a call to
            // vip.Player.StreamInterface._fromJSON before reaching the listener.
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].notifyStartStreamConfiguration(vip.Player.StreamInterface._fromJSON(" + StreamInterfaceProxy.toJSON(streamInterface) + "))";
            // Exceptions from building or running the script are caught and dropped, here and in
            // every void handler, so the native caller gets no sign that the page call failed.
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onManifest() {
        try {
            // Events without arguments produce a bare call; for ref 7 this is
            // references[7].onManifest().
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onManifest()";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPeriod() {
        try {
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onPeriod()";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onTracksChanged() {
        try {
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onTracksChanged()";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdaptation(AdaptationEvent event) {
        try {
            // AdaptationEventProxy.toJSON produces the value that jsonStringify embeds as the
            // single argument.
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onAdaptation(" + WebViewExecJs.jsonStringify(AdaptationEventProxy.toJSON(event)) + ")";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBandwidthEstimate(int bps) {
        try {
            // bps is the only primitive argument in this listener, and it is stringified the same
            // way as the object arguments.
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onBandwidthEstimate(" + WebViewExecJs.jsonStringify(bps) + ")";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onTrackStartRendering(TrackType trackType, Track track) {
        try {
            // Two arguments in order: the track type from TrackTypeProxy, then the track from
            // TrackProxy, joined by ", ".
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onTrackStartRendering(" + WebViewExecJs.jsonStringify(TrackTypeProxy.toJSON(trackType)) + ", " + WebViewExecJs.jsonStringify(TrackProxy.toJSON(track)) + ")";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBuffering(PlaybackEvent value) {
        try {
            // onBuffering, onRenderedFirstFrame, onPlaying and onStalled all send a PlaybackEvent
            // converted by PlaybackEventProxy.toJSON.
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onBuffering(" + WebViewExecJs.jsonStringify(PlaybackEventProxy.toJSON(value)) + ")";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public DrmEvent onBeforeExecuteKeyRequest(DrmEvent event) {
        // This is the only handler that returns a value: the DrmEvent object the page hands back.
        // A null result, or any exception while building or running the call, yields null.
        try {
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onBeforeExecuteKeyRequest(" + WebViewExecJs.jsonStringify(DrmEventProxy.toJSON(event)) + ")";
            // Unlike the other handlers, this one keeps execJs's result. The cast below requires a
            // JSONObject; any other non-null value throws ClassCastException, which the catch
            // turns into null.
            Object flutterReturnValue = WebViewExecJs.execJs((WebView)webView.getView(), expression);
            if (flutterReturnValue != null) {
              // DrmEventProxy.fromJSON builds a new native DrmEvent from the page's object. The
              // caller therefore receives the event as the page returned it, not the one passed
              // in.
              return DrmEventProxy.fromJSON((JSONObject) flutterReturnValue);
            } else {
              return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCanPlay() {
        try {
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onCanPlay()";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRenderedFirstFrame(PlaybackEvent event) {
        try {
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onRenderedFirstFrame(" + WebViewExecJs.jsonStringify(PlaybackEventProxy.toJSON(event)) + ")";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPlaying(PlaybackEvent event) {
        try {
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onPlaying(" + WebViewExecJs.jsonStringify(PlaybackEventProxy.toJSON(event)) + ")";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStalled(PlaybackEvent event) {
        try {
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onStalled(" + WebViewExecJs.jsonStringify(PlaybackEventProxy.toJSON(event)) + ")";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        try {
            // onPause, like onCanPlay, onSeeked, onStopped and onStreamingEnd, sends only the call
            // itself with no payload.
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onPause()";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSeeking(SeekingEvent event) {
        try {
            // SeekingEventProxy converts the seek details before they are embedded.
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onSeeking(" + WebViewExecJs.jsonStringify(SeekingEventProxy.toJSON(event)) + ")";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSeeked() {
        try {
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onSeeked()";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStopped() {
        try {
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onStopped()";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStreamingEnd() {
        try {
            String expression = "vip.Player.PlayerStreamListener.references[" + this.ref + "].onStreamingEnd()";
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    // Wrappers of one page object (one ref) are equal, so a remove finds what an add registered.
    @Override
    public boolean equals(Object other) {
        // Two wrappers with the same ref are equal whatever their web view; any other object,
        // including null, is unequal.
        return other instanceof PlayerStreamListenerProxy && ((PlayerStreamListenerProxy) other).ref == ref;
    }

    @Override
    public int hashCode() {
        // Using the ref itself as the hash keeps hashCode consistent with equals, which compares
        // only the ref.
        return ref;
    }
}
