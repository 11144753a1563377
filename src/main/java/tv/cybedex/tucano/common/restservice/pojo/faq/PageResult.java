package tv.cybedex.tucano.common.restservice.pojo.faq;

import com.google.gson.annotations.SerializedName;

import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * A page of the service (terms of service, privacy policy): its title and its text, in HTML.
 */
public class PageResult extends BaseResult {
    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
