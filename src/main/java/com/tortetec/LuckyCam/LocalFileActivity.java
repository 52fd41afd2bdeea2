/*
 * Lists the photo or video files kept in local folders, lets the user open one, select and delete
 * files, and leave for the device list or the main screen. onCreate builds the views and the
 * adapter over listData, then initData reads the "connect" extra and loads the chosen folder
 * through setData and initAllList. initAllList scans the folder, removes empty and .tmp files,
 * sorts by name and refills listData in place. Deletion runs on a worker thread. The list is
 * reloaded when eventHandler gets a "delete" message or EventBus posts "localDelete". A "connect"
 * value of "0" turns off the device switch and makes back simply finish.
 */
package com.tortetec.LuckyCam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adse.android.androidfit.XFileUtil;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.tortetec.adapter.AlbumListLocalFileAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.base.BaseActivity;
import com.tortetec.util.FileUtils;
import com.tortetec.util.ManifestPermission;
import com.tortetec.util.SPUtil;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalFileActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private final String TAG = "LocalFileActivity";

	// 区分wifi连接用户
	private String connect;
	private ImageView mIvBack; // 返回按钮
	private ImageView mIvBack2; // 返回按钮
	private ListView listView;
	private RelativeLayout button_movie;// 视频
	private RelativeLayout button_photo;// 图片


	/**
	 * Scratch value overwritten for each scanned file in initAllList; after a scan it holds the
	 * length of the last entry read.
	 */
	private long size;
	private ToastComon toastComon;
	/**
	 * Created with the activity, so it handles messages on the main thread; it is the NVTKitModel
	 * wifi listener unless connect is "0", and onActivityResult sends it the "delete" message.
	 */
	MyHandler eventHandler = new MyHandler(this);

	/**
	 * Holds the same listData instance, so clearing and refilling listData followed by
	 * notifyDataSetChanged is what redraws the list.
	 */
	private AlbumListLocalFileAdapter mCustomListAdapter;
	// 切换图标
	private ImageView changePhone;
	// 选中情况
	private CheckBox chooseAll;
	private RelativeLayout showDelteAll;
	private TextView tvDeleteAll;
	private ImageView chooseAllDelete;
	private TextView tvTitle;
	private RelativeLayout file_all;
	private ImageView dowAll;

	private ImageView ivChoose; // 选择文件

	/**
	 * Picks the folder: true reads Util.local_photo_path, false reads Util.local_movie_path, so
	 * the movie folder is shown first.
	 */
	private boolean isPhoto = false;
	private String[] mCheckDateNames;
	/**
	 * Replaced by the adapter's checked list through the callback set in initAllList; its size
	 * decides whether delete_all does anything.
	 */
	private List<ListItem> mCheckedData = new ArrayList<ListItem>();
	private ArrayList<ListItem> listData = new ArrayList<ListItem>();
	/**
	 * Always created as a String[] on the worker thread, so the cast back to String[] in MyHandler
	 * succeeds; it keeps the paths of the last deletion until the next one.
	 */
	private Object[] mLocalFileDeletePaths;
	/**
	 * Set true on entering selection mode and false when a deletion refresh runs or the selection
	 * dialog is cancelled.
	 */
	private boolean isShow = false;
	private TextView fileLocal;

	// 权限申请
	private LinearLayout mPermissionDetail;
	private TextView mPermissionGrant;
	private LinearLayout mPermissionGrantTip;

	/**
	 * Stays false until the 3-second timer finishes, so the switch button only shows a toast in
	 * the first three seconds.
	 */
	private boolean canIntent = false;
	private CountDownTimer timer;
	/**
	 * Time of the last successful switch; a press must come more than 2000 ms after it.
	 */
	private long lastTimeMillis = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		EventBus.getDefault().register(this);
		//通过onCreate进入默认加载页面布局
		setContentView(R.layout.activity_file_local);
		// initView must run first because permissionPopup may call requestPermission, which shows
		// mPermissionDetail, and initData fills the adapter and recolors the buttons it creates.
		initView();
		// The key is the SPUtil flag that noPermission sets, so after one denial later launches do
		// not ask again on their own.
		permissionPopup(ManifestPermission.getStoragePermissions(), "first_apply_storage_permission");
		initData();
		initCountDownTimer();

		// The card query runs only when MyApp.isInitPrivacySDK is set.
		if (MyApp.isInitPrivacySDK){
			qryCardState();
		}

		setListener();
	}

	private void setListener(){
		chooseAll.setOnCheckedChangeListener(this);
		chooseAllDelete.setOnClickListener(this);
		button_photo.setOnClickListener(this);
		button_movie.setOnClickListener(this);
		changePhone.setOnClickListener(this);
		tvDeleteAll.setOnClickListener(this);
		ivChoose.setOnClickListener(this);
		mIvBack2.setOnClickListener(this);
		file_all.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
	}

	private void qryCardState() {
		// Runs the device query on its own thread; an empty status ends it, status "1" switches
		// the device to playback mode, and any exception from that switch is ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String status = NVTKitModel.qryCardStatus();
				if(TextUtils.isEmpty(status)){
					return;
				}
				if("1".equals(status)){
					//sd卡异常，切换模式
					try{
						NVTKitModel.changeMode(NVTKitModel.MODE_PLAYBACK);
					}catch (Exception e){

					}
				}
			}
		}).start();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// chooseAll is the select-all CheckBox with id choose_all_delete, and chooseAllDelete is
		// the delete-selected button with id delete_all.
		chooseAll = findViewById(R.id.choose_all_delete);
		showDelteAll = findViewById(R.id.show_delete_all);
		button_photo = findViewById(R.id.button_photo);
		chooseAllDelete = findViewById(R.id.delete_all);
		changePhone = findViewById(R.id.change_phone);
		changePhone.setImageResource(R.mipmap.change_to_phone);
		tvDeleteAll = findViewById(R.id.tv_delete_all);
		listView = findViewById(R.id.custom_list);

		// The adapter gets listData itself, not a copy made here.
		mCustomListAdapter = new AlbumListLocalFileAdapter(LocalFileActivity.this, listData);
		listView.setAdapter(mCustomListAdapter);

		ivChoose = findViewById(R.id.iv_choose);
		mIvBack = findViewById(R.id.iv_back);
		mIvBack2 = findViewById(R.id.iv_back2);
		dowAll = findViewById(R.id.dow_all);
		// Starts hidden, and nothing in this activity shows it again.
		dowAll.setVisibility(View.GONE);
		tvTitle = findViewById(R.id.file);
		tvTitle.setText(R.string.local_file_title);

		fileLocal = findViewById(R.id.file_local);
		fileLocal.setText(Util.path);

		button_movie = findViewById(R.id.button_movie);
		file_all = findViewById(R.id.file_all);
		// Hidden here; later code only toggles whether it is clickable.
		file_all.setVisibility(View.GONE);

		// 拒绝权限提示
		mPermissionDetail = findViewById(R.id.home_permission_detail);
		mPermissionDetail.setOnClickListener(this);
		mPermissionGrantTip = findViewById(R.id.home_permission_grant_tip);
		mPermissionGrantTip.setOnClickListener(this);
		mPermissionGrant = findViewById(R.id.home_permission_grant);
		mPermissionGrant.setOnClickListener(this);

	}

	private void initData() {
		// This action string is WifiManager.NETWORK_STATE_CHANGED_ACTION, so mReceiver only sees
		// wifi connection state changes until onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
		registerReceiver(mReceiver, filter);
		// A value of "0" stops the wifi event listener, disables the switch button and makes back
		// only finish; null or any other value keeps those device features.
		connect = getIntent().getStringExtra("connect");
		toastComon = ToastComon.createToastConfig();

		if (!"0".equals(connect)) {
			NVTKitModel.setWifiEventListener(eventHandler);
		}
		// BaseActivity gets a callback that reloads the current folder with the same colors as the
		// direct load below.
		setGetAllPermission(new BaseActivity.GetAllPermission() {
			@Override
			public void getAllPermission() {
				if (isPhoto) {
					setData(isPhoto, Color.parseColor("#272530"), Color.parseColor("#32303d"));
				} else {
					setData(isPhoto, Color.parseColor("#32303d"), Color.parseColor("#272530"));
				}
			}
		});
		// The colors are passed in the order movie, photo. For example, with isPhoto false the
		// movie button gets #32303d and the photo button #272530; initAllList then sets the shown
		// tab's alpha to 255.
		if (isPhoto) {
			setData(isPhoto, Color.parseColor("#272530"), Color.parseColor("#32303d"));
		} else {
			setData(isPhoto, Color.parseColor("#32303d"), Color.parseColor("#272530"));
		}
	}

	private void initCountDownTimer() {
		// The timer runs for 3000 ms with 1000 ms ticks; ticks do nothing and only onFinish
		// matters.
		timer = new CountDownTimer(3000, 1000) {
			@Override
			public void onFinish() {
				canIntent = true;
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};
		timer.start();
	}

	class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		public MyHandler(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be non-null, since toString is called on it directly.
			String info=	msg.obj.toString();
			Log.e(TAG, "本地文件夹界面信息"+info);
			if (Util.isContainExactWord(info,"delete")){
				// Passes the paths of the last deletion to Util.scannerDcimFile, reloads the
				// current folder, then clears both selection records and leaves selection mode.
				Util.scannerDcimFile((String[]) mLocalFileDeletePaths, LocalFileActivity.this);
				isShow=false;
				if (isPhoto) {
					setData(isPhoto, Color.parseColor("#272530"), Color.parseColor("#32303d"));
				} else {
					setData(isPhoto, Color.parseColor("#32303d"), Color.parseColor("#272530"));
				}
				mCheckedData.clear();
				// The adapter keeps its own checked map, so clearing mCheckedData alone would
				// leave old check marks behind.
				mCustomListAdapter.clearCheckedMap();
				mCustomListAdapter.notifyDataSetChanged();
				Log.e(TAG, "onActivityResult: 111111111111");
				// 切换出来
				showDelteAll.setVisibility(View.GONE);
				mIvBack2.setVisibility(View.GONE);
				file_all.setClickable(true);
				button_movie.setClickable(true);
				button_photo.setClickable(true);
				listView.setEnabled(true);
				mCustomListAdapter.noShowCheck();
				changePhone.setVisibility(View.VISIBLE);
				ivChoose.setVisibility(View.VISIBLE);
				mIvBack.setVisibility(View.VISIBLE);
				tvTitle.setVisibility(View.VISIBLE);
			}else{
				// 设备事件码
				if (info.equals(String.valueOf(6))
						|| info.equals(String.valueOf(3))
						|| info.equals(String.valueOf(7))
						|| info.equals(String.valueOf(-1001))
						|| info.equals(String.valueOf(-1002))) {
					// Any of these five event codes disables the switch button, and nothing in
					// this class makes it clickable again.
					changePhone.setClickable(false);
				}
			}
	}}

	/***
	 * 删除所选择的条目
	 */
	private void deleteChooseData() {
        // Confirming copies the checked items' URLs and deletes them on a worker thread; this
        // method does not reload the list, which happens when "delete" reaches eventHandler or
        // "localDelete" arrives.
        final CustomNoticeDialog.Builder builder = new CustomNoticeDialog.Builder(LocalFileActivity.this);
		builder.setMessage(getString(R.string.add_delete_local));

		builder.setTitle(getString(R.string.add_delete_local));

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new Thread(new Runnable() {
                    @Override
                    public void run() {
						mCheckDateNames = null;
						mCheckDateNames = new String[mCheckedData.size()];
						// The array size is fixed from mCheckedData at the moment the worker runs.
						mLocalFileDeletePaths = new String[mCheckedData.size()];
						for (int i = 0; i < mCheckedData.size(); i++) {
							mLocalFileDeletePaths[i] = mCheckedData.get(i).getUrl();
						}
						XFileUtil.delete(LocalFileActivity.this,mLocalFileDeletePaths);
                    }
                }).start();

			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancel leaves selection mode without deleting and, unlike checkBoxBack, also
				// makes file_all clickable again.
				isShow = false;
				mCheckedData.clear();
				// 切换出来
				showDelteAll.setVisibility(View.GONE);
				mIvBack2.setVisibility(View.GONE);
				file_all.setClickable(true);
				button_movie.setClickable(true);
				button_photo.setClickable(true);
				listView.setEnabled(true);
				mCustomListAdapter.noShowCheck();
				changePhone.setVisibility(View.VISIBLE);
				ivChoose.setVisibility(View.VISIBLE);
				mIvBack.setVisibility(View.VISIBLE);
				tvTitle.setVisibility(View.VISIBLE);
			}
		});
		builder.create().show();
	}

	/***
	 * 删除全部文件
	 */
	private void deleteAllData() {
		// Deletes every item of the current folder's listData, whatever is checked; cancel only
		// restores the normal views.
		final CustomNoticeDialog.Builder builder = new CustomNoticeDialog.Builder(LocalFileActivity.this);
		builder.setMessage(R.string.local_delete_all);
		builder.setTitle(R.string.local_delete_all);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				new Thread(new Runnable() {
					@Override
					public void run() {
						// The size is read once, so the loop covers the list as it was when the
						// worker started.
						int dataLength = listData.size();
						mLocalFileDeletePaths = new String[dataLength];
						for (int i = 0; i < dataLength; i++) {
							mLocalFileDeletePaths[i] = listData.get(i).getUrl();
						}
						XFileUtil.delete(LocalFileActivity.this,mLocalFileDeletePaths);
					}
				}).start();
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 切换出来
				showDelteAll.setVisibility(View.GONE);
				mIvBack2.setVisibility(View.GONE);
				button_movie.setClickable(true);
				button_photo.setClickable(true);
				listView.setEnabled(true);
				mCustomListAdapter.noShowCheck();
				changePhone.setVisibility(View.VISIBLE);
				ivChoose.setVisibility(View.VISIBLE);
				mIvBack.setVisibility(View.VISIBLE);
				tvTitle.setVisibility(View.VISIBLE);
			}
		});
		builder.create().show();
	}

	// 清空文件夹内容
	void deleteAllFiles(File file) {
		// listFiles returns null for a plain file or an unreadable path, so the recursion stops
		// there.
		File[] files = file.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				// Children are removed before the folder itself, because File.delete fails on a
				// folder that is not empty.
				deleteAllFiles(f);
				try {
					f.delete();
				} catch (Exception e) {
				}
			} else {
				if (f.exists()) {

					// On a plain file this call returns at once, since listFiles gives null.
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				}
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.home_permission_grant_tip:
				mPermissionGrantTip.setVisibility(View.GONE);
				break;
			case R.id.home_permission_grant:
				mPermissionGrantTip.setVisibility(View.GONE);
				checkPermission();
				break;
			case R.id.home_permission_detail:
				mPermissionDetail.setVisibility(View.GONE);
				break;
			//returan to before nemu
			case R.id.iv_back:
				backActivity();
				break;
			//return to photo menu
			case R.id.iv_back2:
				checkBoxBack();
				break;
			//photo menu
			case R.id.iv_choose:
				// Selection mode opens only when the adapter has items; otherwise a toast reports
				// an empty folder.
				if(mCustomListAdapter.getCount()!=0){
					isShow = true;
					showDelteAll.setVisibility(View.VISIBLE);
					mIvBack2.setVisibility(View.VISIBLE);
					button_movie.setClickable(false);
					button_photo.setClickable(false);
					mCustomListAdapter.showCheck();
					// Starts each selection with no items checked in the adapter.
					mCustomListAdapter.clearCheckedMap();
					changePhone.setVisibility(View.GONE);
					ivChoose.setVisibility(View.GONE);
					mIvBack.setVisibility(View.GONE);
				}
				else {
					toastComon.ToastShow(LocalFileActivity.this, Toast.LENGTH_SHORT, getString(R.string.empty_file));
				}

				break;
			//press photo
			case R.id.button_photo:
				// Switching tabs reloads the list from the other folder and swaps the colors.
				isPhoto = true;
				setData(isPhoto, Color.parseColor("#272530"), Color.parseColor("#32303d"));
				fileLocal.setText(Util.path);
				break;
			//press movie
			case R.id.button_movie:
				isPhoto = false;
				fileLocal.setText(Util.path);
				setData(isPhoto, Color.parseColor("#32303d"), Color.parseColor("#272530"));
				break;
			//delete all file
			case R.id.tv_delete_all:
				// Needs only a non-empty listData, not any checked items.
				if (listData.size() == 0) {
					toastComon.ToastShow(LocalFileActivity.this, Toast.LENGTH_SHORT, getString(R.string.add_delete_not));
					return;
				}
				deleteAllData();
				break;
			//delete choose file
			case R.id.delete_all:
				if (mCheckedData.size() == 0) {
					toastComon.ToastShow(LocalFileActivity.this, Toast.LENGTH_SHORT, getString(R.string.add_delete_not));
					return;
				}
				// With select-all checked, the whole folder is deleted instead of mCheckedData.
				if (chooseAll.isChecked()) {
					deleteAllData();

				} else {
					deleteChooseData();
				}
				break;
			//change to live
			case R.id.change_phone:
				android.util.Log.e(TAG, "当前时间:" + canIntent);
				// For example, a press one second after onCreate shows the toast because canIntent
				// is still false. A press at 3.5 seconds opens ListActivity and finishes this
				// activity, since lastTimeMillis is still 0 and the gap exceeds 2000 ms. The toast
				// path does not update lastTimeMillis.
				if (!"0".equals(connect)) {
					long myTime = System.currentTimeMillis();
					if (myTime - lastTimeMillis > 2000) {
						if (canIntent) {
							timer.cancel();
							lastTimeMillis = myTime;
							Intent intent = new Intent();
							intent.setClass(LocalFileActivity.this, ListActivity.class);
							startActivity(intent);
							finish();
						} else {
							toastComon.ToastShow(LocalFileActivity.this, Toast.LENGTH_SHORT, R.string.qucik_opera);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void permissionPopup(String[] permissions, String strKey) {
		// It requests only when some permission is missing and the key's SPUtil flag is still
		// false; the grant button calls requestPermission directly and skips this check.
		boolean mIsAllGranted = XXPermissions.isHasPermission(this,permissions);
		boolean mIsFirstApply = SPUtil.getInstance().getBoolean(strKey, false);

		if (!mIsAllGranted){
			if (!mIsFirstApply){
				requestPermission(permissions, strKey);
			}

		}
	}

	@Override
	public void requestPermission(String[] permissions, final String strKey) {

		// The detail panel stays up during the request; it is hidden on any grant result or on a
		// quick denial, and stays on an ordinary denial.
		mPermissionDetail.setVisibility(View.VISIBLE);
		XXPermissions.with(this)
				.permission(permissions)
				.request(new OnPermission() {
					@Override
					public void hasPermission(List<String> granted, boolean isAll) {
						mPermissionDetail.setVisibility(View.GONE);
						if (isAll) {
							mPermissionGrantTip.setVisibility(View.GONE);
							mToastComon.ToastShow(LocalFileActivity.this, Toast.LENGTH_SHORT, R.string.hasPermission);
							// The "grante_permission" flag is written only when every permission
							// is granted.
							SPUtil.getInstance().putBoolean("grante_permission", true);
						} else {
							mToastComon.ToastShow(LocalFileActivity.this, Toast.LENGTH_SHORT, R.string.noAllPermission);
						}
					}

					@Override
					public void noPermission(List<String> denied, boolean quick) {
						// Any denial sets the key's flag, which stops permissionPopup from asking
						// automatically.
						SPUtil.getInstance().putBoolean(strKey, true);
						if (quick) {
							mPermissionDetail.setVisibility(View.GONE);
							mToastComon.ToastShow(LocalFileActivity.this, Toast.LENGTH_SHORT, R.string.refusePermission);
							// A quick denial opens the system permission settings page through
							// XXPermissions.
							XXPermissions.gotoPermissionSettings(LocalFileActivity.this);
						} else {
							mPermissionGrantTip.setVisibility(View.VISIBLE);
							mToastComon.ToastShow(LocalFileActivity.this, Toast.LENGTH_SHORT, R.string.failPermission);
						}
					}
				});
	}
	//申请存储权限，动态
	private void checkPermission(){
		requestPermission(ManifestPermission.getStoragePermissions(), "first_apply_storage_permission");
	}
	private void checkBoxBack(){
		// Leaves selection mode without deleting and restores the views that iv_choose hid.
		mCheckedData.clear();
		// 切换出来
		showDelteAll.setVisibility(View.GONE);
		mIvBack2.setVisibility(View.GONE);
		button_movie.setClickable(true);
		button_photo.setClickable(true);
		listView.setEnabled(true);
		mCustomListAdapter.noShowCheck();
		changePhone.setVisibility(View.VISIBLE);
		ivChoose.setVisibility(View.VISIBLE);
		mIvBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
	}

	private void backActivity() {
		// With connect "0" this only finishes; otherwise it opens MainActivity first.
		if ("0".equals(connect)) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
		}

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the network state action reaches the body. A disconnect sets connect to "0",
			// which from then on disables the switch button and makes back only finish.
			if (!intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)
					&& intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// 这个监听wifi的连接状态即是否连上了一个有效无线路由
				// 获取联网状态的NetWorkInfo对象
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// 获取的State对象则代表着连接成功与否等状态
				NetworkInfo.State state = networkInfo.getState();
				if (state.equals(NetworkInfo.State.DISCONNECTED)) {
					connect = "0";
				} else if (state.equals(NetworkInfo.State.CONNECTED)) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					wifiManager.getConnectionInfo().getSSID();
				}
			}

		}
	};


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Marks every item in listData chosen or not and redraws; delete_all then uses
		// deleteAllData while the box is checked.
		if (buttonView.getId() == R.id.choose_all_delete) {
			if (isChecked) {
				for (int i = 0; i < listData.size(); i++) {
					listData.get(i).setIsChoose(true);
				}
				mCustomListAdapter.notifyDataSetChanged();

			} else {
				for (int i = 0; i < listData.size(); i++) {
					listData.get(i).setIsChoose(false);
				}
				mCustomListAdapter.notifyDataSetChanged();
			}
		}
	}


	private void setData(boolean isPhoto, int movieColor, int photoColor) {
		// Reloads the folder before coloring, so the list and the tab colors change together.
		initAllList(isPhoto);
		button_movie.setBackgroundColor(movieColor);
		button_photo.setBackgroundColor(photoColor);
	}

	/***
	 * 初始化一整个数据列表
	 */
	private void initAllList(boolean isPhoto) {
		String basePath = "";
		if (isPhoto) {
			basePath = Util.local_photo_path;
		} else {
			basePath = Util.local_movie_path;
		}
		ArrayList<ListItem> lstImage = new ArrayList<>();
		File folder = new File(basePath);
		// Relies on listFiles() and list() returning the same entries in the same order, since
		// files[i] is paired with filenames[i]; both are null when basePath is not a readable
		// directory, and the list then ends up empty.
		File[] files = folder.listFiles();
		String[] filenames = folder.list();
		if (filenames != null) {
			for (int i = 0; i < filenames.length; i++) {
				// Example: entries a.MP4 (10 bytes), b.MP4 (0 bytes), .x, c.tmp and hwbk1. .x and
				// hwbk1 are skipped, b.MP4 and c.tmp are deleted from disk and left out, and only
				// a.MP4 is listed.
				if (!filenames[i].contains("hwbk")&&!filenames[i].startsWith(".")) {
					ListItem imageBean = new ListItem();
					imageBean.setUrl(files[i].getAbsolutePath());
					imageBean.setName(filenames[i]);
					imageBean.setFpath("");
					imageBean.setTime("");
					size = files[i].length();
					imageBean.setSize(size + "");
					Log.e(TAG,"扫描"+size);
					// A zero-length file is deleted here and its entry is left out below.
					if (size<=0){
						FileUtils.deleteFile(files[i]);
					}
					// The suffix test ignores case; an empty .tmp file goes through deleteFile
					// twice, once in each branch.
					if(filenames[i].toLowerCase().endsWith(".tmp")){
						FileUtils.deleteFile(new File(basePath+ File.separator+filenames[i]));
					}else if (size>0){
						lstImage.add(imageBean);
					}
					//这里是排序倒序
					Collections.sort(lstImage,new ComparatorTime());
				}
			}
		}
		// The same list object is cleared and refilled instead of replaced, because the adapter
		// holds this reference.
		listData.clear();
		listData.addAll(lstImage);
		mCustomListAdapter.paixu(listData);
		// The listener is set again on every reload; each non-null checked list from the adapter
		// replaces mCheckedData.
		mCustomListAdapter.setOnCheckedDataListener(new AlbumListLocalFileAdapter.OnCheckedDataListener() {
			@Override
			public void checkedData(List<ListItem> checkedPhotoLibListItem) {
				if (checkedPhotoLibListItem != null) {
					mCheckedData = checkedPhotoLibListItem;
				}
			}
		});
		mCustomListAdapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListItem item = (ListItem) listView.getItemAtPosition(position);

				Log.e(TAG, "本地地址:" + Util.local_movie_path + "/" + item.getName());

				// Names that Util.isContainExactWord matches with "JPG" open GalleryActivity with
				// a path under local_photo_path. All others open VideoActivity when
				// Util.isSimplifiedChinese is true, else GoogleMapActivity, with a path under
				// local_movie_path.
				if (Util.isContainExactWord(item.getName(), "JPG")) {
					Intent intent = new Intent(LocalFileActivity.this, GalleryActivity.class);
					Bundle mbundle = new Bundle();
					mbundle.putString("name", item.getName());
					mbundle.putString("url", Util.local_photo_path+ "/" + item.getName());
					mbundle.putString("type","local");
					mbundle.putString("size", item.getSize().toString());
					// position is the row index in the current list.
					mbundle.putInt("position", position);
					intent.putExtras(mbundle);
					startActivity(intent);
				}else{
					Intent intent;
					// 判断本地语言是否为中文
					if (Util.isSimplifiedChinese()){
						 intent = new Intent(LocalFileActivity.this, VideoActivity.class);
					}else{
						 intent = new Intent(LocalFileActivity.this, GoogleMapActivity.class);
					}
					Bundle mbundle = new Bundle();

					mbundle.putBoolean("isLive",false);
					mbundle.putString("name", item.getName());
					mbundle.putString("type","local");
					mbundle.putString("url", Util.local_movie_path+ "/" + item.getName());
					intent.putExtras(mbundle);
					startActivity(intent);
				}



			}
		});

		if (isPhoto) {
			// mutate gives each button its own drawable state, so the alpha change does not reach
			// other views that share the background.
			button_photo.getBackground().mutate().setAlpha(255);
			button_movie.getBackground().mutate().setAlpha(100);
		} else {
			button_photo.getBackground().mutate().setAlpha(100);
			button_movie.getBackground().mutate().setAlpha(255);
		}
	}


	/**
	 * EventBus delivers String events here on the main thread between register in onCreate and
	 * unregister in onDestroy; only "localDelete" reloads the list.
	 */
	public void onEventMainThread(String str) {
		if("localDelete".equals(str)){
			if (isPhoto) {
				setData(isPhoto, Color.parseColor("#272530"), Color.parseColor("#32303d"));
			} else {
				setData(isPhoto, Color.parseColor("#32303d"), Color.parseColor("#272530"));
			}
		}

	}


	class ComparatorTime implements Comparator<ListItem> {
		@Override
		public int compare(ListItem first, ListItem second) {
			// Arguments are swapped to reverse String order, so "B.MP4" sorts before "A.MP4".
			return second.getName().compareTo(first.getName());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (eventHandler != null) {
			// Removing pending messages keeps a queued "delete" refresh from running after the
			// activity is destroyed.
			eventHandler.removeCallbacksAndMessages(null);
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		// A visible mIvBack2 means selection mode, so back leaves that mode before leaving the
		// screen.
		if (mIvBack2.getVisibility() == View.VISIBLE) {
			checkBoxBack();
		} else {
			backActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK result with request code 110 posts the "delete" refresh; all others are
		// ignored.
		if(resultCode != RESULT_OK)
		{
			return;
		}
		switch(requestCode)
		{
			//文件删除回调
			case 110:
				// what is 1 and obj is "delete"; handleMessage reads only obj.
				Message msg = eventHandler.obtainMessage(1,"delete");
				eventHandler.sendMessage(msg);
				break;
			default:
				break;
		}
	}
}
