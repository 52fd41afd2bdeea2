// Stand-in for the adse player interface (com.adse.xplayer.IXMediaPlayer): the listener types
// through which XVideoView reports to the screens. Only what the screens use.
package com.adse.xplayer;

public interface IXMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IXMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IXMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IXMediaPlayer mp, int what, int extra);
    }
}
