package faqcontent;

import tv.cybedex.tucano.common.restservice.pojo.user.faq.Result;

/**
 * The general conditions (terms of service), a section of the FAQ.
 */
public class TosFragment extends FaqContentFragment {

    public static TosFragment newInstance() {
        return new TosFragment();
    }

    @Override
    protected String content(Result faq) {
        return section(faq.getGeneralCondition());
    }
}
