/*
 * Holds one scheduled recording as plain mutable fields, each read and written through a paired
 * getter and setter, with no checks between fields.
 */
package com.zalnotec.androidx.videoplayer.models;

/** A recording set for later: what to record (url, channel, file name), when, where and its status. */
public class RecordingScheduleModel {
    /**
     * uid and connection_id are 0 until their setters run.
     */
    private long uid;
    private long connection_id;
    private String showName;
    private String channelName;
    /**
     * startTime and endTime are longs with no unit fixed here, and nothing checks that endTime
     * comes after startTime; both default to 0.
     */
    private long startTime;
    private long endTime;
    private String url;
    private String recordpath;
    private String pkgname;
    /**
     * status is free text; nothing in this class limits its values or changes it by itself.
     */
    private String status;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public String getShowName() { return showName; }
    public void setShowName(String showName) { this.showName = showName; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getRecordpath() { return recordpath; }
    public void setRecordpath(String recordpath) { this.recordpath = recordpath; }
    public String getPkgname() { return pkgname; }
    public void setPkgname(String pkgname) { this.pkgname = pkgname; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
