/*
 * Static entry points the app uses to drive a Wi-Fi camera. Settings and queries go to
 * WifiCommand, while hotspot and client-scan calls go to WifiAPUtil. The constructor stores the
 * context and registers this object with WifiAPUtil, so WPS results appear as toasts.
 * setWifiEventListener sets up event delivery, either through a socket heartbeat model or through
 * WifiCommand's notify socket, depending on isHeartbeatAble. The live-view part keeps a single
 * MediaPlayer session in static fields. livePlay tears down the previous session and wires player
 * callbacks, the two public play methods bind a SurfaceView or TextureView and prepare it,
 * updateVideoSurfaces fits the view to the video, and videoStop undoes everything.
 */
package com.tortetec.LuckyCam;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;
import com.tortetec.util.WifiListener;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static facade over WifiCommand and WifiAPUtil. Almost every method sends one camera command and
 * returns the device reply unchanged. Only the constructor and onWpsCallback need an instance.
 * The live view plays through Android's MediaPlayer.
 */
public class NVTKitModel implements WifiListener {
    public static boolean isRecAble = true;
    public static boolean isMacHotSpotAble = true;
    /**
     * MODE_PHOTO, MODE_MOVIE and MODE_PLAYBACK are 0, 1 and 2, each defined from the previous one
     * so they stay consecutive.
     */
    public static final int MODE_PHOTO = 0;
    public static final int MODE_MOVIE = MODE_PHOTO + 1;
    public static final int MODE_PLAYBACK = MODE_MOVIE + 1;

    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAIL_CONNECTION_FAIL = 1;
    public static final int INIT_FAIL_BAD_COMMAND = 2;
    public static final int INIT_FAIL_UNKNOWN_DEVICE = 3;

    /**
     * Returned by getInitState. Nothing in this class assigns it.
     */
    protected static int state = 5;
    /**
     * Last handler given to setWifiEventListener. resetWifiEventListener and startSocketHB reuse
     * it, so they pass null unless setWifiEventListener ran first.
     */
    private static Handler eventHandler;
    private static String TAG = NVTKitModel.class.getSimpleName();
    private static String sdk_version = "1.6.3.8 - 0719";
    /**
     * Set by the constructor and used by setLocale, onWpsCallback and isNeedVlc. setLocale does
     * nothing while it is null.
     */
    static Context mContext = null;

    private static boolean isValid = true;
    private static boolean isSupGsensor;
    private static boolean isTvFormat;
    private static boolean isSocketHeartbeatAble;
    /**
     * Chooses the event channel in setWifiEventListener and resetWifiEventListener, and is what
     * qryDeviceCapForSocketHB reports. At its default of false, the notify socket is used.
     */
    public static boolean isHeartbeatAble;
    public static boolean isHeartbeat = true;
    /**
     * Stays -1 until setPlayMode stores a value. Whatever int is given is kept without checking it
     * against the MODE_ constants.
     */
    private static int CURRENT_MODE = -1;

    private static boolean ASK_FMT_BEFORE_PLAY;
    private static boolean ASK_3031_BEFORE_PLAY = true;

    /**
     * Keeps the context in a static field for the static helpers and hands this instance to
     * WifiAPUtil as its WifiListener, which delivers WPS results to onWpsCallback.
     */
    public NVTKitModel(Context context, Handler cb) {
        mContext = context;

        new WifiAPUtil(mContext, this);
    }

    public static int getInitState() {
        return state;
    }

    public static String changeMode(int mode) {
        return WifiCommand.mode_change(mode);
    }

    /**
     * MODE_PHOTO mode...<br>
     * http://192.168.1.254/?custom=[0|1]&cmd=1001
     */
    public static Map takePhoto() {
        return WifiCommand.capture();
    }

    public static InputStream takePicOnrecord(){
        return WifiCommand.takePicOnrecord();
    }

