/*
 * Pairs a generated nonce with the SDK result it came from. Ad-event calls for that nonce are
 * forwarded to the owning manager, with that result passed as the session token. createJSObject
 * exposes the same calls to the QuickJS script side as functions bound to this instance.
 */
package tv.zenmetor.smartlib.ad.pal;

import android.view.MotionEvent;

import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.JavaMethod;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.engine.CoreMemory;

public class AdPalSession {
    public final AdPalManager manager;
    public final String nonce;
    /**
     * This is null when the two-argument constructor is used. AdPalManager22_1_0 then ignores
     * every event forwarded with it.
     */
    public final Object nativeSession;

    public AdPalSession(AdPalManager adPalManager, String adPalNonce, Object adPalSession) {
        manager = adPalManager;
        nonce = adPalNonce;
        nativeSession = adPalSession;
    }

    public AdPalSession(AdPalManager adPalManager, String adPalNonce) {
        manager = adPalManager;
        nonce = adPalNonce;
        nativeSession = null;
    }

    public String getNonce() {
        return nonce;
    }

    public JSObject createJSObject(JSContext context)
    {
        JSObject jsObj = QuickJSUtils.create(context, "smartlib.AdPalSession");

        try {
            // If any getMethod lookup fails, the remaining properties are left unset and a partly
            // filled object is still returned.
            jsObj.setProperty("getNonce", context.createJSFunction(this, JavaMethod.create(String.class, AdPalSession.class.getMethod("getNonce"))));
            jsObj.setProperty("sendAdClick", context.createJSFunction(this, JavaMethod.create(Void.class, AdPalSession.class.getMethod("sendAdClick"))));
            jsObj.setProperty("sendAdImpression", context.createJSFunction(this, JavaMethod.create(Void.class, AdPalSession.class.getMethod("sendAdImpression"))));
            jsObj.setProperty("sendPlaybackStart", context.createJSFunction(this, JavaMethod.create(Void.class, AdPalSession.class.getMethod("sendPlaybackStart"))));
            jsObj.setProperty("sendPlaybackEnd", context.createJSFunction(this, JavaMethod.create(Void.class, AdPalSession.class.getMethod("sendPlaybackEnd"))));
            // sendTouch takes the raw JSValue so that the script can pass a number that identifies
            // the event.
            jsObj.setProperty("sendTouch", context.createJSFunction(this, JavaMethod.create(Void.class, AdPalSession.class.getMethod("sendTouch", JSValue.class))));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return jsObj;
    }

    public void sendAdClick() {
        manager.sendAdClick(nativeSession);
    }

    public void sendAdImpression() {
        manager.sendAdImpression(nativeSession);
    }

    public void sendPlaybackEnd() {
        manager.sendPlaybackEnd(nativeSession);
    }

    public void sendPlaybackStart() {
        manager.sendPlaybackStart(nativeSession);
    }

    public void sendTouch(JSValue motionEventPtr) {
        MotionEvent event = null;

        if (motionEventPtr instanceof JSNumber) {
            // A number is used as an int key into CoreMemory, and the stored object is cast to
            // MotionEvent. Any other JS value leaves event null, and the call is still forwarded
            // to the manager.
            event = (MotionEvent) CoreMemory.getInstance().get(motionEventPtr.cast(JSNumber.class).getInt());
        }

        manager.sendTouch(nativeSession, event);
    }
}
