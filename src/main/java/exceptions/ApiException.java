package exceptions;

import tv.cybedex.tucano.core.restservice.Error;

/**
 * A back-end call that answered with an error; the message is the back end's.
 */
public class ApiException extends Exception {
    private final Error error;

    public ApiException(Error error) {
        super(error.getMessage());
        this.error = error;
    }

    public Error getError() {
        return error;
    }
}
