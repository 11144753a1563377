/*
 * Immutable snapshot of a user's consent state, built by CMPDidomi and serialized with toJson both
 * for plugin call results and for consentChanged events.
 */
package com.norvalix.plugins.cmp;

import com.getcapacitor.JSObject;

public class ConsentData {
    private final long consentTimestamp;
    private final String regulations;
    private final String gppString;
    /**
     * As CMPDidomi sets it: 1 when the regulation text equals "gdpr" ignoring case, otherwise 0.
     */
    private final int gdpr;
    private final String gdprConsent;

    public ConsentData(long consentTimestamp, String regulations, String gppString, int gdpr, String gdprConsent) {
        this.consentTimestamp = consentTimestamp;
        this.regulations = regulations;
        this.gppString = gppString;
        this.gdpr = gdpr;
        this.gdprConsent = gdprConsent;
    }

    public long getConsentTimestamp() {
        return consentTimestamp;
    }

    public String getRegulations() {
        return regulations;
    }

    public String getGppString() {
        return gppString;
    }

    public int getGdpr() {
        return gdpr;
    }

    public String getGdprConsent() {
        return gdprConsent;
    }

    /**
     * Keys match the field names, and consentTimestamp stays in the epoch seconds that CMPDidomi
     * computed.
     */
    public JSObject toJson() {
        JSObject jsonObject = new JSObject();
        jsonObject.put("consentTimestamp", consentTimestamp);
        jsonObject.put("regulations", regulations);
        jsonObject.put("gppString", gppString);
        jsonObject.put("gdpr", gdpr);
        jsonObject.put("gdprConsent", gdprConsent);
        return jsonObject;
    }
}
