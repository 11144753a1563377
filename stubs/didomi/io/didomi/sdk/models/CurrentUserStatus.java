/* Stand-in for the Didomi SDK's snapshot of the user's consent (see io/didomi/sdk/Didomi.java). */
package io.didomi.sdk.models;

public class CurrentUserStatus {
    private final String created;
    private final String regulation;
    private final String consentString;
    private final String gppString;

    public CurrentUserStatus(String created, String regulation, String consentString, String gppString) {
        this.created = created;
        this.regulation = regulation;
        this.consentString = consentString;
        this.gppString = gppString;
    }

    /** When consent was first given, ISO-8601 (UTC), or null. */
    public String getCreated() {
        return created;
    }

    public String getRegulation() {
        return regulation;
    }

    public String getConsentString() {
        return consentString;
    }

    public String getGppString() {
        return gppString;
    }
}
