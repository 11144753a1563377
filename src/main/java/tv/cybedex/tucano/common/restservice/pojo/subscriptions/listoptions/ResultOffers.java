/*
 * Has the same shape as the options result but for available offers: each JSON "options" entry is
 * a SubscriptionsAvailableDto, wrapped in a Subscription when getOptions is called.
 */
package tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions;

import java.util.ArrayList;
import java.util.List;

import tv.cybedex.tucano.core.restservice.BaseResult;

import com.google.gson.annotations.SerializedName;

public class ResultOffers extends BaseResult {

    @SerializedName("options")
    private List<SubscriptionsAvailableDto> options;

    /**
     * Returns a fresh list on each call, in DTO order. An empty options list gives an empty
     * result, while a null one makes the loop throw NullPointerException.
     */
    public List<Subscription> getOptions() {
        List<Subscription> optionList = new ArrayList<>();

        for(SubscriptionsAvailableDto option : options) {
            optionList.add(new Subscription(option));
        }
        return optionList;
    }

    /**
     * The label reads "Result" rather than the class name, so log lines from both result types
     * look alike.
     */
    @Override
    public String toString() {
        return
                "Result{" +
                        "options = '" + options + '\'' +
                        ",newAuthToken = '" + newAuthToken + '\'' +
                        "}";
    }
}
