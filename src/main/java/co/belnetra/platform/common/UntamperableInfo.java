/*
 * Carries an application id and its major and minor version strings, returned by
 * SystemInformationProvider.fetchUntamperableInfo. All three are fixed at construction. The
 * versions are strings, so no numeric parsing or comparison happens here.
 */
package co.belnetra.platform.common;

/**Untampered information about the application. */
public class UntamperableInfo {
    /**App Id. */
    final String appId;

    /**Major version */
    final String appMajorVersion;

    /**Minor version */
    final String appMinorVersion;
    
    
    /**
     * Arguments are stored as given, with no validation or trimming.
     */
    public UntamperableInfo(
                String appId,
                String appMajorVersion,
                String appMinorVersion) {
        this.appId = appId;
        this.appMajorVersion = appMajorVersion;
        this.appMinorVersion = appMinorVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppMajorVersion() {
        return appMajorVersion;
    }

    public String getAppMinorVersion() {
        return appMinorVersion;
    }

    @Override
    public String toString() {
        return "UntamperableInfo{" +
                "appId=" + appId +
                ",appMajorVersion=" + appMajorVersion +
                ",appMinorVersion=" + appMinorVersion +
                "}";
    }
}
