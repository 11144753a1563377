/* Stand-in for the Didomi SDK's event for a closed notice (see io/didomi/sdk/Didomi.java). */
package io.didomi.sdk.events;

public class HideNoticeEvent {
}
