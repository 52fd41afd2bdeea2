/*
 * Application class that holds app-wide static state shared by the screens (Wi-Fi credentials,
 * media lists, download flags, the privacy flag) and sets up libraries when the process starts.
 * onCreate sets up crash handling, leak watching, xUtils and preferences in that order, then reads
 * the stored privacy consent into isInitPrivacySDK. Only with consent does it fully initialise the
 * analytics and ad SDKs. It also registers itself for activity lifecycle callbacks and counts
 * started activities. When the count falls to zero, a custom camera command is sent on a
 * single-thread executor.
 */
package com.tortetec.LuckyCam;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.adse.xplayer.util.Util;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tortetec.Bean.MediaFile;
import com.tortetec.util.CrashHandler;
import com.tortetec.util.SPUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.x;

public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {
    public static MyApp app;
    /**
     * 是否竖屏启动
     */
    public static boolean ISPORT = true;
    public static String SSID;
    public static String PWD;
    public static Context context;

    /**
     * 设置加载在线视频的高度
     */
    public static int HEIGHT = 220;

    public static int currentRec;

    public static boolean isReStart;

    public static List<String> movieList = new ArrayList<>();// 视频列表文件名 _F.mov
    public static List<String> movieIndexList = new ArrayList<>(); // 视频列表 X_F.mov
    public static String VERSION = "SportsDv";

    public static boolean isDowloading = false;
    public static int page;
    public static ArrayList<String> URLIST = new ArrayList<>();
    public static ArrayList<String> NAMELIST = new ArrayList<>();
    public static List<MediaFile> DATAS = new ArrayList<>();

    public static boolean showC = false; // 是否收藏界面
    public static Map<String, List<Integer>> positionMap;
    public static Map<String, String> StatusMap = new HashMap<>();

    public static boolean HAS_DOUBLE = false; // 是否双摄

    @Override
    public void onCreate() {
        super.onCreate();
        // A VM policy built with no detections replaces whatever VM-wide StrictMode checks were
        // active, so none are reported for the rest of the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder=new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // Pre-initialisation runs on every start. The full analytics init further down waits for
        // stored consent.
        UMConfigure.preInit(this, null,null);

        // Static app and context are set first, so getApp() returns a value for everything
        // initialised after this point.
        app = this;
        context = getApplicationContext();
        CrashHandler.getInstance().init(this);
        // Kept in the instance field that getRefWatcher reads.
        refWatcher = LeakCanary.install(this);
        registerActivityLifecycleCallbacks(this);

        x.Ext.init(this);//xUtil

        Util.setModelList();
        // sp工具类初始化
        SPUtil.getInstance().init(this);

        // Read once per process. LoadingActivity chooses its timer path from this value, so
        // consent given later takes effect in these checks only on the next start.
        isInitPrivacySDK = SPUtil.getInstance().getBoolean("user_privacy_grante", false);
        if (isInitPrivacySDK) {
            // 初始化友盟统计
            UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
            UMConfigure.setLogEnabled(false);
            MobclickAgent.setCatchUncaughtExceptions(true);
            initAdSDK();
        }
    }

    /**
     * 初始化穿山甲SDK
     */
    private void initAdSDK() {
        // Ad SDK configuration, applied only after consent. The init callback below only logs the
        // outcome, and no other state depends on it.
        TTAdConfig config = new TTAdConfig.Builder()
                .appId("YOUR_TTAD_APP_ID")
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName("LuckyCam")
                .titleBarTheme(1)
                .allowShowNotify(false) //是否允许sdk展示通知栏提示
                .debug(false)
                .directDownloadNetworkType(4) //允许直接下载的网络状态
                .supportMultiProcess(false) //是否支持多进程
                .build();
        TTAdSdk.init(this, config, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                Log.e("MyApp", "TTAdSdk init success");
            }

            @Override
            public void fail(int code, String message) {
                Log.e("MyApp", "TTAdSdk init failed: " + message);
            }
        });
    }

    public static boolean isExit = false;
    private RefWatcher refWatcher;

    /**
     * Casts the application context to MyApp, so the context passed in must belong to this
     * application.
     */
    public static RefWatcher getRefWatcher(Context context) {
        return ((MyApp) context.getApplicationContext()).refWatcher;
    }

    /**
     * 获取application
     *
     * @return application
     */
    public static Context getApp() {
        return context;
    }

    /**
     * 通过反射获取app内所有Activity
     */
    public static List<Activity> getActivitiesByApplication(Application application) {
        // Follows private framework fields by reflection: Application.mLoadedApk, then its
        // mActivityThread, then that thread's mActivities map, then the "activity" field of each
        // map value.
        List<Activity> list = new ArrayList<>();
        try {
            Field loadedApkField = Application.class.getDeclaredField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(application);
            Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(loadedApk);
            Field activitiesField = activityThread.getClass().getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Object activities = activitiesField.get(activityThread);
            // If mActivities is not a Map, the empty list is returned. Any missing field or failed
            // access lands in the catch below and returns null, so callers must handle both.
            if (activities instanceof Map) {
                Map activitiesMap = (Map) activities;
                for (Iterator iterator = activitiesMap.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Object activityClientRecord = entry.getValue();
                    Field activityField = activityClientRecord.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityClientRecord);
                    list.add(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }


    public static boolean isDoadling = false;
    /**
     * Number of activities started but not yet stopped. Only the lifecycle callbacks change it, on
     * the main thread.
     */
    private int count = 0;
    /**
     * Keeps the camera request off the main thread and runs such requests one at a time in
     * submission order.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();

    /**
     * 是否同意隐私政策、在APP内初始化了第三方SDK
     */
    public static boolean isInitPrivacySDK = false;

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        count--;
        // Example: A starts (1), B starts (2), A stops (1), B stops (0). The command is sent once,
        // at the last stop, when no activity of the app remains started.
        if (count == 0) {
            single.execute(new Runnable() {
                @Override
                public void run() {
                    // The reply is ignored, and the request runs even if a new activity starts
                    // before it completes.
                    NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=9980");
                }
            });
        }
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Incremented per start and decremented per stop. The command below goes out each time
        // the count returns to zero.
        count++;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
