/*
 * Receives a list of subscription option DTOs from JSON and exposes them as Subscription objects,
 * converting each entry again on every getOptions call.
 */
package tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions;

import java.util.ArrayList;
import java.util.List;

import tv.cybedex.tucano.core.restservice.BaseResult;

import com.google.gson.annotations.SerializedName;

public class Result extends BaseResult {

    @SerializedName("options")
    private List<SubscriptionsDto> options;

    /**
     * Builds a new list on each call, with one Subscription per DTO in the same order. options
     * must be non-null: a response without the "options" key leaves it null, and the loop would
     * then throw NullPointerException.
     */
    public List<Subscription> getOptions() {
        List<Subscription> optionList = new ArrayList<>();

        for(SubscriptionsDto option : options) {
            optionList.add(new Subscription(option));
        }
        return optionList;
    }

    @Override
    public String toString() {
        return
                "Result{" +
                        "options = '" + options + '\'' +
                        ",newAuthToken = '" + newAuthToken + '\'' +
                        "}";
    }
}
