package tv.zenmetor.smartlib.ad.pal;

import java.util.concurrent.CountDownLatch;

/**
 * One pending PAL session generation: getAdPalSession waits until the manager's callback sets the
 * result (null on failure), and returns it at once after that.
 */
public class AdPalSessionRequest {
    private final CountDownLatch generated = new CountDownLatch(1);
    private volatile AdPalSession adPalSession;

    /**
     * Returns null when the waiting thread is interrupted.
     */
    public AdPalSession getAdPalSession() {
        try {
            generated.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return adPalSession;
    }

    public void setAdPalSession(AdPalSession adPalSession) {
        this.adPalSession = adPalSession;
        generated.countDown();
    }
}
