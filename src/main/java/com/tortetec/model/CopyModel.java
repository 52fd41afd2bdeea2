/*
 * Runs a copy job on the connected camera through NVTKitModel commands and polls its progress once
 * a second. startCopy and each progress query run in order on one worker thread, while the polling
 * loop and listener callbacks run on the Handler's thread. qrySchedule starts the loop and
 * removeCallback stops it. The listener receives 1 to 100 as progress and 9949 to 9952 as error
 * codes.
 */
package com.tortetec.model;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tortetec.LuckyCam.NVTKitModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CopyModel {
    private String TAG = "CopyModel";

    private static CopyModel mCopyModel;
    /**
     * Bound to the looper of the thread that first calls getInstance, so that thread needs a
     * looper, and listener calls arrive there.
     */
    private Handler mHandler = new Handler();
    private TaskListener mTaskListener;

    /**
     * Runs the copy command and all progress queries one at a time, so none of them overlap each
     * other.
     */
    private ExecutorService single = Executors.newSingleThreadExecutor();

    public static CopyModel getInstance() {
        if (mCopyModel == null) {
            synchronized (CopyModel.class) {
                if (mCopyModel == null) {
                    mCopyModel = new CopyModel();
                }
            }
        }
        return mCopyModel;
    }

    public void startCopy(final String url) {
        single.execute(new Runnable() {
            @Override
            public void run() {
                // An empty url skips the command entirely; a non-empty url gets the fixed query
                // string appended.
                if (!TextUtils.isEmpty(url)) {
                    Log.e(TAG, "CMD:" + url);
                    NVTKitModel.customFunctionForCommand(url + "?custom=1&cmd=9949&par=1");
                }
            }
        });
    }


    public void qrySchedule() {
        // Each call starts another polling chain; removeCallback clears every pending post of
        // mRunnable, which stops them all.
        mHandler.post(mRunnable);
    }

    public void removeCallback() {
        mHandler.removeCallbacks(mRunnable);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            qryScheduleInternal();
            // Posting itself again keeps polling every 1000 ms until removeCallback.
            mHandler.postDelayed(this, 1000);
        }

    };
    private void qryScheduleInternal() {
        single.execute(new Runnable() {
            @Override
            public void run() {
                String scheduleResult = NVTKitModel.customCommand("9948");
                Log.e(TAG, "scheduleResult:" + scheduleResult);
                if (!TextUtils.isEmpty(scheduleResult)) {
                    final int schedule = Integer.parseInt(scheduleResult);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A reply of "57" reports progress 57 and "9950" reports error 9950,
                            // while "0" or "150" report nothing.
                            if (0 < schedule && schedule <= 100 && mTaskListener != null) {
                                mTaskListener.onProgress(schedule);
                            } else if (9948 < schedule && schedule < 9953 && mTaskListener != null) {
                                mTaskListener.onError(schedule);
                            }
                        }
                    });
                }
            }
        });
    }

    public void setTaskListener(TaskListener taskListener) {
        mTaskListener = taskListener;
    }

    public interface TaskListener {
        void onProgress(int progess);

        void onError(int errorCode);
    }
}
