/*
 * A plain holder for one movie size entry read from the camera, with all three values kept as text
 * just as the camera sends them.
 */
package com.tortetec.Bean;

/**
 * One movie size the camera offers (cmd 3029): size such as "1920*1080", frame rate such as
 * "30", and the device value that selects it (cmd 2002).
 */
public class VideoInfoBean {
    private String size;
    private String frameRate;
    private String index;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // For index "3", size "1920*1080" and frame rate "30" this gives "3:1920*1080 30P".
        return index + ":" + size + " " + frameRate + "P";
    }
}
