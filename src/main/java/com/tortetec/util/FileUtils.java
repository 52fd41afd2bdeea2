/*
 * Null-tolerant wrappers over java.io.File that answer false for a null path instead of throwing.
 */
package com.tortetec.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * File.delete also returns false when the file is missing or is a non-empty directory.
     */
    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }
}