    /**
     * MODE_MOVIE mode
     * webpage content is "VALID", otherwise, content is "INVALID"
     * http://192.168.1.254/?custom=[0|1]&cmd=2038
     */
    public static String movie_rec_trigger_rawenc() {
        return WifiCommand.movie_rec_trigger_rawenc();
    }

    /**
     * MODE_MOVIE mode
     * http://192.168.1.254/?custom=[0|1]&cmd=2001&par=1
     */
    public static String recordStart() {
        return WifiCommand.record("1");
    }

    /**
     * MODE_MOVIE mode
     * http://192.168.1.254/?custom=[0|1]&cmd=2001&par=0
     */
    public static String recordStop() {
        return WifiCommand.record("0");
    }

    /**
     * MODE_MOVIE mode
     * http://192.168.1.254/?custom=[0|1]&cmd=3029
     */
    public static ParseResult qryDeviceRecSizeList() {
        return WifiCommand.query_movie_size();
    }

    /**
     * MODE_MOVIE mode
     * http://192.168.1.254/?custom=[0|1]&cmd=3014&par=[0|1|2]
     */
    public static Map qryDeviceStatus() {
        return WifiCommand.query_cur_status();
    }

    /**
     * MODE_MOVIE mode
     * http://192.168.1.254/?custom=[0|1]&cmd=3017
     */
    public static String qryBatteryStatus() {
        return WifiCommand.get_battery();
    }

    /**
     * MODE_MOVIE mode
     * http://192.168.1.254/?custom=[0|1]&cmd=3021
     */
    public static String qryMaxRecSec() {
        return WifiCommand.max_record_time();
    }

    /**
     * /?custom=1&cmd=3018
     */
    public static String qryMaxPhotoNum() {
        return WifiCommand.free_pic_num();
    }

    /**
     * MODE_MOVIE mode
     * http://192.168.1.254/?custom=[0|1]&cmd=2007&par=[0-Fh]
     */
    public static String setMovieEV(String value) {
        return WifiCommand.movie_ev(value);
    }

    /**
     * MODE_PLAYBACK mode
     * http://192.168.1.254/?custom=[0|1]&cmd=3015
     */
    public static ParseResult getFileList() {
        return WifiCommand.filelist();
    }

    /**
     * MODE_PLAYBACK mode
     * http://192.168.1.254/?custom=[0|1]&cmd=4003&par1=ANDROID_ID&str=/raw/NCVT0001_B.MOV(photo/raw/NCVT0001.JPG)
     */
    public static String delFileFromUrl(String url) {
        return WifiCommand.delete_one(url);
    }

    /**
     * MODE_PLAYBACK mode
     * http://192.168.1.254/?custom=[0|1]&cmd=4005&par1=ANDROID_ID(connect device is valid)
     */
    public static String delAllDeviceFile() {
        return WifiCommand.delete_all();
    }

    /**
     * MODE_PLAYBACK or Movie mode
     * http://192.168.1.254/?custom=[0|1]&cmd=3025&par=-1
     */
    public static Map qrySSID() {
        return WifiCommand.get_ssid_passphrase();
    }

    /**
     * MODE_PLAYBACK or Movie mode
     * http://192.168.1.254/?custom=[0|1]&cmd=3025&str=[SSID STR]
     */
    public static String netSetSSID(String value) {
        return WifiCommand.set_ssid(value);
    }

    /**
     * MODE_PLAYBACK or Movie mode
     */
    public static String netSetPassword(String value) {
        return WifiCommand.set_passphrase(value);
    }

    /**
     * MODE_MOVIE mode
     * http://192.168.1.254/?custom=[0|1]&cmd=2009&par=[[0|1]
     */
    public static String setMovieMotionDet(boolean isEnable) {
        return WifiCommand.motion_detect(isEnable);
    }

    /**
     * MODE_MOVIE mode
     * http://192.168.1.254/?custom=[0|1]&cmd=2012&par=[0|1]
     */
    public static String setMovieAudio(boolean isEnable) {
        return WifiCommand.movie_audio(isEnable);
    }

