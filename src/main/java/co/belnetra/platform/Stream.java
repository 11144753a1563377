package co.belnetra.platform;

import android.net.Uri;
import android.util.Log;

import co.belnetra.platform.common.StreamInterface;
import co.belnetra.platform.common.StreamType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a Stream
 * This class is a data-only holder class
 */
public class Stream extends StreamInterface {
    /**
     * Stream holds references only: the copy constructor shares the property and DRM header maps,
     * the Uri and the Dates with the source.
     */
    private static final String TAG = "Stream";

    public static final String CONTENT_VIDEO_LIVE = "video_live";
    public static final String CONTENT_VIDEO_ON_DEMAND = "vod";
    public static final String CONTENT_VIDEO_CLIP = "video_clip";
    public static final String CONTENT_AUDIO_LIVE = "audio_live";
    public static final String CONTENT_AUDIO_ON_DEMAND = "audio_podcast";

    private String name;
    private Uri uri;
    private String drmServer;
    private String drmScheme;
    private StreamType streamType;
    private String contentType;
    private final HashMap<String, Serializable> extra;

    private String drmToken;
    private String drmCertificateUri;
    private String drmVendor;

    private HashMap<String, String> drmRequestHeaders;

    private String downloadId;

    private String program;
    private Date programStartTime;
    private Date programEndTime;


    /**
     * Leaves name, uri and content type null and the type OTHER; every other constructor except
     * the copy constructor sets the content type to vod.
     */
    public Stream() {
        this.streamType = StreamType.OTHER;
        drmRequestHeaders = new HashMap<String, String>();
        extra = new HashMap<String, Serializable>();
    }

    public Stream(String name, String uri, StreamType streamType) {
        this(name, Uri.parse(uri), null, null, streamType);
    }

    public Stream(String name, Uri uri, String drmServer, String drmScheme, StreamType streamType) {
        this();
        this.name = name;
        this.uri = uri;
        this.drmServer = drmServer;
        this.drmScheme = drmScheme;
        this.streamType = streamType;
        this.contentType = CONTENT_VIDEO_ON_DEMAND;
    }

    public Stream(String name, String uri, String drmServer, String drmScheme, StreamType streamType) {
        this(name, Uri.parse(uri), drmServer, drmScheme, streamType);
    }

    /**
     * Every field is copied by reference and this() is not called, so the extra and
     * drmRequestHeaders maps are the very instances of s and a property set on either stream shows
     * in both.
     */
    public Stream(Stream s) {
        this.name = s.name;
        this.uri = s.uri;
        this.drmServer = s.drmServer;
        this.drmScheme = s.drmScheme;
        this.streamType = s.streamType;
        this.contentType = s.contentType;
        this.extra = s.extra;
        this.downloadId = s.downloadId;
        this.program = s.program;
        this.programStartTime = s.programStartTime;
        this.programEndTime  = s.programEndTime;
        this.drmVendor = s.drmVendor;
        this.drmToken = s.drmToken;
        this.drmCertificateUri = s.drmCertificateUri;
        this.drmRequestHeaders = s.drmRequestHeaders;
    }

    /**
     * Set the name for the stream
     * A null or blank name clears it
     */
    @Override
    public void setName(String name) {
        // Blank names are stored as null; getName turns that into "", so getName never returns
        // null.
        if(name == null || name.trim().isEmpty())
            this.name = null;
        else
            this.name = name.trim();
    }

    /**
     * Get the name for the stream
     * @return Return the name for the stream
     */
    @Override
    public String getName() {
        if(this.name == null) {
            return "";
        }
        return this.name;
    }

    /**
     * Set drm server
     * @param drmServer Set drm server
     */
    @Override
    public void setDrmServer(String drmServer) {
        this.drmServer = drmServer;
    }

    /**
     * Get drm server
     * @return Return drm server
     */
    @Override
    public String getDrmServer() {
        return drmServer;
    }

