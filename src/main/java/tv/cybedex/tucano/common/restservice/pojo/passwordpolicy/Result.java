package tv.cybedex.tucano.common.restservice.pojo.passwordpolicy;

import com.google.gson.annotations.SerializedName;

import sd.StringUtils;

import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * What a password needs: a least length, and each of an upper-case letter, a figure and one of
 * the special characters when their rule is on.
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
    private String specialCharacters;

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

    /**
     * The password meets every rule that is on.
     */
    public boolean accepts(String password) {
        return password.length() >= minCharacters
                && (!upperCaseEnabled || StringUtils.hasUppercase(password))
                && (!numbersEnabled || StringUtils.hasNumber(password))
                && (!specialCharacterEnabled || StringUtils.hasSpecialCharacter(password, specialCharacters));
    }
}
