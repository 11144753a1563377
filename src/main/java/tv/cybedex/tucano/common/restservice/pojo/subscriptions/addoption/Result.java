package tv.cybedex.tucano.common.restservice.pojo.subscriptions.addoption;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import tv.cybedex.tucano.core.restservice.BaseResult;

import x7.c_2;

/**
 * Each list stays null unless deserialization or a setter fills it.
 */
public class Result extends BaseResult {

    @c_2("duplicateOptionIds")
    @Getter @Setter private List<Integer> duplicateOptionIds;

    @c_2("incompatibleOptionIds")
    @Getter @Setter private List<Integer> incompatibleOptionIds;

    @c_2("invalidOptionIds")
    @Getter @Setter private List<Integer> invalidOptionIds;

    @c_2("nonAvailableOptionIds")
    @Getter @Setter private List<Integer> nonAvailableOptionIds;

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