    /**
     * MODE_MOVIE mode
     * http://192.168.1.254/?custom=[0|1]&cmd=2013&par=[0|1]&str=[20170101000000]
     */
    public static String setMovieDTOSD(String str) {
        return WifiCommand.dateimprint(str);
    }

    /**
     * MODE_MOVIE mode
     * http://192.168.1.254/?custom=[0|1]&cmd=2010&par=[0|1]
     */
    public static String setMovieWDR(int par) {
        return WifiCommand.movie_hdr(par);
    }

    /**
     * MODE_ALL
     * http://192.168.1.254/?custom=1&cmd=3022&str=off
     */
    public static String setPowerOffTime(String offTime) {
        return WifiCommand.poweroff(offTime);
    }

    /**
     * MODE_MOVIE
     * http://192.168.1.254/?custom=1&cmd=2044&par=3/5/1/0 (on/on5minutes/off)
     * http://192.168.1.254/?custom=1&cmd=2044&str=on
     */
    public static String setMovieCyclicRec(String par) {
        return WifiCommand.cyclic_rec(par);
    }

    /**
     * MODE_MOVIE
     * http://192.168.1.254/?custom=1&cmd=2002&str=fhd
     */
    public static String setMovieRecordSize(String par) {
        return WifiCommand.movie_rec_size(par);
    }

    /**
     * MODE_PHOTO
     * http://192.168.1.254/?custom=1&cmd=1003&str=fhd
     */
    public static String setPhotoSize(String par) {
        return WifiCommand.capturesize(par);
    }

    /**
     * MODE_MOVIE
     * http://192.168.1.254/?custom=1&cmd=2025&par=[0|1|2]
     */
    public static String setMovieGSensorSens(String par) {
        return WifiCommand.movie_gsensor_sens(par);
    }

    /**
     * MODE_PLAYBACK
     * http://192.168.1.254/?custom=1&cmd=3032&str=NTSC
     */
    public static String setTVFormat(String str) {
        return WifiCommand.tvformat(str);
    }

    /**
     * MODE_ALL
     * http://192.168.1.254/?custom=1&cmd=3036
     */
    public static String devSysReset() {
        return WifiCommand.sysreset();
    }

    /**
     * @param value||MODE_ALL
     *              http://192.168.1.254/?custom=1&cmd=3012&par=0
     */
    public static String devFormatStorage(int value) {
        return WifiCommand.format(value);
    }

    /**
     * @param value||MODE_MOVIE
     *              http://192.168.1.254/?custom=1&cmd=2023&str=on
     */
    public static String setMovieRecOnConnect(boolean value) {
        return WifiCommand.set_auto_recording(value);
    }

    /**
     * @param type 0: free space.
     *             1: storage capacity.<br>
     *             http://192.168.1.254/?custom=1&cmd=3019&par=[0|1]
     */
    public static ParseResult qryDiskSpace(int type) {
        return WifiCommand.disk_free_space(type);
    }

    /**
     * http://192.168.1.254/?custom=1&cmd=4002
     */
    public static String qryFWVersion() {
        return WifiCommand.version();
    }

    /**
     * 查询卡状态，支持copydisk时用9947，否则用3024
     */
    public static String qryCardStatus() {
        String cmd = Util.hasCopyFuntion ? "9947" : "3024";
        return WifiCommand.get_card_status(cmd);
    }


    /**
     * 注册一个handler，接收热点下所有返回消息
     */
    public static void setWifiEventListener(Handler handler) {
        Log.e("WifiEvent", "set eventHandler");

        // The handler is kept so resetWifiEventListener can attach it again later without the
        // caller passing it.
        eventHandler = handler;

        WifiCommand.setEventListener(eventHandler);
        if (isHeartbeatAble) {
            Log.e(TAG, "SocketHBModel.startSocketHB");
            // A SocketHBModel is built around the handler right before the static startSocketHB
            // call. The instance itself is not kept.
            new SocketHBModel(eventHandler);
            SocketHBModel.startSocketHB();
        } else {
            WifiCommand.initNotifySocket();
        }
    }

