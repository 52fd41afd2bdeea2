/*
 * Shows a live preview from a camera device in photo mode, with status readouts, a photo-size
 * picker and capture buttons. When onResume sees page 0, it adds a fresh TextureView and queues a
 * photo-mode switch and status query on the single worker executor; rushView then restarts the
 * preview on the UI thread. On any other page it hands over to MainActivity in movie mode through
 * changeMode. Device calls go through NVTKitModel on the worker, and their results come back
 * through runOnUiThread. Two handlers take device events, and the static isPause flag stops
 * preview restarts between onPause and the next onResume.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediaCut.view.CustomDialog;
import com.tortetec.LuckyCam.Interaction;
import com.tortetec.LuckyCam.MainActivity;
import com.tortetec.LuckyCam.MyApp;
import com.tortetec.LuckyCam.NVTKitModel;
import com.tortetec.LuckyCam.R;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The lint check is suppressed because of the two-argument constructor. When the system recreates
 * the fragment it uses the no-argument constructor, which leaves activity null; onAttach sets
 * context.
 */
@SuppressLint("ValidFragment")
public class PhotoSetFragment extends Fragment implements View.OnLayoutChangeListener {
    /**
     * Device queries and commands queued by this class all run on this one worker thread, so they
     * execute one at a time in the order submitted; onDestroy shuts it down.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    private View.OnLayoutChangeListener activity;
    private View view;
    /**
     * Treated as the hosting Activity: every UI post casts it to Activity and rushView also casts
     * it to View.OnLayoutChangeListener. onAttach overwrites it, so it is set whichever
     * constructor made the fragment.
     */
    private Context context;
    /**
     * True in portrait, false in landscape; set by initSurface and onConfigurationChanged, and the
     * tap toggle on the texture view acts only while it is false.
     */
    private boolean isPorat = true;
    /**
     * Starts true so capture is allowed until checkDeviceStatus reads a card status of "0";
     * takePhoto refuses to start while it is false.
     */
    private boolean hasSDCard = true;
    /**
     * Whether the landscape capture button and the size bar are shown; each landscape tap on the
     * texture view flips it.
     */
    private boolean showPorat = true;

    public TextureView mTextureView;
    public static final String TAG = "PhotoSetFragment";
    /**
     * Static, so shared by every instance of the class; set by onPause, cleared by onResume, and
     * read on the worker thread in onResumeTask and in VideoHandler.
     */
    private static boolean isPause;
    /**
     * Raw map that checkDeviceStatus reads as String keys to String values.
     */
    private Map deviceStatusMap;
    private RelativeLayout mPhotoSize;
    private TextView resTextView, recordTimeTextView;
    private ImageView imageView_battery, ivCard,
            wifiImageView;
    private ToastComon mToastComon;
    /**
     * free_capture_num is written by checkDeviceStatus and takePhoto; getMaxPhoto and getPhoto use
     * locals of the same name that shadow it.
     */
    private String sdCard, free_capture_num;
    /**
     * Created during field initialisation, before the fragment is attached, so the Handler binds
     * to the looper of the thread that constructs the fragment; rushView hands it to the preview
     * player.
     */
    public VideoHandler videoHandler = new VideoHandler(getActivity());
    /**
     * Used both as the device event listener registered in onResume and as the queue for
     * changeMode's delayed switch, so clearing it in onDestroy cancels that switch too.
     */
    MyHandler eventHandler = new MyHandler(getActivity());
    private FrameLayout videoLayout;
    private Button button_captureLand, send_3016, button_capture;
    private CustomDialog dialog;
    private WifiManager wManager;
    private WifiInfo wifiInfo;
    private int rssi;

