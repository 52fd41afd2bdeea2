// Stand-in for the Baidu map SDK's SDKInitializer (the SDK is not on Maven Central): keeps the
// application context the map views are made with; there is no map service to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }
}
