package tv.cybedex.tucano.common.restservice.pojo.faq;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import faqcontent.FaqAnswer;

import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * The questions of the FAQ.
 */
public class FaqResult extends BaseResult {
    @SerializedName("faq")
    private List<FaqAnswer> faq;

    public List<FaqAnswer> getFaq() {
        return faq;
    }
}