    /**
     * onAttach later replaces context with the context the fragment is attached to.
     */
    public PhotoSetFragment(View.OnLayoutChangeListener activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    public PhotoSetFragment() {
        super();
    }

    /**
     * 刷新view
     */
    private void rushView() {
        // The running stream is stopped before a new one is started on the same texture view,
        // which is first shrunk to 1×1 pixels.
        NVTKitModel.videoStop();
        ViewGroup.LayoutParams para = mTextureView.getLayoutParams();
        para.height = 1;
        para.width = 1;
        mTextureView.setLayoutParams(para);
        // The last argument casts context, so the host must implement View.OnLayoutChangeListener
        // or this call throws ClassCastException.
        NVTKitModel.videoPlayForPhotoCapture((Activity) context, videoLayout, videoHandler, mTextureView, (View.OnLayoutChangeListener) context);
    }

    /**
     * 切换模式
     */
    private void changeMode() {
        // The switch follows 2 s later on the main thread, without blocking the calling thread.
        // It is reached from the UI thread, the worker thread and the event handler. page is set
        // to 1 before MainActivity starts, and onResume builds the preview only when page is 0;
        // any other page makes it switch again.
        EventBus.getDefault().post("video");
        NVTKitModel.setPlayMode(NVTKitModel.MODE_MOVIE);
        // Posted on eventHandler, so onDestroy's removeCallbacksAndMessages cancels the switch if
        // the fragment is destroyed within the 2 s.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyApp.page = 1;
                Intent intent = new Intent();
                intent.setClass(MyApp.getApp(), MainActivity.class);
                startActivity(intent);
                // The activity is looked up when the runnable runs, 2 s after changeMode was
                // called.
                getActivity().finish();
            }
        }, 2000);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no size-change callback reaches a host the fragment has left.
        mListener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The exception thrown for a host without the interface is caught at once, so attaching
        // never fails from it and mListener keeps its previous value.
        try {
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {

        }

    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        /**
         * surface改变大小时，进行适配。
         */
        Log.e(TAG, "updateVideoSurfaces.photo");
        // Runs on each layout change of a view this listener is attached to, with the same
        // argument onConfigurationChanged uses.
        NVTKitModel.updateVideoSurfaces(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, " PhotoSetFragment__onCreateView");
        view = inflater.inflate(R.layout.photo, container, false);
        // Created before initViews; every toast in this class goes through this one instance.
        mToastComon = ToastComon.createToastConfig();
        initViews();
        // Only the network-state action is in the filter, so the receiver is sent network-state
        // changes.
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);// 定义意图读取网络连接状态改变的广播
        // The receiver registered here is unregistered in onDestroy when a view was made, so the
        // pair spans the view's creation and the fragment's destruction.
        getActivity().registerReceiver(wifiRecevier, filter);
        return view;
    }

    private void initViews() {
        wifiImageView = view.findViewById(R.id.wifi);
        ivCard = view.findViewById(R.id.sdcard);
        button_capture = view.findViewById(R.id.button_capture2);
        button_captureLand = view.findViewById(R.id.button_capture2_land);
        resTextView = view.findViewById(R.id.textView_top_resolution2);
        recordTimeTextView = view.findViewById(R.id.textView_top_max_record_time2);
        imageView_battery = view.findViewById(R.id.imageView_battery2);
        mPhotoSize = view.findViewById(R.id.layout_top2);
        videoLayout = view.findViewById(R.id.photo_surface_frame);
        // Sets the button layout for the current orientation; on the first call the texture view
        // is still null.
        initSurface();
    }

    private void initSurface() {
        // On the first onCreateView no texture view exists yet; onResume runs this again for the
        // texture view it adds, so the tap toggle is attached to the one shown.
        if (mTextureView != null) {
            mTextureView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only in landscape: the first tap hides the landscape button and the size bar
                    // and posts "noShow", and the next tap shows them and posts "show".
                    if (!isPorat) {
                        if (showPorat) {
                            showPorat = false;
                            button_captureLand.setVisibility(View.GONE);
                            mPhotoSize.setVisibility(View.GONE);
                            EventBus.getDefault().post("noShow");
                        } else {
                            showPorat = true;
                            button_captureLand.setVisibility(View.VISIBLE);
                            mPhotoSize.setVisibility(View.VISIBLE);
                            EventBus.getDefault().post("show");
                        }
                    }
                }
            });
        }
        DisplayMetrics dm = new DisplayMetrics();
        try {
            // Portrait shows the portrait button and the size bar and posts "show"; landscape
            // shows only the landscape button. While mTextureView is null, the layout-params call
            // throws into the catch below after the visibility changes are made.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPorat = true;
                EventBus.getDefault().post("show");
                button_capture.setVisibility(View.VISIBLE);
                button_captureLand.setVisibility(View.GONE);
                mPhotoSize.setVisibility(View.VISIBLE);
                /**
                 * 进入视频调整竖屏大屏幕时的宽高
                 */
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                ViewGroup.LayoutParams para = mTextureView.getLayoutParams();
                // Starts the surface at 1×1 pixels, as rushView does.
                para.width = 1;
                para.height = 1;
                mTextureView.setLayoutParams(para);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                button_capture.setVisibility(View.GONE);
                button_captureLand.setVisibility(View.VISIBLE);
                isPorat = false;
                /**
                 * 进入视频调整横屏大屏幕时的宽高
                 */
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                ViewGroup.LayoutParams para = mTextureView.getLayoutParams();
                para.width = 1;
                para.height = 1;
                mTextureView.setLayoutParams(para);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending restart makes the main thread sleep 300 ms once; clearing the flag means later
        // resumes do not wait.
        if (MyApp.isReStart) {
            SystemClock.sleep(300);
            MyApp.isReStart = false;
        }

        Log.e(TAG, "photoFragment onResume,  MyApp.page:" + MyApp.page);
        if (MyApp.page == 0) {
            NVTKitModel.setAskMenuItemBeforePlay(false);
            dialog = new CustomDialog((Activity) context);
            MyApp.page = 0;
            // Cleared before onResumeTask is queued so its worker loop and VideoHandler are
            // allowed to restart the preview.
            isPause = false;
            // From here, device events are delivered to MyHandler.
            NVTKitModel.setWifiEventListener(eventHandler);
            // The loading indicator stays up until onResumeTask's worker hides it.
            showLoad(true);
            // A fresh TextureView is added on each resume, and onPause removes the current one.
            // Codes 9 and 10 resume without a pause, so the one shown until now goes first.
            videoLayout.removeView(mTextureView);
            mTextureView = new TextureView(getActivity());
            videoLayout.addView(mTextureView);
            initSurface();
            // The device work is queued first; the click listeners are attached again on every
            // resume, replacing the previous ones.
            onResumeTask();
            initPhotoRightPanel();
            initTop();
        } else {
            changeMode();
        }
    }

    /**
     * Refreshes only the remaining-photo count; a null answer leaves the text unchanged and
     * exceptions are only printed.
     */
    public void getMaxPhoto() {
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String free_capture_num = NVTKitModel.qryMaxPhotoNum();
                    if (free_capture_num != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recordTimeTextView.setText(free_capture_num);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * position indexes both ProfileItem.list_capturesize_index (the value sent) and
     * list_capturesize (the label shown), so the two lists must have the same length and order.
     * For example, row 2 sends list_capturesize_index.get(2) and, on success, shows
     * list_capturesize.get(2).
     */
    public void getPhoto(final int position) {
        showLoad(true);
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String isSuccess = NVTKitModel.setPhotoSize(ProfileItem.list_capturesize_index.get(position));
                    // The label, the count and the preview change only when both the size set and
                    // the count query return non-null; rushView then restarts the preview.
                    if (isSuccess != null) {
                        final String free_capture_num = NVTKitModel.qryMaxPhotoNum();
                        if (free_capture_num != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resTextView.setText(ProfileItem.list_capturesize.get(position));
                                    recordTimeTextView.setText(free_capture_num);
                                    rushView();
                                }
                            });
                        }
                    }
                    // Hidden from the worker thread, whether or not the UI update was posted, so
                    // it can run before that update does.
                    showLoad(false);
                } catch (Exception e) {
                    // An out-of-range position or a failing device call ends here with the
                    // indicator hidden.
                    showLoad(false);
                }
            }
        });
    }

    /**
     * Time of the last tap that opened the size dialog; rejected taps leave it unchanged.
     */
    private long photoSizeTime = 0;

    private void initTop() {
        mPhotoSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Example: a tap at 10 000 ms opens the dialog; one at 11 000 ms (1 000 ms
                    // later) only shows the quick-operation toast; one at 11 600 ms (1 600 ms
                    // after the accepted tap) opens it again.
                    if ((currentTimeMillis - photoSizeTime) > 1500) {
                        photoSizeTime = currentTimeMillis;
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>((Activity) context, R.layout.simple,
                                ProfileItem.list_capturesize);
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_title, null);
                        TextView tvTitle = view.findViewById(R.id.custom_title);
                        tvTitle.setText(R.string.set_photo);
                        new AlertDialog.Builder((Activity) context).setCustomTitle(view)
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // getPhoto applies the row on the worker thread, while the
                                        // listener is told the chosen label straight away, before
                                        // the device answers.
                                        getPhoto(which);
                                        mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_PHOTO, ProfileItem.list_capturesize.get(
                                                which)));
                                        dialog.dismiss();
                                    }

                                }).create().show();
                    } else {
                        mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same visibility rules as initSurface, without resizing the texture view; showPorat is
        // left as it was. The surfaces are then updated for the new orientation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPorat = true;
            EventBus.getDefault().post("show");
            button_capture.setVisibility(View.VISIBLE);
            button_captureLand.setVisibility(View.GONE);
            mPhotoSize.setVisibility(View.VISIBLE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            button_capture.setVisibility(View.GONE);
            button_captureLand.setVisibility(View.VISIBLE);
            isPorat = false;
        }
        NVTKitModel.updateVideoSurfaces(true);
    }

    /**
     * Runs on the worker thread after onResume. It switches the device to photo mode, checks its
     * status, and restarts the preview on the UI thread.
     */
    private void onResumeTask() {
        single.execute(new Runnable() {
            @Override
            public void run() {
                String ack = null;
                try {
                    // Up to three attempts, each resending the custom command and then asking for
                    // photo mode.
                    for (int i = 0; i < 3; i++) {
                        NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3017");
                        ack = NVTKitModel.changeMode(NVTKitModel.MODE_PHOTO);
                        Log.e(TAG, "拍照模式:" + ack + ",isPause:" + isPause + ",i:" + i);
                        // A success while paused neither breaks nor sleeps, so the next attempt
                        // follows at once.
                        if ("success".equals(ack)) {
                            if (!isPause) {
                                boolean checkSuccess = checkDeviceStatus();
                                // A false result means checkDeviceStatus has already scheduled the
                                // movie-mode switch, so the preview is not restarted.
                                if (!checkSuccess) {
                                    showLoad(false);
                                    return;
                                } else {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rushView();
                                            Log.e(TAG, "photo刷流");
                                        }
                                    });
                                }
                                break;
                            }
                        } else {
                            // Any other answer, null included, waits 200 ms before the next
                            // attempt.
                            SystemClock.sleep(200);
                        }
                    }
                    // Only the last attempt's answer is checked, and only null shows the failure
                    // toast. For example, answers null, "fail", null show it; null, null, "fail"
                    // end silently.
                    if (ack == null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.mode_change_fail);
                            }
                        });
                    }
                    showLoad(false);
                } catch (Exception e) {
                    showLoad(false);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs on the worker thread and queries status, photo count, battery and card in that order,
     * posting each UI change on its own. It returns false only when the status asks for the mode
     * switch. Exceptions from the first two queries are caught here, while those from the battery
     * and card queries reach onResumeTask's catch.
     */
    private boolean checkDeviceStatus() {
        try {
            deviceStatusMap = NVTKitModel.qryDeviceStatus();

            if ((deviceStatusMap != null)) {
                // The full status map is shared through MyApp.StatusMap.
                MyApp.StatusMap = deviceStatusMap;
                Log.e(TAG, "3014:" + MyApp.StatusMap.toString());

                if ((deviceStatusMap.get("2016") != null)) {
                    // A value of "1" under key "2016" starts changeMode and returns at once, so
                    // none of the readouts below is updated.
                    if ("1".equals(deviceStatusMap.get("2016"))) {
                        changeMode();//切换模式
                        return false;
                    }
                }
                //从map中取出数据
                Set<Map.Entry<String, String>> entrySet = deviceStatusMap.entrySet();
                // Of all entries, only key "1002" is used, to set the resolution label.
                for (Map.Entry<String, String> entry : entrySet) {
                    String key = entry.getKey();
                    final String val = entry.getValue();
                    if ("1002".equals(key)) {
                        //解析拍照分辨率
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The value is parsed as an index into list_capturesize and shown
                                // only when below the list size. With four labels, "3" shows the
                                // fourth and "4" changes nothing.
                                if (Integer.valueOf(val) < ProfileItem.list_capturesize.size()) {
                                    resTextView.setText(ProfileItem.list_capturesize.get(Integer.valueOf(val)));
                                }

                            }
                        });
                    }
                }
            }
            free_capture_num = NVTKitModel.qryMaxPhotoNum();
            if (free_capture_num != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordTimeTextView.setText(free_capture_num);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Battery values other than "0" to "5" leave the icon as it is.
        final String ack_battery = NVTKitModel.qryBatteryStatus();
        if (ack_battery != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (ack_battery) {
                        case "1":
                        case "0":
                            imageView_battery.setBackgroundResource(R.mipmap.battery_75);// 0,1 75
                            break;
                        case "2":
                            imageView_battery.setBackgroundResource(R.mipmap.battery_half);// 2-half
                            break;
                        case "4":
                            imageView_battery.setBackgroundResource(R.mipmap.battery_25);// 4-25
                            break;
                        case "5":
                            imageView_battery.setBackgroundResource(R.mipmap.battery_charging);
                            break;
                        case "3":
                            imageView_battery.setBackgroundResource(R.mipmap.battery_zero);
                            break;
                    }
                }
            });
        }
        // The card status goes to MainActivity even when null, and is applied here only when
        // non-null.
        sdCard = NVTKitModel.qryCardStatus();
        ((MainActivity) getActivity()).hintDeviceCardStatus(((MainActivity) getActivity()), sdCard);
        if (sdCard != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (sdCard) {
                        // "0" hides the card icon and blocks capture; any other value shows it and
                        // allows capture.
                        case "0":
                            hasSDCard = false;
                            ivCard.setVisibility(View.GONE);
                            break;
                        default:
                            hasSDCard = true;
                            ivCard.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Toggles both capture buttons together; unlike event 22 it leaves the size bar clickable.
     */
    public void canTakePhoto(boolean canTake) {
        if (canTake) {
            button_capture.setClickable(true);
            button_captureLand.setClickable(true);
        } else {
            button_capture.setClickable(false);
            button_captureLand.setClickable(false);
        }
    }

    /**
     * Both orientations' buttons share takePhoto, so the card and time guards apply to each.
     */
    private void initPhotoRightPanel() {
        button_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        button_captureLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
    }

    /**
     * Time of the last capture that was sent; takePhoto's 2 s guard compares against it.
     */
    private long lastCaptureTime = 0;

    /**
     * 拍照
     */
    private void takePhoto() {
        // The card check comes before the time guard, so a refused tap does not update
        // lastCaptureTime.
        if (!hasSDCard) {
            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_no_sdcard);
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a capture sent at 5 000 ms makes a tap at 6 500 ms (1 500 ms later) only show a
        // toast, while a tap at 7 100 ms (2 100 ms later) is sent.
        if ((currentTimeMillis - lastCaptureTime) > 2000) {
            lastCaptureTime = currentTimeMillis;
            showLoad(true);
            single.execute(new Runnable() {
                @Override
                public void run() {
                    // Blocking device call on the worker thread; the result map is handled on the
                    // UI thread.
                    final Map result = NVTKitModel.takePhoto();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                // A Status of "0" updates the count from FREEPICNUM and plays the
                                // capture sound.
                                if ("0".equals(result.get("Status"))) {
                                    try {
                                        free_capture_num = (String) result.get("FREEPICNUM");
                                        recordTimeTextView.setText(free_capture_num);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Any previous player is stopped and released first, so the
                                    // fragment holds one MediaPlayer at a time.
                                    if (mediaPlayer != null) {
                                        mediaPlayer.stop();
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                    }
                                    // A new player is made for each capture; the field keeps it
                                    // until the next capture or onDestroy.
                                    mediaPlayer = MediaPlayer.create(getActivity(), R.raw.captrue);
                                    if (!mediaPlayer.isPlaying()) {
                                        mediaPlayer.start();
                                    } else {
                                        mediaPlayer.reset();
                                    }
                                } else if (result.get("Status").equals("-7") || result.get("Status").equals("-11") || result.get("Status").equals("-12")) {
                                    mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_card_full);
                                }
                            }
                        }
                    });
                    // Runs on the worker thread right after the post, so the indicator can hide
                    // before the result is shown.
                    showLoad(false);
                }
            });
        } else {
            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
        }
    }

    MediaPlayer mediaPlayer;

    /**
     * Handed to the preview player in rushView. A "stop" or "paused" report from the stream
     * restarts the preview.
     */
    class VideoHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        VideoHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // isPause keeps the preview from restarting after onPause has stopped the stream.
            if (!isPause) {
                // msg.obj must be non-null, or toString throws.
                String val = msg.obj.toString();
                switch (val) {
                    case "stop":
                    case "paused":
                        Log.e(TAG, "videoHandler stop");
                        rushView();
                        break;
                }
            }
        }
    }

    /**
     * Updates the wifi icon from signal strength each time the network reports CONNECTED.
     */
    private BroadcastReceiver wifiRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // NetworkInfo is read before the action is checked, so every intent delivered here
            // must carry that extra.
            if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                try {
                    // The context used here is onReceive's argument, which shadows the fragment's
                    // field.
                    wManager = (WifiManager) ((Activity) context).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                } catch (Exception e) {

                }
                wifiInfo = wManager.getConnectionInfo();
                if (wifiInfo.getBSSID() != null) {
                    rssi = wifiInfo.getRssi();
                    // RSSI is in dBm: below −70 shows wifi0, −70 to −51 shows wifi2, and −50 or
                    // more shows wifi3. For example, −65 gives wifi2 and −50 gives wifi3.
                    if (rssi < -70) {
                        wifiImageView.setImageResource(R.mipmap.wifi0);
                    } else if (rssi >= -70 & rssi < -50) {
                        wifiImageView.setImageResource(R.mipmap.wifi2);
                    } else {
                        wifiImageView.setImageResource(R.mipmap.wifi3);
                    }
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Defaults to disabled when the extra is absent; both states are only printed.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);

                switch (state) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        System.out.println("系统关闭wifi");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        System.out.println("系统开启wifi");
                        break;
                }
            }
        }
    };

    /**
     * Takes device event strings after onResume registers it. Branches are tried in order, so the
     * first match wins and a message with "&" is never compared with the codes below.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        /**
         * Held as a field so each delayed post reuses one runnable, which onDestroy's queue clear
         * removes.
         */
        private final Runnable leave = new Runnable() {
            @Override
            public void run() {
                toWifi(false);
            }
        };

        @Override
        public void handleMessage(Message msg) {
            final String val = msg.obj.toString();
            Log.e(TAG, "拍照界面信息" + val);
            // This check is separate from the chain below, so such a message is still matched
            // against the later branches.
            if (val.contains("init fail")) {
                showLoad(false);
            }

            if (Util.isContainExactWord(val, "&")) {
                // Only the part before the first "&" is compared.
                String connectStr = val.split("&")[0];
                // these messages are recognised but need no action here
                switch (connectStr) {
                    case "1":
                    case "2":
                    case "3":
                    case "5":
                    case "6":
                        break;
                }
            } else if (Util.isContainExactWord(val, "qwer")) {
                // This branch, the heartbeat "on" branch and -1002 all hand over to
                // MainActivity.toWifi(true).
                toWifi(true);
            } else if (Util.isContainExactWord(val, "SocketHBModel")) {
                if (Util.isContainExactWord(val, "on")) {
                    toWifi(true);
                } else if (Util.isContainExactWord(val, "off")) {
                    // The heartbeat "off" branch only hides the loading indicator.
                    showLoad(false);
                }
            } else if (val.equals(String.valueOf(-1002))) {
                toWifi(true);
            } else if (val.equals(String.valueOf(8))) {
                // Event 8 restarts the preview the same way VideoHandler does.
                rushView();
            } else if (val.equals(String.valueOf(-1001))) {
                // no action
            } else if (val.equals(String.valueOf(9))) {
                // Codes 9 and 10 re-run the resume setup directly. This replaces the texture view
                // and queues the mode switch again.
                onResume();
            } else if (val.equals(String.valueOf(10))) {
                onResume();
            } else if (val.equals(String.valueOf(26))) {
                // Event 26 passes through takePhoto's card and 2 s checks like a button tap.
                takePhoto();
            } else if (val.equals(String.valueOf(22))) {
                // Capture and the size bar are disabled first so no new request starts during
                // changeMode's 2 s wait.
                button_capture.setClickable(false);
                button_captureLand.setClickable(false);
                mPhotoSize.setClickable(false);
                changeMode();//视频
            } else if (val.equals(String.valueOf(7))) {
                // no action
            } else if (val.equals(String.valueOf(-8))) {
                // Events -8, -9 and -10 each show their own toast.
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.card_err);
            } else if (val.equals(String.valueOf(-9))) {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.slow_sdcard);
            } else if (val.equals(String.valueOf(-10))) {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.slow_battery);
            } else if (val.equals(String.valueOf(6))) {
                // This calls toWifi(false) 2.5 s later, without blocking the handler's thread.
                postDelayed(leave, 2500);
            }
        }
    }

    /**
     * Does nothing once the fragment has no activity; otherwise the host must be MainActivity. It
     * is called from both the UI thread and the worker thread.
     */
    private void showLoad(boolean show) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setLoading(show);
        }
    }

    /**
     * Guarded like showLoad, so a delayed leave that runs after detaching does nothing.
     */
    private void toWifi(boolean toWifi) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).toWifi(toWifi);
        }
    }


    /**
     * The host gets an Interaction carrying the chosen size label after the user picks a photo
     * size.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Interaction interaction);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the indicator so it does not outlast the visible fragment.
        showLoad(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before teardown so a worker loop or VideoHandler message arriving now does not
        // restart the preview.
        isPause = true;
        // The notify socket is closed and the stream stopped on each pause; onResume sets them up
        // again.
        NVTKitModel.closeNotifySocket();
        NVTKitModel.videoStop();//关闭surface 释放资源
        try {
            if (mTextureView != null) {
                // Pairs with the addView in onResume, so each texture view is added and removed
                // once.
                videoLayout.removeView(mTextureView);
            }
        } catch (Exception e) {

        }
        Log.e(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the app's reference watcher.
        MyApp.getRefWatcher(MyApp.getApp()).watch(this);
        if (videoHandler != null) {
            // Clearing both queues drops a pending changeMode switch and any delayed leave
            // runnable.
            videoHandler.removeCallbacksAndMessages(null);
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            // Releases the player from the last capture, if any.
            mediaPlayer.release();
        }
        // view is non-null only if onCreateView ran, which is where the receiver was registered.
        if (view != null) {
            getActivity().unregisterReceiver(wifiRecevier);
        }
        if (single != null) {
            // shutdown takes no new tasks but lets queued ones finish, so a running device call
            // can still post to the UI afterwards.
            single.shutdown();
        }
        try {
            if (videoLayout != null) {
                // Removes any texture view still in the frame.
                videoLayout.removeAllViews();
            }
        } catch (Exception e) {
            Log.e(TAG, "removeView异常" + e.toString());
        }
        Log.e(TAG, "onDestory");
    }
}
