package tv.cybedex.tucano.common.restservice.pojo.user.settings;

import tv.cybedex.tucano.feature.myaccount.myaccount.personaldataitem.PersonalDataItem;

/**
 * An entry of the personal data part of the account: its headline, text and action, which of the
 * two it is (download, deletion), and for a download its status ("", "ORDERED", "IN_PROGRESS",
 * "IN_PROGRESS_TRACK", "DONE", "FAILED") and progress.
 */
public class PersonalData {
    private final PersonalDataItem.PersonalDataTag tag;
    private final String headline;
    private final String content;
    private final String action;
    private final String status;
    private final int progress;

    public PersonalData(PersonalDataItem.PersonalDataTag tag, String headline, String content, String action,
                        String status, int progress) {
        this.tag = tag;
        this.headline = headline;
        this.content = content;
        this.action = action;
        this.status = status;
        this.progress = progress;
    }

    public PersonalDataItem.PersonalDataTag getTag() {
        return tag;
    }

    public String getHeadline() {
        return headline;
    }

    public String getContent() {
        return content;
    }

    public String getAction() {
        return action;
    }

    public String getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
