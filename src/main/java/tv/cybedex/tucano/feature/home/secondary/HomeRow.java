package tv.cybedex.tucano.feature.home.secondary;

import tv.cybedex.tucano.common.model.homecontent.DesignType;
import tv.cybedex.tucano.common.model.homecontent.HomeContentRow;

/**
 * A row of home (HomeSecondaryView): its title and the section of the back end's home content it
 * shows; its see-all goes to who opens what the section names.
 */
public class HomeRow implements HomeSecondaryView.SeeAllListener {
    private final HomeContentRow sectionInfo;
    private final HomeSecondaryView.SeeAllListener listener;

    public HomeRow(HomeContentRow sectionInfo, HomeSecondaryView.SeeAllListener listener) {
        this.sectionInfo = sectionInfo;
        this.listener = listener;
    }

    public String getTitle() {
        return sectionInfo.getDescription();
    }

    public HomeContentRow getSectionInfo() {
        return sectionInfo;
    }

    /**
     * Full-screen rows stop on one tile at a time.
     */
    public boolean isSnapEnabled() {
        return sectionInfo.getDesignType() == DesignType.FULLSCREEN || sectionInfo.getDesignType() == DesignType.FULLSCREEN_NOTEXT;
    }

    @Override
    public void onSeeAllClick(HomeRow contentItem) {
        listener.onSeeAllClick(contentItem);
    }
}
