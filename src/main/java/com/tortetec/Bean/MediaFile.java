/*
 * A plain holder for a camera file's name, URL and listed size, filled through setters. Its only
 * derived value is the local target path, which it takes from Util.newFile for the name.
 */
package com.tortetec.Bean;

import com.tortetec.util.Util;

/**
 * A camera file queued for download: its name, its URL on the camera and its size in bytes as
 * the camera lists it.
 */
public class MediaFile {
    private String name;
    private String url;
    /**
     * Kept as the camera's text and never parsed into a number here.
     */
    private String size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Where the download lands: the photo folder for names with the word JPG, else the movie
     * folder.
     */
    public String getFilePath() {
        return Util.newFile(name).getPath();
    }
}
