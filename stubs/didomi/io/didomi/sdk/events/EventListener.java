/* Stand-in for the Didomi SDK's event listener (see io/didomi/sdk/Didomi.java): override what you need. */
package io.didomi.sdk.events;

public class EventListener {
    public void consentChanged(ConsentChangedEvent event) {
    }

    public void hideNotice(HideNoticeEvent event) {
    }
}