    /**
     * Repeats the channel setup of setWifiEventListener with the stored handler. This reopens
     * events after removeWifiEventListener, which closes the socket but leaves eventHandler set.
     */
    public static void resetWifiEventListener() {
        Log.e("WifiEvent", "reset eventHandler");
        WifiCommand.setEventListener(eventHandler);
        if (isHeartbeatAble) {
            Log.e(TAG, "SocketHBModel.startSocketHB");
            new SocketHBModel(eventHandler);
            SocketHBModel.startSocketHB();
        } else {
            WifiCommand.initNotifySocket();
        }
    }

    /**
     * 取消注册handler
     */
    public static void removeWifiEventListener() {
        Log.e("WifiEvent", "remove eventHandler");
        WifiCommand.closeNotifySocket();
        WifiCommand.removeEventListener();
    }

    /**
     * @param year  2000-2099
     * @param month 1-12
     * @param day   1-30/31
     *              http://192.168.1.254/?custom=1&cmd=3005&str=2017-08-09
     */
    public static String setMovieDate(String year, String month, String day) {
        return WifiCommand.set_date(year, month, day);
    }

    /**
     * @param hour   0-23
     * @param minute 0-59
     * @param second 0-59
     *               http://192.168.1.254/?custom=1&cmd=3006&str=23:59:59
     */
    public static String setMovieTime(String hour, String minute, String second) {
        return WifiCommand.set_time(hour, minute, second);
    }

    /**
     * @param str English, Spanish, German, Italian, Japanese, French, Korean, T_Chinese, S_Chinese
     *            http://192.168.1.254/?custom=1&cmd=3007&str=T_Chinese
     */
    public static String setDeviceLanguage(String str) {
        return WifiCommand.language(str);
    }

    /**
     * 录像中查询录像时间
     * MODE_MOVIE<br>
     * http://192.168.1.254/?custom=1&cmd=3028
     */
    public static String qryRecTime() {
        return WifiCommand.movie_recording_time();
    }

    /**
     * MODE_PLAYBACK
     * http://192.168.1.254/SELECT-FILE-PATH?custom=1&cmd=3020
     */
    public static String getFileInfoFromUrl(String url) {
        return WifiCommand.movie_file_info(url);
    }

    /*************
     *wifi部分
     **********/

    public static void netReConnect() {
        WifiCommand.reconnect_wifi();
    }


    public static String netRemoveLast() {
        return WifiCommand.remove_user();
    }


    public static boolean setWifiEnabled(boolean enabled) {
        return WifiAPUtil.setWifiEnabled(enabled);
    }


    public static String customFunctionForCommand(String commands) {
        // Sends the URL as given, so the caller builds host and query; WifiCommand only puts the
        // device address setting in place of 192.168.1.254. MyApp sends its 9980 command this way.
        return WifiCommand.excute(commands);
    }

    public static TreeMap qryMenuItemList() {
        return WifiCommand.get_pofile();
    }

    /***
     * 心跳
     */

    public static String devHeartBeat() {
        return WifiCommand.heartbeat();
    }

    /**
     * MODE_ALL
     */
    public static String devSaveAllSettings() {
        return WifiCommand.save_menuinfo();
    }

    /**
     * 读取固件升级路径.
     * 必选参数：cmd=3039 返回：/CARDV/update_upgrade.bin
     */
    public static String devQryFWUploadURL() {
        return WifiCommand.get_updatefw_path();
    }

    /**
     * 执行固件升级,固件升级与路径选择的先后顺序.先执行[读取固件路径]生成路径.再执行[固件升级].
     * MODE_MOVIE
     * http://192.168.1.254/?custom=1&cmd=3016
     */
    public static String devExeFWUpdate() {
        return WifiCommand.fwupdate();
    }

