/*
 * Drives the live preview and movie-recording screen of a Wi-Fi camera. It switches the device to
 * movie mode and queries its status, battery, card and remaining record time, then mirrors them in
 * paired portrait and landscape widgets. Device commands go through NVTKitModel on the
 * single-thread executor `single`, so they run one at a time in the order they were queued, and
 * results are posted back with runOnUiThread. isRecording is changed by the record buttons, by
 * status queries and by MyHandler, which turns device notifications into start, stop, card and
 * sound updates. isPause, set in onPause and cleared in onResume, gates the queries and the
 * preview restarts.
 */
package com.tortetec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.LuckyCam.Interaction;
import com.tortetec.LuckyCam.MainActivity;
import com.tortetec.LuckyCam.MyApp;
import com.tortetec.LuckyCam.NVTKitModel;
import com.tortetec.LuckyCam.R;
import com.tortetec.util.CountdownUtils;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 录像页面：实时预览、录像控制及设备状态显示
 */
@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment implements View.OnLayoutChangeListener {
    public String TAG = "VideoFragment";
    private ImageView wifiImageView;//wifi信号强度

    private ImageView imageView_battery;

    private ImageView image_record;
    private ImageView image_record_land;

    private TextView resTextView;//分辨率

    private TextView maxRecordTimeTextView;//剩余时间

    private ImageView ivOpenSong;

    private ImageView iv_change_double;

    private RelativeLayout movie_topPanel;

    private Button button_record;
    private Button button_recordLand;

    private Chronometer chronometer;

    private Chronometer chronometer_land;

    private Button ivRecordImageView;//抓拍

    /**
     * Index into ProfileItem.list_cyclic_rec, taken from status key "2003" in qryDeviceStatus.
     * getCyclicTime and the chronometer tick index the list with it directly.
     */
    private int cyclicRecord;
    private String time,max_rec_time, maxTime;
    private String sdCard;
    private String ack_battery;
    private String doubleStatus;
    /**
     * deviceStatusMap holds the latest answer of qryDeviceStatus and is also published as
     * MyApp.StatusMap. The card-change branch of MyHandler declares a local of the same name as
     * sensorchangedMap, so this field is not the one it fills.
     */
    private Map<String, String> deviceStatusMap,sensorchangedMap;

    private ImageView ivCard;//sdcard


    private FrameLayout videoLayout;
    private SurfaceView mTextureView;
    /**
     * Counts down the remaining record seconds in maxRecordTimeTextView. It is started from the
     * device's remaining-seconds answer when recording starts, and stopRun ends it on stop, pause
     * and card events.
     */
    private CountdownUtils countdownUtils;
    private OnFragmentInteractionListener mListener;
    private View.OnLayoutChangeListener activity;
    /**
     * The one worker thread behind every queued device command. Because tasks run strictly in
     * order, a query queued after a command sees that command's effect, and the tick listener
     * relies on this ordering. onDestroy shuts it down.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    private VideoInfoBean videoInfoBean = new VideoInfoBean();
    private List<VideoInfoBean> videoInfoBeanList = new ArrayList<>();
    /**
     * secIndexList and secList are scratch lists that getVideoRec fills in parallel before copying
     * them into MyApp.movieIndexList and MyApp.movieList.
     */
    private List<String> secIndexList = new ArrayList<>();
    private List<String> secList = new ArrayList<>();


    /**
     * Given to NVTKitModel.videoPlayForLiveView in rushView; its handleMessage restarts the
     * preview when the player reports "paused" or "stop".
     */
    public VideoHandler videoHandler = new VideoHandler((Activity) this.context);

    /**
     * Time of the last accepted resolution-dialog opening; setVideoReslution opens another one
     * only more than 3000 ms later.
     */
    private long videoSizeTime = 0;
    /**
     * Time of the last accepted snapshot tap; taps within 2500 ms of it are ignored without a
     * toast.
     */
    private long lastSnapshotTime = 0;
    /**
     * Time of the last accepted record tap; takeVideo accepts the next one only after 2000 ms and
     * otherwise shows the quick-operation toast.
     */
    private long lastRecordTime = 0;

    /**
     * Time of the last accepted dual-camera switch; taps within 1500 ms only show the
     * quick-operation toast.
     */
    private long lastDoubleSwitchTime = 0;
    /**
     * True from onPause until onResume runs with MyApp.page == 1. The query methods, btnRecClick,
     * the follow-up in onResumeTask, onConfigurationChanged and VideoHandler skip their work while
     * it is set.
     */
    private boolean isPause = false;
    /**
     * Sound state shown by ivOpenSong. It is flipped by the sound button, by status key "2007" and
     * by device codes 4 and 5.
     */
    private boolean isOpen = false;
    /**
     * Chooses which widget of each portrait/landscape pair (chronometer, record icon, record
     * button) is shown and updated. onResume and onConfigurationChanged set it from the resource
     * configuration.
     */
    private boolean isPorat = true;//系统横竖屏
    /**
     * Set when a status answer carries a non-empty "3028" value. onPause clears it, and so does
     * the card-change refresh when the key is absent. While set, the dual switch button follows
     * the overlay toggles.
     */
    private boolean hasDouble = false;//是否有双拍 false没有
    /**
     * hasSDCard gates takeVideo. It starts false, so recording is refused until qryCardStatus,
     * changeCradStatus or device code 9 sets it.
     */
    private boolean hasSDCard, isRecording = false;//false 无卡

    /**
     * In landscape, tapping the preview toggles the overlay controls, and this flag is true while
     * they are shown. setRecTime sets it back to true because it shows them again.
     */
    private boolean showPorat = true;  //显示竖屏
    /**
     * Registered with NVTKitModel.setWifiEventListener in onResume, so device notifications arrive
     * in its handleMessage.
     */
    MyHandler eventHandler = new MyHandler(this.getActivity());
    private WifiManager wManager;
    private WifiInfo wifiInfo;
    private IntentFilter wifiIntentFilter;
    private int rssi;
    private ToastComon mToastComon;
    /**
     * Position in ProfileItem.list_double_index of the current doubleStatus. The value -1 marks
     * the wrap to the first entry.
     */
    private int statusIndex;//双拍状态下标
    /**
     * Loop-recording length label from ProfileItem.list_cyclic_rec. The tick listener compares it
     * with the one-, two-, three-, five- and ten-minute strings to decide when to reset the
     * chronometer.
     */
    private String CyclicTime;//循环录像
    /**
     * At most one start or stop sound player is held. Each new sound releases the previous player
     * before creating another, and onDestroy releases the last one.
     */
    private MediaPlayer mediaPlayer;
    private Context context;

    public onListener oListener;
    /**
     * Listener set through setB. takeVideo calls it with true on the UI thread after a start that
     * returned "0".
     */
    public interface onListener {
        void is(boolean isRecording);
    }


    /**
     * Leaves context and activity unset; onAttach supplies context from the host activity.
     */
    public VideoFragment() {
    }

    /**
     * context is cast to Activity for runOnUiThread and to View.OnLayoutChangeListener in
     * rushView. onAttach also needs it to implement OnFragmentInteractionListener. This
     * constructor and onAttach set it.
     */
    public VideoFragment(View.OnLayoutChangeListener activity,Context context) {
        this.activity = activity;
        this.context=context;
    }


    /**
     * Refits the live-view surfaces whenever a view this listens to changes layout. It makes the
     * same NVTKitModel call that onConfigurationChanged makes after a rotation.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.e(TAG, "updateVideoSurfaces");
        NVTKitModel.updateVideoSurfaces(false);
    }

    /**
     * Updates the signal icon on each network-state broadcast that reports CONNECTED with a
     * non-null BSSID. An RSSI below -70 dBm shows wifi0, -70 up to -51 shows wifi2, and -50 or
     * more shows wifi3; for example, -75 gives wifi0, -60 gives wifi2 and -45 gives wifi3. Other
     * states leave the icon unchanged, and any exception is only logged.
     */
    private BroadcastReceiver wifiRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkinfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (NetworkInfo.State.CONNECTED.equals(networkinfo.getState())) {
                try {
                    wManager = (WifiManager) ((Activity) context).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiInfo = wManager.getConnectionInfo();
                    if (wifiInfo.getBSSID() != null) {
                        rssi = wifiInfo.getRssi();
                        if (rssi < -70) {
                            wifiImageView.setImageResource(R.mipmap.wifi0);
                        } else if (rssi >= -70 & rssi < -50) {
                            wifiImageView.setImageResource(R.mipmap.wifi2);
                        } else {
                            wifiImageView.setImageResource(R.mipmap.wifi3);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "wifiRecevier异常" + e.toString());
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, creates the toast helper and the countdown, registers the Wi-Fi
        // receiver, then binds widgets and click handlers. initViews must run before setClick,
        // because the listeners are attached to the fields it fills.
        view = inflater.inflate(R.layout.activity_photo, container, false);
        mToastComon = ToastComon.createToastConfig();
        countdownUtils = new CountdownUtils();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Paired with the unregisterReceiver call in onDestroy, which runs only when this view was
        // made.
        getActivity().registerReceiver(wifiRecevier,  filter);
        initViews(view);
        setClick();
        Log.e(TAG, "onCreateView");
        return view;
    }

    private View view;

    private void initViews(View view) {
        wifiImageView = view.findViewById(R.id.wifi);
        image_record = view.findViewById(R.id.image_onRecord);
        image_record_land = view.findViewById(R.id.image_onRecord_land);
        resTextView = view.findViewById(R.id.textView_top_resolution);
        maxRecordTimeTextView = view.findViewById(R.id.textView_top_max_record_time);
        imageView_battery = view.findViewById(R.id.imageView_battery);
        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        ivOpenSong = view.findViewById(R.id.open_song);
        iv_change_double = view.findViewById(R.id.iv_change_double);
        movie_topPanel = view.findViewById(R.id.layout_top);
        button_record = view.findViewById(R.id.button_record);
        button_recordLand = view.findViewById(R.id.button_record_land);
        chronometer = view.findViewById(R.id.timer);
        // Each chronometer gets its own listener instance. Whichever one ticks, the listener
        // checks and resets the one chosen by isPorat.
        chronometer.setOnChronometerTickListener(new OnChronometerTickListenerImpl());
        chronometer_land = view.findViewById(R.id.timer_land);
        chronometer_land.setOnChronometerTickListener(new OnChronometerTickListenerImpl());
        ivRecordImageView = view.findViewById(R.id.iv_recording_photo);
        ivCard = view.findViewById(R.id.sdcard);
        videoLayout = view.findViewById(R.id.video_surface_frame);
    }

    private void setClick() {
        // Preview taps only act in landscape. They hide or show the landscape record button, the
        // top panel and the sound button. The snapshot button is also toggled while recording, and
        // the dual switch when the device has one. Portrait taps do nothing.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(!isPorat){
                        if (showPorat) {
                            showPorat = false;
                            button_recordLand.setVisibility(View.INVISIBLE);
                            movie_topPanel.setVisibility(View.INVISIBLE);
                            ivOpenSong.setVisibility(View.INVISIBLE);
                            if (isRecording) {
                                ivRecordImageView.setVisibility(View.GONE);
                            }
                            if (hasDouble) {
                                iv_change_double.setVisibility(View.GONE);
                            }
                        } else {
                            showPorat = true;
                            button_recordLand.setVisibility(View.VISIBLE);
                            movie_topPanel.setVisibility(View.VISIBLE);
                            ivOpenSong.setVisibility(View.VISIBLE);
                            if (isRecording) {
                                ivRecordImageView.setVisibility(View.VISIBLE);
                            }
                            if (hasDouble) {
                                iv_change_double.setVisibility(View.VISIBLE);
                            }

                        }
                    }

            }
        });


        //开关声音
        ivOpenSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle runs on the executor, so it waits behind any queued device work. It
                // sends the sound command with parameter 0 when sound is on and 1 when it is off.
                // It then posts the icon change and an Interaction of type 2 carrying the new
                // state. isOpen flips on the worker thread right after the post, whatever the
                // command returned.
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (isOpen) {
                            NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2007&par=0");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivOpenSong.setImageResource(R.mipmap.close_song);
                                    mListener.onFragmentInteraction(new Interaction(2, "0"));
                                }
                            });
                            isOpen = false;
                        } else {
                            NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2007&par=1");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivOpenSong.setImageResource(R.mipmap.open_song);
                                    mListener.onFragmentInteraction(new Interaction(2, "1"));
                                }
                            });
                            isOpen = true;
                        }
                    }
                });

            }
        });
        movie_topPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resolution dialog is offered only while not recording. setVideoReslution
                // checks isRecording again and also applies its own 3000 ms debounce.
                if(!isRecording){
                    setVideoReslution();
                }else {
                    mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_stop_record);
                }
            }
        });
        iv_change_double.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepted taps show the loading overlay and queue the switch on the executor. The
                // try around this only covers queueing, not the work inside run.
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastDoubleSwitchTime > 1500) {
                    lastDoubleSwitchTime = currentTimeMillis;
                    try {
                        showLoad(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Finds the entry containing doubleStatus and sends the one after
                                // it, wrapping at the end. With the list ["0","1","2"] and
                                // doubleStatus "1", statusIndex becomes 1 and "2" is sent. With
                                // "2", statusIndex becomes 2, equals size-1, is set to -1, and "0"
                                // is sent. Because contains is used, every entry containing the
                                // value matches and the last match wins. If nothing matches,
                                // statusIndex keeps its previous value.
                                if (ProfileItem.list_double_index.size() != 0) {
                                    for (int i = 0; i < ProfileItem.list_double_index.size(); i++) {
                                        if (ProfileItem.list_double_index.get(i).contains(doubleStatus)) {
                                            statusIndex = i;
                                            if (statusIndex == ProfileItem.list_double_index.size() - 1) {
                                                statusIndex = -1;
                                            }
                                        }
                                    }
                                    NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3028&par=" +
                                            Integer.valueOf(ProfileItem.list_double_index.get(statusIndex + 1)));
                                    // The worker waits 500 ms after the command before storing the
                                    // new state and posting the preview restart.
                                    SystemClock.sleep(500);
                                    doubleStatus = ProfileItem.list_double_index.get(statusIndex + 1);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rushView();
                                            showLoad(false);
                                        }
                                    });
                                } else {
                                    // With no dual entries, no command is sent and the overlay is
                                    // simply hidden.
                                    showLoad(false);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLoad(false);
                        Log.e(TAG, "双录点击异常" + e.toString());
                    }
                } else {
                    mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
                }

            }
        });

        ivRecordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTimeMillis = System.currentTimeMillis();
                // Accepted snapshots run the raw-encode trigger on the executor. Only an answer of
                // "success" shows the confirmation toast. The overlay is hidden from the worker
                // thread in every case, including after an exception.
                if (currentTimeMillis - lastSnapshotTime > 2500) {
                    lastSnapshotTime = currentTimeMillis;
                    showLoad(true);
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String result = NVTKitModel.movie_rec_trigger_rawenc();
                                if ("success".equals(result)) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_cut_photo);
                                        }
                                    });
                                }
                                showLoad(false);
                            } catch (Exception e) {
                                showLoad(false);
                                e.printStackTrace();
                                Log.e(TAG, "抓拍点击异常" + e.toString());

                            }
                        }
                    });

                }
            }
        });
        /**
         * 开始录像的点击事件
         */
        button_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeVideo();
            }
        });

        button_recordLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeVideo();
            }
        });
    }

    /**
     * 获取录像分辨率列表
     */
    private void getVideoRec() {
        // Rebuilds the resolution labels and their device indices. Each parsed entry gives a label
        // made of size, a space, frame rate and "P" (size "1280*720" with rate "30" gives
        // "1280*720 30P"), plus its index string. The two MyApp lists stay parallel: position i of
        // movieList names the index at position i of movieIndexList. An empty parse falls back to
        // four fixed labels with indices "0" to "3". Exceptions are logged.
        try {
            videoInfoBeanList.clear();
            secList.clear();
            secIndexList.clear();
            videoInfoBeanList = ParseXMLSAX.getInstance().parse();
            if (videoInfoBeanList.size() != 0) {
                Log.e(TAG, "数据----" + videoInfoBeanList.toString() + videoInfoBeanList.size());
                for (int i = 0; i < videoInfoBeanList.size(); i++) {
                    videoInfoBean = videoInfoBeanList.get(i);
                    String size = videoInfoBean.getSize();
                    String frameRate = videoInfoBean.getFrameRate();
                    String index = videoInfoBean.getIndex();
                    secList.add(size + " " + frameRate + "P");
                    secIndexList.add(index);
                }
                // Both lists are cleared just before these checks, so both size checks pass and
                // the lists are always replaced by the new entries.
                MyApp.movieList.clear();
                MyApp.movieIndexList.clear();
                if (MyApp.movieList.size() == 0) {
                    MyApp.movieList.addAll(secList);
                }
                if (MyApp.movieIndexList.size() == 0) {
                    MyApp.movieIndexList.addAll(secIndexList);
                }
            } else {
                //默认分辨率
                MyApp.movieList.clear();
                MyApp.movieIndexList.clear();
                MyApp.movieList.add("1920*1080 30P");
                MyApp.movieList.add("1280*720 30P");
                MyApp.movieList.add("848*480 30P");
                MyApp.movieList.add("640*480 30P");
                MyApp.movieIndexList.add("0");
                MyApp.movieIndexList.add("1");
                MyApp.movieIndexList.add("2");
                MyApp.movieIndexList.add("3");
            }
            Log.e(TAG, "引导视频分辨率" + MyApp.movieList.toString() + "  " + MyApp.movieIndexList.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getVideoRec异常" + e.toString());
        }
    }

    /**
     * Only changes whether the two record buttons respond to taps; their visibility is left as it
     * is.
     */
    public void canTakeVideo(boolean canTake) {
        if (canTake) {
            button_record.setClickable(true);
            button_recordLand.setClickable(true);
        } else {
            button_record.setClickable(false);
            button_recordLand.setClickable(false);
        }
    }

    /**
     * Returns the loop-length label at index cyclicRecord, which comes from status key "2003".
     */
    public String getCyclicTime() {
        return ProfileItem.list_cyclic_rec.get(cyclicRecord);
    }

    /**
     * 设置录像时间
     */
    public void btnRecClick() {
        // Skipped while paused. Asks the device on the executor for the recording time in seconds,
        // then sets the chronometer chosen by isPorat on the UI thread. With an answer of "125",
        // the base becomes now minus 125,000 ms and the prefix is "0" plus 0 whole hours, so it
        // shows "00:02:05". The prefix is computed once here and later ticks do not refresh it. An
        // empty or null answer keeps the current base and only restarts the chronometer.
        try {
            if (!isPause) {
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        String time = NVTKitModel.qryRecTime();
                        Log.e(TAG, "2016:" + time);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Chronometer mChronometer = chronometer;
                                if (!isPorat) {
                                    mChronometer = chronometer_land;
                                }
                                if (TextUtils.isEmpty(time)) {
                                    mChronometer.setFormat("0" + String.valueOf((int) ((((SystemClock.elapsedRealtime() - mChronometer.getBase()) / 1000) / 60) / 60)) + ":%s");
                                    mChronometer.start();
                                } else {
                                    mChronometer.setBase(SystemClock.elapsedRealtime() - Integer.valueOf(time) * 1000);
                                    mChronometer.setFormat("0" + String.valueOf((int) ((((SystemClock.elapsedRealtime() - mChronometer.getBase()) / 1000) / 60) / 60)) + ":%s");
                                    mChronometer.start();
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "拍照异常" + e.toString());
        }
    }

    /**
     * Restarts the chronometer chosen by isPorat from zero. The base is set just before the
     * format, so the minute count in the prefix is 0 and the format becomes "00:%s". MyHandler
     * calls this for device code "27".
     */
    public void btnClick() {
        Chronometer mChronometer = chronometer;
        if (!isPorat) {
            mChronometer = chronometer_land;
        }
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.setFormat("0" + String.valueOf((int) (((SystemClock.elapsedRealtime() - mChronometer.getBase()) / 1000) / 60)) + ":%s");
        mChronometer.start();
    }

    /**
     * Stops and hides both chronometers and both record icons. The record buttons are left as they
     * are. Errors are only logged.
     */
    public void showStopUI() {
        try {
            chronometer.setVisibility(View.INVISIBLE);
            image_record.setVisibility(View.INVISIBLE);
            chronometer_land.setVisibility(View.INVISIBLE);
            image_record_land.setVisibility(View.INVISIBLE);
            chronometer.stop();
            chronometer_land.stop();
        } catch (Exception e) {
            Log.e(TAG, "showStopUI异常" + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When MyApp.isReStart is set, waits 300 ms on the main thread once and clears the flag.
        if (MyApp.isReStart) {
            SystemClock.sleep(300);
            MyApp.isReStart = false;
        }
        Log.e(TAG, "videoFragment onResume,  MyApp.page:" + MyApp.page);
        // Only page 1 resumes this screen. It shows the loading overlay, records the orientation
        // and registers eventHandler for device events. It then adds a fresh SurfaceView to the
        // preview frame, which onPause removes again, clears isPause and hands the mode switch to
        // onResumeTask.
        if (MyApp.page == 1) {
            showLoad(true);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                isPorat = true;
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                isPorat = false;
            }
            Log.e(TAG, "竖屏:" + isPorat);
            NVTKitModel.setAskMenuItemBeforePlay(false);//关闭解析度弹窗
            NVTKitModel.setWifiEventListener(eventHandler);
            mTextureView = new SurfaceView(getActivity());
            videoLayout.addView(mTextureView);
            isPause = false;
            onResumeTask();
        }
    }

    /**
     * 重新播放实时预览
     */
    public void rushView() {
        ((Activity) context).runOnUiThread(new Runnable() {
            // Stops the current player, shrinks the SurfaceView to 1x1 and starts live view again
            // into videoLayout, with videoHandler for player events. Posting to the UI thread lets
            // worker tasks call this. Each call restarts playback, so back-to-back calls restart
            // it more than once.
            @Override
            public void run() {
                NVTKitModel.videoStop();
                ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
                layoutParams.height=1;
                layoutParams.width=1;
                mTextureView.setLayoutParams(layoutParams);
                Log.e(TAG, "mTextureView.getWidth()1:" + mTextureView.getWidth() + "," + mTextureView.getHeight());
                NVTKitModel.videoPlayForLiveView(getContext(), videoLayout, videoHandler, mTextureView, (View.OnLayoutChangeListener) context);
                Log.e(TAG, "mTextureView.getWidth()2:" + mTextureView.getWidth() + "," + mTextureView.getHeight());
            }
        });
    }

    /**
     * 查询自己本页面的命令
     */
    public void rushVideoFragment() {
        // Only for page 1. It queues the status, record-widget and remaining-time refresh on the
        // executor, and posts the preview restart at once, so the restart can run before those
        // queries finish.
        if (MyApp.page == 1) {
            single.execute(new Runnable() {
                @Override
                public void run() {
                    qryDeviceStatus();
                    setRecTime();
                    qryMaxRecSec();
                }
            });
            rushView();
            Log.e(TAG, "videoFragment onResume");
        }
    }

    private void onResumeTask() {
        single.execute(new Runnable() {
            @Override
            public void run() {
                // Tries up to three times to put the device in movie mode. Each try sends a fixed
                // custom command, then changeMode. On "success" it loads the full status, sets the
                // play mode and starts the preview unless the fragment paused in the meantime,
                // then stops trying. A failed try waits 200 ms. The failure toast appears only
                // when the last try returned null; a last answer that is non-null but not
                // "success" shows nothing.
                String result = null;
                try {
                    for (int i = 0; i < 3; i++) {
                        //录像
                        NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3017");
                        result = NVTKitModel.changeMode(NVTKitModel.MODE_MOVIE);
                        Log.e(TAG, "3001:" + result + ",isPause:" + isPause + ",i:" + i);
                        if ("success".equals(result)) {
                            if (!isPause) {
                                getDeviceStatus();
                                NVTKitModel.setPlayMode(NVTKitModel.MODE_MOVIE);
                                rushView();
                            }
                            break;
                        } else {
                            SystemClock.sleep(200);
                        }
                    }
                    if (result == null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.mode_change_fail);
                            }
                        });
                    }
                    showLoad(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onResumeTask异常" + e.toString());
                }
            }
        });
        Log.e(TAG, "onResumeTask" + isRecording);
    }

    /**
     * 手动设置分辨率实时显示
     */
    public void setRelotionMax(int which) {
        // Runs on the executor for a choice in the resolution dialog. It sends the device index at
        // position which, then reads the remaining seconds. When both answers are non-null, it
        // shows the label and time and restarts the preview. If the first answer is null, it only
        // hides the overlay. If only the second is null, it also makes the top panel clickable
        // again.
        try {
            String result = NVTKitModel.setMovieRecordSize(MyApp.movieIndexList.get(which));
            Log.e(TAG, "设置:" + result);
            if (result != null) {
                final String maxRecTime = NVTKitModel.qryMaxRecSec();
                if (maxRecTime != null) {
                    movie_topPanel.setClickable(true);
                    showLoad(false);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MyApp.movieList != null) {
                                resTextView.setText(MyApp.movieList.get(which));
                            }
                            if (maxRecTime != null) {
                                // Remaining seconds become HH:MM:SS, and negative counts show
                                // 00:00:00. For 3725: h = 3725 / 3600 = 1, m = 3725 / 60 = 62 and
                                // 62 % 60 = 2, s = 3725 % 60 = 5, giving 01:02:05.
                                int maxSeconds = Integer.valueOf(maxRecTime);
                                if (maxSeconds < 0) {
                                    maxSeconds = 0;
                                }
                                String h = String.format("%02d", maxSeconds / 3600);
                                String m = String.format("%02d", maxSeconds / 60 % 60);
                                String s = String.format("%02d", maxSeconds % 60);
                                maxRecordTimeTextView.setText(h + ":" + m + ":" + s);
                            }
                            rushView();
                        }
                    });
                } else {
                    showLoad(false);
                    movie_topPanel.setClickable(true);
                }
            } else {
                showLoad(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLoad(false);
            Log.e(TAG, "2009异常" + e.toString());
        }

    }

    /**
     * 1.设置分辨率
     */
    private void setVideoReslution() {
        // Refused while recording, and at most one dialog opens per 3000 ms. The list shows
        // MyApp.movieList. Picking item which rechecks isRecording, queues setRelotionMax(which)
        // on the executor, and tells the activity the chosen label right away, before the device
        // has answered.
        if (!isRecording) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - videoSizeTime > 3000) {
                videoSizeTime = currentTimeMillis;
                try {
                    ArrayAdapter<String> aapter = new ArrayAdapter<>((Activity) context,
                            R.layout.simple, MyApp.movieList);


                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_title, null);
                    TextView tvTitle = view.findViewById(R.id.custom_title);
                    tvTitle.setText(R.string.set_reslution);
                    AlertDialog dialog = new AlertDialog.Builder((Activity) context)
                            .setCustomTitle(view)
                            .setAdapter(aapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    if (isRecording) {
                                        mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_stop_record);
                                    } else {
                                        showLoad(true);
                                        single.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                setRelotionMax(which);
                                            }
                                        });
                                        // Finds the last position holding the same index string as
                                        // item which. With distinct indices that is which itself,
                                        // so the label sent is movieList.get(which).
                                        String indexString = MyApp.movieIndexList.get(which);
                                        int positon = 0;
                                        for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                            if (MyApp.movieIndexList.get(i).equals(indexString)) {
                                                positon = i;
                                            }
                                        }
                                        mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_RESULION, MyApp.movieList.get(positon)));
                                    }
                                    // The dialog closes in both branches, including the refusal
                                    // while recording.
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "2002异常：" + e.toString());
                }
            } else {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
            }
        } else {
            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_stop_record);
        }

    }

    /**
     * Only marks a card as present so takeVideo stops refusing; the card icon is not updated here.
     */
    public void changeCradStatus() {
        hasSDCard = true;
    }

    /**
     * 开始录像
     */
    private void takeVideo() {
        // Without a card, only a toast is shown. Otherwise taps within 2000 ms of the last
        // accepted one get the quick-operation toast. Whether this starts or stops is decided by
        // isRecording when the queued task runs.
        Log.e(TAG, "卡:" + hasSDCard);
        if (!hasSDCard) {
            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_no_sdcard);
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastRecordTime > 2000) {
            lastRecordTime = currentTimeMillis;
            showLoad(true);

            single.execute(new Runnable() {
                @Override
                public void run() {
                    // Start answers: "-7", "-11" or "-12" show the card-full toast, and "0" starts
                    // recording. Any other non-empty value, and an empty or null answer, show the
                    // generic error toast.
                    if (!isRecording) {
                        try {
                            String result = NVTKitModel.recordStart();//录像start
                            Log.e(TAG, "2001 resule:" + result);
                            if (!TextUtils.isEmpty(result)) {
                                if ("-7".equals(result) || "-11".equals(result) || "-12".equals(result)) {//满卡
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_card_full);
                                        }
                                    });
                                } else if ("0".equals(result)) {
                                    // On success, the UI thread plays the start sound, notifies
                                    // both listeners, sets isRecording, sets both chronometer
                                    // bases to now and switches the widgets through setRecTime.
                                    // isRecording only becomes true when this posted task runs,
                                    // while the worker goes on to query the remaining time.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mediaPlayer != null) {
                                                mediaPlayer.stop();
                                                mediaPlayer.release();
                                                mediaPlayer = null;
                                            }
                                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.recording);
                                            if (!mediaPlayer.isPlaying()) {
                                                mediaPlayer.start();
                                            } else {
                                                mediaPlayer.reset();
                                            }
                                            if (oListener != null) {
                                                oListener.is(true);
                                            }
                                            if (mListener != null) {
                                                mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, true));
                                            }
                                            isRecording = true;

                                            chronometer.setBase(SystemClock.elapsedRealtime());
                                            chronometer_land.setBase(SystemClock.elapsedRealtime());
                                            setRecTime();

                                        }
                                    });
                                    // The countdown starts from the remaining seconds read on the
                                    // worker right after the start; a null answer leaves it
                                    // stopped.
                                    final String maxRecTime = NVTKitModel.qryMaxRecSec();
                                    if (maxRecTime != null) {
                                        countdownUtils.show(Long.parseLong(maxRecTime), maxRecordTimeTextView);
                                    }
                                } else {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.error_hint);
                                        }
                                    });
                                }
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.error_hint);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "recordStart异常" + e.toString());
                        }
                    } else {
                        stopVideo();
                    }
                    // These run after either branch, and after a caught exception in the start
                    // branch. So every finished task restarts the preview and hides the overlay, a
                    // failed start included.
                    rushView();
                    showLoad(false);
                }
            });
        } else {
            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
        }
    }

    /**
     * 停止录像
     */
    private void stopVideo() {
        // Runs on the executor from takeVideo. A null stop answer shows the error toast and leaves
        // isRecording true. Otherwise it stops the countdown, then the UI thread plays the stop
        // sound, clears isRecording, notifies the listener and switches the widgets. The worker
        // then reads the remaining seconds and shows them as HH:MM:SS.
        try {
            //2001
            String result_stop = NVTKitModel.recordStop();
            if (result_stop != null) {
                countdownUtils.stopRun();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.lltop);
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.reset();
                        }
                        isRecording = false;
                        if (mListener != null) {
                            mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, isRecording));
                        }
                        Log.e(TAG, "这里调用10" + isRecording);

                        setRecTime();
                    }
                });

                //2009
                final String maxRecTime = NVTKitModel.qryMaxRecSec();
                if (maxRecTime != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int maxSeconds = Integer.valueOf(maxRecTime);
                                if (maxSeconds < 0) {
                                    maxSeconds = 0;
                                }
                                String h = String.format("%02d", maxSeconds / 3600);
                                String m = String.format("%02d", maxSeconds / 60 % 60);
                                String s = String.format("%02d", maxSeconds % 60);
                                maxRecordTimeTextView.setText(h + ":" + m + ":" + s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.error_hint);
                    }
                });
                Log.e(TAG, "这里调用11 result为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "recordStop异常" + e.toString());
        }

    }

    /**
     * 设置录像UI切换
     */
    private void setRecTime() {
        // Posts the record-widget layout for the current isRecording and isPorat, so any thread
        // can call it; both values are read when the post runs. When not recording, the snapshot
        // button is hidden, the chronometers are stopped and hidden, and only the current
        // orientation's record button shows, with the start image. When recording, the
        // orientation's chronometer, icon and button show, and btnRecClick reloads the device
        // time.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "isRecording:" + isRecording);
                    if (!isRecording) {
                        ivRecordImageView.setVisibility(View.INVISIBLE);
                        showStopUI();
                        if (isPorat) {
                            button_record.setVisibility(View.VISIBLE);
                            button_recordLand.setVisibility(View.INVISIBLE);
                            button_record.setBackgroundResource(R.mipmap.record_start);
                        } else {
                            button_record.setVisibility(View.INVISIBLE);
                            button_recordLand.setVisibility(View.VISIBLE);
                            button_recordLand.setBackgroundResource(R.mipmap.record_start);
                        }
                    } else {
                        if (isPorat) {
                            setVisible(View.VISIBLE, View.GONE);
                        } else {
                            setVisible(View.GONE, View.VISIBLE);
                        }
                        btnRecClick();

                        ivRecordImageView.setVisibility(View.VISIBLE);
                        if (isPorat) {
                            // Copies the other chronometer's base into the visible one, so a
                            // rotation while recording keeps the elapsed time. The btnRecClick
                            // queued just above overwrites the base again once the device answers.
                            chronometer.setBase(chronometer_land.getBase());
                            button_record.setBackgroundResource(R.mipmap.record_syop);
                        } else {
                            chronometer_land.setBase(chronometer.getBase());
                            button_recordLand.setBackgroundResource(R.mipmap.record_syop);
                        }
                    }
                    // The top panel and sound button are shown in every case, so showPorat is
                    // reset to match.
                    movie_topPanel.setVisibility(View.VISIBLE);
                    ivOpenSong.setVisibility(View.VISIBLE);
                    showPorat = true;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "setRecTime异常" + e.toString());
        }
    }

    /**
     * Applies the first value to all three portrait widgets and the second to all three landscape
     * widgets; onPause passes GONE for both.
     */
    private void setVisible(int portraitVisibility, int landVisibility) {
        chronometer.setVisibility(portraitVisibility);
        image_record.setVisibility(portraitVisibility);
        button_record.setVisibility(portraitVisibility);
        chronometer_land.setVisibility(landVisibility);
        image_record_land.setVisibility(landVisibility);
        button_recordLand.setVisibility(landVisibility);
    }

    /**
     * Ignored while paused or when MainActivity.isToWife() returns true. A rotation to portrait
     * switches the record widgets and re-shows the controls a landscape tap may have hidden,
     * including the dual switch, which setRecTime does not touch. A rotation to landscape only
     * switches the widgets through setRecTime. Both cases then refit the video surfaces.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged" + hasDouble);
        if(!isPause){
            if (!((MainActivity) getActivity()).isToWife()) {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //竖屏
                    isPorat = true;
                    setRecTime();
                    movie_topPanel.setVisibility(View.VISIBLE);
                    ivOpenSong.setVisibility(View.VISIBLE);
                    if (isRecording) {
                        ivRecordImageView.setVisibility(View.VISIBLE);
                    }
                    if (hasDouble) {
                        iv_change_double.setVisibility(View.VISIBLE);
                    }
                } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //横屏
                    isPorat = false;
                    setRecTime();
                }
                NVTKitModel.updateVideoSurfaces(false);
            }
        }

    }


    /**
     * 查询状态的集合命令
     */
    public boolean getDeviceStatus() {
        // The full status load, run on the executor after a successful mode change. Order matters:
        // getVideoRec fills the MyApp lists that qryDeviceStatus uses to turn key "2002" into a
        // label. Then come the date and time, the status, battery and card, the remaining time,
        // and last the record widgets. It always returns true; an exception ends the chain at that
        // step and is only logged.
        try {
            getRec(1);
            getVideoRec();

            setMovieDate();//设置日期
            qryDeviceStatus();
            qryBatteryStatus();//电池状态
            qryCardStatus();
            qryMaxRecSec();
            setRecTime();
        } catch (Exception e) {
            Log.e(TAG, "getDeviceStatus异常" + e.toString());
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 获取录像预览地址
     */
    private void getRec(final int i) {
        // At most three attempts, with i running from 1 to 3, and a retry happens only after an
        // exception, 100 ms later. A null map calls cmd9994 once with no retry. A non-null map
        // stores the movie and photo live-view links in Util.
        if (i > 3) {
            return;
        }
        try {
            Map recMap = NVTKitModel.get_liveView_FMT();
            if (recMap != null) {
                Log.e(TAG, recMap.get("MovieLiveViewLink").toString());
                Util.movie_url = recMap.get("MovieLiveViewLink").toString();
                Util.photo_url = recMap.get("PhotoLiveViewLink").toString();

                Log.e(TAG, "Util.movie_url:" + Util.movie_url + ",Util.photo_url:" + Util.photo_url);
            } else {
                NVTKitModel.cmd9994();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "2019异常:" + e.toString());
            SystemClock.sleep(100);
            getRec(i + 1);
        }
    }

    /**
     * 查询设备状态 3014
     */
    public void qryDeviceStatus() {
        // Skipped while paused. Reads the status map on the calling thread, publishes it to
        // MyApp.StatusMap and applies it on the UI thread. For key "2016", "1" marks recording and
        // any other present value marks stopped, and the listener is told in both cases. When the
        // key is absent, isRecording is left as it is.
        if (!isPause) {
            deviceStatusMap = NVTKitModel.qryDeviceStatus();
            if (deviceStatusMap != null) {
                Log.e(TAG, "3014:" + deviceStatusMap.toString());
                MyApp.StatusMap = deviceStatusMap;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (deviceStatusMap.get("2016") != null) {
                            if ("1".equals(deviceStatusMap.get("2016"))) {
                                isRecording = true;
                                if (mListener != null) {
                                    mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, true));
                                }
                            } else {
                                isRecording = false;
                                if (mListener != null) {
                                    mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, false));
                                }
                            }
                        }
                        // Each key's update is posted as a further UI task, so these run after the
                        // enclosing task has finished. Key "2002" sets the resolution label from
                        // the parallel MyApp lists. A non-empty "3028" enables the dual switch and
                        // stores its state. "2007" with "0" or "1" sets the sound icon and isOpen.
                        // "2003" sets the loop index. Other keys are ignored.
                        for (final String key : deviceStatusMap.keySet()) {
                            final String value = deviceStatusMap.get(key);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switch (key) {
                                        case "2002":
                                            Log.e(TAG, "2002:" + MyApp.movieIndexList.size()+value);
                                            for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                                if (MyApp.movieIndexList.get(i).equals(value)) {
                                                    resTextView.setText(MyApp.movieList.get(i));
                                                }
                                            }
                                            break;
                                        case "3028":
                                            if (!TextUtils.isEmpty(value)) {
                                                hasDouble = true;
                                                iv_change_double.setVisibility(View.VISIBLE);
                                                doubleStatus = value;
                                                Log.e(TAG, "3028:" + doubleStatus);
                                            }
                                            break;
                                        case "2007":
                                            if ("0".equals(value)) {
                                                ivOpenSong.setImageResource(R.mipmap.close_song);
                                                isOpen = false;
                                            }
                                            if ("1".equals(value)) {
                                                ivOpenSong.setImageResource(R.mipmap.open_song);
                                                isOpen = true;
                                            }
                                            break;
                                        case "2003":
                                            // cyclicRecord is stored even when it is out of range.
                                            // Only CyclicTime is guarded, and it keeps its
                                            // previous label in that case.
                                            cyclicRecord = Integer.valueOf(value);
                                            if (cyclicRecord < ProfileItem.list_cyclic_rec.size()) {
                                                CyclicTime = ProfileItem.list_cyclic_rec.get(cyclicRecord);
                                            }
                                            Log.e(TAG, "循环录像：" + CyclicTime);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * 查询卡状态 3024
     */
    private void qryCardStatus() {
        // Skipped while paused. MainActivity.hintDeviceCardStatus receives the raw answer, null
        // included, before the null check. "0" hides the card icon and clears hasSDCard. Any other
        // non-null answer shows the icon and sets hasSDCard, which takeVideo requires.
        if (!isPause) {
            sdCard = NVTKitModel.qryCardStatus();
            Log.e(TAG, "3024:" + sdCard);
            ((MainActivity) getActivity()).hintDeviceCardStatus(((MainActivity) getActivity()), sdCard);
            if (sdCard != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (sdCard) {
                            case "0":
                                ivCard.setVisibility(View.GONE);
                                hasSDCard = false;
                                break;
                            default:
                                hasSDCard = true;
                                ivCard.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * 3019电池状态
     */

    private void qryBatteryStatus() {
        // Skipped while paused. Answers map to drawables: "0" and "1" both give battery_75, "2"
        // battery_half, "3" battery_zero, "4" battery_25 and "5" battery_charging. Other values
        // and null leave the icon unchanged.
        if (!isPause) {
            ack_battery = NVTKitModel.qryBatteryStatus();
            Log.e(TAG, "3019:" + ack_battery);
            if (ack_battery != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (ack_battery) {
                            case "0":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "1":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "2":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_half);
                                break;
                            case "3":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_zero);
                                break;
                            case "4":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_25);
                                break;
                            case "5":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_charging);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * 未设置日期  默认设置当前的系统时间
     */
    private void setMovieDate() {
        // Runs only while the "setDate" preferences hold "type" equal to "1", which is also the
        // default when nothing was saved. It sends the current date, then, if that answer is
        // non-null, the time as hour:minute:second without zero padding; 9:05:07 is sent as
        // "9:5:7". Calendar.MONTH counts from 0, hence the +1.
        if (!isPause) {
            String type = getActivity().getSharedPreferences("setDate", Context.MODE_PRIVATE).getString("type", "1"); //1为未设置
            if ("1".equals(type)) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int mininute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                String result = NVTKitModel.setMovieDate(String.valueOf(year), String.valueOf(month), String.valueOf(day));
                Log.e(TAG, "3005 result=" + result);
                if (result != null) {
                    String timeResult = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3006&str="
                            + String.valueOf(hour) + ":" + String.valueOf(mininute) + ":" + String.valueOf(second));
                    Log.e(TAG, "3006 result=" + timeResult);
                }
            }
        }

    }

    /**
     * 刷新剩余录像时间
     */

    public void rushMaxTime() {
        // Queues a remaining-time query and writes HH:MM:SS to the label on the UI thread, with
        // negative counts shown as 00:00:00. The answer also stays in maxTime for the tick
        // listener. Unlike qryMaxRecSec, this does not restart the countdown.
        single.execute(new Runnable() {
            @Override
            public void run() {
                //2009
                maxTime = NVTKitModel.qryMaxRecSec();
                if (maxTime != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int maxSeconds = Integer.valueOf(maxTime);
                                if (maxSeconds < 0) {
                                    maxSeconds = 0;
                                }
                                String h = String.format("%02d", maxSeconds / 3600);
                                String m = String.format("%02d", maxSeconds / 60 % 60);
                                String s = String.format("%02d", maxSeconds % 60);
                                maxRecordTimeTextView.setText(h + ":" + m + ":" + s);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "rushMaxTime异常" + e.toString());
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * 查询剩余录像时间 2009
     */

    private void qryMaxRecSec() {
        // Skipped while paused. Runs on the calling thread. While recording it restarts the
        // countdown from the answer, and for any non-null answer it writes HH:MM:SS to the label,
        // with negatives shown as 00:00:00.
        if (!isPause) {
            max_rec_time = NVTKitModel.qryMaxRecSec();
            Log.e(TAG, "2009:" + max_rec_time);
            if (isRecording && max_rec_time != null) {
                countdownUtils.show(Long.parseLong(max_rec_time), maxRecordTimeTextView);
            }
            if (max_rec_time != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int maxSeconds = Integer.valueOf(max_rec_time);
                            if (maxSeconds < 0) {
                                maxSeconds = 0;
                            }
                            String h = String.format("%02d", maxSeconds / 3600);
                            String m = String.format("%02d", maxSeconds / 60 % 60);
                            String s = String.format("%02d", maxSeconds % 60);
                            maxRecordTimeTextView.setText(h + ":" + m + ":" + s);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "qryMaxRecSec异常" + e.toString());
                        }
                    }
                });
            }

        }
    }


    /**
     * Runs on every tick of a started chronometer. When the remaining-time label reads 00:00:00,
     * it stops the countdown, re-queries the time and restarts the countdown if still recording
     * with a positive count. It then keeps CyclicTime in step with cyclicRecord. When the visible
     * chronometer passes the loop length, it resets that chronometer to now.
     */
    public class OnChronometerTickListenerImpl implements Chronometer.OnChronometerTickListener {
        @Override
        public void onChronometerTick(Chronometer chronometer) {

            try {
                if (maxRecordTimeTextView.getText().toString().contains("00:00:00")) {//循环录像时 更新剩余时间
                    countdownUtils.stopRun();
                    // rushMaxTime queues its query on the executor, and the countdown restarts in
                    // the task queued behind it, so it reads that query's maxTime.
                    rushMaxTime();
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isRecording && maxTime != null) {
                                Log.e(TAG, "maxTime:" + maxTime);
                                if (Long.parseLong(maxTime) > 0) {
                                    countdownUtils.show(Long.parseLong(maxTime), maxRecordTimeTextView);
                                }
                            }
                        }
                    });
                }
                // Refreshes CyclicTime whenever the list has entries. An out-of-range cyclicRecord
                // throws here, and the exception is caught and logged just below.
                if (ProfileItem.list_cyclic_rec.size() > 0) {
                    CyclicTime = ProfileItem.list_cyclic_rec.get(cyclicRecord);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onChronometerTick异常" + e.toString());
            }
            Chronometer mChronometer = VideoFragment.this.chronometer;
            if (!isPorat) {
                mChronometer = chronometer_land;
            }

            Log.e(TAG, "Chronometer：" + ((SystemClock.elapsedRealtime() - mChronometer.getBase()) / 1000) + ",CyclicTime:" + CyclicTime);
            // Five loop lengths are checked, and each resets once the elapsed seconds exceed it.
            // With the one-minute label, 61 s elapsed gives 61 > 60, so the base goes to now and
            // btnRecClick reloads the device's own recording time. At exactly 60 s nothing happens
            // yet. A label matching none of the five never resets.
            if ((getString(R.string.th_min).equals(CyclicTime) && (SystemClock.elapsedRealtime() - mChronometer.getBase()) / 1000 > 180)) {
                mChronometer.setBase(SystemClock.elapsedRealtime());
                btnRecClick();
            }
            if ((getString(R.string.five_min).equals(CyclicTime) && (SystemClock.elapsedRealtime() - mChronometer.getBase()) / 1000 > 300)) {
                mChronometer.setBase(SystemClock.elapsedRealtime());
                btnRecClick();
            }
            if ((getString(R.string.ten_min).equals(CyclicTime) && (SystemClock.elapsedRealtime() - mChronometer.getBase()) / 1000 > 600)) {
                mChronometer.setBase(SystemClock.elapsedRealtime());
                btnRecClick();
            }
            if ((getString(R.string.one_min).equals(CyclicTime) && (SystemClock.elapsedRealtime() - mChronometer.getBase()) / 1000 > 60)) {
                mChronometer.setBase(SystemClock.elapsedRealtime());
                btnRecClick();
            }
            if ((getString(R.string.two_min).equals(CyclicTime) && (SystemClock.elapsedRealtime() - mChronometer.getBase()) / 1000 > 120)) {
                mChronometer.setBase(SystemClock.elapsedRealtime());
                btnRecClick();
            }

        }
    }


    /**
     * Receives device notifications, reading msg.obj as text. "init fail" hides the overlay. A
     * "&"-separated message whose first part is "5" clicks the portrait record button. Messages
     * containing the word SocketHBModel call toWifi(true) on "on" or hide the overlay on "off".
     * Any other text is matched whole against the numeric codes below.
     */
    class MyHandler extends Handler {
        //类似于全局变量弱应用
        WeakReference<Activity> mActivityReference;

        //通过Handler的当前上下文获取当前的Activity的应用
        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        /**
         * Posted 2500 ms after codes 3, 6 and 7. onDestroy's removeCallbacksAndMessages drops it
         * if it is still pending.
         */
        private final Runnable leave = new Runnable() {
            @Override
            public void run() {
                toWifi(false);
            }
        };

        @Override
        public void handleMessage(Message msg) {
            String message = msg.obj.toString();
            Log.e(TAG, "信息是：" + message);
            if (message.contains("init fail")) {
                showLoad(false);
            }
            if (Util.isContainExactWord(message, "&")) {
                String[] split = message.split("&");
                switch (split[0]) {
                    case "5":
                        // callOnClick runs takeVideo as if the button were tapped, so the card
                        // check and the 2000 ms debounce apply.
                        button_record.callOnClick();
                        break;
                }
            }

            if (Util.isContainExactWord(message, "SocketHBModel")) {
                if (Util.isContainExactWord(message, "on")) {
                    toWifi(true);
                } else if (Util.isContainExactWord(message, "off")) {
                    showLoad(false);
                }
            } else {
                // Code 1 starts recording without checking isRecording or the card and without the
                // start sound. Any non-null answer counts as started, while a null one only hides
                // the overlay. isRecording is set on the worker thread before setRecTime posts the
                // widget change.
                if (message.equals(String.valueOf(1))) {//开始录像
                    showLoad(true);
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String result = NVTKitModel.recordStart();
                                Log.e(TAG, "开始录像2001:" + result);
                                if (result == null) {
                                    showLoad(false);
                                    return;
                                }
                                NVTKitModel.setPlayMode(NVTKitModel.MODE_MOVIE);//切换类型
                                final String maxRecTime = NVTKitModel.qryMaxRecSec();
                                if (maxRecTime != null) {
                                    countdownUtils.show(Long.parseLong(maxRecTime), maxRecordTimeTextView);
                                }
                                isRecording=true;
                                if (mListener != null) {
                                    mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, true));
                                }
                                setRecTime();
                                rushView();
                                showLoad(false);
                            } catch (Exception e) {
                                showLoad(false);
                                e.printStackTrace();
                                Log.e(TAG, "通知1异常" + e.toString());

                            }
                        }
                    });

                } else if (message.equals(String.valueOf(2))) {//停止
                    // Code 2 mirrors code 1 for stopping. Any non-null answer stops the countdown,
                    // clears isRecording, notifies the listener, and refreshes the widgets and
                    // preview, without the stop sound.
                    showLoad(true);
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String result = NVTKitModel.recordStop();
                                Log.e(TAG, "暂停录像2001:" + result);
                                if (result == null) {
                                    showLoad(false);
                                    return;
                                }
                                countdownUtils.stopRun();
                                isRecording = false;
                                if (mListener != null) {
                                    mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, false));
                                }
                                setRecTime();
                                rushView();
                                showLoad(false);
                            } catch (Exception e) {
                                showLoad(false);
                                e.printStackTrace();
                                Log.e(TAG,  "通知2异常" + e.toString());

                            }
                        }
                    });

                } else if (message.equals(String.valueOf(3))) {
                    // Codes 3, 6 and 7 call toWifi(false) 2.5 s later, without blocking this
                    // handler's thread in the meantime.
                    postDelayed(leave, 2500);
                } else if (message.equals(String.valueOf(4))) {
                    // Codes 4 and 5 set the sound state to on and off without sending any command,
                    // and tell the activity with type 2 just as the sound button does.
                    ivOpenSong.setImageResource(R.mipmap.open_song);
                    mListener.onFragmentInteraction(new Interaction(2, "1"));
                    isOpen = true;
                } else if (message.equals(String.valueOf(5))) {
                    ivOpenSong.setImageResource(R.mipmap.close_song);
                    mListener.onFragmentInteraction(new Interaction(2, "0"));
                    isOpen = false;
                } else if (message.equals(String.valueOf(6))) {
                    postDelayed(leave, 2500);
                } else if (message.equals(String.valueOf(7))) {
                    postDelayed(leave, 2500);
                } else if (message.equals(String.valueOf(8))) {//插卡拔卡回调
                    // Code 8 first ends any recording state on this thread. On the worker it then
                    // waits 800 ms, reloads the profile and resolution lists and queues a
                    // remaining-time refresh. It re-reads the status to update the resolution
                    // label and the dual switch, which is hidden when "3028" is absent, then
                    // restarts the preview.
                    try {
                        showLoad(true);
                        if(isRecording){
                            countdownUtils.stopRun();
                            isRecording = false;
                            if (mListener != null) {
                                mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, false));
                            }
                            setRecTime();
                        }
                            single.execute(new Runnable() {
                                @Override
                                public void run() {
                                    SystemClock.sleep(800);
                                    new ProfileItem().get_pofile();
                                    getVideoRec();
                                    rushMaxTime();
                                    final Map<String, String> sensorchangedMap = NVTKitModel.qryDeviceStatus();
                                    if (sensorchangedMap != null) {
                                        Log.e(TAG, "插拔后拉录像界面的状态值2:" + sensorchangedMap.toString());

                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (sensorchangedMap.get("2002") != null) {
                                                    String resulotion = sensorchangedMap.get("2002");
                                                    for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                                        if (MyApp.movieIndexList.get(i).equals(resulotion)) {
                                                            resTextView.setText(MyApp.movieList.get(i));
                                                        }
                                                    }
                                                }
                                                if (sensorchangedMap.get("3028") != null) {
                                                    hasDouble = true;
                                                    iv_change_double.setVisibility(View.VISIBLE);
                                                    doubleStatus = sensorchangedMap.get("3028");
                                                    Log.e("录像界面", doubleStatus);
                                                } else {
                                                    hasDouble = false;
                                                    iv_change_double.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }

                                    rushView();
                                    showLoad(false);
                                }
                            });
                    } catch (Exception e) {
                        showLoad(false);
                        e.printStackTrace();
                        Log.e(TAG,  "通知8异常" + e.toString());
                    }


                } else if (message.equals(String.valueOf(9))) {//正常卡
                    // Code 9 re-enables both record buttons and marks the card present. On the
                    // worker it then queues a remaining-time refresh, reports TYPE_IS_RUNNING true
                    // to the activity, restarts the preview and hides the overlay. isRecording
                    // itself is not changed.
                    showLoad(true);
                    button_record.setClickable(true);
                    button_recordLand.setClickable(true);
                    hasSDCard = true;
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                rushMaxTime();
                                if (mListener != null) {
                                    mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, true));
                                }
                                rushView();
                                showLoad(false);
                            } catch (Exception e) {
                                showLoad(false);
                                Log.e(TAG, "通知9异常" + e.toString());
                            }
                        }
                    });

                } else if (message.equals(String.valueOf(10))) {//卡不可用

                    // Code 10 clears hasSDCard, so takeVideo refuses, and ends the recording UI.
                    // The record buttons stay clickable.
                    hasSDCard = false;
                    notifyPauseVideo();
                } else if (message.equals(String.valueOf(-8))) {//卡不兼容
                    // Code -8 disables both record buttons but leaves hasSDCard as it is.
                    button_record.setClickable(false);
                    button_recordLand.setClickable(false);
                    notifyPauseVideo();
                } else if ((message.equals(String.valueOf(-12)) || message.equals(String.valueOf(-7)) || message.equals(String.valueOf(-11)))) {//卡已满或者满卡
                    // These are the same three card-full values that takeVideo checks after a
                    // start.
                    mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_card_full);
                    notifyPauseVideo();
                } else if (message.equals(String.valueOf(-9))) {//卡慢
                    mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.slow_sdcard);
                    notifyPauseVideo();
                    // Five seconds after the slow-card toast, a Timer thread re-reads the status
                    // and refreshes the widgets. qryDeviceStatus then queries on that Timer thread
                    // instead of the executor, and skips its work if the fragment has paused in
                    // the meantime.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            qryDeviceStatus();
                            setRecTime();
                        }
                    }, 5000);
                } else if (message.equals(String.valueOf(-10))) {//电量低
                    mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.slow_battery);
                } else if (message.equals("27")) {
                    // Code "27" restarts the visible chronometer from zero through btnClick.
                    btnClick();
                } else if (message.equals(String.valueOf(-1001))) {
                    // Codes -1001 and -1002 call toWifi(true), the same as a SocketHBModel "on"
                    // message.
                    toWifi(true);
                } else if (message.equals(String.valueOf(-1002))) {
                    toWifi(true);
                }

            }

        }
    }


    /**
     * 卡状态回调后停止录像UI并刷新预览
     */
    private void notifyPauseVideo() {
        // Shared by codes 10, -8, -9 and the card-full codes, and runs on the handler's thread. If
        // recording, it stops the countdown, clears isRecording, notifies the listener and posts
        // the widget change. It then always restarts the preview and hides the overlay.
        showLoad(true);
        try {
            if (isRecording) {
                countdownUtils.stopRun();
                isRecording = false;
                if (mListener != null) {
                    mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, isRecording));
                }
                setRecTime();
            }
            rushView();
            showLoad(false);
        } catch (Exception e) {
            showLoad(false);
            Log.e(TAG, "notifyPauseVideo异常" + e.toString());

        }
    }

    /**
     * Does nothing once getActivity() returns null, so worker tasks that finish after detach do
     * not reach MainActivity.
     */
    private  void showLoad(boolean load){
        if(getActivity()!=null){
            ((MainActivity)getActivity()).setLoading(load);
        }
    }

    /**
     * Same detach guard as showLoad, forwarding the flag to MainActivity.toWifi.
     */
    private void toWifi(boolean wifi) {
        if(getActivity()!=null){
            ((MainActivity)getActivity()).toWifi(wifi);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Hides the loading overlay on stop, whatever work is still queued.
        showLoad(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPause is set first, so queued queries and VideoHandler skip their work. The dual
        // switch is then hidden; the status query after resume shows it again if the device
        // reports one. The countdown, notify socket and player are stopped, every record widget is
        // hidden, and the SurfaceView onResume added is removed, with any error from that ignored.
        isPause = true;//多次拉动 或 拔卡后
        hasDouble = false;
        iv_change_double.setVisibility(View.GONE);
        Log.e(TAG, "onPause:" + isPause);
        countdownUtils.stopRun();
        NVTKitModel.closeNotifySocket();
        NVTKitModel.videoStop();
        setVisible(View.GONE, View.GONE);
        try {
            if (mTextureView != null) {
                videoLayout.removeView(mTextureView);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Posted tasks that test mListener for null skip notifying once it is cleared here.
        mListener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces any context from the constructor with the attached activity. For a host that
        // does not implement OnFragmentInteractionListener, the RuntimeException is thrown and
        // caught right here and only printed, and mListener is not set.
        context = activity;
        try {
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes this fragment to MyApp's RefWatcher, stops the chronometers, and drops pending
        // messages and delayed runnables of both handlers. The receiver is unregistered only if
        // onCreateView ran. The executor is shut down, so tasks already queued still run but new
        // ones are not accepted. The player is released and the preview frame cleared.
        MyApp.getRefWatcher(MyApp.getApp()).watch(this);
        showStopUI();
        if (videoHandler != null) {
            videoHandler.removeCallbacksAndMessages(null);
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        if (view != null) {
            getActivity().unregisterReceiver(wifiRecevier);
        }
        if (single != null) {
            single.shutdown();
        }
        if(mediaPlayer!=null){
            mediaPlayer.release();
        }
        try {
            if(videoLayout!=null){
                videoLayout.removeAllViews();
            }
        } catch (Exception e) {
            Log.e(TAG, "removeView异常"+e.toString());
        }

        Log.e(TAG, "onDestroy");
    }

    /**
     * Implemented by the host activity. It receives Interaction events for recording state
     * (TYPE_IS_RUNNING), the chosen resolution label (TYPE_RESULION) and sound state (type 2 with
     * "0" or "1").
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Interaction interaction);
    }


    /**
     * Handles player events for the live view. While not paused, "paused" and "stop" both restart
     * the preview through rushView; any other message is ignored.
     */
    class VideoHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        VideoHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!isPause) {
                String message = msg.obj.toString();
                switch (message) {
                    case "paused":
                    case "stop":
                        Log.e(TAG, "videoHandler stop");
                        rushView();
                        break;
                }
            }

        }
    }


    /**
     * Stores the listener that takeVideo calls with true after a successful start; passing null
     * stops those calls.
     */
    public void setB(onListener listener) {
        this.oListener = listener;
    }
}
