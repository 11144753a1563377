/*
 * Maps a ReportView to and from a JSONObject for the JS side. Origin and connection go through
 * their own proxies, and the two program times are written as text. fromJSON requires contentName,
 * contentType, origin and playerIdx and treats the other fields as optional. toJSON writes every
 * field, and a null string or time drops its key.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.ReportConnection;
import co.belnetra.platform.common.ReportView;
import co.belnetra.platform.common.ReportViewOrigin;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportViewProxy {
    public static ReportView fromJSON(JSONObject json) throws JSONException {
        try {
            String _contentName = json.getString("contentName");
            // isNull is true both for a missing key and for JSON null, so either one reads back as
            // a Java null.
            String _contentUrl = json.isNull("contentUrl") ? null : json.getString("contentUrl");
            String _contentType = json.getString("contentType");
            ReportViewOrigin _origin = ReportViewOriginProxy.fromJSON(json.getString("origin"));
            ReportConnection _connection = null;
            if (!json.isNull("connection")) {
                _connection = ReportConnectionProxy.fromJSON(json.getString("connection"));
            }
            String _program = json.isNull("program") ? null : json.getString("program");
            Date _programStartTime = null;
            if (!json.isNull("programStartTime")) {
                // Times use this pattern with an RFC 822 zone such as +0000 and no milliseconds.
                // Text in any other shape makes parse throw, and the catch below turns that into a
                // JSONException.
                _programStartTime = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(json.getString("programStartTime"));
            }
            Date _programEndTime = null;
            if (!json.isNull("programEndTime")) {
                _programEndTime = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(json.getString("programEndTime"));
            }
            int _playerIdx = json.getInt("playerIdx");
            return new ReportView(_contentName, _contentUrl, _contentType, _origin, _connection, _program, _programStartTime, _programEndTime, _playerIdx);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(ReportView value) {
        // Any exception while filling the object is swallowed, so the result may lack the keys
        // after the failing put. Once the constructor has run, the result is not null.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("contentName", value.getContentName());
            json.put("contentUrl", value.getContentUrl());
            json.put("contentType", value.getContentType());
            json.put("origin", ReportViewOriginProxy.toJSON(value.getOrigin()));
            json.put("connection", ReportConnectionProxy.toJSON(value.getConnection()));
            json.put("program", value.getProgram());
            // Formatting uses the JVM's default time zone, so the offset written follows the
            // device setting.
            json.put("programStartTime", value.getProgramStartTime() == null ? null : new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(value.getProgramStartTime()));
            json.put("programEndTime", value.getProgramEndTime() == null ? null : new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(value.getProgramEndTime()));
            json.put("playerIdx", value.getPlayerIdx());
        } catch (Throwable t) {
        }
        return json;
    }
}
