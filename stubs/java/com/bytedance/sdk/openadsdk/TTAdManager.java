/**
 * Stand-in for the bytedance ad SDK's manager (not on Maven Central): it makes ad loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
