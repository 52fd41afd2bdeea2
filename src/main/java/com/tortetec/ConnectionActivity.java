/*
 * Shows the start screen for connecting a phone to the camera's Wi-Fi: a bottom tab bar, a locked
 * side drawer and a privacy-consent dialog. Entry is driven from two places: onResume and the
 * connectivity broadcast relayed by Receiver, and both funnel into initData. Once the "accept"
 * preference is stored, hasPrivacyRights runs a challenge on a single background thread. It sends
 * a random number to the device, then checks the reply against each key in keyList. On a match it
 * saves the device's photo-mode flag, loads the profile, builds NVTKitModel and opens
 * MainActivity. The static isClock flag keeps overlapping triggers from starting a second
 * challenge.
 */
package com.tortetec;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mediaCut.view.CustomDialog;
import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.LuckyCam.CustomNoticeDialog;
import com.tortetec.LuckyCam.HelpTitleActivity;
import com.tortetec.LuckyCam.IntroductionActivity;
import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.LuckyCam.MainActivity;
import com.tortetec.LuckyCam.MyApp;
import com.tortetec.LuckyCam.NVTKitModel;
import com.tortetec.LuckyCam.R;
import com.tortetec.LuckyCam.Receiver;
import com.tortetec.LuckyCam.WifiCommand;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.RC4;
import com.tortetec.util.SPUtil;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionActivity extends FragmentActivity implements View.OnClickListener, Receiver.WifiConnectedListener {
    private String TAG = "ConnectionActivity";
    private RelativeLayout touch, set_help, textView_private, textView_user;
    private RadioButton rbRecord, rbPhoto, rbFile, rbSetting;
    private CustomDialog dialog;
    private LinearLayout setLocal, drawerContent;
    private boolean isLoading;
    private DrawerLayout drawerLayout;
    private RC4 rc4;
    /**
     * Command URL prefix for the handshake; hasPrivacyRights appends the random number as the str
     * value.
     */
    private String path = "http://192.168.1.254/?custom=1&cmd=9999&str=";
    private long lastTimeMillis;

    /**
     * One worker thread, so handshake attempts run one after another and never in parallel; it is
     * shut down in onDestroy.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    /**
     * Time of the last accepted help tap, used by onClick to ignore repeat taps within 2000 ms.
     */
    long lastHelpTapMillis = 0;
    private boolean isFirst = true;
    private CustomNoticeDialog tipDialog;
    private CustomNoticeDialog.Builder tipBuilder;
    private CustomNoticeDialog rejectDialog;
    private CustomNoticeDialog.Builder rejectBuilder;
    /**
     * Static, so it is shared by every instance of this activity. It is true while a handshake is
     * queued or running, and reset to false after the key loop or on an exception.
     */
    private static boolean isClock = false;
    /**
     * Seeded from the "display_photo_mode" preference and rewritten by dynamicDisplay. onResume
     * reads it to show or hide the photo tab.
     */
    private boolean hasPhotoMode;
    /**
     * Trigger of the latest initData call ("onResume" or "wifi"). The consent dialog's accept
     * button reuses it when it starts the handshake.
     */
    private String type;
    private Receiver mReceiver;
    private ToastComon mToastComon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connetcion);
        initView();
        // Receiver is a shared instance. Registering it for CONNECTIVITY_ACTION is what lets it
        // call wifiConnectedListener on this activity.
        mReceiver = Receiver.getInstance();
        //在需要调用的地方设置接口实例
        mReceiver.setWifiConnectedListener(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);

    }

    private void initView() {
        rc4 = new RC4();
        // Defaults to true, so the photo tab shows until a device status query says otherwise.
        hasPhotoMode  = SPUtil.getInstance().getBoolean("display_photo_mode",true);
        // Both dialogs are built here, before any onResume, because initData calls
        // tipDialog.isShowing() without a null check.
        initHintDialog();
        initRejectDialog();
        mToastComon = ToastComon.createToastConfig();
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
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//锁定drawerLayout不可滑动
        textView_private.setOnClickListener(this);
        textView_user.setOnClickListener(this);
        touch.setOnClickListener(this);
        rbRecord.setOnClickListener(this);
        rbPhoto.setOnClickListener(this);
        rbFile.setOnClickListener(this);
        rbSetting.setOnClickListener(this);
        setLocal.setOnClickListener(this);
        set_help.setOnClickListener(this);
        drawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "侧滑菜单点击点击了1");
            }
        });
        drawerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e(TAG, "侧滑菜单点击点击了2");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This reads the value saved by the last handshake, so a changed photo mode appears on the
        // next resume and not at once.
        if(hasPhotoMode){
            rbPhoto.setVisibility(View.VISIBLE);
        }else{
            rbPhoto.setVisibility(View.GONE);
        }
        Log.e(TAG, "onResume,MyApp.isExit:" + MyApp.isExit);
        // Another screen sets MyApp.isExit to ask for a full exit. The flag is cleared first, so a
        // later process does not start by quitting.
        if (MyApp.isExit) {
            MyApp.isExit = false;
            finish();
            //退出进程统计
            MobclickAgent.onKillProcess(this);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            initData("onResume");
        }
    }

    /*设置键列表*/
    private void setKeyList() {
        // Candidate keys, tried in this order; the first one whose transform of the device reply
        // equals the sent number wins.
        keyList.add("RC4_KEY_PLACEHOLDER_01");
        keyList.add("RC4_KEY_PLACEHOLDER_02");
        keyList.add("RC4_KEY_PLACEHOLDER_03");
        keyList.add("RC4_KEY_PLACEHOLDER_04");
        keyList.add("RC4_KEY_PLACEHOLDER_05");
        keyList.add("RC4_KEY_PLACEHOLDER_06");
        keyList.add("RC4_KEY_PLACEHOLDER_07");
        keyList.add("RC4_KEY_PLACEHOLDER_08");
        keyList.add("RC4_KEY_PLACEHOLDER_09");
        keyList.add("RC4_KEY_PLACEHOLDER_10");
        keyList.add("RC4_KEY_PLACEHOLDER_11");
        keyList.add("RC4_KEY_PLACEHOLDER_12");
        keyList.add("RC4_KEY_PLACEHOLDER_13");
    }

    /**
     * Can be called from any thread, since it posts to the UI thread. The isLoading flag stops a
     * second show() while the dialog is already up; closing always dismisses and clears the flag.
     */
    public void setLoading(final boolean isOpen) {

        ConnectionActivity.this.runOnUiThread(new Runnable() {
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

    // 处理 NVTKit 初始化结果
    private Handler kitInitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.obj.toString()){
                case "NVTKIT_INIT_INVALID"://SDK初始化错误
                    Log.e(TAG, "NVTKIT_INIT_INVALID = " + msg.what);
                    break;
            }
        }
    };
    private List<String> keyList = new ArrayList<String>();
    private List<String> secList = new ArrayList<String>();
    private List<String> secIndexList = new ArrayList<String>();
    private List<HashMap<String, String>> list2 = new ArrayList<>();
    private List<VideoInfoBean> videoInfoBeanList = new ArrayList<>();
    private VideoInfoBean videoInfoBean = new VideoInfoBean();

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        if(tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Double-press to exit: the first press shows a toast and starts the clock. For example,
        // with a first press at t=0, a press at t=1500 ms calls System.exit, while a press at
        // t=2500 ms shows the toast again and restarts the 2000 ms window.
        if (isFirst) {
            mToastComon.ToastShow(MyApp.getApp(),Toast.LENGTH_SHORT,R.string.toast_exit_app);
            lastTimeMillis = System.currentTimeMillis();
            isFirst = false;
        } else {
            if (System.currentTimeMillis() - lastTimeMillis < 2000) {
                System.exit(0);
            } else {
                mToastComon.ToastShow(MyApp.getApp(),Toast.LENGTH_SHORT,R.string.toast_exit_app);
                lastTimeMillis = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_local:
            case R.id.rg_file2:
                goToLocalFile();
                break;
            case R.id.touch:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.set_help:
                long currentTimeMillis = System.currentTimeMillis();
                // For example, with the last accepted tap at t=1000, a tap at t=2500 is ignored
                // (1500 ms), while one at t=3100 opens help.
                if (currentTimeMillis - lastHelpTapMillis > 2000) {
                    lastHelpTapMillis = currentTimeMillis;
                    goToAppHelp();
                }
                break;
            case R.id.rg_setting2:
                // The drawer is locked closed, so this call is the only way it opens. The version
                // toast reads versionName from PackageManager.
                drawerLayout.openDrawer(drawerContent);
                try {
                    mToastComon.ToastShow(MyApp.getApp(),Toast.LENGTH_SHORT,getString(R.string.set_app_version) + "："+"示例相机Ⅱ" + " (" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName+")" );
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rg_recoder2:
                // The record and photo tabs only show an introduction toast on this screen.
                mToastComon.ToastShow(MyApp.getApp(),Toast.LENGTH_SHORT,R.string.toast_introduce);
                break;
            case R.id.rg_photo2:
                mToastComon.ToastShow(MyApp.getApp(),Toast.LENGTH_SHORT,R.string.toast_introduce);
                break;
            case R.id.relativeLayout_private:
                Log.e(TAG,"relativeLayout_private");
                Intent privacyIntent = new Intent(this, IntroductionActivity.class);
                privacyIntent.putExtra("type", "privacy");
                startActivity(privacyIntent);
                break;
            case R.id.relativeLayout_user:
                Log.e(TAG,"relativeLayout_user");
                Intent intent = new Intent(this, IntroductionActivity.class);
                intent.putExtra("type", "user");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    void goToLocalFile() {
        Intent intent = new Intent(this, LocalFileActivity.class);
        // The "0" value of the connect extra marks that LocalFileActivity was opened from the
        // unconnected screen.
        intent.putExtra("connect", "0");
        startActivity(intent);
    }

    void goToAppHelp() {
        startActivity(new Intent(this, HelpTitleActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(drawerLayout != null && drawerContent != null) {
            drawerLayout.closeDrawer(drawerContent);
        }
        if (mReceiver != null) {
            // It is unregistered on every destroy, which matches the registration made in every
            // onCreate.
            unregisterReceiver(mReceiver);
        }
        // shutdown() lets an already queued handshake finish but refuses new tasks.
        single.shutdown();
    }

    private void initData(String TYPE) {
        this.type = TYPE;
        // Without stored consent, only the "onResume" trigger pops the dialog; "wifi" broadcasts
        // are ignored until the user accepts.
        if (!SPUtil.getInstance().getBoolean("accept", false)) {
            if (!tipDialog.isShowing() && "onResume".equals(TYPE)) {
                tipDialog.show();
                Log.e(TAG, "!tipDialog.isShowing");
            }
        } else {
            hasPrivacyRights(TYPE);
        }
    }

    /**
     * Runs on the handshake thread. The photo tab is kept only if the device status map contains
     * the key "1002", and the result is saved so that onResume can apply it. A failed query leaves
     * the old value unchanged.
     */
    private void dynamicDisplay() {
        try {
            Map<String, String> qry_deviceStatus = NVTKitModel.qryDeviceStatus();
            Log.e(TAG, Arrays.toString(qry_deviceStatus.entrySet().toArray()));
            hasPhotoMode = qry_deviceStatus.containsKey("1002");
            SPUtil.getInstance().putBoolean("display_photo_mode",hasPhotoMode);
        } catch (Exception e) {
            Log.e(TAG, "异常" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void wifiConnectedListener() {
        Log.e(TAG, "wifiConnectedListener");
        initData("wifi");
    }

    private void hasPrivacyRights(final String TYPE) {
        Log.e(TAG, "Util.isEnterMain：" + Util.isEnterMain + ",isClock:" + isClock);
        // Skipped if MainActivity was already entered or a handshake is pending. isClock is set
        // before the task is queued, so a broadcast arriving during onResume's attempt is dropped.
        if (!Util.isEnterMain && !isClock) {
            isClock = true;
            // Analytics is set up only after consent, each time a handshake is started.
            UMConfigure.init(this.getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
            UMConfigure.setLogEnabled(false);
            MobclickAgent.setCatchUncaughtExceptions(true);//友盟自动捕获异常
            WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The SSID is only logged; it plays no part in choosing whether to proceed.
            final String wifiName = wifiInfo.getSSID();
            Log.e(TAG, "当前连接WiFi：" + wifiName);
            single.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        setKeyList();
                        // The number sent to the device is also the expected answer. If random is
                        // 4821, oriData becomes "4821", and a key is accepted only when
                        // enRC4LuckyCamNext(s, key) returns exactly "4821".
                        final int random = rc4.getRandnum();
                        Log.e(TAG, path+random);
                        String result = NVTKitModel.customFunctionForCommand(path+random);

                        // The response is parsed twice, once for the payload string that gets
                        // checked and once for the status, which is only logged.
                        String s = WifiCommand.parse(result).getString();
                        String status = WifiCommand.parse(result).getStatus();
                        Log.e(TAG, "status"+status+",s:"+s);

                        String oriData = String.valueOf(random);
                        int i = 0;
                        // A reply that matches no key leaves this screen in place with no message.
                        // isClock is still cleared below, so the next trigger can retry.
                        for (; i < keyList.size(); i++) {

                            String decrypted = rc4.enRC4LuckyCamNext(s, keyList.get(i));

                            if (oriData.equals(decrypted)) {
                                dynamicDisplay();
                                // Profile loading and NVTKitModel creation happen on this worker
                                // thread, before MainActivity starts, and kitInitHandler hands
                                // init results back to the main thread.
                                ProfileItem profileItem = new ProfileItem();
                                profileItem.get_pofile();
                                NVTKitModel nvtKitModel = new NVTKitModel(ConnectionActivity.this, kitInitHandler);
                                MyApp.page = 1;
                                MyApp.isDowloading = false;
                                Intent intent = new Intent();
                                intent.setClass(ConnectionActivity.this, MainActivity.class);
                                // CLEAR_TOP with the isEnterMain extra tells MainActivity that it
                                // was entered through a passed handshake.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("isEnterMain", true);
                                Log.e(TAG, "TYPE:"+TYPE+",i:"+i+",isClock:"+isClock);
                                startActivity(intent);
                                break;
                            }


                        }
                        // This runs after both a match and a full miss, so isClock never stays set
                        // once the task ends.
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
     * Builds the consent text: content1, then a clickable privacy link (content2), a "、"
     * separator, a clickable user-agreement link (content4) and content3. Span bounds are the
     * length taken before and after each append. For example, if content1 has 10 chars and
     * content2 has 6, the privacy span covers [10,16).
     */
    private SpannableStringBuilder setContent() {
        SpannableStringBuilder string = new SpannableStringBuilder();
        string.append(getString(R.string.content1));
        int privacyStart = string.length();
        string.append(getString(R.string.content2));
        int privacyEnd = string.length();
        // INCLUSIVE_EXCLUSIVE means text inserted at a span's start joins it, while text appended
        // at its end does not. That is why the later "、" stays plain.
        string.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the link color is set. Not calling super leaves out the default underline.
                ds.setColor(getResources().getColor(R.color.hint_color));
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConnectionActivity.this, IntroductionActivity.class);
                intent.putExtra("type", "privacy");
                startActivity(intent);
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        string.append("、");

        int userStart = string.length();
        string.append(getString(R.string.content4));
        int userEnd = string.length();
        string.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.hint_color));
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConnectionActivity.this, IntroductionActivity.class);
                intent.putExtra("type", "user");
                startActivity(intent);
            }
        }, userStart, userEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        string.append(getString(R.string.content3));
        return string;
    }
    private void initHintDialog() {
        tipBuilder = new CustomNoticeDialog.Builder(this);
        tipBuilder.setMessage(setContent());
        tipBuilder.setTitle(getString(R.string.tips));
        // The "reject" label sits on the positive button and "accept" on the negative one.
        // Rejecting only closes the dialog, so it shows again on the next onResume.
        tipBuilder.setPositiveButton(R.string.reject, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        tipBuilder.setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Consent is stored before the handshake starts, so later triggers skip the
                // dialog. type holds whichever trigger last called initData.
                SPUtil.getInstance().putBoolean("accept", true);
                hasPrivacyRights(type);

            }
        });
        tipDialog = tipBuilder.create();
    }

    /**
     * Builds a second confirmation dialog. Its "reject again" button closes the dialog and then
     * finishes this activity.
     */
    private void initRejectDialog() {
        rejectBuilder = new CustomNoticeDialog.Builder(this);
        rejectBuilder.setMessage(getString(R.string.reject_content));
        rejectBuilder.setTitle(getString(R.string.reject_title));
        rejectBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        rejectBuilder.setNegativeButton(R.string.reject_again, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        rejectDialog = rejectBuilder.create();

    }
}
