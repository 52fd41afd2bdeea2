/*
 * Lists the files on the connected camera over Wi-Fi, filters them into all, movies or photos, and
 * in edit mode lets the user delete, download or copy the checked items. onResume queues a setup
 * sequence on the single-thread executor (command, card status, playback mode, memory choice) that
 * posts "initData" to MyHandler, and the handler calls initFile. initFile hands the adapter a task
 * that fetches and parses the device listing and builds ListItems, then refills listData on the UI
 * thread and installs the item click listener. listData, mCheckedData, mChangeMemory, fileTab and
 * isEditMode are shared by the click handlers, executor tasks, EventBus callbacks and handler
 * messages. Wi-Fi disconnects from the broadcast receiver and connection codes from the device
 * listener both lead to toWifi.
 */
package com.tortetec.LuckyCam;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediaCut.view.CustomDialog;
import com.tortetec.Bean.CopyFileInfo;
import com.tortetec.Bean.MediaFile;
import com.tortetec.album.AlbumListAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.base.BaseActivity;
import com.tortetec.util.CmdData;
import com.tortetec.util.FileItem;
import com.tortetec.util.ManifestPermission;
import com.tortetec.util.MyAe;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ListActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "ListActivity";
    /**
     * Tab passed to initFile: 0 keeps every entry, 1 keeps names without the exact word JPG, 2
     * keeps names with it; reloads after a switch, a memory change or a deletion reuse it.
     */
    private int fileTab = 0;
    /**
     * Storage option last accepted by the device, matching the changeMemory argument (0 or 1); it
     * changes only after the device answers "0", and it is forwarded to the gallery and video
     * screens.
     */
    private int mChangeMemory = 1;
    private TextView mTvMemory;
    private RelativeLayout.LayoutParams layoutBottomParams;
    private ImageView mJupmLocalIv;
    private ImageView mBackNormalIv;
    private ImageView mBackEditIv;
    private ImageView mEditIv;
    /**
     * Timestamps for the one-second tap debounce on the local-file and back buttons; each button
     * keeps its own last time.
     */
    private long lastTimeMillis = 0;
    private long lastBackTimeMillis = 0;
    private long currentTime;
    private ImageView dowIv;
    private ImageView deleteIv;
    private ImageView copyIv;
    private TextView deleteallTv;
    /**
     * Dialog id shared by showDialog in the download task and the switch in onCreateDialog.
     */
    private final int progress_bar_type = 0;
    private ProgressDialog pDialog;
    private PopupWindow mDevicePopWindow;
    private ListView listView;
    private AlbumListAdapter mCustomListAdapter;
    private String fileUrl;
    private DownloadFileFromURL downloadFileFromURL;
    private CustomDialog mLoadDialog;
    /**
     * Written by onScroll on every scroll callback and read only when scrolling goes idle.
     */
    private int mFirstPosition = -1;
    private int mVisibleCount = -1;
    private ToastComon toastComon;
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Reference is replaced by the adapter's checked-data callback, so it points at the adapter's
     * own list after a load; entering edit mode and finishing a copy, delete or download clear it.
     */
    private ArrayList<ListItem> mCheckedData = new ArrayList<ListItem>();
    /**
     * Backing list handed to the adapter; initFile clears and refills it in place so the adapter
     * keeps the same reference.
     */
    private ArrayList<ListItem> listData = new ArrayList<ListItem>();
    /**
     * Files queued for download, filled by getDownloadData with only the checked items not already
     * saved locally.
     */
    private ArrayList<MediaFile> datas = new ArrayList<MediaFile>();
    /**
     * URLs and names of every checked item, including ones already saved; dow appends them to the
     * MyApp lists and the "finish" event empties them.
     */
    private ArrayList<String> urlList = new ArrayList<String>();
    private ArrayList<String> nameList = new ArrayList<String>();
    private CopyDailog copyListDailog;
    /**
     * Set while the loading dialog is up so overlapping loads do not show it twice.
     */
    private boolean isLoading = false;
    /**
     * Once onPause has run this stays true, so later onResume calls skip the device setup; handler
     * codes 10 and 9 and onDestroy reset it.
     */
    private boolean isOnPause = false;
    private boolean isEditMode = false;
    private DownloadListDailog mDownloadListDialog = null;
    /**
     * Serializes device commands from onResume, changeMemory and the copy button so they reach the
     * device one after another in the order they were queued.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    private RelativeLayout editDisplayRl;
    private RelativeLayout button_all;
    private RelativeLayout button_movie;
    private RelativeLayout button_photo;
    private TextView folderNameTv;
    private File cancleFile;
    /**
     * Created during activity construction on the main thread, so its messages are handled there;
     * it receives the device listener's codes and the "initData" message from onResume.
     */
    MyHandler eventHandler = new MyHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_list);
        // Registration lets onEventMainThread receive the download strings; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Watches Wi-Fi state so a disconnect can leave this screen; unregistered in onDestroy.
        registerReceiver(mReceiver, filter);
        toastComon = ToastComon.createToastConfig();
        //判断读写sd卡权限
        permissionPopup(ManifestPermission.getStoragePermissions(), "first_apply_storage_permission");
        // Runs after setContentView because initViews looks up views in the inflated layout.
        initViews();
    }

    private void initViews() {
        // Must run before the lookups below, since the delete, download and copy buttons are found
        // inside the edit bar it inflates.
        dynamicLayout();
        mLoadDialog = new CustomDialog(this);
        listView = findViewById(R.id.custom_list);
        folderNameTv = findViewById(R.id.file);
        folderNameTv.setText(R.string.file_title);
        mTvMemory = findViewById(R.id.tv_memory);
        mJupmLocalIv = findViewById(R.id.change_phone);
        mJupmLocalIv.setImageResource(R.mipmap.change_to_local);
        mJupmLocalIv.setOnClickListener(this);
        // The adapter gets the same listData instance that initFile later refills.
        mCustomListAdapter = new AlbumListAdapter(this, listData, list);
        listView.setAdapter(mCustomListAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mCustomListAdapter.setScrollingState(scrollState);
                // mVisibleCount holds the visible item count. The loop loads
                // positions first to first + count - 1; for example, first 5 with 4 visible loads
                // 5 to 8. Before onScroll has fired, both values are -1, so the loop does not run.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 滚动停止后加载可见项
                    for (int i = mFirstPosition; i < mFirstPosition + mVisibleCount; i++) {
                        mCustomListAdapter.add(i);
                    }
                } else {
                    // Any scroll movement cancels pending item loads; loading resumes for the
                    // visible rows once scrolling stops.
                    mCustomListAdapter.stopLoading();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mFirstPosition = firstVisibleItem;
                mVisibleCount = visibleItemCount;
            }
        });
        mBackNormalIv = findViewById(R.id.iv_back_normal);
        mBackNormalIv.setOnClickListener(this);
        mBackEditIv = findViewById(R.id.iv_back_edit);
        mBackEditIv.setOnClickListener(this);
        //横向排列的按钮控件
        button_all = findViewById(R.id.file_all);
        button_all.setOnClickListener(this);
        button_photo = findViewById(R.id.button_photo);
        button_photo.setOnClickListener(this);
        button_movie = findViewById(R.id.button_movie);
        button_movie.setOnClickListener(this);
        mEditIv = findViewById(R.id.iv_edit);
        mEditIv.setOnClickListener(this);
        // These buttons live in the edit bar, not the activity layout, so they are looked up
        // through editDisplayRl.
        deleteallTv = editDisplayRl.findViewById(R.id.tv_delete_all);
        deleteallTv.setOnClickListener(this);
        deleteIv = editDisplayRl.findViewById(R.id.iv_delete);
        deleteIv.setOnClickListener(this);
        dowIv = editDisplayRl.findViewById(R.id.iv_dow);
        dowIv.setOnClickListener(this);
        // The copy button exists only in the copy variant of the edit bar, so copyIv stays null
        // without the copy function.
        if (Util.hasCopyFuntion) {
            copyIv = editDisplayRl.findViewById(R.id.iv_copy);
            copyIv.setOnClickListener(this);
            // The memory pop-up is built only when both flags are set; the change_phone click
            // checks the same pair before showing it.
            if (Util.hasChangeMemoryFuntion) {
                View popDeviceView = LayoutInflater.from(MyApp.getApp()).inflate(R.layout.pop_window_device, null);
                mDevicePopWindow = new PopupWindow(popDeviceView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popDeviceView.findViewById(R.id.tv_memory_emmc).setOnClickListener(this);
                popDeviceView.findViewById(R.id.tv_memory_tf).setOnClickListener(this);
                popDeviceView.findViewById(R.id.tv_local_file).setOnClickListener(this);
            }
        }
    }

    /**
     * 动态加载布局
     */
    private void dynamicLayout() {
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout layout = findViewById(R.id.rl_file_root);
        // The edit bar layout is chosen by the copy flag, so its buttons differ between builds
        // with and without copying.
        editDisplayRl = (RelativeLayout) inflater.inflate(Util.hasCopyFuntion ? R.layout.activity_file_edit_copy : R.layout.activity_file_edit_normal, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(editDisplayRl, layoutParams);
        // Starts hidden; changeStatus later switches it between VISIBLE and GONE.
        editDisplayRl.setVisibility(View.INVISIBLE);
    }

    /**
     * The selected tab is passed false: it becomes unclickable and takes the second colour, while
     * the other two stay clickable with the first.
     */
    private void updateRadioButton(boolean allClickable, boolean movieClickable, boolean photoClickable) {
        button_all.setClickable(allClickable);
        button_movie.setClickable(movieClickable);
        button_photo.setClickable(photoClickable);
        button_all.setBackgroundColor(allClickable ? Color.parseColor("#272530") : Color.parseColor("#32303d"));
        button_movie.setBackgroundColor(movieClickable ? Color.parseColor("#272530") : Color.parseColor("#32303d"));
        button_photo.setBackgroundColor(photoClickable ? Color.parseColor("#272530") : Color.parseColor("#32303d"));
    }
    /**
     * With copying, 1 shows the TF card label and 0 the internal memory label, and any other value
     * leaves the text unchanged; without copying the label is always the fixed folder path.
     */
    private void setMemoryText(int change) {
        if (Util.hasCopyFuntion) {
            if (change == 1) {
                mTvMemory.setText(getString(R.string.memory_tf_card));
            } else if (change == 0) {
                mTvMemory.setText(getString(R.string.memory_emmc));
            }
        } else {
            mTvMemory.setText("/DCIM/");
        }
    }
    private void setListViewParams() {
        Log.e(TAG,"" + "setListViewParams:" + editDisplayRl.getHeight());
        // Posted to the UI thread so background callers such as the delete thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutBottomParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                if (isEditMode) {
                    // In edit mode the list's bottom margin equals the edit bar height, so the bar
                    // does not cover the last rows.
                    layoutBottomParams.bottomMargin = editDisplayRl.getHeight();
                } else {
                    layoutBottomParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.un_local_bottom);
                }
                listView.setLayoutParams(layoutBottomParams);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_normal:
                currentTime = System.currentTimeMillis();
                // Debounce: a tap at 0 ms is handled, one at 600 ms is ignored, and one at 1200 ms
                // is handled again.
                if (currentTime - lastBackTimeMillis > 1000) {
                    lastBackTimeMillis = currentTime;
                    if (mCustomListAdapter != null) {
                        // Releases the adapter before this activity finishes.
                        mCustomListAdapter.release();
                    }
                    jumpCls(MainActivity.class);
                }
                break;
            case R.id.change_phone:
                currentTime = System.currentTimeMillis();
                if (currentTime - lastTimeMillis > 1000) {
                    lastTimeMillis = currentTime;
                    if (Util.hasCopyFuntion && Util.hasChangeMemoryFuntion) {
                        // 菜单布局
                        mDevicePopWindow.showAsDropDown(mJupmLocalIv, -20, 20);
                    } else {
                        jumpCls(LocalFileActivity.class);
                    }
                }
                break;
            case R.id.iv_edit:
                // Edit mode opens only when the adapter has items; an empty list just shows a
                // toast.
                if (mCustomListAdapter.getCount() == 0) {
                    toastComon.ToastShow(this, Toast.LENGTH_SHORT, getString(R.string.empty_file));
                } else {
                    changeStatus(true);
                }
                break;
            case R.id.file_all:
                fileTab = 0;
                // Stops pending item loads before the list is rebuilt for the new tab.
                mCustomListAdapter.stopLoading();
                initFile(fileTab);
                // The tapped tab is disabled so tapping it again does not trigger a second reload.
                updateRadioButton(false, true, true);
                break;
            case R.id.button_movie:
                fileTab = 1;
                mCustomListAdapter.stopLoading();
                initFile(1);
                updateRadioButton(true, false, true);
                break;
            case R.id.button_photo:
                fileTab = 2;
                mCustomListAdapter.stopLoading();
                initFile(2);
                updateRadioButton(true, true, false);
                break;
            case R.id.iv_back_edit:
                mCheckedData.clear();
                changeStatus(false);
                break;
            case R.id.iv_copy:
                // The single-thread executor runs this query, behind any earlier onResume or
                // changeMemory task still in the queue, and hands the reply to the UI thread.
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // call() runs directly on the executor thread, so the device query
                            // does not block the UI.
                            final String tfcardStatus = new qryCmdReturn("9947").call();
                            hintDeviceCardStatus(ListActivity.this ,tfcardStatus);
                            Log.e(TAG, "tfcardStatus:" + tfcardStatus);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a reply of exactly "1" opens the copy dialog; any other
                                    // reply ends after the card status hint.
                                    if (!TextUtils.isEmpty(tfcardStatus) && tfcardStatus.equals("1")) {
                                        if (mCheckedData.size() == 0) {
                                            toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.add_copy_file);
                                            return;
                                        }
                                        // Leaving edit mode does not clear mCheckedData, so
                                        // showCopyDialog can still read the selection afterwards.
                                        changeStatus(false);
                                        showCopyDialog();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.iv_delete:
                if (mCheckedData.size() == 0) {
                    toastComon.ToastShow(this, Toast.LENGTH_SHORT, getString(R.string.add_delete_not));
                } else {
                    deleteData(fileTab, mCheckedData, false);
                }
                break;
            case R.id.tv_delete_all:
                // Delete-all passes every listed item, not only the checked ones.
                deleteData(fileTab, listData, true);
                break;
            case R.id.iv_dow:
                if (mCheckedData.size() == 0) {
                    toastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.add_dow_file);
                    return;
                }
                // getDownloadData must run first to fill datas, urlList and nameList from the
                // selection; changeStatus(false) keeps mCheckedData, so the order with it is free.
                getDownloadData();
                changeStatus(false);
                // The flag is set before dow; dow clears it again on either early return.
                MyApp.isDoadling = true;
                dow();
                break;
            case R.id.tv_memory_emmc:
                // Tapping the storage that is already active does nothing and leaves the pop-up
                // open.
                if (mChangeMemory != 0) {
                    changeMemory(0);
                    mDevicePopWindow.dismiss();
                }
                break;
            case R.id.tv_memory_tf:
                if (mChangeMemory != 1) {
                    changeMemory(1);
                    mDevicePopWindow.dismiss();
                }
                break;
            case R.id.tv_local_file:
                jumpCls(LocalFileActivity.class);
                mDevicePopWindow.dismiss();
                break;
            default:
                break;
        }
    }
    /**
     * Starts the target screen and finishes this one, so it is not kept in the back stack.
     */
    private void jumpCls(Class c) {
        Intent intent = new Intent();
        intent.setClass(this, c);
        startActivity(intent);
        finish();
    }
    /**
     *  切换SD卡还是内存
     * @param memory 内存选项  0:内存  1:SD卡
     */
    private void changeMemory(final int memory) {
        // Queued on the single executor so the switch cannot interleave with the onResume setup or
        // a copy query.
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (memory == 1) {
                        // Before switching to the TF option the card status is checked; only "1"
                        // or "3028" passes, and any other value shows a hint and aborts without
                        // sending the switch.
                        String result = NVTKitModel.qryCardStatus();
                        boolean isDeviceCharStatus = "1".equals(result) || "3028".equals(result);
                        if (!isDeviceCharStatus) {
                            //提示设备卡错误信息
                            hintDeviceCardStatus(ListActivity.this, result);
                            return;
                        }
                    }
                    String str = NVTKitModel.changeMemory(memory);
                    // A reply of exactly "0" counts as success; null, empty or any other reply
                    // shows the error toast and leaves mChangeMemory unchanged.
                    if (!TextUtils.isEmpty(str) && str.equals("0")) {
                        // Updated before the UI post so setMemoryText and checkButtonStatus read
                        // the new value.
                        mChangeMemory = memory;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setMemoryText(mChangeMemory);
                                checkButtonStatus();
                                // The old selection belongs to the previous storage, so it is
                                // cleared along with the adapter's checked map.
                                mCustomListAdapter.clearCheckedMap();
                                mCheckedData.clear();
                                mCustomListAdapter.notifyDataSetChanged();
                            }
                        });
                        // Called from the executor thread; initFile posts its own UI work, so the
                        // reload uses the new storage and the current tab.
                        initFile(fileTab);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.error_hint);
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
     * 复制文件
     */
    private void showCopyDialog() {
        // Snapshots the current selection as CopyFileInfo entries (name, URL, 0) before the dialog
        // opens.
        ArrayList<CopyFileInfo> list = new ArrayList<>();
        for (ListItem item : mCheckedData) {
            list.add(new CopyFileInfo(item.getName(), item.getUrl(), 0));
        }
        copyListDailog = new CopyDailog(this);
        copyListDailog.setData(list);
        // When the copy finishes, the selection is cleared on the UI thread, because the callback
        // may arrive on another thread.
        copyListDailog.setCompleteCallback(new CopyDailog.CompleteCallback() {
            @Override
            public void onCompleteCallback() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCustomListAdapter.clearCheckedMap();
                        mCheckedData.clear();
                        mCustomListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        Log.e(TAG, "mCheckedData:" + mCheckedData.toString());
        copyListDailog.show();
    }

    /**
     *  状态改变
     * @param isEdit isEdit true是编辑模式
     */
    private void changeStatus(boolean isEdit) {
        isEditMode = isEdit;
        // The edit bar is set to GONE rather than INVISIBLE here, so it no longer reserves layout
        // space.
        editDisplayRl.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mBackEditIv.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mJupmLocalIv.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        mEditIv.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        mBackNormalIv.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        // Tabs are locked in edit mode so the list cannot be reloaded under a selection.
        button_all.setClickable(!isEdit);
        button_movie.setClickable(!isEdit);
        button_photo.setClickable(!isEdit);
        // Entering edit mode starts with nothing checked; leaving keeps mCheckedData, which the
        // copy and download paths still read afterwards.
        if (isEdit) {
            mCustomListAdapter.showCheck();
            mCustomListAdapter.clearCheckedMap();
            mCheckedData.clear();
            mCustomListAdapter.notifyDataSetChanged();
        } else {
            mCustomListAdapter.noShowCheck();
            mCustomListAdapter.enableItem();
            listView.setEnabled(true);
        }
        // The bottom margin depends on isEditMode, which was set at the top of this method.
        setListViewParams();
    }

    /***
     * 事件接收处理
     * @param str  string:代表不同的回调消息取
     */
    public void onEventMainThread(String str) {
        if ("finish".equals(str)) {
            // Both download flags are reset so the receiver and the handler no longer treat a
            // download as running.
            MyApp.isDowloading = false;
            MyApp.isDoadling = false;
            mDownloadListDialog.dismiss();
            mCustomListAdapter.notifyDataSetChanged();
            mCheckedData.clear();
            urlList.clear();
            nameList.clear();
        } else if ("success".equals(str)) {
            Log.e(TAG, "----------");
            mCustomListAdapter.notifyDataSetChanged();
        } else {
            initFile(fileTab);
        }
    }

    /**
     * datas is rebuilt each time, but urlList and nameList are appended to and are emptied only on
     * "finish".
     */
    private void getDownloadData() {
        datas.clear();
        for (int i = 0; i < mCheckedData.size(); i++) {
            String url = mCheckedData.get(i).getUrl();
            String name = mCheckedData.get(i).getName();
            String size = mCheckedData.get(i).getSize();
            urlList.add(url);
            nameList.add(name);
            MediaFile data = new MediaFile();
            data.setName(name);
            data.setUrl(url);
            data.setSize(size);
            // Files already present at the MediaFile local path are left out of datas; for example
            // three checked items with one already saved give two entries in datas but three in
            // urlList.
            File tmpLocalFile = new File(data.getFilePath());
            if (!tmpLocalFile.exists()) {
                datas.add(data);
            }
        }

    }

    private void dow() {
        // With nothing to fetch, a toast is shown and the download flag set by the caller is
        // cleared.
        if (datas == null || datas.size() == 0) {
            Log.e(TAG, "datas.size()" + datas.size());
            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.file_exit);
            MyApp.isDoadling = false;
            return;
        }
        int size = datas.size();
        long fileLength = 0;
        for (int i = 0; i < size; i++) {
            // Sizes come from the device listing as decimal strings; a value that is not a number
            // makes parseLong throw.
            fileLength += Long.parseLong(datas.get(i).getSize());
        }
        Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(this, Util.getAvailableInternalMemorySize()));
        Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(this, fileLength));
        // The total must be strictly below the free internal space: files of 300 and 500 bytes
        // need more than 800 bytes free.
        if (fileLength >= Util.getAvailableInternalMemorySize()) {
            showToast(this, R.string.not_enough_space);
            MyApp.isDoadling = false;
            return;
        }
        MyApp.isDowloading = true;
        // The dialog is created once and reused with new data on later downloads.
        if (mDownloadListDialog == null) {
            mDownloadListDialog = new DownloadListDailog(this, datas);
            mDownloadListDialog.setCancelable(false);
            mDownloadListDialog.setCanceledOnTouchOutside(false);
        } else {
            mDownloadListDialog.setData(datas);
        }
        mDownloadListDialog.show();
        // The URLs and names are appended to MyApp's lists after the dialog is shown.
        MyApp.URLIST.addAll(urlList);
        MyApp.NAMELIST.addAll(nameList);
    }

    /**
     * Sorts by time string in reverse order, so for time strings of one fixed-width format later
     * values come first, e.g. "12:30" before "09:15".
     */
    class ComparatorTime implements Comparator<ListItem> {
        @Override
        public int compare(ListItem a, ListItem b) {
            String astr = a.getTime();
            String bstr = b.getTime();
            return bstr.compareTo(astr);
        }
    }

    /**
     * Expects f_url[0] to be the source URL and f_url[1] the file name; the progress dialog is
     * shown before work starts and dismissed afterwards.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                fileName = f_url[1];
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                String path = "";
                // Names containing the word JPG go to the photo folder, everything else to the
                // movie folder.
                if (Util.isContainExactWord(fileName, "JPG")) {
                    // resolveInFolder throws if the name would resolve outside the folder, so the
                    // catch below logs it and nothing is written.
                    path = resolveInFolder(Util.local_photo_path, fileName);
                } else {
                    path = resolveInFolder(Util.local_movie_path, fileName);
                }
                File localFile = new File(path);
                // The file is opened in append mode and the Range header asks for bytes from the
                // current local length, so a partial file resumes: 4096 bytes on disk gives
                // "bytes=4096-".
                OutputStream output = new FileOutputStream(path, true);
                // 从已下载的长度处续传
                conection.setRequestProperty("Range", "bytes=" + localFile.length() + "-");
                conection.connect();
                // 全部数据大小
                int lenghtOfFile = conection.getContentLength();
                // 输入流
                InputStream input = new BufferedInputStream(conection.getInputStream());
                byte data[] = new byte[1024 * 8];
                long total = 0;
                //当前更新UI进度时间，减少UI更新次数，消除频繁更新带来的卡顿
                long currentMillis = System.currentTimeMillis();
                // 默认间隔更新进度时间
                int progressInterval = 500;
                //文件小于10M减少时间间隔
                if (lenghtOfFile < 10 * 1024 * 1024) {
                    progressInterval = 50;
                }
                // The loop ends at end of stream or as soon as the task is cancelled.
                while ((count = input.read(data)) != -1 && !isCancelled()) {
                    total += count;
                    // writing data to file
                    output.write(data, 0, count);
                    long millis = System.currentTimeMillis();
                    long t = millis - currentMillis;
                    if (t >= progressInterval) {
                        // Percentage of this transfer: 5242880 bytes read out of 10485760 gives
                        // 50.
                        int progress = (int) (total * 100 / lenghtOfFile);
                        // 每次回调进度信息
                        publishProgress("" + progress);
                        Log.e("progress", "" + progress);
                        currentMillis = millis;
                    }
                }
                // flushing output
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any failure, including the folder check, ends here with a log line.
                Log.e(TAG, "Error: " + e.getMessage());
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog after the file was downloaded
         ***/
        @Override
        protected void onPostExecute(String result) {
            // Removes the dialog that onPreExecute showed through the same id.
            dismissDialog(progress_bar_type);
            toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.toast_download_success);
        }
    }

    private String resolveInFolder(String base, String name) throws IOException {
        // The base and the candidate path are both made canonical, so ".." segments and symbolic
        // links resolve before the comparison.
        String prefix = base + "/";
        String dirPath = new File(prefix).getCanonicalPath();
        // A trailing separator is added so that a base of "/photos" does not accept
        // "/photos2/x.jpg".
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        File target = new File(prefix + name).getCanonicalFile();
        // For example a name of "../a.jpg" resolves outside the base folder and is rejected with
        // an IOException.
        if (!target.getPath().startsWith(dirPath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target.getPath();
    }

    private void deleteData(int fileTab, ArrayList<ListItem> listData, boolean isChooseAll) {
        // The confirmation uses one string for both title and message, with a different string for
        // delete-all.
        String message = getString(R.string.list_delete_all);
        if (isChooseAll) {
            message = getString(R.string.local_delete_all);
        }
        CustomNoticeDialog.Builder builder = new CustomNoticeDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletion runs on a new thread so the device requests do not block the UI.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // If any selected item has attribute "33", nothing is deleted and only a
                        // toast is shown.
                        if (isContainLockFile(listData)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, getString(R.string.choose_lock));
                                }
                            });
                        } else {
                            try {
                                // Deletions run one at a time. A request without a reply is
                                // told; any exception stops the remaining ones and is told, and
                                // the list is still reloaded afterwards.
                                for (ListItem listItem : listData) {
                                    String enpath;
                                    String path;
                                    path = listItem.getFpath();
                                    // The device path is URL-encoded as ISO-8859-1 before it is
                                    // sent.
                                    enpath = URLEncoder.encode(path, "ISO-8859-1");
                                    String result = NVTKitModel.delFileFromUrl(enpath);
                                    Log.e(TAG, "path------" + path + "  enurl---" + enpath + ",result:" + result);
                                    if (result == null) {
                                        showToast(ListActivity.this, R.string.add_delete_error);
                                    }
                                }
                            } catch (Exception e) {
                                showToast(ListActivity.this, R.string.add_delete_error);
                            }
                            // Only the deletion branch reloads the list; the attribute "33" branch
                            // keeps the current list.
                            initFile(fileTab);
                        }
                        // Both branches end by clearing the selection and leaving edit mode on the
                        // UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCheckedData.clear();
                                mCustomListAdapter.clearCheckedMap();
                                mCustomListAdapter.notifyDataSetChanged();
                                changeStatus(false);
                                setListViewParams();
                            }
                        });
                    }
                }).start();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered on every resume and removed in onPause, so device codes reach
        // eventHandler only while this screen is in front.
        NVTKitModel.setWifiEventListener(eventHandler);
        Log.e(TAG, "onResume:" + isOnPause);
        // Setup runs only while isOnPause is false, which means the first resume or after handler
        // codes 10 or 9 reset the flag.
        if (!isOnPause) {
            single.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3017");
                        String tfcardStatus = NVTKitModel.qryCardStatus();
                        // The card counts as usable when the status is "1" or "3028"; the hint is
                        // shown whatever the status.
                        boolean isDeviceCharStatus = "1".equals(tfcardStatus) || "3028".equals(tfcardStatus);
                        //提示设备卡错误信息
                        hintDeviceCardStatus(ListActivity.this ,tfcardStatus);
                        // Prepared once and sent only where a branch below succeeds, which makes
                        // the handler call initFile.
                        Message msg = eventHandler.obtainMessage(1, "initData");
                        // Without the copy function and without a usable card, nothing more is
                        // sent and the list is not loaded.
                        if (Util.hasCopyFuntion || isDeviceCharStatus) {
                            String result = NVTKitModel.changeMode(NVTKitModel.MODE_PLAYBACK);
                            Log.e(TAG, "3001:" + result);
                            // The mode change must answer exactly "success"; otherwise the error
                            // toast is shown and the list is not loaded.
                            if ("success".equals(result)) {
                                if (Util.hasCopyFuntion && Util.hasChangeMemoryFuntion) {
                                    int memory = 0;
                                    // With memory switching, a usable card selects option 1 and
                                    // anything else option 0.
                                    if (isDeviceCharStatus) {
                                        memory = 1;
                                    }
                                    final int finalMemory = memory;
                                    String str = NVTKitModel.changeMemory(memory);
                                    // A reply of "0" records the option, refreshes the label and
                                    // buttons, and then triggers the list load; any other reply
                                    // only shows the error toast.
                                    if (!TextUtils.isEmpty(str) && str.equals("0")) {
                                        mChangeMemory = finalMemory;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setMemoryText(mChangeMemory);
                                                checkButtonStatus();
                                            }
                                        });
                                        eventHandler.sendMessage(msg);
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.error_hint);
                                            }
                                        });
                                    }
                                } else {
                                    eventHandler.sendMessage(msg);
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.error_hint);
                                    }
                                });
                            }
                        }
                        Log.e(TAG, "卡状态：" + tfcardStatus);
                    } catch (Exception e) {
                        Log.e(TAG, "onResume异常：" + e.toString());
                        e.printStackTrace();
                    }
                }
            });
            // These run at once on the UI thread, before the queued setup finishes, so the list
            // later loads on the all tab.
            fileTab = 0;
            updateRadioButton(false, true, true);
        }
    }

    private void initFile(final int index) {
        try {
            // Shows the loading dialog through a UI post, so initFile can be called from any
            // thread.
            setLoadingDialog(true);
            // The fetch and parse are handed to the adapter's add(Runnable) rather than done here.
            mCustomListAdapter.add(new Runnable() {
                @Override
                public void run() {
                    ArrayList<FileItem> lists = null;
                    String parseXml = null;
                    String path = "http://192.168.1.254/?custom=1&cmd=3015";
                    parseXml = CmdData.HttpConectGet(path);
                    lists = MyAe.parseXmlWithPull(parseXml);
                    ArrayList<ListItem> mlist = new ArrayList<ListItem>();
                    if (lists != null) {
                        for (int i = 0; i < lists.size(); i++) {
                            // Entries with size 0 are skipped, and a size that is not a number
                            // makes parseLong throw.
                            if (Long.parseLong(lists.get(i).SIZE) > 0) {
                                ListItem listItem;
                                if (index == 0) {
                                    listItem = new ListItem();
                                    String url = lists.get(i).FPATH.replace("A:", "http://" + Util.getDeciceIP());
                                    String httpUrl = url.replace("B:", "http://" + Util.getDeciceIP());
                                    // fileUrl ends up holding the URL of the last item built; each
                                    // ListItem keeps its own copy.
                                    ListActivity.this.fileUrl = httpUrl.replace("\\", "/");
                                    listItem.setUrl(ListActivity.this.fileUrl);
                                    listItem.setName(lists.get(i).NAME);
                                    listItem.setFpath(lists.get(i).FPATH);
                                    listItem.setTime(lists.get(i).TIME);
                                    listItem.setSize(lists.get(i).SIZE);
                                    listItem.setTimeCode(lists.get(i).TIMECODE);
                                    listItem.setAttr(lists.get(i).ATTR);
                                    listItem.setIsChoose(false);
                                    // Each item is inserted at the front and the list is then
                                    // re-sorted, so the final order comes from ComparatorTime
                                    // alone.
                                    mlist.add(0, listItem);
                                    Collections.sort(mlist, new ComparatorTime());
                                } else if (index == 1) {// Movie
                                    if (!Util.isContainExactWord(lists.get(i).NAME, "JPG")) {
                                        listItem = new ListItem();
                                        String url = lists.get(i).FPATH.replace("A:", "http://" + Util.getDeciceIP());
                                        ListActivity.this.fileUrl = url.replace("B:", "http://" + Util.getDeciceIP()).replace("\\", "/");
                                        listItem.setUrl(ListActivity.this.fileUrl);
                                        listItem.setName(lists.get(i).NAME);
                                        listItem.setFpath(lists.get(i).FPATH);
                                        listItem.setTime(lists.get(i).TIME);
                                        listItem.setSize(lists.get(i).SIZE);
                                        listItem.setTimeCode(lists.get(i).TIMECODE);
                                        listItem.setAttr(lists.get(i).ATTR);
                                        listItem.setIsChoose(false);
                                        mlist.add(0, listItem);
                                        Collections.sort(mlist, new ComparatorTime());
                                    }
                                } else if (index == 2) {// Picture
                                    if (Util.isContainExactWord(lists.get(i).NAME, "JPG")) {// Picture
                                        listItem = new ListItem();
                                        String url = lists.get(i).FPATH.replace("A:", "http://" + Util.getDeciceIP());
                                        ListActivity.this.fileUrl = url.replace("B:", "http://" + Util.getDeciceIP()).replace("\\", "/");
                                        listItem.setUrl(ListActivity.this.fileUrl);
                                        listItem.setName(lists.get(i).NAME);
                                        listItem.setFpath(lists.get(i).FPATH);
                                        listItem.setTime(lists.get(i).TIME);
                                        listItem.setSize(lists.get(i).SIZE);
                                        listItem.setTimeCode(lists.get(i).TIMECODE);
                                        listItem.setAttr(lists.get(i).ATTR);
                                        listItem.setIsChoose(false);
                                        mlist.add(0, listItem);
                                        Collections.sort(mlist, new ComparatorTime());
                                    }
                                }
                            }
                        }
                    } else {
                       // A listing that cannot be fetched or parsed still clears the list below,
                       // so the screen shows no files.
                       showToast(ListActivity.this, R.string.error_hint);
                    }
                    Log.e(TAG, "视频详细信息:" + mlist.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Swapping the contents on the UI thread keeps the adapter and
                            // listData in step.
                            listData.clear();
                            listData.addAll(mlist);
                            mCustomListAdapter.paixu(listData);
                            // The listener is set again on each load; its list must be an
                            // ArrayList because of the cast below.
                            mCustomListAdapter.setOnCheckedDataListener(new AlbumListAdapter.OnCheckedDataListener() {
                                @Override
                                public void checkedData(List<ListItem> checkedData) {
                                    if (checkedData != null) {
                                        mCheckedData = (ArrayList<ListItem>) checkedData;
                                    }
                                }
                            });
                            mCustomListAdapter.notifyDataSetChanged();
                            // The loading dialog is hidden only after the adapter has the new
                            // data.
                            setLoadingDialog(false);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, final  View view, final int position, long id) {
                                    Bundle bundle;
                                    final ListItem listItems = (ListItem) listView.getItemAtPosition(position);
                                    // In edit mode taps are left to the adapter's checkboxes and
                                    // open nothing.
                                    if (isEditMode) {
                                        return;
                                    }
                                    Log.e(TAG, "seName : " + listItems.getName());
                                    Log.e(TAG, "setUrl : " + listItems.getUrl());
                                    Log.e(TAG, "setFpath : " + listItems.getFpath());
                                    Log.e(TAG, "setTime : " + listItems.getTime());
                                    Log.e(TAG, "setTimeCode : " + listItems.getTimeCode());
                                    Log.e(TAG, "attr : " + listItems.getAttr());
                                    // Names with the word JPG open the gallery, and all other
                                    // names open the video screen.
                                    if (Util.isContainExactWord(listItems.getName(), "JPG")) {// Picture
                                        Intent intent = new Intent(ListActivity.this, GalleryActivity.class);
                                        bundle = new Bundle();
                                        bundle.putBoolean("isLive", true);
                                        bundle.putString("name", listItems.getName());
                                        bundle.putString("path", listItems.getFpath());
                                        bundle.putString("size", listItems.getSize().toString());
                                        bundle.putString("attr", listItems.getAttr().toString());
                                        bundle.putInt("memory", mChangeMemory);
                                        bundle.putString("type", "list");
                                        // A copy already in the local photo folder is passed
                                        // instead of the device URL; the type stays "list" either
                                        // way.
                                        File file = new File(Util.local_photo_path + "/" + listItems.getName());
                                        if (file.exists()) {
                                            bundle.putString("url", Util.local_photo_path + "/" + listItems.getName());
                                        } else {
                                            bundle.putString("url", listItems.getUrl());
                                        }
                                        bundle.putInt("position", position);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else {// movie
                                        Intent intent;
                                        // The video screen class is chosen by whether the UI
                                        // language is Simplified Chinese.
                                        if (Util.isSimplifiedChinese()) {
                                            intent = new Intent(ListActivity.this, VideoActivity.class);
                                        } else {
                                            intent = new Intent(ListActivity.this, GoogleMapActivity.class);
                                        }
                                        bundle = new Bundle();
                                        bundle.putBoolean("isLive", true);
                                        bundle.putString("attr", listItems.getAttr().toString());
                                        bundle.putString("size", listItems.getSize().toString());
                                        bundle.putString("name", listItems.getName());
                                        bundle.putString("path", listItems.getFpath().toString());
                                        bundle.putInt("memory", mChangeMemory);
                                        // A movie already in the local movie folder is opened from
                                        // disk with type "local"; otherwise the device URL is used
                                        // with type "list".
                                        File file = new File(Util.local_movie_path + "/" + listItems.getName());
                                        if (file.exists()) {
                                            bundle.putString("url", Util.local_movie_path + "/" + listItems.getName());
                                            bundle.putString("type", "local");
                                        } else {
                                            bundle.putString("url", listItems.getUrl());
                                            bundle.putString("type", "list");
                                        }
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            setLoadingDialog(false);
            Log.e(TAG, "initFile异常：" + e.toString());
            e.printStackTrace();
        }
    }

    private void setLoadingDialog(final boolean isLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isLoad) {
                        // isLoading stops a second show while the dialog is up; dismissing always
                        // clears the flag.
                        if (!isLoading) {
                            mLoadDialog.setCancelable(false);
                            mLoadDialog.show();
                            isLoading = true;
                        }
                    } else {
                        isLoading = false;
                        mLoadDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setTitle(getString(R.string.file_file_dow));
                pDialog.setMessage(getString(R.string.file_downloading));
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);
                // The cancel button stops the task, deletes cancleFile and closes the dialog.
                pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFileFromURL.cancel(true);
                        cancleFile.delete();
                        dialog.dismiss();
                    }
                });
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Returns true when any item's attribute equals "33" and false for an empty list; the loop
     * checks every item.
     */
    private boolean isContainLockFile(ArrayList<ListItem> listItems) {
        boolean isLock = false;
        for (ListItem item : listItems) {
            if ("33".equals(item.getAttr())) {
                isLock = true;
            }
        }
        return isLock;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and drops the selection, and only a second press goes to the
        // main screen.
        if (isEditMode) {
            mCheckedData.clear();
            changeStatus(false);
        } else {
            mCustomListAdapter.release();
            MyApp.showC = false;
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this, onResume skips the device setup until handler codes 10 or 9 or onDestroy
        // clear the flag.
        isOnPause = true;
        NVTKitModel.removeWifiEventListener();
        if (eventHandler != null) {
            // Drops pending messages, including a queued "initData", so no reload starts while
            // paused.
            eventHandler.removeCallbacksAndMessages(null);
        }
        Log.e(TAG, "onPause:" + isOnPause);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from dismissing the adapter's dialog or releasing the adapter are swallowed so
        // the rest of the cleanup still runs.
        try {
            if (mCustomListAdapter != null) {
                mCustomListAdapter.dialog.dismiss();
                mCustomListAdapter.release();
            }
        } catch (Exception e) {

        }
        if (copyListDailog != null && copyListDailog.isShowing()) {
            copyListDailog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (single != null) {
            // shutdown stops the executor from taking new tasks; tasks already queued still run.
            single.shutdown();
        }
        MyApp.showC = false;
        // Reset so a new instance of this screen starts with the setup in onResume enabled.
        isOnPause = false;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // wifi连接状态改变
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.e(TAG, "网络状态改变");
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only a disconnected state acts; while a download is flagged the receiver waits 2
                // seconds on the main thread before calling toWifi(true).
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    if (MyApp.isDoadling) {
                        SystemClock.sleep(2000);
                    }
                    toWifi(true);
                }
            }
        }
    };

    /**
     * 根据当前存储设置按钮显示状态
     */
    private void checkButtonStatus() {
        // With cannotBeDeleted, option 0 shows copy and hides delete and delete-all, and any other
        // option does the reverse; without it only copy is toggled, and without the copy function
        // nothing changes.
        if (Util.hasCopyFuntion) {
            if (Util.cannotBeDeleted) {
                if (mChangeMemory == 0) {
                    copyIv.setVisibility(View.VISIBLE);
                    deleteIv.setVisibility(View.INVISIBLE);
                    deleteallTv.setVisibility(View.GONE);
                } else {
                    copyIv.setVisibility(View.INVISIBLE);
                    deleteIv.setVisibility(View.VISIBLE);
                    deleteallTv.setVisibility(View.VISIBLE);
                }
            } else {
                if (mChangeMemory == 0) {
                    copyIv.setVisibility(View.VISIBLE);
                } else {
                    copyIv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    class MyHandler extends Handler {
        // 定义WeakReference
        WeakReference<Activity> mActivityReference;

        // 通过构造函数给mActivityReference赋值
        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes are compared as the text of msg.obj, so numeric codes and strings such as
            // "initData" share one path; messages with a null obj are ignored.
            if (msg.obj != null) {
                String messageCode = msg.obj.toString();
                Log.e(TAG, "在线文件夹界面信息:" + messageCode);
                // Messages containing the word qwer are ignored.
                if (Util.isContainExactWord(messageCode, "qwer")) {
                    return;
                }

                if (Util.isContainExactWord(messageCode, "SocketHBModel")) {
                    if (Util.isContainExactWord(messageCode, "on")) {

                    } else if (Util.isContainExactWord(messageCode, "off")) {

                    }
                } else if (messageCode.equals(String.valueOf(6))) {
                    if (MyApp.isDowloading) {
                        if (mDownloadListDialog != null) {
                            mDownloadListDialog.cancelAllDowload();
                            mDownloadListDialog.dismiss();
                        }
                    }
                    SystemClock.sleep(2500);
                    toWifi(false);
                } else if (messageCode.equals(String.valueOf(-9))) {
                } else if (messageCode.equals(String.valueOf(3))) {
                    Log.e(TAG, "信息:" + MyApp.isDoadling);
                    if (MyApp.isDowloading) {
                        if (mDownloadListDialog != null) {
                            mDownloadListDialog.cancelAllDowload();
                            mDownloadListDialog.dismiss();
                        }
                    }
                    SystemClock.sleep(2500);
                    toWifi(false);
                } else if (messageCode.equals(String.valueOf(7))) {
                    SystemClock.sleep(2500);
                    toWifi(false);
                } else if (messageCode.equals(String.valueOf(-1001))) {
                    //  设备连接异常
                    toWifi(true);
                } else if (messageCode.equals(String.valueOf(-1002))) {
                    //  设备连接异常
                    toWifi(true);
                } else if (messageCode.equals(String.valueOf(10)) | messageCode.equals(String.valueOf(9))) {
                    isOnPause = false;
                    onResume();
                } else if (messageCode.equals(String.valueOf(1))) {
                    //开始录像
                    Log.e(TAG, "handleMessage: ErrorCode.WIFIAPP_RET_RECORD_STARTED");
                } else if (messageCode.equals("initData")) {
                    // After a 200 ms wait on the main thread, the list is loaded for the current
                    // tab.
                    SystemClock.sleep(200);
                    initFile(fileTab);
                }
            }
        }
    }

    /**
     * Callable for the single executor. Only "9947" is supported. Any other command throws
     * IllegalStateException.
     */
    public class qryCmdReturn implements Callable<String> {
        private String command;

        public qryCmdReturn(String command) {
            this.command = command;
        }

        @Override
        public String call() throws Exception {
            switch (command) {
                case "9947":
                    // The raw reply is returned unchanged; the copy button proceeds only when it
                    // equals "1".
                    String result = NVTKitModel.customCommand("9947");
                    Log.e(TAG, "qryCmdReturn:" + result);
                    return result;
            }
            throw new IllegalStateException("Unexpected value: " + command);
        }
    }
}
