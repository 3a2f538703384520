package com.zalnotec.androidx.videoplayer.models;

/** A recorded file: its path and its name (in a document tree). */
public class RecordingModel {
    private String filePath;
    private String fileName;

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }
}
