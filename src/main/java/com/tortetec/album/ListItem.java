/*
 * A mutable holder filled through setters and read by the list adapters. It does no parsing or
 * checking. Apart from the two flags, each field holds whatever text it was given.
 */
package com.tortetec.album;

/**
 * One row of the file lists: a file on the camera (url, device path fpath) or on the phone (url is
 * the local path). All values are kept as the text the camera sends.
 */
public class ListItem {
    private String url;
    private String name;
    /**
     * The file's path on the camera, kept apart from the url that is used to fetch it.
     */
    private String fpath;
    /**
     * The local adapter groups rows by the text before the first space, so this must not be null
     * when paixu runs.
     */
    private String time;
    /**
     * Byte count as decimal text. The local adapter passes it to Long.parseLong, so it must be
     * numeric before a row is drawn.
     */
    private String size;
    private String timeCode;
    private String attr;
    /**
     * Starting check state in the local adapter, used until the row's own box is touched.
     */
    private boolean isChoose;
    private boolean imageDownload;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTimeCode() {
        return timeCode;
    }

    public void setTimeCode(String timeCode) {
        this.timeCode = timeCode;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public boolean getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    /** True once the row's thumbnail has been saved to the thumbnail folder. */
    public boolean isImageDownload() {
        return imageDownload;
    }

    public void setImageDownload(boolean imageDownload) {
        this.imageDownload = imageDownload;
    }
}
