/*
 * Stands in for the reporter in tests. active() returns true, each void report method records its
 * name and arguments in calls, and the query methods return fixed values: null, or false for
 * pendingRequests. Tests read calls directly, or use last to fetch the newest entry of one report.
 */
package co.belnetra.platform;

import co.belnetra.platform.common.ReportDevice;
import co.belnetra.platform.common.ReportViewOrigin;
import co.belnetra.platform.common.Reporter;
import co.belnetra.platform.common.ReporterEventDelegate;
import co.belnetra.platform.common.ReporterPlayerEventSource;
import co.belnetra.platform.common.ReporterUeventDelegate;
import co.belnetra.platform.common.SystemInformationProvider;
import co.belnetra.platform.common.VersionCheckerDelegate;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test side only: a reporter whose SDK is active, as the native core's would be for a licensed
 * app, noting each report with its arguments.
 */
class ActiveReporter extends Reporter {
    /**
     * Holds one entry per report, in arrival order, and each entry is a list whose first element
     * is the method name; the copy-on-write list lets entries be added from another thread while a
     * test iterates it, without a ConcurrentModificationException.
     */
    final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    /**
     * Arguments are kept as passed, with primitives boxed, and the name is inserted at index 0;
     * e.g. reportPause(1, 2.5) becomes ["reportPause", 1, 2.5], and closeSession, which has no
     * arguments, becomes ["closeSession"].
     */
    private void note(String name, Object... args) {
        List<Object> call = new java.util.ArrayList<>(Arrays.asList(args));
        call.add(0, name);
        calls.add(call);
    }

    /**
     * Scans every entry and keeps overwriting found, so the most recent match wins; returns null
     * when that report never happened.
     */
    List<Object> last(String name) {
        List<Object> found = null;
        for (List<Object> call : calls) {
            if (call.get(0).equals(name)) found = call;
        }
        return found;
    }

    /**
     * isSdkActive in AppPlayerTestSide reads this value, so once this reporter is installed the
     * SDK counts as active.
     */
    @Override public boolean active() { return true; }
    @Override public void openSession(String customerUid, String deviceUid, HashMap<String, String> properties) { note("openSession", customerUid, deviceUid, properties); }
    /**
     * No session is ever current, even after openSession has been noted.
     */
    @Override public String getCurrentSession() { return null; }
    @Override public void closeSession() { note("closeSession"); }
    @Override public void reportView(String contentName, String contentUrl, String contentType, ReportViewOrigin origin, HashMap<String, String> properties) { note("reportView", contentName, contentUrl, contentType, origin, properties); }
    @Override public void reportProgramView(String contentName, String contentUrl, String contentType, ReportViewOrigin origin, String program, Date programStart, Date programEnd) { note("reportProgramView", contentName, contentUrl, contentType, origin, program, programStart, programEnd); }
    @Override public void reportStreamStart(int playerIdx) { note("reportStreamStart", playerIdx); }
    @Override public void reportStreamStop(int playerIdx, String contentUrl) { note("reportStreamStop", playerIdx, contentUrl); }
    @Override public void reportPlay(int playerIdx) { note("reportPlay", playerIdx); }
    /**
     * bitrate is recorded as a boxed Double, so a test comparing it needs a double value, e.g. 2.0
     * rather than 2.
     */
    @Override public void reportPlaying(int playerIdx, double bitrate, String video) { note("reportPlaying", playerIdx, bitrate, video); }
    @Override public void reportPause(int playerIdx, double bitrate) { note("reportPause", playerIdx, bitrate); }
    @Override public void reportStop(int playerIdx) { note("reportStop", playerIdx); }
    @Override public void reportSeekStart(int playerIdx) { note("reportSeekStart", playerIdx); }
    @Override public void reportSeekStop(int playerIdx) { note("reportSeekStop", playerIdx); }
    @Override public void reportStallStart(int playerIdx) { note("reportStallStart", playerIdx); }
    @Override public void reportStallStop(int playerIdx) { note("reportStallStop", playerIdx); }
    @Override public void reportEndReached(int playerIdx) { note("reportEndReached", playerIdx); }
    @Override public void reportBookmark(int playerIdx) { note("reportBookmark", playerIdx); }
    @Override public void reportBandwidth(int bandwidth) { note("reportBandwidth", bandwidth); }
    /**
     * Arguments are recorded in parameter order, so playerIdx ends up as element 8 after the name,
     * not element 1 as in reports such as reportPlay.
     */
    @Override public void reportAdaptation(int previousBitrate, int currentBitrate, float playbackSpeed, long durationMs, long bytes, long totalBytes, long totalTimeMs, int playerIdx) { note("reportAdaptation", previousBitrate, currentBitrate, playbackSpeed, durationMs, bytes, totalBytes, totalTimeMs, playerIdx); }
    @Override public void reportFrameDropped(int playerIdx) { note("reportFrameDropped", playerIdx); }
    @Override public void reportStartBuffering(int playerIdx) { note("reportStartBuffering", playerIdx); }
    @Override public void reportStopBuffering(int playerIdx) { note("reportStopBuffering", playerIdx); }
    @Override public void reportPlayerError(String code, int playerIdx) { note("reportPlayerError", code, playerIdx); }
    @Override public void reportSelectAudioTrack(String trackName, int playerIdx) { note("reportSelectAudioTrack", trackName, playerIdx); }
    @Override public void reportSelectSubtitles(String subtitles, int playerIdx) { note("reportSelectSubtitles", subtitles, playerIdx); }
    @Override public void reportSubscribeVodList(String listUid) { note("reportSubscribeVodList", listUid); }
    @Override public void reportScheduleRecording(String program, long durationS, int playerIdx) { note("reportScheduleRecording", program, durationS, playerIdx); }
    @Override public void reportCapture(String contentUri, String width, String height) { note("reportCapture", contentUri, width, height); }
    @Override public void reportProgress(int playerIdx) { note("reportProgress", playerIdx); }
    /**
     * The delegate is only recorded and never called, so an update check started against this
     * reporter gets no answer.
     */
    @Override public void checkForApplicationUpdate(String appId, VersionCheckerDelegate versionCheckerDelegate) { note("checkForApplicationUpdate", appId, versionCheckerDelegate); }
    /**
     * Always reports that no requests are outstanding.
     */
    @Override public boolean pendingRequests() { return false; }
    @Override public SystemInformationProvider getSystemInformationProvider() { return null; }
    @Override public String getVersion() { return null; }
    @Override public ReportDevice getDevice() { return null; }
    /**
     * Delegates and player sources are only recorded; no event is ever delivered to them.
     */
    @Override public void setEventDelegate(ReporterEventDelegate eventDelegate) { note("setEventDelegate", eventDelegate); }
    @Override public void addUeventDelegate(ReporterUeventDelegate ueventDelegate) { note("addUeventDelegate", ueventDelegate); }
    /**
     * Properties are not stored: setProperty returns null, and getProperty and getProperties stay
     * null whatever was set.
     */
    @Override public String setProperty(String key, String value) { return null; }
    @Override public String getProperty(String key) { return null; }
    @Override public HashMap<String, String> getProperties() { return null; }
    @Override public void attachPlayer(ReporterPlayerEventSource playerEventSource) { note("attachPlayer", playerEventSource); }
    @Override public void detachPlayer(ReporterPlayerEventSource playerEventSource) { note("detachPlayer", playerEventSource); }
}
