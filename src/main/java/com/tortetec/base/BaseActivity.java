/*
 * Gives subclass screens permission requests, SD-card status toasts, a modal loading dialog, an
 * exit path back from the device and fullscreen that follows orientation. onCreate must run before
 * the other helpers, since it creates the toast helper and the dialog they use. A denied
 * permission request is remembered in SPUtil under the caller's key, so permissionPopup asks only
 * once. A full grant is passed to the optional GetAllPermission listener. The single-thread
 * executor carries the live-view format call queued by toWifi and is shut down in onDestroy.
 */
package com.tortetec.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.adse.xplayer.IOrientationChanged;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.mediaCut.view.CustomDialog;
import com.tortetec.LuckyCam.NVTKitModel;
import com.tortetec.LuckyCam.R;
import com.tortetec.util.SPUtil;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseActivity extends FragmentActivity implements IOrientationChanged{
    private String                  TAG = "BaseActivity";
    private boolean                 isLoading = false;
    CustomDialog                    dialog;
    public ToastComon mToastComon;

    /**
     * One worker thread for device calls made while leaving; shutdown in onDestroy still lets an
     * already queued task run, so the call queued by toWifi is not dropped by finish().
     */
    private ExecutorService         single = Executors.newSingleThreadExecutor();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToastComon = ToastComon.createToastConfig();
        dialog = new CustomDialog(this);
    }

    /**
     * Requests only when the permissions are missing and no earlier denial was recorded under the
     * key permission; after one denial this never asks again, and requestPermission must be called
     * directly to retry.
     */
    public void permissionPopup(String[] permissionName, String permission) {
        boolean isGranted = XXPermissions.isHasPermission(this, permissionName);
        boolean isRefused = SPUtil.getInstance().getBoolean(permission, false);
        if (!isGranted && !isRefused) {
            requestPermission(permissionName, permission);
        }
    }

    public void requestPermission(String[] permissionName, String permission) {
        XXPermissions.with(this)
                .permission(permissionName)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // isAll true means every requested permission was granted: the grant is
                        // stored under "grante_permission" and the listener is told if one is set,
                        // while a partial grant only shows a toast.
                        if (isAll) {
                            mToastComon.ToastShow(BaseActivity.this, Toast.LENGTH_SHORT, R.string.hasPermission);
                            SPUtil.getInstance().putBoolean("grante_permission", true);
                            if (getAllPermission != null)
                                getAllPermission.getAllPermission();
                        } else {
                            mToastComon.ToastShow(BaseActivity.this, Toast.LENGTH_SHORT, R.string.noAllPermission);
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // Recording the denial before either branch is what makes permissionPopup
                        // skip later prompts.
                        SPUtil.getInstance().putBoolean(permission, true);
                        // When quick is true the user is also sent to the app's permission
                        // settings screen.
                        if (quick) {
                            mToastComon.ToastShow(BaseActivity.this, Toast.LENGTH_SHORT, R.string.refusePermission);
                            XXPermissions.gotoPermissionSettings(BaseActivity.this);
                        } else
                            mToastComon.ToastShow(BaseActivity.this, Toast.LENGTH_SHORT, R.string.failPermission);
                    }
                });
    }

    /**
     * context must be an Activity because of the cast. "0" shows the no-card toast, "3" or "3029"
     * the full toast (eMMC wording when Util.hasCopyFuntion is set), and "3024" to "3027" the card
     * error; null and any other code show nothing.
     */
    public void hintDeviceCardStatus(final Context context, final String cardStatus){
        if(cardStatus != null)
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "卡状态"+cardStatus);
                    switch (cardStatus){
                        case "0":
                            showToast(context, R.string.toast_no_sdcard);
                            break;
                        case "3029":
                        case "3":
                            if(Util.hasCopyFuntion)
                                showToast(context, R.string.toast_emmc_full);
                            else
                                showToast(context, R.string.toast_card_full);
                            break;
                        case "3024":
                        case "3025":
                        case "3026":
                        case "3027":
                            showToast(context, R.string.card_err);
                            break;
                    }
                }
            });
    }

    /**
     * Posts to this activity's UI thread, so it can be called from worker threads; context must be
     * an Activity for the cast in the toast call.
     */
    public void showToast(final Context context, final int toastContent){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToastComon.ToastShow((Activity)context, Toast.LENGTH_SHORT, toastContent);
            }
        });
    }
    /**
     * isLoading keeps repeated open requests from showing the dialog twice, and the user cannot
     * cancel it; closing always dismisses and resets the flag, even if nothing was shown.
     */
    public void setLoading(boolean isOpen){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isOpen) {
                    if(!isLoading){
                        dialog.setCancelable(false);
                        dialog.show();
                        Log.e(TAG,"dialog.show()");
                        isLoading = true;
                    }
                }else {
                    isLoading = false;
                    dialog.dismiss();
                    Log.e(TAG,"dialog.dismiss()");
                }
            }
        });
    }
    /**
     * With toDevice true, the calling thread sleeps 500 ms before NVTKitModel.get_liveView_FMT is
     * queued on the worker; in both cases the Wi-Fi event listener is removed and the screen
     * finishes.
     */
    public void toWifi(boolean toDevice){
        Log.e(TAG, "toWifi:"+toDevice);
        if(toDevice){
            SystemClock.sleep(500);
            single.execute(new Runnable() {
                @Override
                public void run() {
                    NVTKitModel.get_liveView_FMT();
                }
            });
        }
        NVTKitModel.removeWifiEventListener();
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so it does not outlive the window.
        dialog.dismiss();
        if (single != null) {
            single.shutdown();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait are acted on; any other orientation value leaves the window
        // flags unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeOrientation();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortraitOrientation();
        }
    }
    /**
     * Applies the same rule as onConfigurationChanged to the current configuration, so the flags
     * can be set without waiting for a change.
     */
    public void checkScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeOrientation();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortraitOrientation();
        }
    }
    @Override
    public void onLandscapeOrientation() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Landscape adds FLAG_FULLSCREEN to hide the status bar; portrait clears only that bit and
        // keeps the other flags.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }
    @Override
    public void onPortraitOrientation() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }
    /**
     * Optional listener, called only on a full grant; when it is null no one is told.
     */
    GetAllPermission getAllPermission;

    public void setGetAllPermission(GetAllPermission getAllPermission) {
        this.getAllPermission = getAllPermission;
    }
    public interface GetAllPermission {
        void getAllPermission();
    }
}
