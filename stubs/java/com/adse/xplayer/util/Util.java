package com.adse.xplayer.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the adse player's utilities (not on Maven Central): setModelList records the
 * phone's maker and model, which the player consults when it sets itself up.
 */
public class Util {
    private static final List<String> modelList = new ArrayList<>();

    public static void setModelList() {
        String model = Build.MANUFACTURER + " " + Build.MODEL;
        if (!modelList.contains(model)) {
            modelList.add(model);
        }
    }
}
