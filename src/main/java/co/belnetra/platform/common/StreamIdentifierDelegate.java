package co.belnetra.platform.common;

/** Delegate reporting the stream type and company for the stream at the given url. */
public interface StreamIdentifierDelegate {
    /** stream was identified correctly */
    public void streamIdentified(StreamProperties properties);

    /** there was an unknown error */
    public void error(String message);

    /** we couldn't identify the stream */
    public void streamUnknown();
}
