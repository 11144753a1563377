package co.belnetra.platform.common;

import java.util.HashMap;

/**
 *
 * Provides information about the system.
 *
 * Fetches information about:
 *  - the device
 *  - the locale and location
 *  - the application version (major and minor)
 *  - the connection
 *
 * */
public interface SystemInformationProvider {

    /**
     *
     * fetches information about the device OS and Hardware
     *
     * */
    ReportDevice fetchDevice();

    /** Format the given Unix epoch milliseconds as ISO 8601.
     * <p>
     * The format should comply to:
     * <code>"yyyy-MM-dd HH:mm:ss.SSSXXX"</code>
     * <p>
     * There is no such constraint on the <code>nil/null</code> instance.
     *
     * @param millis             Unix epoch milliseconds
     * @return                   Formatted string, <code>""</code> on error
     */
    String formatIso8601date(long millis);

    /** Gets an IETF BCP 47 language tag representing a geographical, political, or cultural region.
     *
     * @return                   Language tag
     */
    String fetchLocale();

    /** Gets an object representing the application version.
     *
     * @return                   Version object
     */
    ApplicationVersion fetchVersion();

    /** Fetches untampered information about the application. */
    UntamperableInfo fetchUntamperableInfo();

    /**
     * The report is returned directly, so an implementation must have the connection details ready
     * when called rather than deliver them later. Of the fetch methods, only fetchLocation defines
     * an empty result: null or an empty map. As a worked value, formatIso8601date with a UTC
     * formatter turns 1500 into "1970-01-01 00:00:01.500Z".
     */
    ReportConnection fetchConnection();

    /** Fetch the device's current coordinates. The two relevant keys are:
     *     <ul>
     *     <li><code>Latitude</code>: from <code>-90</code> to <code>90</code>
     *     <li><code>Longitude</code>: from <code>-180</code> to <code>180</code>
     *     </ul>
     * <p>
     * If there is no location, the function must return <code>NULL</code> or an empty dictionary.
     *
     * @return                   Coordinate pair
     */
    HashMap<String, String> fetchLocation();

    /** Check the given nonce against the value stored under the given nonce key.
     *
     * @param nonceKey           Nonce key
     * @param nonce              Nonce value
     * @return                   Whether the nonce matches
     */
    boolean verifyNonce(String nonceKey, String nonce);

    /** Save the given value into the session storage under the given nonce key.
     *
     * @param nonceKey           Nonce key
     * @param nonce              Nonce value
     */
    void saveNonce(String nonceKey, String nonce);
}
