/*
 * Thin wrapper that hands a full camera URL to NVTKitModel.customFunctionForCommand and returns
 * its reply text.
 */
package com.tortetec.util;

import com.tortetec.LuckyCam.NVTKitModel;

/**
 * Plain GET of a camera URL.
 */
public class CmdData {

    /**
     * Returns the body of the reply, or null when the camera does not answer. A URL written with
     * the camera's default address goes to Util.getDeciceIP().
     */
    public static String HttpConectGet(String url) {
        return NVTKitModel.customFunctionForCommand(url);
    }
}
