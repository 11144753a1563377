/* Stand-in for the Didomi SDK's consent change event (see io/didomi/sdk/Didomi.java). */
package io.didomi.sdk.events;

public class ConsentChangedEvent {
}
