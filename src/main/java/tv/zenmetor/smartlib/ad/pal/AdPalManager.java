package tv.zenmetor.smartlib.ad.pal;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Drives one version of the Google PAL SDK, which is reached by reflection only: it generates PAL
 * sessions (a nonce and the SDK's session object) with the parameters set here, reports them to
 * its callbacks, and passes playback and interaction events on to the SDK.
 */
public abstract class AdPalManager {
    /**
     * The SDK's ConsentSettings object, as the app hands it to AdManager.setConsentSettings.
     */
    protected Object mConsentSettings;

    public AdPalManager(Context context) {
    }

    public interface AdPalManagerCallback {
        void onPalSessionGeneration(AdPalSession palSession);

        void onPalSessionGenerationFailure(Exception e);
    }

    public void setConsentSettings(Object consentSettings) {
        mConsentSettings = consentSettings;
    }

    /**
     * PAL SDKs before 17.1.0 take the OMID version alone; later ones with setOmidPartner.
     */
    public void setOmidVersion(String omidVersion) {
        setValue("omidVersion", omidVersion);
    }

    public abstract void release();

    public abstract void generateAdPalSession();

    public abstract void registerPalManagerCallback(AdPalManagerCallback callback);

    public abstract void unregisterPalManagerCallback(AdPalManagerCallback callback);

    public abstract void sendAdClick(Object sessionToken);

    public abstract void sendAdImpression(Object sessionToken);

    public abstract void sendPlaybackEnd(Object sessionToken);

    public abstract void sendPlaybackStart(Object sessionToken);

    public abstract void sendTouch(Object sessionToken, MotionEvent motionEvent);

    public abstract void setValue(String param, Boolean value);

    public abstract void setValue(String param, Integer value);

    public abstract void setValue(String param, String value);

    public abstract void setValue(String param, String subParam, String value);

    public abstract void reset();

    public abstract void setDescriptionURL(String descriptionUrl);

    public abstract void setOmidPartner(String omidPartnerName, String omidPartnerVersion);

    public abstract void setPlayerType(String playerType);

    public abstract void setPlayerVersion(String playerVersion);

    public abstract void setPpid(String ppid);

    public abstract void setVideoPlayerHeight(Integer videoPlayerHeight);

    public abstract void setVideoPlayerWidth(Integer videoPlayerWidth);

    public abstract void setWillAdAutoPlay(Boolean willAdAutoPlay);

    public abstract void setWillAdPlayMuted(Boolean willAdPlayMuted);

    public abstract void setSupportedApiFrameworks(String supportedApiFrameworks);

    public abstract void setSessionId(String sessionId);

    public abstract void setContinuousPlayback(Boolean continuousPlayback);

    public abstract void setIconsSupported(Boolean iconsSupported);
}
