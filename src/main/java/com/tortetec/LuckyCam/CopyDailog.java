/*
 * Drives the shared CopyModel step by step: onCreate registers this dialog as the listener and
 * starts the first file, each onProgress of 100 stops the polling and moves mIndex on, and
 * complete() ends the whole job. The list must be handed over through setData before the dialog is
 * shown, because onCreate starts copying at once. Both complete() and onStop() clear the listener,
 * so CopyModel is never left pointing at a closed dialog.
 */
package com.tortetec.LuckyCam;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.Bean.CopyFileInfo;
import com.tortetec.model.CopyModel;
import com.tortetec.util.ToastComon;

import java.util.ArrayList;

/**
 * Copies the chosen files from the camera's internal memory to its TF card, one after another:
 * the camera is told to copy a file (cmd 9949), then its progress is polled (cmd 9948) until it
 * reaches 100. An error code from the camera (9949..9952) ends the copy. The callback runs when
 * the copy has ended, either way.
 */
public class CopyDailog extends Dialog implements CopyModel.TaskListener {
    /**
     * Replaced, not copied, by setData. mIndex indexes into it, and reaching its size means the
     * job is over.
     */
    private ArrayList<CopyFileInfo> mList = new ArrayList<>();
    private CompleteCallback mCompleteCallback;
    private CopyModel mCopyModel;
    private int mIndex = 0;
    private TextView mTvName;
    private TextView mTvPercent;
    private ProgressBar mProgressBar;

    public CopyDailog(Context context) {
        super(context);
        // Back and outside taps are ignored, so only the end of the copy or an error closes the
        // dialog.
        setCancelable(false);
    }

    public void setData(ArrayList<CopyFileInfo> list) {
        mList = list;
    }

    public void setCompleteCallback(CompleteCallback completeCallback) {
        mCompleteCallback = completeCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.copy_title);
        setContentView(R.layout.dialog_copy);
        mTvName = findViewById(R.id.copy_name);
        mTvPercent = findViewById(R.id.copy_percent);
        mProgressBar = findViewById(R.id.copy_progress);
        mCopyModel = CopyModel.getInstance();
        mCopyModel.setTaskListener(this);
        copyNext();
    }

    private void copyNext() {
        // With an empty list this completes during onCreate, and the dialog dismisses itself
        // straight away.
        if (mIndex >= mList.size()) {
            complete();
            return;
        }
        CopyFileInfo info = mList.get(mIndex);
        showProgress(info);
        // Starts this file's copy and then begins polling its progress. The answers come back
        // through onProgress or onError.
        mCopyModel.startCopy(info.getUrl());
        mCopyModel.qrySchedule();
    }

    private void showProgress(CopyFileInfo info) {
        mTvName.setText((mIndex + 1) + "/" + mList.size() + "  " + info.getName());
        mProgressBar.setProgress(info.getProgress());
        mTvPercent.setText(info.getProgress() + "%");
    }

    @Override
    public void onProgress(int progess) {
        // Guards against progress that arrives after complete(), which has set mIndex to the list
        // size.
        if (mIndex >= mList.size()) {
            return;
        }
        CopyFileInfo info = mList.get(mIndex);
        info.setProgress(progess);
        showProgress(info);
        // Only exactly 100 counts as done. For example, 99 redraws the row and polling continues.
        if (progess == 100) {
            // Polling for the finished file stops before mIndex moves on. copyNext then starts the
            // next file along with a fresh poll.
            mCopyModel.removeCallback();
            mIndex++;
            copyNext();
        }
    }

    @Override
    public void onError(int errorCode) {
        ToastComon.createToastConfig().ToastShow(getContext(), Toast.LENGTH_SHORT, getContext().getString(R.string.copy_error, errorCode));
        complete();
    }

    private void complete() {
        // Pushing mIndex to the end makes onProgress ignore anything still arriving.
        mIndex = mList.size();
        mCopyModel.removeCallback();
        mCopyModel.setTaskListener(null);
        dismiss();
        // Runs on success and on error alike, after the dialog has been dismissed.
        if (mCompleteCallback != null) {
            mCompleteCallback.onCompleteCallback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed by its screen before the end: stop polling the camera.
        mCopyModel.removeCallback();
        mCopyModel.setTaskListener(null);
    }

    public interface CompleteCallback {
        void onCompleteCallback();
    }
}
