/*
 * Holds one file of a copy job for CopyDailog: the name and URL are fixed at construction, and
 * only the progress changes, set from each polled value so the dialog can redraw the row.
 */
package com.tortetec.Bean;

/**
 * A camera file to copy from the internal memory (eMMC) to the TF card, with its copy progress
 * 0..100.
 */
public class CopyFileInfo {
    private String name;
    private String url;
    private int progress;

    public CopyFileInfo(String name, String url, int progress) {
        this.name = name;
        this.url = url;
        this.progress = progress;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
