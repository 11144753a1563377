package tv.cybedex.tucano.common.restservice.pojo.passwordpolicy;

import com.google.gson.annotations.SerializedName;

import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * The password rules: a minimum length, and whether an upper-case letter, a number and one of the
 * listed special characters are required.
 */
public class Result extends BaseResult {
    @SerializedName("minCharacters")
    private int minCharacters;

    @SerializedName("upperCaseEnabled")
    private boolean upperCaseEnabled;

    @SerializedName("numbersEnabled")
    private boolean numbersEnabled;

    @SerializedName("specialCharacterEnabled")
    private boolean specialCharacterEnabled;

    @SerializedName("specialCharacters")
    private String specialCharacters = "";

    public int getMinCharacters() {
        return minCharacters;
    }

    public boolean isUpperCaseEnabled() {
        return upperCaseEnabled;
    }

    public boolean isNumbersEnabled() {
        return numbersEnabled;
    }

    public boolean isSpecialCharacterEnabled() {
        return specialCharacterEnabled;
    }

    public String getSpecialCharacters() {
        return specialCharacters;
    }
}
