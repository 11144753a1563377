package faqcontent;

/**
 * The terms of service.
 */
public class TosFragment extends PageFragment {
    public static TosFragment newInstance() {
        return new TosFragment();
    }

    @Override
    protected String getPageName() {
        return "tos";
    }
}
