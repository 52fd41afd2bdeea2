// Stand-in for com.superplayer.library.SuperPlayer (an outside video player view): a FrameLayout
// with a SurfaceView and a title line over Android's MediaPlayer, holding only the members the old
// map player (com.evvalia.player.GoogleMapActivity) calls. It plays what play() is given, reports
// prepared/complete/info/error to the listeners set, and, when asked, reports network changes.
package com.superplayer.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SuperPlayer extends FrameLayout {
    private final SurfaceView surfaceView;
    private final TextView titleView;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean completed;
    private boolean live;
    private boolean surfaceReady;
    private int pendingSeek = -1;
    private BroadcastReceiver netReceiver;
    private OnNetChangeListener netChangeListener;
    private OnPreparedListener preparedListener;
    private Runnable completeListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;

    public SuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (mediaPlayer != null) mediaPlayer.setDisplay(null);
            }
        });
    }

    /** A live stream cannot be sought. */
    public SuperPlayer setLive(boolean live) {
        this.live = live;
        return this;
    }

    public SuperPlayer setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /** Plays url (a file path or an http address) from the start, replacing what was playing. */
    public SuperPlayer play(String url) {
        releasePlayer();
        completed = false;
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (pendingSeek >= 0) {
                p.seekTo(pendingSeek);
                pendingSeek = -1;
            }
            p.start();
            if (preparedListener != null) preparedListener.onPrepared();
        });
        mp.setOnCompletionListener(p -> {
            completed = true;
            if (completeListener != null) completeListener.run();
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (infoListener != null) infoListener.onInfo(what, extra);
            return false;
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (errorListener != null) errorListener.onError(what, extra);
            return true;
        });
        try {
            mp.setDataSource(url);
            if (surfaceReady) mp.setDisplay(surfaceView.getHolder());
            mp.prepareAsync();
        } catch (Exception e) {
            if (errorListener != null) errorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        return this;
    }

    /** Before the player is prepared the position is kept and sought to once it is. */
    public void seekTo(int msec, boolean showControlPanel) {
        // The showControlPanel argument is ignored because this stub draws no controls. The
        // SuperPlayer library shows its control panel after the seek when the argument is true.
        if (live) return;
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            pendingSeek = msec;
        }
    }

    /** The surface always fills the view, as "fitXY" (the one type the screen sets) asks. */
    public void setScaleType(String scaleType) {
    }

    /** A size of 0 keeps that side as laid out. */
    public void setPlayerWH(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) return;
        if (width > 0) lp.width = width;
        if (height > 0) lp.height = height;
        setLayoutParams(lp);
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) mediaPlayer.pause();
    }

    public void onPause() {
        pause();
    }

    /** Resumes a prepared player that was paused, not one that played to its end. */
    public void onResume() {
        if (prepared && !completed && !mediaPlayer.isPlaying()) mediaPlayer.start();
    }

    public void onDestroy() {
        releasePlayer();
        setNetChangeListener(false);
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * This stub leaves the method empty. The SuperPlayer library's onConfigurationChanged switches
     * the view between full screen and its portrait size when the device rotates.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** In landscape, back returns the screen to portrait and is consumed. */
    public boolean onBackPressed() {
        if (getContext() instanceof Activity
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    /** true: connectivity changes are reported to the OnNetChangeListener; false: no longer. */
    public SuperPlayer setNetChangeListener(boolean listen) {
        if (listen && netReceiver == null) {
            netReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (netChangeListener == null) return;
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info == null) {
                        netChangeListener.onNoAvailable();
                    } else if (!info.isConnected()) {
                        netChangeListener.onDisConnect();
                    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        netChangeListener.onWifi();
                    } else {
                        netChangeListener.onMobile();
                    }
                }
            };
            getContext().registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (!listen && netReceiver != null) {
            getContext().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        return this;
    }

    public SuperPlayer setOnNetChangeListener(OnNetChangeListener listener) {
        netChangeListener = listener;
        return this;
    }

    public SuperPlayer onPrepared(OnPreparedListener listener) {
        preparedListener = listener;
        return this;
    }

    public SuperPlayer onComplete(Runnable callback) {
        completeListener = callback;
        return this;
    }

    public SuperPlayer onInfo(OnInfoListener listener) {
        infoListener = listener;
        return this;
    }

    public SuperPlayer onError(OnErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public interface OnNetChangeListener {
        void onWifi();

        void onMobile();

        void onDisConnect();

        void onNoAvailable();
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }
}
