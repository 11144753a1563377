package tv.cybedex.tucano.core.restservice;

import com.google.gson.annotations.SerializedName;

/**
 * The error part of a reply envelope: a code (-1 means the session has expired) and a message.
 */
public class Error {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{code = '" + code + "',message = '" + message + "'}";
    }
}
