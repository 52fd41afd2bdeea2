// Stand-in for the Baidu map SDK's SDKInitializer (the SDK is not on Maven Central): the stand-in
// map needs no key check or engine, so there is nothing to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context appContext) {
    }
}
