/*
 * Holds the outcome of adding subscription options as four Gson-mapped lists of option ids, each
 * filled from its own JSON key. A toString for logging also prints the inherited newAuthToken.
 */
package tv.cybedex.tucano.common.restservice.pojo.subscriptions.addoption;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import tv.cybedex.tucano.core.restservice.BaseResult;

import com.google.gson.annotations.SerializedName;

public class Result extends BaseResult {

    /**
     * Gson leaves any list whose key is missing from the JSON as null, so callers of these getters
     * must handle null as well as an empty list.
     */
    @SerializedName("duplicateOptionIds")
    @Getter @Setter private List<Integer> duplicateOptionIds;

    @SerializedName("incompatibleOptionIds")
    @Getter @Setter private List<Integer> incompatibleOptionIds;

    @SerializedName("invalidOptionIds")
    @Getter @Setter private List<Integer> invalidOptionIds;

    @SerializedName("nonAvailableOptionIds")
    @Getter @Setter private List<Integer> nonAvailableOptionIds;

    /**
     * Fields are printed in a different order from their declaration, and a null list prints as
     * "null".
     */
    @Override
    public String toString() {
        return
                "Result{" +
                        "invalidOptionIds = '" + invalidOptionIds + '\'' +
                        ",nonAvailableOptionIds = '" + nonAvailableOptionIds + '\'' +
                        ",duplicateOptionIds = '" + duplicateOptionIds + '\'' +
                        ",newAuthToken = '" + newAuthToken + '\'' +
                        ",incompatibleOptionIds = '" + incompatibleOptionIds + '\'' +
                        "}";
    }
}
