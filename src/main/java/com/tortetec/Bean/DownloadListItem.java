/*
 * Holds a download row's file together with the state and progress that the download worker writes
 * and the adapter reads. DownloadListDailog moves the state from waiting to downloading, then to
 * cancelled, done or failed.
 */
package com.tortetec.Bean;

/**
 * One row of the download dialog: the file, its progress 0..100 and its state
 * (0 waiting, 1 downloading, 2 cancelled, 3 done, 4 failed).
 */
public class DownloadListItem {
    public static final int STATE_WAIT = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_CANCEL = 2;
    public static final int STATE_FINISH = 3;
    public static final int STATE_FAIL = 4;

    private MediaFile mediaFile;
    // Written by the download thread and by a cancel tap on the UI thread.
    private volatile int progress;
    /**
     * Starts at STATE_WAIT, so a new row counts as queued. A cancel only changes a row while it is
     * waiting or downloading.
     */
    private volatile int state = STATE_WAIT;

    public DownloadListItem(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
