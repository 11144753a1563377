/* Stand-in for the Didomi SDK's start parameters (see Didomi.java); it keeps the two it uses. */
package io.didomi.sdk;

public class DidomiInitializeParameters {
    final String apiKey;
    final String languageCode;

    public DidomiInitializeParameters(String apiKey, String localConfigurationPath,
            String remoteConfigurationUrl, String providerId, boolean disableRemoteConfig,
            String languageCode, String noticeId, String tvNoticeId, boolean androidTvEnabled) {
        this.apiKey = apiKey;
        this.languageCode = languageCode;
    }
}
