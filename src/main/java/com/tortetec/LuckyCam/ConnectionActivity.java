/*
 * Acts as the screen shown before entering the main camera view. It gates on a privacy consent
 * dialog, may prompt for an app update, then runs a challenge handshake with the camera over Wi-Fi
 * before opening MainActivity. Both onResume and the Wi-Fi-enabled callback call initData, which
 * binds the process to Wi-Fi and leads through checkUpdate to hasPrivacyRights. The handshake runs
 * on a single-thread executor and hops back to the UI thread for dialogs. Steps share state
 * through isCheckUpdate, isAlertUpdateDialog, the static isClock and the Util feature flags that
 * dynamicDisplay fills in.
 */
package com.tortetec.LuckyCam;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;

import com.mediaCut.view.CustomDialog;
import com.tortetec.Bean.CopyFileInfo;
import com.tortetec.base.BaseConnectableActivity;
import com.tortetec.update.UpdateUtil;
import com.tortetec.update.livedata.MyLiveData;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.RC4;
import com.tortetec.util.SPUtil;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionActivity extends BaseConnectableActivity implements View.OnClickListener, CopyDailog.CompleteCallback {

    private String TAG = "ConnectionActivity";
    private RadioButton rbRecord, rbPhoto, rbFile, rbSetting;
    private RelativeLayout touch, set_help;
    private LinearLayout setLocal;
    private String type;
    private CustomDialog dialog;
    private RC4 rc4;
    /**
     * Prefix of the handshake command URL; hasPrivacyRights appends a random number from rc4 to it
     * before sending.
     */
    private String path = "http://192.168.1.254/?custom=1&cmd=9999&str=";
    private DrawerLayout drawerLayout;
    private LinearLayout drawerContent;
    /**
     * Runs the blocking handshake off the UI thread; being single-threaded, queued handshakes run
     * one after another, never in parallel.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();

    private RelativeLayout textView_private;
    private RelativeLayout textView_user;
    /**
     * Time of the last accepted help tap, used to ignore taps arriving within 2000 ms of it.
     */
    long lastHelpTapMillis = 0;
    /**
     * True until the first back press; after that, onBackPressed compares against lastTimeMillis
     * to decide whether to exit.
     */
    private boolean isFirst = true;
    private long lastTimeMillis;
    private CustomNoticeDialog tipDialog;
    /**
     * Mirrors whether the loading dialog is showing, so setLoading(true) does not show it twice.
     */
    private boolean isLoading = false;
    /**
     * Candidate keys tried in turn to decrypt the camera's handshake reply; filled by setKeyList
     * inside the handshake task.
     */
    private List<String> keyList = new ArrayList<>();
    /**
     * Built during activity construction on the main thread, so the no-argument Handler binds to
     * the main looper and handles NVTKitModel messages there.
     */
    private Handler kitInitHandler = new MyHandler();
    private TextView mTvAppVersion;
    private ImageView mRedPointVersion;
    private ImageView mRedPointSetting;
    /**
     * Version string last delivered by the update observer; checkUpdate passes it to UpdateUtil to
     * decide whether to prompt.
     */
    private String mTipVersion = "";
    /**
     * Set when the observer delivers a version and cleared once the update dialog is shown, so one
     * delivery prompts at most once.
     */
    private boolean isCheckUpdate = false;
    /**
     * True while the startup update dialog is open; initData skips checkUpdate then, so a resume
     * does not stack a second dialog.
     */
    private boolean isAlertUpdateDialog = false;
    private Observer<String> mObserver;
    private ToastComon mToastComon;
    /**
     * Filled by dynamicDisplay from the device status; together with Util.hasCopyFuntion it routes
     * the handshake to the copy dialog instead of MainActivity.
     */
    private boolean isCopying;
    private CopyDailog mCopyDialog;
    private LinearLayout mLlAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connetcion);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Observes update checks for the whole activity lifetime (observeForever ignores
        // lifecycle), so it must be removed in onDestroy. A delivered version arms checkUpdate and
        // lights both red dots if UpdateUtil reports an update.
        mObserver = new Observer<String>() {
            @Override
            public void onChanged(String version) {
                isCheckUpdate = true;
                mTipVersion = version;
                boolean updateStatus = UpdateUtil.getUpdateStatus();
                if (updateStatus) {
                    mRedPointVersion.setVisibility(View.VISIBLE);
                    mRedPointSetting.setVisibility(View.VISIBLE);
                }
            }
        };
        MyLiveData.getInstance().getLiveData().observeForever(mObserver);
    }

    private void initView() {
        rc4 = new RC4();
        // Must run before initData can show tipDialog; onResume relies on tipDialog being
        // non-null.
        initHintDialog();
        mToastComon = ToastComon.createToastConfig();
        mCopyDialog = new CopyDailog(this);
        dialog = new CustomDialog(this);
        touch = findViewById(R.id.touch);
        rbRecord = findViewById(R.id.rg_recoder2);
        rbPhoto = findViewById(R.id.rg_photo2);
        rbFile = findViewById(R.id.rg_file2);
        rbSetting = findViewById(R.id.rg_setting2);
        setLocal = findViewById(R.id.set_local);
        set_help = findViewById(R.id.set_help);
        drawerLayout = findViewById(R.id.drawerLayout2);
        drawerContent = findViewById(R.id.drawerContent2);
        textView_private = findViewById(R.id.relativeLayout_private);
        textView_user = findViewById(R.id.relativeLayout_user);
        // Locked closed, the drawer cannot be swiped open; it only opens through openDrawer when
        // the settings button is tapped.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mLlAppVersion = findViewById(R.id.show_APP_version);
        mTvAppVersion = findViewById(R.id.textView_system_APP_version);
        mRedPointVersion = findViewById(R.id.iv_red_point_version);
        mRedPointSetting = findViewById(R.id.iv_red_point_setting);
        textView_private.setOnClickListener(this);
        textView_user.setOnClickListener(this);
        touch.setOnClickListener(this);
        rbRecord.setOnClickListener(this);
        rbPhoto.setOnClickListener(this);
        rbFile.setOnClickListener(this);
        rbSetting.setOnClickListener(this);
        setLocal.setOnClickListener(this);
        set_help.setOnClickListener(this);
        mLlAppVersion.setOnClickListener(this);

        drawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "侧滑菜单点击点击了1");
            }
        });
        drawerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e(TAG, "侧滑菜单点击点击了2");
            }
        });
        // Lets the copy dialog call onCompleteCallback when copying finishes, which continues to
        // MainActivity.
        mCopyDialog.setCompleteCallback(this);
        try {
            String appVersion = getString(R.string.app_name) + "(1.1.7)";
            mTvAppVersion.setText(appVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restores the red dots from a status already known at creation, before the observer fires
        // again.
        if (UpdateUtil.getUpdateStatus()) {
            mRedPointVersion.setVisibility(View.VISIBLE);
            mRedPointSetting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume,MyApp.isExit:" + MyApp.isExit);
        if (Util.hasPhotoMode) {
            rbPhoto.setVisibility(View.VISIBLE);
        } else {
            rbPhoto.setVisibility(View.GONE);
        }
        // When an exit was requested, the flag is reset, the analytics SDK is told the process is
        // ending, and the process is killed, so no handshake starts.
        if (!MyApp.isExit) {
            initData("onResume");
        } else {
            MyApp.isExit = false;
            finish();
            MobclickAgent.onKillProcess(this);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Binds the whole process to the first Wi-Fi network found, so HTTP traffic to the camera goes
     * over Wi-Fi even if another network is the system default. Android M and later use
     * bindProcessToNetwork; older versions use the deprecated static setProcessDefaultNetwork.
     * With no Wi-Fi network, the loop ends without binding anything.
     */
    private void setProcessNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = cm.getAllNetworks();
        boolean set;
        NetworkInfo ni;
        for (Network n : networks) {
            ni = cm.getNetworkInfo(n);
            if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    set = cm.bindProcessToNetwork(n);
                } else {
                    set = ConnectivityManager.setProcessDefaultNetwork(n);
                }
                Log.e(TAG, "setok:" + set);
                break;
            }
        }
    }

    private void setKeyList() {
        keyList.add("novatek wifi app");
        keyList.add("baotuzhe for luckycam");
        keyList.add("meixin for luckycam");
        keyList.add("customer one for luckycam");
        keyList.add("customer two for luckycam");
        keyList.add("customer three for luckycam");
        keyList.add("customer four for luckycam");
        keyList.add("customer five for luckycam");
        keyList.add("customer six for luckycam");
        keyList.add("customer seven for luckycam");
        keyList.add("customer eight for luckycam");
        keyList.add("customer nine for luckycam");
        keyList.add("customer ten for luckycam");
    }

    /**
     * Queries the device status map and turns the presence of certain keys into global feature
     * flags, persisting two of them. For example, a map holding "9950" with value "1" sets both
     * Util.hasCopyFuntion and isCopying, which routes to the copy dialog. Any exception, such as a
     * null map, leaves the flags at their previous values.
     */
    private void dynamicDisplay() {
        try {
            Map map = NVTKitModel.qryDeviceStatus();
            Log.e(TAG, Arrays.toString(map.entrySet().toArray()));
            Util.hasPhotoMode = map.containsKey("1002");
            Util.hasCopyFuntion = map.containsKey("9950");
            Util.cannotBeDeleted = map.containsKey("3010");
            Util.hasChangeMemoryFuntion = map.containsKey("9946");
            Util.getTfFreeSpaceFuntion = map.containsKey("3017");
            isCopying = Objects.equals(map.get("9950"), "1");
            SPUtil.getInstance().putBoolean("display_photo_mode", Util.hasPhotoMode);
            SPUtil.getInstance().putBoolean("display_copy_funtion", Util.hasCopyFuntion);
        } catch (Exception e) {
            Log.e(TAG, "异常" + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Entry point from onResume and from Wi-Fi being enabled. Without stored consent it only shows
     * the privacy dialog, and only when type is "onResume", so a Wi-Fi change alone never pops it.
     * With consent it proceeds to checkUpdate unless the update dialog is already open.
     */
    private void initData(String type) {
        setProcessNetwork();
        boolean isGrant = SPUtil.getInstance().getBoolean("user_privacy_grante", false);
        if (isGrant) {
            if (!isAlertUpdateDialog) {
                checkUpdate();
            }
        } else {
            if (tipDialog != null && "onResume".equals(type)) {
                if (!tipDialog.isShowing()) {
                    tipDialog.show();
                    Log.e(TAG, "!tipDialog.isShowing");
                }
            }
        }
    }

    /**
     * Decides whether to show the startup update prompt before the handshake. If no version was
     * observed, or UpdateUtil declines to show one for mTipVersion, it goes straight to
     * hasPrivacyRights. Otherwise it records the prompted version, clears isCheckUpdate so the
     * same delivery does not prompt again, and shows the dialog. Either button then continues to
     * the handshake.
     */
    private void checkUpdate() {
        if (!isCheckUpdate) {
            hasPrivacyRights();
            return;
        }
        boolean isShow = UpdateUtil.showUpdateDialog(mTipVersion);
        if (!isShow) {
            hasPrivacyRights();
            return;
        }
        UpdateUtil.setPromptedVersion(mTipVersion);
        isAlertUpdateDialog = true;
        isCheckUpdate = false;
        StringBuilder message = new StringBuilder();
        message.append(getResources().getString(R.string.update_dialog_latest_version)).append(UpdateUtil.getServerVersion()).append("\n").append(UpdateUtil.getUpdateDetail());
        Log.e(TAG, "checkUpdate message: " + message);
        AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionActivity.this);
        builder.setTitle(R.string.update_dialog_titil);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                hasPrivacyRights();
                isAlertUpdateDialog = false;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                hasPrivacyRights();
                isAlertUpdateDialog = false;
            }
        });
        builder.create().show();
    }

    /**
     * Static, so it holds across activity instances: while true, a handshake is in progress and
     * further calls to hasPrivacyRights do nothing.
     */
    private static boolean isClock = false;

    /**
     * Starts the camera handshake unless MainActivity was already entered or one is running. It
     * initialises the analytics SDK if the application has not, then queues a task. The task sends
     * path plus a random number and parses the reply's string and status. It accepts the reply if
     * decrypting it with any key from keyList yields that number's decimal text. On a match it
     * reads the device status and opens either the copy dialog or MainActivity; with no match
     * nothing is opened. Both paths clear isClock and hide the loading dialog.
     */
    private void hasPrivacyRights() {
        Log.e(TAG, "Util.isEnterMain：" + Util.isEnterMain + ",isClock:" + isClock);
        if (!Util.isEnterMain && !isClock) {
            isClock = true;
            if (!MyApp.isInitPrivacySDK) {
                UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
                UMConfigure.setLogEnabled(false);
                MobclickAgent.setCatchUncaughtExceptions(true);
            }
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            @SuppressLint("WifiManagerLeak") WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String name = wifiInfo.getSSID();
            Log.e(TAG, "当前连接WiFi：" + name);
            single.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        setKeyList();
                        int randnum = rc4.getRandnum();
                        Log.e(TAG, path + randnum);
                        String result = NVTKitModel.customFunctionForCommand(path + randnum);
                        String s = WifiCommand.parse(result).getString();
                        String status = WifiCommand.parse(result).getStatus();
                        Log.e(TAG, "status" + status + ",s:" + s);
                        // For example, randnum 4821 gives the URL suffix 4821, and a key must
                        // decrypt the reply to exactly "4821".
                        String expected = String.valueOf(randnum);
                        // The device answers with the random number encrypted by one of the known keys
                        for (int i = 0; i < keyList.size(); i++) {
                            String decrypted = RC4.enRC4LuckyCamNext(s, keyList.get(i));
                            if (expected.equals(decrypted)) {
                                dynamicDisplay();
                                if (Util.hasCopyFuntion && isCopying) {
                                    setCopyData();
                                    showCopyDialog();
                                } else {
                                    jumpPreview();
                                }
                                break;
                            }
                        }
                        isClock = false;
                        setLoading(false);
                        Log.e(TAG, "isClock:" + isClock);
                    } catch (Exception e) {
                        Log.e(TAG, "initData异常:" + e.toString());
                        setLoading(false);
                        isClock = false;
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Hands the copy dialog a one-element list built with empty names and size 0; the dialog is
     * shown afterwards by showCopyDialog.
     */
    private void setCopyData() {
        CopyFileInfo file = new CopyFileInfo("", "", 0);
        ArrayList<CopyFileInfo> list = new ArrayList<>();
        list.add(file);
        mCopyDialog.setData(list);
    }

    /**
     * Called from the handshake thread, so showing the dialog is posted to the UI thread.
     */
    private void showCopyDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCopyDialog.show();
            }
        });
    }

    @Override
    public void onCompleteCallback() {
        Log.e(TAG, "拷贝完成");
        jumpPreview();
    }

    /**
     * Reached from the handshake thread or from the copy-complete callback. It loads the profile
     * and creates an NVTKitModel that reports to kitInitHandler. It then resets MyApp paging and
     * download state and opens MainActivity with CLEAR_TOP and isEnterMain set to true.
     */
    private void jumpPreview() {
        ProfileItem profileItem = new ProfileItem();
        profileItem.get_pofile();
        new NVTKitModel(ConnectionActivity.this, kitInitHandler);
        MyApp.page = 1;
        MyApp.isDowloading = false;
        Intent intent = new Intent();
        intent.setClass(ConnectionActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isEnterMain", true);
        startActivity(intent);
    }

    void goToLocalFile() {
        Intent intent = new Intent(this, LocalFileActivity.class);
        intent.putExtra("connect", "0");
        startActivity(intent);
    }

    void goToAppHelp() {
        startActivity(new Intent(this, HelpTitleActivity.class));
    }

    /**
     * Builds the consent message with two clickable ranges, each from the length before an append
     * to the length after it. For example, if content1 has 10 characters and content2 has 6, the
     * privacy link covers 10 to 16. Overriding updateDrawState without calling super sets the link
     * colour but leaves out the default underline.
     */
    private SpannableStringBuilder setContent() {
        SpannableStringBuilder spanned = new SpannableStringBuilder();
        spanned.append(getString(R.string.content1));
        int privacyStart = spanned.length();
        spanned.append(getString(R.string.content2));
        spanned.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.hint_color));
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ConnectionActivity.this, IntroductionActivity.class);
                intent.putExtra("type", "privacy");
                startActivity(intent);
            }
        }, privacyStart, spanned.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanned.append("、");
        int userStart = spanned.length();
        spanned.append(getString(R.string.content4));
        spanned.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.hint_color));
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ConnectionActivity.this, IntroductionActivity.class);
                intent.putExtra("type", "user");
                startActivity(intent);
            }
        }, userStart, spanned.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanned.append(getString(R.string.content3));
        return spanned;
    }

    /**
     * The button labelled reject is the positive one and only dismisses, so the prompt returns on
     * the next resume. The button labelled accept stores consent under user_privacy_grante and
     * continues straight into checkUpdate.
     */
    private void initHintDialog() {
        final CustomNoticeDialog.Builder builder = new CustomNoticeDialog.Builder(this);
        builder.setMessage(setContent());
        builder.setTitle(getString(R.string.tips));
        builder.setPositiveButton(R.string.reject, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SPUtil.getInstance().putBoolean("user_privacy_grante", true);
                checkUpdate();
            }
        });
        tipDialog = builder.create();
    }

    @Override
    public void onClick(View v) {
        // The record and photo buttons only show an introduction toast here; the file button and
        // the local entry both open local files with connect set to "0".
        switch (v.getId()) {
            case R.id.touch:
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.set_local:
                goToLocalFile();
                break;
            case R.id.rg_recoder2:
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_introduce);
                break;
            case R.id.rg_photo2:
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_introduce);
                break;
            case R.id.rg_file2:
                goToLocalFile();
                break;
            case R.id.rg_setting2:
                drawerLayout.openDrawer(drawerContent);
                try {
                    String msg = getString(R.string.set_app_version) + ": " + getString(R.string.app_name) + "(1.1.7)";
                    mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.set_help:
                // Taps within 2000 ms of the last accepted one are ignored, so a tap at 0 opens
                // help and one at 1500 does not.
                long nowTime = System.currentTimeMillis();
                if (nowTime - lastHelpTapMillis > 2000) {
                    lastHelpTapMillis = nowTime;
                    goToAppHelp();
                }
                break;
            case R.id.relativeLayout_private:
                Log.e(TAG, "relativeLayout_private");
                Intent intent = new Intent(this, IntroductionActivity.class);
                intent.putExtra("type", "privacy");
                startActivity(intent);
                break;
            case R.id.relativeLayout_user:
                Log.e(TAG, "relativeLayout_user");
                Intent userIntent = new Intent(this, IntroductionActivity.class);
                userIntent.putExtra("type", "user");
                startActivity(userIntent);
                break;
            // Shows the update details on demand when an update is pending. Unlike checkUpdate, it
            // neither touches isAlertUpdateDialog nor continues to the handshake.
            case R.id.show_APP_version:
                boolean updateStatus = UpdateUtil.getUpdateStatus();
                if (updateStatus) {
                    StringBuilder message = new StringBuilder();
                    message.append(getResources().getString(R.string.update_dialog_latest_version)).append(UpdateUtil.getServerVersion()).append("\n").append(UpdateUtil.getUpdateDetail());
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionActivity.this);
                    builder.setTitle(R.string.update_dialog_titil);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onWifiStateChanged(boolean enable) {
        super.onWifiStateChanged(enable);
        if (enable) {
            initData("wifi");
        }
    }

    /**
     * Can be called from any thread, since the work is posted to the UI thread. Showing is skipped
     * while isLoading is set; hiding always clears the flag and dismisses. Exceptions, such as a
     * dismiss after the window is gone, are swallowed.
     */
    public void setLoading(final boolean isOpen) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    if (isOpen) {
                        if (!isLoading) {
                            dialog.setCancelable(false);
                            dialog.show();
                            isLoading = true;
                        }
                    } else {
                        isLoading = false;
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if (mCopyDialog != null && mCopyDialog.isShowing()) {
            mCopyDialog.dismiss();
        }
        if (drawerLayout != null && drawerContent != null) {
            drawerLayout.closeDrawer(drawerContent);
        }
    }

    @Override
    public void onBackPressed() {
        // Requires two presses within 2000 ms to exit. Presses at 0 and 1500 exit the process;
        // presses at 0 and 2500 show the toast again and restart the window from 2500.
        if (isFirst) {
            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_exit_app);
            lastTimeMillis = System.currentTimeMillis();
            isFirst = false;
        } else {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastTimeMillis < 2000) {
                System.exit(0);
            } else {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_exit_app);
                lastTimeMillis = System.currentTimeMillis();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Shutting the executor down lets a running handshake finish but accepts no new tasks.
        // Removing the observer stops the global LiveData from holding this activity.
        super.onDestroy();
        if (drawerLayout != null && drawerContent != null) {
            drawerLayout.closeDrawer(drawerContent);
        }
        if (single != null) {
            single.shutdown();
        }
        if (mObserver != null) {
            MyLiveData.getInstance().removeObserver(mObserver);
        }
    }

    /**
     * Receives NVTKitModel messages on the main thread and switches on the string form of msg.obj,
     * so a message with a null obj would throw here. Only the invalid-init case is handled, by
     * logging msg.what.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.obj.toString()) {
                case "NVTKIT_INIT_INVALID":
                    Log.e(TAG, "NVTKIT_INIT_INVALID = " + msg.what);
                    break;
            }
        }
    }
}
