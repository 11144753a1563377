package faqcontent;

import tv.cybedex.tucano.common.restservice.pojo.user.faq.Result;

/**
 * The questions of the FAQ, each with its answer.
 */
public class FaqFragment extends FaqContentFragment {

    public static FaqFragment newInstance() {
        return new FaqFragment();
    }

    @Override
    protected String content(Result faq) {
        StringBuilder html = new StringBuilder();
        for (Result.FAQSectionResult item : faq.getFAQ()) {
            html.append("<h3>").append(item.getQuestion()).append("</h3>").append(item.getAnswer());
        }
        return html.toString();
    }
}
