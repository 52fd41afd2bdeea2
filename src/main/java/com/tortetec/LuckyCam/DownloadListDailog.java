/*
 * Each setData builds a fresh list of DownloadListItem rows, makes it the adapter's data, and
 * queues one task on a single-thread executor that downloads those rows in order. The UI thread
 * and the worker share only the rows' volatile state and progress. A cancel flips the state, and
 * the worker checks it before starting a row and before every chunk it reads. Row redraws are
 * posted back to the main thread and dropped once a newer batch has taken over mItems.
 */
package com.tortetec.LuckyCam;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.Bean.DownloadListItem;
import com.tortetec.Bean.MediaFile;
import com.tortetec.DownloadAdapter2;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a batch of camera files one after another, a row per file with its progress and a
 * cancel button. Each file that arrives whole posts "success" on the EventBus; "finish" follows
 * once every row of the batch is done, cancelled or failed.
 */
public class DownloadListDailog extends Dialog {
    private final String TAG = "DownloadListDailog";
    /**
     * The batch on screen. The worker keeps its own reference to the batch it runs, so replacing
     * this field never disturbs a running download.
     */
    private List<DownloadListItem> mItems = new ArrayList<>();
    private DownloadAdapter2 mAdapter;
    /**
     * A main-thread handler that the worker uses to redraw rows.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // One worker, so a batch handed over by setData waits behind the one still running.
    private ExecutorService single = Executors.newSingleThreadExecutor();

    /**
     * The adapter must exist before setData hands it the batch, so it is built first. Downloads
     * are therefore queued before the dialog is even shown.
     */
    public DownloadListDailog(Context context, List<MediaFile> datas) {
        super(context);
        mAdapter = new DownloadAdapter2(context, mItems);
        mAdapter.setOnDownloadCancelListener(new DownloadAdapter2.OnDownloadCancelListener() {
            @Override
            public void onCancel(int pos) {
                // pos indexes the list on screen, so the tap cancels the row the user sees. A row
                // that is already done or failed is left as it is.
                cancel(mItems.get(pos));
                mAdapter.notifyItemChanged(pos);
            }
        });
        setData(datas);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.file_file_dow);
        setContentView(R.layout.dialog_list);
        RecyclerView recyclerView = findViewById(R.id.dialog_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows the files as a new batch and queues their download. The list is copied, so the caller
     * may reuse its own.
     */
    public void setData(List<MediaFile> datas) {
        final List<DownloadListItem> batch = new ArrayList<>();
        for (MediaFile file : datas) {
            batch.add(new DownloadListItem(file));
        }
        // refresh compares each worker's batch with this field by identity, so the field must hold
        // the very list the worker iterates.
        mItems = batch;
        mAdapter.setData(batch);
        mAdapter.notifyDataSetChanged();
        single.execute(new Runnable() {
            @Override
            public void run() {
                // download skips rows that are no longer waiting, so rows cancelled before their
                // turn open no connection.
                for (int i = 0; i < batch.size(); i++) {
                    download(batch, i);
                }
                EventBus.getDefault().post("finish");
            }
        });
    }

    /**
     * Stops the running download and drops the waiting ones; the batch then ends with "finish".
     */
    public void cancelAllDowload() {
        for (DownloadListItem item : mItems) {
            cancel(item);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void cancel(DownloadListItem item) {
        // Rows in STATE_FINISH or STATE_FAIL keep their state, so a late cancel tap cannot mark a
        // finished file as cancelled.
        if (item.getState() == DownloadListItem.STATE_WAIT || item.getState() == DownloadListItem.STATE_DOWNLOADING) {
            item.setState(DownloadListItem.STATE_CANCEL);
        }
    }

    /**
     * Runs on the worker. A cancelled or failed file leaves nothing behind on the phone.
     */
    private void download(List<DownloadListItem> batch, int index) {
        DownloadListItem item = batch.get(index);
        // Rows cancelled while waiting end here. The cancel tap has already redrawn them.
        if (item.getState() != DownloadListItem.STATE_WAIT) {
            return;
        }
        item.setState(DownloadListItem.STATE_DOWNLOADING);
        refresh(batch, index);
        MediaFile mediaFile = item.getMediaFile();
        File localFile = new File(mediaFile.getFilePath());
        try {
            URLConnection conection = new URL(mediaFile.getUrl()).openConnection();
            conection.connect();
            // This is -1 when the camera sends no length. In that case progress stays at 0 during
            // the transfer, and the size check after the loop is skipped.
            long lenghtOfFile = conection.getContentLengthLong();
            InputStream input = new BufferedInputStream(conection.getInputStream());
            OutputStream output = new FileOutputStream(localFile);
            byte[] data = new byte[1024 * 8];
            long total = 0;
            int count;
            // The state is checked before each read, so a cancel takes effect within one 8 KiB
            // chunk. A read that is already blocked is not interrupted.
            while (item.getState() == DownloadListItem.STATE_DOWNLOADING && (count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;
                // For example, 8192 of 200000 bytes gives 819200 / 200000 = 4 percent. The
                // multiplication is done in long, so files over about 21 MB do not overflow.
                int progress = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;
                // A redraw is posted only when the whole percent changes, which means at most
                // about 100 per file instead of one per chunk.
                if (progress != item.getProgress()) {
                    item.setProgress(progress);
                    refresh(batch, index);
                }
            }
            output.flush();
            output.close();
            input.close();
            // The state can only be CANCEL here if a cancel arrived during the loop. The partial
            // file is then removed.
            if (item.getState() == DownloadListItem.STATE_CANCEL) {
                localFile.delete();
            } else if (lenghtOfFile > 0 && total != lenghtOfFile) {
                // The camera closed the connection before the whole file came.
                item.setState(DownloadListItem.STATE_FAIL);
                localFile.delete();
            } else {
                // Also reached when the length was unknown, whatever number of bytes came.
                // Progress is set to 100 explicitly because an unknown length left it at 0.
                item.setProgress(100);
                item.setState(DownloadListItem.STATE_FINISH);
                Util.scannerDcimFile(localFile, getContext());
                EventBus.getDefault().post("success");
            }
        } catch (Exception e) {
            Log.e(TAG, "download " + mediaFile.getName() + ": " + e);
            // A cancel that races with the error keeps its CANCEL state; only a row still running
            // becomes FAIL.
            if (item.getState() == DownloadListItem.STATE_DOWNLOADING) {
                item.setState(DownloadListItem.STATE_FAIL);
            }
            localFile.delete();
        }
        // The final redraw for every path that got past the waiting check.
        refresh(batch, index);
    }

    /** Redraws one row, unless a later batch has replaced this one. */
    private void refresh(final List<DownloadListItem> batch, final int index) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Compared by identity, not equality: index belongs to batch, so redrawing it in a
                // newer list would touch the wrong row.
                if (batch == mItems) {
                    mAdapter.notifyItemChanged(index);
                }
            }
        });
    }
}
