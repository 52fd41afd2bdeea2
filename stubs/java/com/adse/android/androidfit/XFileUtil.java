// Stand-in for the adse XFileUtil: deletes the given files, then hands the activity
// onActivityResult(110, RESULT_OK, null) on its UI thread (RESULT_CANCELED when a file is left).
package com.adse.android.androidfit;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.lang.reflect.Method;

public class XFileUtil {
    public static final int REQUEST_DELETE = 110;

    public static void delete(Activity activity, String path) {
        delete(activity, new Object[]{path});
    }

    public static void delete(final Activity activity, Object[] paths) {
        boolean allGone = true;
        for (Object path : paths) {
            File file = new File(String.valueOf(path));
            if (file.exists() && !file.delete()) {
                allGone = false;
            }
        }
        final int resultCode = allGone ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_DELETE, resultCode, null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