    /**
     * 查询 设备是否支持TVOut
     */
    public static String qryDeviceCapForTVOut() {
        return WifiCommand.get_hw_cap();
    }


    public static Bitmap getScreenImageFromURL(String url) {
        return WifiCommand.getScreenImageFromURL(url);
    }

    public static Bitmap getThumbnailImageFromURL(String url) {
        return WifiCommand.getThumbnailImageFromURL(url);
    }

    public static String getVersion() {
        return sdk_version;
    }

    public static String set_station_mode(boolean isStation) {
        return WifiCommand.set_station_mode(isStation);
    }


    public static String send_hotspot_ssid_pwd(String hotssid, String pwd) {
        return WifiCommand.send_hotspot_ssid_pwd(hotssid, pwd);
    }

    public static Map get_liveView_FMT() {
        return WifiCommand.get_liveView_FMT();
    }

    /**
     * MODE_MOVIE
     * http://192.168.1.254/test.htm?custom=1&cmd=3034&par=0
     */
    public static String autoTestDone() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("http://").append(Util.getDeciceIP()).append("/test.htm?custom=1&cmd=3034&par=0");
        return WifiCommand.excute(sBuilder.toString());
    }


    public static void setVideoBrokenMapTolerate(int videoFrameStatusTolerate) {
        WifiCommand.setVideoBlockLevel(videoFrameStatusTolerate);
    }

    public static void setWificmdTimeout(int time) {
        WifiCommand.setWificmdTimeout(time);
    }


    public static String qryMode() {
        return WifiCommand.qryMode();
    }

    public static String qryStatus() {
        return WifiCommand.qryStatus();
    }


    public static String customCommand(String url) {
        return WifiCommand.customCommand(url);
    }


    public static void setHBCallback(SocketHBModel callback) {
        WifiCommand.setHBCallback(callback);
    }


    public static String devAPPSessionOpen() {
        Log.e("3035", "3035");
        return WifiCommand.devAPPSessionOpen();
    }

    public static String devAPPSessionClose() {
        return WifiCommand.devAPPSessionClose();
    }

    public static void initNotifySocket() {
        WifiCommand.initNotifySocket();
    }

    public static void sendSockectHB() {
        WifiCommand.sendSockectHB();
    }


    public static void closeNotifySocket() {
        WifiCommand.closeNotifySocket();
    }

    public static boolean devAPPSessionFuncEnabled() {
        return isSocketHeartbeatAble;
    }

    /**
     * The session counts as closed only when the heartbeat reply is exactly "-22". Every other
     * reply returns false.
     */
    public static boolean devAPPSessionQryIsClosed() {
        String status = NVTKitModel.devHeartBeat();
        if (status.equals("-22")) {
            return true;
        }
        return false;
    }

    public static boolean qryDeviceCapForSocketHB() {
        return isHeartbeatAble;
    }


    /**
     * True only when both libc++_shared.so and libvlcjni.so are present in the app's native
     * library directory. Needs mContext, so the constructor must have run.
     */
    private boolean isNeedVlc() {
        String path = mContext.getApplicationInfo().nativeLibraryDir;
        Log.e("Files", "Path: " + path);
        File cppSharedLib = new File(path + "/libc++_shared.so");
        File vlcJniLib = new File(path + "/libvlcjni.so");
        return cppSharedLib != null && cppSharedLib.exists()
                && vlcJniLib != null && vlcJniLib.exists() ? true : false;
    }


    public static void setAndroidWindowChroma(String number) {
        Log.e(TAG, "no setAndroidWindowChroma");
    }

    /*************
     *实时预览: Android's MediaPlayer plays the camera's live stream into the screen's surface
     **********/

    private static MediaPlayer livePlayer;
    /**
     * liveFrame and liveLayoutListener are remembered so videoStop can detach the listener from
     * the same frame. liveSurface decides which surface callback videoStop removes and which view
     * kind updateVideoSurfaces serves.
     */
    private static FrameLayout liveFrame;
    private static View liveSurface;
    private static View.OnLayoutChangeListener liveLayoutListener;
    /**
     * Reset to 0 for each session and filled when the player reports a size. Until then
     * updateVideoSurfaces gives the surface the whole frame.
     */
    private static int videoWidth, videoHeight;

    /**
     * Shared by every SurfaceView session. It reads livePlayer when each event arrives: the
     * display is attached when the surface appears and detached before the surface dies. Once
     * videoStop has cleared livePlayer, it does nothing.
     */
    private static final SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (livePlayer != null) {
                livePlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (livePlayer != null) {
                livePlayer.setDisplay(null);
            }
        }
    };

    /**
     * TextureView counterpart of holderCallback. Each available texture is wrapped in a new
     * Surface for the player. Returning true from onSurfaceTextureDestroyed lets the TextureView
     * release the SurfaceTexture itself.
     */
    private static final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (livePlayer != null) {
                livePlayer.setSurface(new Surface(surface));
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (livePlayer != null) {
                livePlayer.setSurface(null);
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Movie live view: plays Util.movie_url in the SurfaceView inside the frame. The handler gets
     * "stop" as msg.obj when the stream ends and "paused" a second after it broke off. The
     * listener follows the frame's layout until videoStop.
     */
    public static void videoPlayForLiveView(Context context, FrameLayout frame, Handler handler, SurfaceView surfaceView,
                                            View.OnLayoutChangeListener listener) {
        // livePlay returns null when the stream URL cannot be set. In that case the handler has
        // already been sent "paused", and no view callback is registered.
        MediaPlayer player = livePlay(frame, handler, surfaceView, listener, Util.movie_url);
        if (player != null) {
            // The callback is added first, so a surface created later is attached in
            // surfaceCreated. A surface that is already valid will not fire surfaceCreated again,
            // so it is attached directly here.
            surfaceView.getHolder().addCallback(holderCallback);
            Surface surface = surfaceView.getHolder().getSurface();
            if (surface != null && surface.isValid()) {
                player.setDisplay(surfaceView.getHolder());
            }
            // Playback starts in the onPrepared listener set by livePlay. A failure to connect
            // arrives in onError and becomes "paused".
            player.prepareAsync();
        }
    }

    /**
     * Photo live view: plays Util.photo_url in the TextureView inside the frame, reporting to the
     * handler as videoPlayForLiveView does.
     */
    public static void videoPlayForPhotoCapture(Activity activity, FrameLayout frame, Handler handler, TextureView textureView,
                                                View.OnLayoutChangeListener listener) {
        MediaPlayer player = livePlay(frame, handler, textureView, listener, Util.photo_url);
        if (player != null) {
            // isAvailable() being true means onSurfaceTextureAvailable has already fired for this
            // texture, so the player's surface is set here instead.
            textureView.setSurfaceTextureListener(textureListener);
            if (textureView.isAvailable()) {
                player.setSurface(new Surface(textureView.getSurfaceTexture()));
            }
            player.prepareAsync();
        }
    }

    /**
     * Stops and releases the player of the last live view, if any.
     */
    public static void videoStop() {
        if (liveFrame != null && liveLayoutListener != null) {
            liveFrame.removeOnLayoutChangeListener(liveLayoutListener);
        }
        // Detaching the old view's callback keeps its later surface events from binding to the
        // player of the next session, because the callbacks always use the current livePlayer.
        if (liveSurface instanceof SurfaceView) {
            ((SurfaceView) liveSurface).getHolder().removeCallback(holderCallback);
        } else if (liveSurface instanceof TextureView) {
            ((TextureView) liveSurface).setSurfaceTextureListener(null);
        }
        if (livePlayer != null) {
            // livePlayer is cleared before release, so any callback still queued from this player
            // fails its mp == livePlayer check and sends nothing to the handler.
            MediaPlayer player = livePlayer;
            livePlayer = null;
            player.release();
        }
    }

    /**
     * Fits the live view's surface into its frame, centred, at the video's aspect ratio (the whole
     * frame until the video size is known). isPhoto names the screen asking: true for the photo
     * view (TextureView), false for the movie view (SurfaceView); a call for the other one is
     * ignored.
     */
    public static void updateVideoSurfaces(boolean isPhoto) {
        View surface = liveSurface;
        // The early return covers three cases: no session yet, a videoStop-only state without a
        // frame, or a call from the screen whose view kind does not match the current session.
        if (surface == null || liveFrame == null || isPhoto != (surface instanceof TextureView)) {
            return;
        }
        int width = liveFrame.getWidth();
        int height = liveFrame.getHeight();
        // Both sizes are 0 before the frame's first layout. The surface then keeps its current
        // layout params.
        if (width == 0 || height == 0) {
            return;
        }
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares aspect ratios without division. For a 1920x1080 frame and 640x480 video,
            // 1920*480=921600 > 1080*640=691200, so width becomes 1080*640/480=1440. For a
            // 1080x1920 frame, height becomes 1080*480/640=810. Integer division truncates.
            if (width * videoHeight > height * videoWidth) {
                width = height * videoWidth / videoHeight;
            } else {
                height = width * videoHeight / videoWidth;
            }
        }
        ViewGroup.LayoutParams params = surface.getLayoutParams();
        // New params are applied only when the size differs, because setLayoutParams requests
        // another layout pass.
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            // Centring is set only for FrameLayout params, that is, when the surface sits directly
            // in a FrameLayout. Other params get the size alone.
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
            }
            surface.setLayoutParams(params);
        }
    }

    private static MediaPlayer livePlay(FrameLayout frame, final Handler handler, final View surface,
                                        View.OnLayoutChangeListener listener, String url) {
        // The previous session is torn down before its fields are overwritten. Otherwise its
        // player and layout listener could no longer be reached for release.
        videoStop();
        liveFrame = frame;
        liveSurface = surface;
        liveLayoutListener = listener;
        videoWidth = 0;
        videoHeight = 0;
        frame.addOnLayoutChangeListener(listener);
        final MediaPlayer player = new MediaPlayer();
        livePlayer = player;
        // Every listener checks mp == livePlayer, so events from a player that videoStop or a
        // newer livePlay has replaced are dropped. surface instanceof TextureView passes this
        // session's view kind to updateVideoSurfaces.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp == livePlayer) {
                    mp.start();
                    updateVideoSurfaces(surface instanceof TextureView);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mp == livePlayer) {
                    videoWidth = width;
                    videoHeight = height;
                    updateVideoSurfaces(surface instanceof TextureView);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == livePlayer) {
                    // Both messages use what = 0. The handler tells "stop" from "paused" only by
                    // the string in obj.
                    handler.sendMessage(handler.obtainMessage(0, "stop"));
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "live view error " + what + "," + extra);
                if (mp == livePlayer) {
                    // The delay lets the handler react after a short pause. Returning true marks
                    // the error handled, so MediaPlayer does not also call onCompletion and send
                    // "stop".
                    handler.sendMessageDelayed(handler.obtainMessage(0, "paused"), 1000);
                }
                return true;
            }
        });
        try {
            // On failure the player is released, livePlayer is cleared and "paused" is sent after
            // 1000 ms, the same as a playback error. The caller then gets null. On success the
            // player is returned unprepared, so the caller can bind a surface before prepareAsync.
            player.setDataSource(url);
        } catch (Exception e) {
            Log.e(TAG, "live view " + url + ": " + e);
            livePlayer = null;
            player.release();
            handler.sendMessageDelayed(handler.obtainMessage(0, "paused"), 1000);
            return null;
        }
        return player;
    }

    public static String getDeviceMac() {
        return WifiAPUtil.getDeviceMac();
    }

    public static Util.WIFI_AP_STATE getWifiApState() {
        return WifiAPUtil.getWifiApState();
    }

    public static String getWifiApSSID() {
        return WifiAPUtil.getWifiApSSID();
    }

    public static String getWifiApPWD() {
        return WifiAPUtil.getWifiApPWD();
    }

    public static boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean isEnable) {
        return WifiAPUtil.setWifiApEnabled(wifiConfig, isEnable);
    }

    /**
     * 获取客户端接入热点的列表.
     *
     * @param allInfo:li                  if allInfo ==true return all infomation of the clients[ipaddress,mac].
     * @param Timeout_ms:li               the command timeout in ms.
     * @param listener:li                 return the clients info list and the {@link WifiAPUtil} .
     */
    public static void getClientList(boolean allInfo, int Timeout_ms, FinishScanListener listener) {
        WifiAPUtil.getClientList(allInfo, Timeout_ms, listener);
    }


    public static void checkDeviceConnect(String ip_address, int timeout,
                                          FinishScanListener finishScanListener) {
        WifiAPUtil.checkDeviceConnect(ip_address, timeout, finishScanListener);
    }


    public static void startSocketHB() {
        new SocketHBModel(eventHandler);
        SocketHBModel.startSocketHB();
    }

    public static String setMovieBRCLevel(int level) {
        return WifiCommand.setMovieBRCLevel(level);
    }

    /**
     * 开启时发送8001，关闭时发送8000
     */
    public static String setMovieBRCEnableFWAdjust(boolean isEnable) {
        if (isEnable) {
            return WifiCommand.setMovieBRCLevel(8001);
        }
        return WifiCommand.setMovieBRCLevel(8000);
    }

    public static String setMoviePipStyle(String style) {
        return WifiCommand.setMoviePipStyle(style);
    }

    /**
     * The level is sent with a "1-" prefix. For example, level 3 sends "1-3" to qryGps.
     */
    public static String setDevAutoGPSIntervalLevel(int level) {
        return WifiCommand.qryGps("1-" + level);
    }

    public static String setRTSPAudio(int value) {
        return WifiCommand.setRTSPAudio(value);
    }

    /**
     * Changes the locale of mContext's resources only, in place. Does nothing before the
     * constructor has stored a context.
     */
    public static void setLocale(Locale mLocale) {
        if (mContext != null) {
            Resources resources = mContext.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = mLocale;
            resources.updateConfiguration(config, dm);
        }
    }

    @Override
    public void onWpsCallback(String result) {
        // Toasts the WPS result with the stored context. This requires that the constructor ran,
        // since it is what registers this callback.
        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
    }


    /**
     * Overwrites the URLs that livePlay reads when a live view starts. A running session keeps its
     * stream, and the new URLs apply from the next videoPlayFor call.
     */
    public static void customSetStreamURLForMovieAndPhoto(String movie, String photo) {
        Util.movie_url = movie;
        Util.photo_url = photo;
    }

    public static void setAskFMTBeforePlay(boolean isAsk) {
        ASK_FMT_BEFORE_PLAY = isAsk;
    }

    public static void setAskMenuItemBeforePlay(boolean isAsk) {
        ASK_3031_BEFORE_PLAY = isAsk;
    }

    /**
     * Stored without validation and only handed back by getPlayMode.
     */
    public static void setPlayMode(int mode) {
        CURRENT_MODE = mode;
    }

    public static int getPlayMode() {
        return CURRENT_MODE;
    }

    public static String changeMemory(int part) {
        return WifiCommand.change_memory_status(part);
    }

    /**
     * http://192.168.1.254/?custom=1&cmd=9994
     */
    public static String cmd9994() {
        return WifiCommand.customCommand("9994");
    }

}
