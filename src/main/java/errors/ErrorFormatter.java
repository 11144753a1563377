package errors;

import tv.cybedex.tucano.core.restservice.Error;

public final class ErrorFormatter {
    private ErrorFormatter() {
    }

    /**
     * The error with the back end's message and code; a non-null detail is added to the message.
     */
    public static Error format(String message, int code, String detail) {
        Error error = new Error();
        error.setCode(code);
        error.setMessage(detail == null ? message : message + ": " + detail);
        return error;
    }
}