    /**
     * Set the uri for the stream
     * @param uri Set the uri for the stream
     */
    @Override
    public void setUri(String uri) {
        this.uri = Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Get the uri for the stream
     * @return Return uri for the stream
     */
    @Override
    public String getUri() {
        // Null when no uri was given, as with the default constructor or a stream that only has a
        // download id.
        if(this.uri != null) {
            return this.uri.toString();
        }
        return null;
    }

    /**
     * Set the DRM Token for the stream
     * @param token Set the DRM Token for the stream
     */
    @Override
    public void setDrmToken(String token) {
        drmToken = token;
    }

    /**
     * Get the DRM Token for the stream
     * @return Return DRM Token for the stream
     */
    @Override
    public String getDrmToken() {
        return drmToken;
    }

    /**
     * Set the DRM Certificate Uri for the stream
     * @param uri Set the DRM Certificate Uri for the stream
     */
    @Override
    public void setDrmCertificateUri(String uri) {
        drmCertificateUri = uri;
    }

    /**
     * Get the DRM Certificate Uri for the stream
     * @return Return DRM Certificate Uri for the stream
     */
    @Override
    public String getDrmCertificateUri() {
        return drmCertificateUri;
    }

    /**
     * Set the DRM Vendor for the stream
     * @param vendor Set the DRM Vendor for the stream
     */
    @Override
    public void setDrmVendor(String vendor) {
        drmVendor = vendor;
    }

    /**
     * Get the DRM Vendor for the stream
     * @return Return the DRM Vendor for the stream
     */
    @Override
    public String getDrmVendor() {
        return drmVendor;
    }

    /**
     * Set the DRM HTTP Headers for the stream request
     * @param drmRequestHeaders Set the DRM HTTP Headers for the stream request
     */
    @Override
    public void setDrmRequestHeaders(HashMap<String, String> drmRequestHeaders) {
        this.drmRequestHeaders = drmRequestHeaders;
    }

    /**
     * Get the DRM HTTP Headers for the stream request
     * @return Return the DRM HTTP Headers for the stream request
     */
    @Override
    public HashMap<String, String> getDrmRequestHeaders() {
        return drmRequestHeaders;
    }


    /**
     * Set the DRM Scheme
     * @param drmScheme Set the DRM Scheme
     */
    @Override
    public void setDrmScheme(String drmScheme) {
        // A blank scheme is stored as null, which useDrm reads as "no scheme", so "  " does not
        // turn DRM on.
        if(drmScheme == null || drmScheme.trim().isEmpty())
            this.drmScheme = null;
        else
            this.drmScheme = drmScheme.trim();
    }

    /**
     * Return the DRM Scheme
     * @return Return the DRM Scheme
     */
    @Override
    public String getDrmScheme() {
        return drmScheme;
    }

    /**
     * Set the stream type
     * @param streamType Set the stream type
     */
    @Override
    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    /**
     * Set stream type
     * @param streamType String value of stream type
     */
    public void setStreamType(String streamType) {
        // Matching is exact and case-sensitive: null, "hls", "DASH" or any unknown value all
        // become HLS.
        if("smooth".equals(streamType)) {
            this.streamType = StreamType.SMOOTH;
        } else if("dash".equals(streamType)) {
            this.streamType = StreamType.DASH;
        } else if("other".equals(streamType)) {
            this.streamType = StreamType.OTHER;
        } else {
            this.streamType = StreamType.HLS;
        }
    }

    /**
     * Get the stream type
     * @return Return the stream type
     */
    @Override
    public StreamType getStreamType() {
        return streamType;
    }

    /**
     * Set content type for the stream
     * @param contentType Set content type for the stream
     */
    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Get Content type for the stream
     * @return Return content type for the stream
     */
    @Override
    public String getContentType() {
        if(this.contentType != null) {
            return this.contentType;
        }
        return null;
    }

    /**
     * Determine if this stream needs DRM processing
     * @return - true when DRM processing would be used
     */
    @Override
    public boolean useDrm() {
        // DRM is on if a scheme is set or any of the three license-server properties is present;
        // property values are only tested for null, so an empty string still counts.
        return getDrmScheme() != null || getProperty("fairplay.license_server") != null ||
                getProperty("playready.license_server") != null ||
                getProperty("widevine.license_server") != null;
    }

    /**
     * Set the program name
     * @param program Set the program name
     */
    @Override
    public void setProgram(String program) {
        this.program = program;
    }

    /**
     * Get the program name
     * @return Returns the program name
     */
    @Override
    public String getProgram() {
        return this.program;
    }

    /**
     * Set the program start time
     * @param date Set the program start time
     */
    @Override
    public void setProgramStartTime(Date date) {
        programStartTime = date;
    }

    /**
     * Get the program start time
     * @return Return the program start time
     */
    @Override
    public Date getProgramStartTime() {
        return programStartTime;
    }

    /**
     * Set the program end time
     * @param date Set the program end time
     */
    @Override
    public void setProgramEndTime(Date date) {
        programEndTime = date;
    }

    /**
     * Get the program end time
     * @return Return the program end time
     */
    @Override
    public Date getProgramEndTime() {
        return programEndTime;
    }

    /**
     * Set the download id
     * @param downloadId Set the download id
     */
    @Override
    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * Get the download id
     * @return Return the download id
     */
    @Override
    public String getDownloadId() {
        return downloadId;
    }

    /**
     * Set the property for the stream
     * @param name Property name to be set
     * @param value Property value
     * @return Return the previous property for the name
     */
    public Serializable setProperty(String name, Serializable value) {
        // Returns the previous value or null; storing null cannot be told apart from an absent
        // name by getProperty or useDrm.
        return extra.put(name, value);
    }

    /**
     * Return property for the name
     * @param name Property name
     * @return Return the property for the name
     */
    public Serializable getProperty(String name) {
        return extra.get(name);
    }

    /**
     * Return set of properties as an Entry set
     * @return Return set of properties as an Entry set
     */
    public Set<Map.Entry<String, Serializable>> getProperties() {
        // The set is backed by extra, so removing an entry removes the property from this stream.
        return extra.entrySet();
    }

    @Override
    public String toString() {
        return uri + " " + extra;
    }

    /**
     * uri and streamType must be set: a null one throws NullPointerException, which only a
     * JSONException catch does not stop. A null name or content type is left out, as org.json put
     * removes the key for a null value.
     */
    public JSONObject toJSONObject(){
        try {
            JSONObject oj = new JSONObject()
                    .put("name", name)
                    .put("uri", uri.toString())
                    .put("type", streamType.toString().toLowerCase())
                    .put("content-type", contentType);
            // Properties are written after the fixed keys, so a property called "name", "uri",
            // "type" or "content-type" replaces that value.
            for (java.util.Map.Entry<String, Serializable> prop : extra.entrySet()) {
                oj.put(prop.getKey(), prop.getValue());
            }
            return oj;
        } catch (JSONException je) { Log.e(TAG, "Stream::toJsonObject exception" + je); }
        // Null only when org.json rejects a value, for example a non-finite Double property.
        return null;
    }
}
