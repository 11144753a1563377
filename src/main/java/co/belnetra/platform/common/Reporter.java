/*
 * Defines the analytics reporter: sessions, content views, per-player playback events such as
 * play, pause, seek, stall, buffering, errors and track selection, plus properties, delegates and
 * attached player event sources. A Reporter is obtained from the static native factory. The nested
 * CppProxy holds no logic of its own: each override passes its stored native handle and the
 * arguments, unchanged, to a matching private native method and returns whatever comes back. Most
 * event methods take a playerIdx, so one reporter can attribute events to several players.
 */
package co.belnetra.platform.common;

import com.dorberel.djinni.NativeObjectManager;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Reporter {

    /**
     * Whether the reporter is active. CppProxy asks the native side on every call and caches
     * nothing in Java.
     */
    public abstract boolean active();

    /**
     * Opens a session for a customer and device with extra string properties; CppProxy hands the
     * map reference to native code without touching it.
     */
    public abstract void openSession(String customerUid,
                                     String deviceUid,
                                     HashMap<String, String> properties);

    /**
     * CppProxy keeps no session state in Java, so this value comes from the native call each time.
     */
    public abstract String getCurrentSession();

    public abstract void closeSession();

    /**
     * View report with a free-form property map. reportProgramView below is the variant for a
     * program with a name, start and end dates, and no property map.
     */
    public abstract void reportView(String contentName,
                                    String contentUrl,
                                    String contentType,
                                    ReportViewOrigin origin,
                                    HashMap<String, String> properties);

    public abstract void reportProgramView(String contentName,
                                           String contentUrl,
                                           String contentType,
                                           ReportViewOrigin origin,
                                           String program,
                                           Date programStart,
                                           Date programEnd);

    /**
     * Stream start is keyed only by player index, while stream stop also carries the content URL.
     */
    public abstract void reportStreamStart(int playerIdx);

    public abstract void reportStreamStop(int playerIdx, String contentUrl);

    public abstract void reportPlay(int playerIdx);

    /**
     * reportPlaying carries a double bitrate and a video string; reportPause carries only the
     * bitrate.
     */
    public abstract void reportPlaying(int playerIdx, double bitrate, String video);

    public abstract void reportPause(int playerIdx, double bitrate);

    public abstract void reportStop(int playerIdx);

    /**
     * Seek, stall and buffering are each reported as a start call and a stop call for a player
     * index. Nothing on the Java side checks that a stop follows its start.
     */
    public abstract void reportSeekStart(int playerIdx);

    public abstract void reportSeekStop(int playerIdx);

    public abstract void reportStallStart(int playerIdx);

    public abstract void reportStallStop(int playerIdx);

    public abstract void reportEndReached(int playerIdx);

    public abstract void reportBookmark(int playerIdx);

    /**
     * Unlike most event methods here, bandwidth carries no player index.
     */
    public abstract void reportBandwidth(int bandwidth);

    /**
     * Eight arguments are forwarded by position. The two bitrates are both int and four long
     * values sit side by side, so swapped arguments still compile; the Ms suffix marks millisecond
     * values.
     */
    public abstract void reportAdaptation(int previousBitrate,
                                          int currentBitrate,
                                          float playbackSpeed,
                                          long durationMs,
                                          long bytes,
                                          long totalBytes,
                                          long totalTimeMs,
                                          int playerIdx);

    public abstract void reportFrameDropped(int playerIdx);

    public abstract void reportStartBuffering(int playerIdx);

    public abstract void reportStopBuffering(int playerIdx);

    public abstract void reportPlayerError(String code, int playerIdx);

    public abstract void reportSelectAudioTrack(String trackName, int playerIdx);

    public abstract void reportSelectSubtitles(String subtitles, int playerIdx);

    public abstract void reportSubscribeVodList(String listUid);

    /**
     * The recording length is named durationS, in seconds, unlike the millisecond values of
     * reportAdaptation.
     */
    public abstract void reportScheduleRecording(String program,
                                                 long durationS,
                                                 int playerIdx);

    /**
     * Width and height are passed as strings, not numbers.
     */
    public abstract void reportCapture(String contentUri, String width, String height);

    public abstract void reportProgress(int playerIdx);

    /**
     * Returns void, so any result of the check has to come back through the VersionCheckerDelegate
     * passed in.
     */
    public abstract void checkForApplicationUpdate(String appId,
                                                   VersionCheckerDelegate versionCheckerDelegate);

    /**
     * Returns the native side's answer on whether requests are pending; Java keeps no request
     * queue.
     */
    public abstract boolean pendingRequests();

    public abstract SystemInformationProvider getSystemInformationProvider();

    public abstract String getVersion();

    public abstract ReportDevice getDevice();

    public abstract void setEventDelegate(ReporterEventDelegate eventDelegate);

    public abstract void addUeventDelegate(ReporterUeventDelegate ueventDelegate);

    /**
     * setProperty returns a String, and CppProxy passes back whatever native code returns,
     * unchanged.
     */
    public abstract String setProperty(String key, String value);

    public abstract String getProperty(String key);

    /**
     * CppProxy returns the HashMap produced by the native call.
     */
    public abstract HashMap<String, String> getProperties();

    /**
     * The event source offers add and remove methods for event, emsg and ID3 listeners, which an
     * attached reporter can use.
     */
    public abstract void attachPlayer(ReporterPlayerEventSource playerEventSource);

    public abstract void detachPlayer(ReporterPlayerEventSource playerEventSource);

    /**
     * Static native entry point returning a Reporter. It has no Java body, so calling it before
     * the native implementation is linked throws UnsatisfiedLinkError.
     */
    public static native Reporter factory();

    /**
     * Static, like getVersionId below, so both can be read without a Reporter instance.
     */
    public static native String getBuildId();

    public static native String getVersionId();

    // Java proxy forwarding every call to the native implementation behind nativeRef
    public static final class CppProxy extends Reporter {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Opaque native handle, passed as the first argument of every native call. It is final, so
         * a proxy never switches to another native object.
         */
        private final long nativeRef;

        /**
         * Private, so Java code outside Reporter cannot construct a proxy. The zero check runs
         * before the field is set and before registration, so no proxy ever holds a zero handle
         * and the manager is never given one.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        @Override
        public void openSession(String customerUid,
                                String deviceUid,
                                HashMap<String, String> properties) {
            // Every override has this shape: nativeRef first, then the arguments in declared
            // order, with any return value passed straight back.
            native_openSession(nativeRef, customerUid, deviceUid, properties);
        }

        @Override
        public String getCurrentSession() {
            return native_getCurrentSession(nativeRef);
        }

        @Override
        public void closeSession() {
            native_closeSession(nativeRef);
        }

        @Override
        public void reportView(String contentName,
                               String contentUrl,
                               String contentType,
                               ReportViewOrigin origin,
                               HashMap<String, String> properties) {
            native_reportView(nativeRef, contentName, contentUrl, contentType, origin, properties);
        }

        @Override
        public void reportProgramView(String contentName,
                                      String contentUrl,
                                      String contentType,
                                      ReportViewOrigin origin,
                                      String program,
                                      Date programStart,
                                      Date programEnd) {
            native_reportProgramView(nativeRef, contentName, contentUrl, contentType, origin, program,
                    programStart, programEnd);
        }

        @Override
        public void reportStreamStart(int playerIdx) {
            native_reportStreamStart(nativeRef, playerIdx);
        }

        @Override
        public void reportStreamStop(int playerIdx, String contentUrl) {
            native_reportStreamStop(nativeRef, playerIdx, contentUrl);
        }

        @Override
        public void reportPlay(int playerIdx) {
            native_reportPlay(nativeRef, playerIdx);
        }

        @Override
        public void reportPlaying(int playerIdx, double bitrate, String video) {
            native_reportPlaying(nativeRef, playerIdx, bitrate, video);
        }

        @Override
        public void reportPause(int playerIdx, double bitrate) {
            native_reportPause(nativeRef, playerIdx, bitrate);
        }

        @Override
        public void reportStop(int playerIdx) {
            native_reportStop(nativeRef, playerIdx);
        }

        @Override
        public void reportSeekStart(int playerIdx) {
            native_reportSeekStart(nativeRef, playerIdx);
        }

        @Override
        public void reportSeekStop(int playerIdx) {
            native_reportSeekStop(nativeRef, playerIdx);
        }

        @Override
        public void reportStallStart(int playerIdx) {
            native_reportStallStart(nativeRef, playerIdx);
        }

        @Override
        public void reportStallStop(int playerIdx) {
            native_reportStallStop(nativeRef, playerIdx);
        }

        @Override
        public void reportEndReached(int playerIdx) {
            native_reportEndReached(nativeRef, playerIdx);
        }

        @Override
        public void reportBookmark(int playerIdx) {
            native_reportBookmark(nativeRef, playerIdx);
        }

        @Override
        public void reportBandwidth(int bandwidth) {
            native_reportBandwidth(nativeRef, bandwidth);
        }

        @Override
        public void reportAdaptation(int previousBitrate,
                                     int currentBitrate,
                                     float playbackSpeed,
                                     long durationMs,
                                     long bytes,
                                     long totalBytes,
                                     long totalTimeMs,
                                     int playerIdx) {
            // The argument order here must match native_reportAdaptation exactly; the types alone
            // would not catch a swap among the int or long arguments.
            native_reportAdaptation(nativeRef, previousBitrate, currentBitrate, playbackSpeed, durationMs, bytes,
                    totalBytes, totalTimeMs, playerIdx);
        }

        @Override
        public void reportFrameDropped(int playerIdx) {
            native_reportFrameDropped(nativeRef, playerIdx);
        }

        @Override
        public void reportStartBuffering(int playerIdx) {
            native_reportStartBuffering(nativeRef, playerIdx);
        }

        @Override
        public void reportStopBuffering(int playerIdx) {
            native_reportStopBuffering(nativeRef, playerIdx);
        }

        @Override
        public void reportPlayerError(String code, int playerIdx) {
            native_reportPlayerError(nativeRef, code, playerIdx);
        }

        @Override
        public void reportSelectAudioTrack(String trackName, int playerIdx) {
            native_reportSelectAudioTrack(nativeRef, trackName, playerIdx);
        }

        @Override
        public void reportSelectSubtitles(String subtitles, int playerIdx) {
            native_reportSelectSubtitles(nativeRef, subtitles, playerIdx);
        }

        @Override
        public void reportSubscribeVodList(String listUid) {
            native_reportSubscribeVodList(nativeRef, listUid);
        }

        @Override
        public void reportScheduleRecording(String program,
                                            long durationS,
                                            int playerIdx) {
            native_reportScheduleRecording(nativeRef, program, durationS, playerIdx);
        }

        @Override
        public void reportCapture(String contentUri, String width, String height) {
            native_reportCapture(nativeRef, contentUri, width, height);
        }

        @Override
        public void reportProgress(int playerIdx) {
            native_reportProgress(nativeRef, playerIdx);
        }

        @Override
        public void checkForApplicationUpdate(String appId,
                                              VersionCheckerDelegate versionCheckerDelegate) {
            // The delegate object itself goes to native code, which returns nothing here.
            native_checkForApplicationUpdate(nativeRef, appId, versionCheckerDelegate);
        }

        @Override
        public boolean pendingRequests() {
            return native_pendingRequests(nativeRef);
        }

        @Override
        public SystemInformationProvider getSystemInformationProvider() {
            return native_getSystemInformationProvider(nativeRef);
        }

        @Override
        public boolean active() {
            return native_active(nativeRef);
        }

        @Override
        public String getVersion() {
            return native_getVersion(nativeRef);
        }

        @Override
        public ReportDevice getDevice() {
            return native_getDevice(nativeRef);
        }

        @Override
        public void setEventDelegate(ReporterEventDelegate eventDelegate) {
            native_setEventDelegate(nativeRef, eventDelegate);
        }

        @Override
        public void addUeventDelegate(ReporterUeventDelegate ueventDelegate) {
            native_addUeventDelegate(nativeRef, ueventDelegate);
        }

        @Override
        public String setProperty(String key, String value) {
            return native_setProperty(nativeRef, key, value);
        }

        @Override
        public String getProperty(String key) {
            return native_getProperty(nativeRef, key);
        }

        @Override
        public HashMap<String, String> getProperties() {
            return native_getProperties(nativeRef);
        }

        @Override
        public void attachPlayer(ReporterPlayerEventSource playerEventSource) {
            native_attachPlayer(nativeRef, playerEventSource);
        }

        @Override
        public void detachPlayer(ReporterPlayerEventSource playerEventSource) {
            native_detachPlayer(nativeRef, playerEventSource);
        }

        /**
         * Static and takes the handle as a parameter, so it does not need a proxy instance.
         */
        public static native void nativeDestroy(long nativeRef);

        /**
         * Private native methods, one per override, each taking the handle first. Renaming one,
         * moving it or changing its parameters breaks the JNI binding at run time, not at compile
         * time.
         */
        private native boolean native_active(long nativeRef);

        private native void native_addUeventDelegate(long nativeRef, ReporterUeventDelegate ueventDelegate);

        private native void native_attachPlayer(long nativeRef, ReporterPlayerEventSource playerEventSource);

        private native void native_checkForApplicationUpdate(long nativeRef, String appId,
                                                             VersionCheckerDelegate versionCheckerDelegate);

        private native void native_closeSession(long nativeRef);

        private native void native_detachPlayer(long nativeRef, ReporterPlayerEventSource playerEventSource);

        private native String native_getCurrentSession(long nativeRef);

        private native ReportDevice native_getDevice(long nativeRef);

        private native HashMap<String, String> native_getProperties(long nativeRef);

        private native String native_getProperty(long nativeRef, String key);

        private native SystemInformationProvider native_getSystemInformationProvider(long nativeRef);

        private native String native_getVersion(long nativeRef);

        private native void native_openSession(long nativeRef, String customerUid, String deviceUid,
                                               HashMap<String, String> properties);

        private native boolean native_pendingRequests(long nativeRef);

        /**
         * The parameter order mirrors the public reportAdaptation; both must change together.
         */
        private native void native_reportAdaptation(long nativeRef, int previousBitrate, int currentBitrate,
                                                    float playbackSpeed, long durationMs, long bytes,
                                                    long totalBytes, long totalTimeMs, int playerIdx);

        private native void native_reportBandwidth(long nativeRef, int bandwidth);

        private native void native_reportBookmark(long nativeRef, int playerIdx);

        private native void native_reportCapture(long nativeRef, String contentUri, String width, String height);

        private native void native_reportEndReached(long nativeRef, int playerIdx);

        private native void native_reportFrameDropped(long nativeRef, int playerIdx);

        private native void native_reportPause(long nativeRef, int playerIdx, double bitrate);

        private native void native_reportPlay(long nativeRef, int playerIdx);

        private native void native_reportPlayerError(long nativeRef, String code, int playerIdx);

        private native void native_reportPlaying(long nativeRef, int playerIdx, double bitrate, String video);

        private native void native_reportProgramView(long nativeRef, String contentName, String contentUrl,
                                                     String contentType, ReportViewOrigin origin, String program,
                                                     Date programStart, Date programEnd);

        private native void native_reportProgress(long nativeRef, int playerIdx);

        private native void native_reportScheduleRecording(long nativeRef, String program, long durationS,
                                                           int playerIdx);

        private native void native_reportSeekStart(long nativeRef, int playerIdx);

        private native void native_reportSeekStop(long nativeRef, int playerIdx);

        private native void native_reportSelectAudioTrack(long nativeRef, String trackName, int playerIdx);

        private native void native_reportSelectSubtitles(long nativeRef, String subtitles, int playerIdx);

        private native void native_reportStallStart(long nativeRef, int playerIdx);

        private native void native_reportStallStop(long nativeRef, int playerIdx);

        private native void native_reportStartBuffering(long nativeRef, int playerIdx);

        private native void native_reportStop(long nativeRef, int playerIdx);

        private native void native_reportStopBuffering(long nativeRef, int playerIdx);

        private native void native_reportStreamStart(long nativeRef, int playerIdx);

        private native void native_reportStreamStop(long nativeRef, int playerIdx, String contentUrl);

        private native void native_reportSubscribeVodList(long nativeRef, String listUid);

        private native void native_reportView(long nativeRef, String contentName, String contentUrl,
                                              String contentType, ReportViewOrigin origin,
                                              HashMap<String, String> properties);

        private native void native_setEventDelegate(long nativeRef, ReporterEventDelegate eventDelegate);

        private native String native_setProperty(long nativeRef, String key, String value);
    }
}
