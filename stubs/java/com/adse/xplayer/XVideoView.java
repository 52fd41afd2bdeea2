// Stand-in for the adse player view (com.adse.xplayer.XVideoView): a FrameLayout holding a
// SurfaceView and a title line, playing through android.media.MediaPlayer. Only the members the
// map players call.
package com.adse.xplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class XVideoView extends FrameLayout implements IXMediaPlayer, IOrientationChanged, SurfaceHolder.Callback {
    private final SurfaceView surface;
    private final TextView title;
    private MediaPlayer mediaPlayer;
    private boolean hasSource, prepared, startOnPrepared, fullScreen;
    private int portraitHeight;
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnInfoListener onInfo;

    public XVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        surface.getHolder().addCallback(this);
    }

    /** Creates the player; the screens pass false for both. */
    public void init(boolean looping, boolean muted) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(looping);
        if (muted) mediaPlayer.setVolume(0f, 0f);
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPrepared != null) onPrepared.onPrepared(this);
            if (startOnPrepared) mediaPlayer.start();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onError != null && onError.onError(this, what, extra));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onInfo != null && onInfo.onInfo(this, what, extra));
    }

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }

    public void setOnErrorListener(OnErrorListener l) { onError = l; }

    public void setOnInfoListener(OnInfoListener l) { onInfo = l; }

    public void setStartOnPrepared(boolean start) { startOnPrepared = start; }

    public void setTitle(String text) { title.setText(text); }

    /** A source the player cannot open is reported to the error listener. */
    public void setDataSource(String url) {
        try {
            mediaPlayer.setDataSource(url);
            hasSource = true;
        } catch (Exception e) {
            if (onError != null) onError.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void prepareAsync() {
        if (hasSource) mediaPlayer.prepareAsync();
    }

    public void seekTo(long ms) {
        if (prepared) mediaPlayer.seekTo((int) ms);
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    public void play() {
        if (prepared && !mediaPlayer.isPlaying()) mediaPlayer.start();
    }

    public void pause() {
        if (isPlaying()) mediaPlayer.pause();
    }

    public void reset() {
        prepared = hasSource = false;
        mediaPlayer.reset();
    }

    public void release() {
        prepared = hasSource = false;
        mediaPlayer.release();
    }

    /** Landscape: the view fills its parent's height. */
    @Override
    public void onLandscapeOrientation() {
        if (fullScreen) return;
        ViewGroup.LayoutParams lp = getLayoutParams();
        portraitHeight = lp.height;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(lp);
        fullScreen = true;
    }

    /** Portrait: back to the height from the layout. */
    @Override
    public void onPortraitOrientation() {
        if (!fullScreen) return;
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = portraitHeight;
        setLayoutParams(lp);
        fullScreen = false;
    }

    /** Back in full screen turns the screen to portrait and is consumed. */
    public boolean onBackPressed() {
        if (!fullScreen) return false;
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null && hasSource) mediaPlayer.setDisplay(null);
    }
}
