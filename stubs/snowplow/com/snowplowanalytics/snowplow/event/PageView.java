/* Stand-in for the Snowplow tracker's page view event (see com/snowplowanalytics/snowplow/Snowplow.java). */
package com.snowplowanalytics.snowplow.event;

public class PageView {
    private final String pageUrl;
    private String pageTitle;
    private String referrer;

    /**
     * Accepts an empty URL, which the tracker's own PageView rejects.
     */
    public PageView(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public PageView pageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
        return this;
    }

    public PageView referrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getReferrer() {
        return referrer;
    }
}
