/*
 * Holder describing one viewed content item for reporting: name, URL, type, origin, connection
 * kind, program name and times, and the player index. ReporterEventDelegate.reportView receives
 * it. The fields are final and package-private, so they are set once in the constructor and can be
 * read directly within the package or through the getters.
 */
package co.belnetra.platform.common;

import java.util.Date;

public class ReportView {

    final String contentName;
    final String contentUrl;
    final String contentType;
    final ReportViewOrigin origin;
    final ReportConnection connection;
    final String program;
    /**
     * Program start and end are kept as Date objects. The constructor makes no null or ordering
     * check, so null or reversed times pass through unchanged.
     */
    final Date programStartTime;
    final Date programEndTime;
    /**
     * Index of the player the view belongs to; a plain int with no range check.
     */
    final int playerIdx;

    public ReportView(String contentName,
                      String contentUrl,
                      String contentType,
                      ReportViewOrigin origin,
                      ReportConnection connection,
                      String program,
                      Date programStartTime,
                      Date programEndTime,
                      int playerIdx) {
        this.contentName = contentName;
        this.contentUrl = contentUrl;
        this.contentType = contentType;
        this.origin = origin;
        this.connection = connection;
        this.program = program;
        this.programStartTime = programStartTime;
        this.programEndTime = programEndTime;
        this.playerIdx = playerIdx;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public ReportViewOrigin getOrigin() {
        return origin;
    }

    public ReportConnection getConnection() {
        return connection;
    }

    public String getProgram() {
        return program;
    }

    public Date getProgramStartTime() {
        return programStartTime;
    }

    public Date getProgramEndTime() {
        return programEndTime;
    }

    public int getPlayerIdx() {
        return playerIdx;
    }

    @Override
    public String toString() {
        // Dates print through Date.toString, and any null field prints as null.
        return "ReportView{"
                + "contentName=" + contentName
                + ",contentUrl=" + contentUrl
                + ",contentType=" + contentType
                + ",origin=" + origin
                + ",connection=" + connection
                + ",program=" + program
                + ",programStartTime=" + programStartTime
                + ",programEndTime=" + programEndTime
                + ",playerIdx=" + playerIdx
                + "}";
    }
}
