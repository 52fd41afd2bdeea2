/*
 * A plain public-field record that holds one entry's values as raw strings, with no parsing.
 */
package com.tortetec.util;

/**
 * One file of the camera's file list (cmd 3015), with the fields named as the camera's tags.
 * ATTR 33 marks a locked file.
 */
public class FileItem {
    public String NAME;
    public String FPATH;
    public String SIZE;
    public String TIME;
    public String TIMECODE;
    public String ATTR;
}
