/*
 * Plays one recorded video with the super player and, when a copy exists in the local movie
 * folder, draws its GPS track on a Google map and moves a car marker along it in step with
 * playback. initData picks a parser by file name (getVideoInfo for MP4, movParser for MOV) that
 * fills the shared latList, longtidudeList and angleList, smoothing each new point with
 * matchLatLngData. onMapReady later calls drawLineGoogle, which converts those lists into
 * latLngAll and mPolyLines, adds markers and starts a one-second timer in moveLooperGoogle. For
 * files not yet downloaded, DownloadFileFromURL fetches the video with a progress dialog, and the
 * delete button removes it locally or on the camera.
 */
package com.evvalia.player;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adas.parser.tools.GpsSolver;
import com.adas.parser.tools.RMCInfo;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.UnknownBox;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mediaCut.TrimmerActivity;
import com.tortetec.LuckyCam.CommonDialog;
import com.tortetec.LuckyCam.CustomNoticeDialog;
import com.tortetec.LuckyCam.MyApp;
import com.tortetec.LuckyCam.NVTKitModel;
import com.tortetec.LuckyCam.R;
import com.tortetec.LuckyCam.VideoActivity;
import com.tortetec.base.BaseActivity;
import com.tortetec.util.GPSUtil;
import com.tortetec.util.NetworkUtil;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.superplayer.library.SuperPlayer;
import com.ypy.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * The activity is also the network-change listener for the player and the map-ready callback, so
 * those callbacks arrive here rather than in separate objects.
 */
public class GoogleMapActivity extends BaseActivity implements View.OnClickListener, SuperPlayer.OnNetChangeListener, OnMapReadyCallback {
	public static final int progress_bar_type = 0;
	private RelativeLayout showMap;
	private String url;
	private SuperPlayer player;
	private String name;
	private String local;
	private boolean isLive;
	private String path;
	/**
	 * Points drawn on the map: converted coordinates that lie more than 2 degrees from the origin
	 * on at least one axis, in recording order; null until drawLineGoogle runs.
	 */
	private ArrayList<LatLng> mPolyLines;
	private Handler mHandler;
	private ProgressDialog pDialog;
	private String videoSize;
	private CommonDialog dialog;
	private DownloadFileFromURL downloadFileFromURL;
	private File cancleFile;
	private ImageView ivDelete;
	private ImageView ivShare;

	private String type;

	private GoogleMap mMap;
	private String attr;
	private ToastComon toastComon;
	private ImageView ivDow;
	Polyline mPolylineGoogle;
	Marker markerGoogle;
	PolylineOptions polylineOptionsGoogle;
	private ImageView dow;
	private Button goToBaiduMapBtn;


	/**
	 * Offsets of each GPS entry, kept as 8-character hex strings; getVideoInfo fills it and both
	 * getVideoInfo and tryAmbarella read entries at fixed distances from each offset.
	 */
	private List<String> headList = new ArrayList<>();
	/**
	 * latList and longtidudeList grow together, one entry per GPS sample, so index i in both lists
	 * always refers to the same sample.
	 */
	private List<Double> latList = new ArrayList<>();
	private List<Double> longtidudeList = new ArrayList<>();
	/**
	 * Heading per sample, filled only by the MP4 path; when empty the marker rotation is computed
	 * from two neighbouring points instead.
	 */
	private List<Float> angleList = new ArrayList<>();

	/**
	 * Every converted sample, including near-origin ones, so that index t-1 lines up with second t
	 * of playback in moveLooperGoogle.
	 */
	private ArrayList<LatLng> latLngAll = new ArrayList<>();
	private boolean smallVideo;
	private boolean isLocalFile = false;
	boolean hasGps = false;
	/**
	 * Playback position handed in by the caller, or -1 when the player should start from the
	 * beginning.
	 */
	private int currentPosition;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//获取地图View
		SupportMapFragment mapFragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map callback arrives later on the main thread, after the coordinate lists below are
		// filled.
		mapFragment.getMapAsync(this);
		showMap = findViewById(R.id.show_map);
		toastComon = ToastComon.createToastConfig();
		// initView must run first because initData changes the visibility of views it looks up,
		// and initPlayer needs the name, url and position that initData reads.
		initView();
		initData();
		initPlayer();
	}

	private void initData() {
		currentPosition = getIntent().getIntExtra("currentPosition", -1);
		Bundle extras = getIntent().getExtras();
		name = extras.getString("name");
		local = extras.getString("local");
		url = extras.getString("url");
		path = extras.getString("path");
		type = extras.getString("type");
		attr = extras.getString("attr");
		videoSize = extras.getString("size");
		// The size extra arrives as a byte count and is replaced by its formatted text;
		// onPostExecute and the download check compare against this formatted form.
		if (!TextUtils.isEmpty(videoSize))
			videoSize = Formatter.formatFileSize(MyApp.context, Long.valueOf(videoSize));
		// A file with this name in the local movie folder decides both the button set and whether
		// any GPS parsing happens.
		File file = new File(Util.local_movie_path + "/" + name);
		if (file.exists()) {
			isLocalFile = true;
			ivShare.setVisibility(View.VISIBLE);
			ivDow.setVisibility(View.GONE);
			// MP4 names go to the box parser, MOV names to GpsSolver, and names containing TS get
			// no GPS parsing.
			if (name.endsWith("MP4")||name.endsWith("mp4")){
				smallVideo=false;
				try {
					getVideoInfo(true);
				}catch (Exception e){

				}
			}else if (name.contains("TS")){

			}else if (name.contains("MOV")){
				movParser();
			}
		} else {
			isLocalFile = false;
			ivShare.setVisibility(View.GONE);
			findViewById(R.id.tv_play_location).setVisibility(View.GONE);
			ivDow.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * moviparser 解析mov视频
	 */
	private void movParser() {
		try {
			// A null result from GpsSolver means no GPS data, so the map area and map button are
			// hidden.
			List<RMCInfo> gpsDataRMC = GpsSolver.getInstance().getGpsData(url);
			if (gpsDataRMC == null){
				showMap.setVisibility(View.INVISIBLE);
				goToBaiduMapBtn.setVisibility(View.INVISIBLE);
			}else {
				for (int i = 0; i < gpsDataRMC.size(); i++){
					RMCInfo rmcInfo = gpsDataRMC.get(i);
					String lat = rmcInfo.getLat();
					String log = rmcInfo.getLog();
					float lati = hexStr2Float(lat);
					float longGra = hexStr2Float(log);
					Log.d("------->", "lat,log:" + lati + "," + longGra);
					String ewInd = rmcInfo.getEWInd();
					String nsInd = rmcInfo.getNSInd();
					// The value is in ddmm.mmmm form; for 3130.5, degrees = floor(31.305) = 31,
					// minutes = 30 / 60 = 0.5 and fraction = 0.5 / 60 ≈ 0.00833, giving 31.50833,
					// negated for the west or south indicator.
					double lngDegrees = Math.floor(longGra / 100.f);
					double lngMinutes = Math.floor(longGra)%100 /60;
					double lngFraction = (longGra - Math.floor(longGra))/60;
					double x = "E".equals(ewInd)?(lngDegrees + lngMinutes + lngFraction):-(lngDegrees + lngMinutes + lngFraction);
					longtidudeList.add(x);
					double latDegrees = Math.floor(lati / 100.f);
					double latMinutes = Math.floor(lati)%100 /60;
					double latFraction = (lati - Math.floor(lati))/60;
					double y = "S".equals(nsInd)?-(latDegrees + latMinutes + latFraction):(latDegrees + latMinutes + latFraction);
					latList.add(y);
					matchLatLngData( i);
				}
				showMap.setVisibility(View.VISIBLE);
				goToBaiduMapBtn.setVisibility(View.VISIBLE);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将字节数组转换成16进制字符串，数组为空时返回null
	 *
	 * @param src
	 * @return
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as "ff"
			// and not as a sign-extended value; a single digit such as 0x0a gets a leading 0.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Positions are 1-based and inclusive: read(58, 65, f) skips 57 bytes and returns the 8 bytes
	 * at positions 58 to 65 as 16 hex characters.
	 */
	public static String read(int skip, int len, String url) {
		int length = len - skip + 1;
		byte[] tempbuffer = new byte[length];
		try {
			FileInputStream input = new FileInputStream(url);
			BufferedInputStream in = new BufferedInputStream(input);
			in.skip(skip - 1);
			in.read(tempbuffer, 0, length);
			input.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytesToHexString(tempbuffer);
	}

	/**
	 * Same 1-based inclusive reading as read, but with long positions so offsets past the int
	 * range can be reached; the length itself is still cast to int.
	 */
	public static String readBigFile(long skip, long len, String url) {
		int length = (int) (len - skip + 1);
		byte[] tempbuffer = new byte[length];
		try {
			FileInputStream input = new FileInputStream(url);
			BufferedInputStream in = new BufferedInputStream(input);
			in.skip(skip - 1);
			in.read(tempbuffer, 0, length);
			input.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytesToHexString(tempbuffer);
	}


	/**
	 * 解析本地视频中的GPS数据
	 *
	 * @param localVideo
	 */
	private void getVideoInfo(boolean localVideo) {
		IsoFile isoFile = null;
		try {
			isoFile = new IsoFile(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int format = 0;//是否支持GPS 0:不支持GPS并且解析成功，1：支持GPS 并且解析成功
		// The GPS table is taken from the last unrecognised box inside the movie box.
		List<UnknownBox> boxes = isoFile.getMovieBox().getBoxes(UnknownBox.class);
		byte[] boxData = boxes.get(boxes.size() - 1).getData().array();
		// Four zero bytes are prepended and three appended, so in the hex string every byte index
		// of the box data is shifted by 4 bytes, which is 8 hex characters.
		byte[] paddedData = new byte[boxData.length + 7];
		System.arraycopy(boxData, 0, paddedData, 4, boxData.length);
		try {
			if (paddedData.length > 0) {
				format = 1;//是否支持GPS：0或者1
				String s = bytesToHexString(paddedData);
				// Hex characters 16 to 24 are padded bytes 8 to 11, which are bytes 4 to 7 of the
				// box data, read as the entry count.
				String topDataUnit = s.substring(16, 24);
				int entryCount = Integer.parseInt(topDataUnit, 16);
				// Each entry takes 16 hex characters (8 bytes), and only its first 4 bytes are
				// kept; entry 0 is box-data bytes 8 to 11, entry 1 is bytes 16 to 19.
				for (int a = 0; a < entryCount; a++) {
					int rowOffset = a * 16;
					String sub = s.substring(24 + rowOffset, 32 + rowOffset);
					headList.add(sub);
				}
			} else {
				format = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			isoFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// For every stored offset x, the sample's indicator, coordinate and angle bytes are read
		// straight from the file at fixed distances from x.
		if (localVideo) {
			for (int i = 0; i < headList.size(); i++) {
				String headHex = headList.get(i);
				long x = Long.valueOf(headHex, 16);
				// If the bytes at x+42 and x+43 are valid indicator values, the short layout is
				// used; otherwise every field sits 32 bytes later (74 = 42 + 32, 77 = 45 + 32, 89
				// = 57 + 32).
				long nsPos = x + 42;
				String nsByte = readBigFile(nsPos, nsPos, url);
				long ewPos = x + 43;
				String ewByte = readBigFile(ewPos, ewPos, url);

				String ns;
				String ew;
				String latString;
				String lngString;
				String angleHex;
				// 判断南北、东西标志是否位于前面的位置
				if (("53".equals(nsByte) || "4e".equals(nsByte)) && ("45".equals(ewByte) || "57".equals(ewByte))) {
					ns = readBigFile(nsPos, nsPos, url);
					ew = readBigFile(ewPos, ewPos, url);
					latString = readBigFile(x + 45, x + 48, url);
					lngString = readBigFile(x + 49, x + 52, url);
					angleHex = readBigFile(x + 57, x + 60, url);
				} else {
					long shiftedNsPos = x + 74;
					ns = readBigFile(shiftedNsPos, shiftedNsPos, url);
					long shiftedEwPos = x + 75;
					ew = readBigFile(shiftedEwPos, shiftedEwPos, url);
					latString = readBigFile(x + 77, x + 80, url);
					lngString = readBigFile(x + 81, x + 84, url);
					angleHex = readBigFile(x + 57 + 32, x + 60 + 32, url);
				}
				angleList.add(hexStr2Float(angleHex));
				float lngFloat = hexStr2Float(lngString);
				// Each 4-byte field is a little-endian float in ddmm.mmmm form, converted to
				// decimal degrees the same way as in movParser.
				double lngDegrees = Math.floor(lngFloat / 100.f);
				double lngMinutes = Math.floor(lngFloat) % 100 / 60;
				double lngFraction = (lngFloat - Math.floor(lngFloat)) / 60;
				// 0x45 为 'E'
				if ("45".equals(ew)) {
					longtidudeList.add(lngDegrees + lngMinutes + lngFraction);
				} else {
					longtidudeList.add(-(lngDegrees + lngMinutes + lngFraction));
				}
				float latFloat = hexStr2Float(latString);
				double latDegrees = Math.floor(latFloat / 100.f);
				double latMinutes = Math.floor(latFloat) % 100 / 60;
				double latFraction = (latFloat - Math.floor(latFloat)) / 60;
				// 0x53 为 'S'
				if ("53".equals(ns)) {
					latList.add(-(latDegrees + latMinutes + latFraction));
				} else {
					latList.add(latDegrees + latMinutes + latFraction);
				}
				matchLatLngData( i);
			}
		} else {
			tryAmbarella();
		}
		if (format != 0) {
			if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
				mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_LONG, getString(R.string.network_not_available));
			}
			showMap.setVisibility(View.VISIBLE);
			goToBaiduMapBtn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Decodes an alternative layout in which every GPS byte is XORed with 0xAA and the coordinates
	 * are stored as digit bytes; it fills the same lists as the other parsers.
	 */
	private void tryAmbarella() {
		for (int i = 0; i < headList.size(); i++) {
			String headHex = headList.get(i);
			int l = Integer.parseInt(headHex, 16);
			int j = l + 57;
			String latFlag = read(j, j, url);
			int latFlagInt = 0;
			String lngFlag;
			int lngFlagInt = 0;
			String longtide;
			int latt1, latt2, latt3, latt4, latt5, latt6, latt7, latt8;
			String star1;
			String star2;
			String star3;
			String stars;
			String result;
			String lat;
			String leng;
			String lng;
			int lngt1, lngt2, lngt3, lngt4, lngt5, lngt6, lngt7, lngt8, lngt9;
			String lat_begin;
			String lat_end;
			float ddmm;
			double degrees;
			double minutes;
			double fraction;
			double y;
			// The indicator byte at offset l+57 is unmasked by XOR with 0xAA before being compared
			// in the sign check below.
			latFlagInt = Integer.parseInt(latFlag, 16);
			// 与0xAA异或
			latFlagInt = latFlagInt ^ 0xAA;
			j = l + 66;
			lngFlag = read(j, j, url);
			// 字符串转整形
			lngFlagInt = Integer.parseInt(lngFlag, 16);
			// 字符互斥或
			lngFlagInt = lngFlagInt ^ 0xAA;
			// Eight bytes at l+58 to l+65 each give one latitude digit once XORed with 0xAA and
			// reduced by 48.
			String latString = read(l + 58, l + 65, url);
			String latt1Str = latString.substring(0, 2);
			String latt2Str = latString.substring(2, 4);
			String latt3Str = latString.substring(4, 6);
			String latt4Str = latString.substring(6, 8);
			String latt5Str = latString.substring(8, 10);
			String latt6Str = latString.substring(10, 12);
			String latt7Str = latString.substring(12, 14);
			String latt8Str = latString.substring(14, 16);

			latt1 = Integer.parseInt(latt1Str, 16);
			latt2 = Integer.parseInt(latt2Str, 16);
			latt3 = Integer.parseInt(latt3Str, 16);
			latt4 = Integer.parseInt(latt4Str, 16);
			latt5 = Integer.parseInt(latt5Str, 16);
			latt6 = Integer.parseInt(latt6Str, 16);
			latt7 = Integer.parseInt(latt7Str, 16);
			latt8 = Integer.parseInt(latt8Str, 16);

			latt1 = latt1 ^ 0xAA;
			latt2 = latt2 ^ 0xAA;
			latt3 = latt3 ^ 0xAA;
			latt4 = latt4 ^ 0xAA;
			latt5 = latt5 ^ 0xAA;
			latt6 = latt6 ^ 0xAA;
			latt7 = latt7 ^ 0xAA;
			latt8 = latt8 ^ 0xAA;

			// The digits are joined as text; for digits 3,1,3,0,5,0,0,0 the result is "31305000".
			star1 = latt1 - 48 + "";
			star2 = latt2 - 48 + "";
			star3 = latt3 - 48 + "" + (latt4 - 48) + "" + (latt5 - 48)
					+ "" + (latt6 - 48) + "" + (latt7 - 48) + "" + (latt8 - 48);
			stars = star1 + star2;
			result = stars + star3;
			// A dot is inserted after the fourth digit, giving "3130.5000", which parses to 3130.5
			// in ddmm.mmmm form.
			lat = result.substring(0, 4) + "." + result.substring(4, result.length());
			Log.e("纬度数", lat);
			// 字符串转浮点型
			ddmm = Float.valueOf(lat).floatValue();

			if (latFlagInt == 0x53) {
				degrees = Math.floor(ddmm / 100.f);
				minutes = Math.floor(ddmm) % 100 / 60;
				fraction = (ddmm - Math.floor(ddmm)) / 60;
				y = -(degrees + minutes + fraction);
				latList.add(y);
			} else {
				degrees = Math.floor(ddmm / 100.f);
				minutes = Math.floor(ddmm) % 100 / 60;
				fraction = (ddmm - Math.floor(ddmm)) / 60;
				y = (degrees + minutes + fraction);
				latList.add(y);
			}
			// Longitude uses nine digit bytes at l+67 to l+75, masked the same way as the latitude
			// bytes.
			longtide = read(l + 67, l + 75, url);
			lngt1 = Integer.parseInt(longtide.substring(0, 2), 16);
			lngt2 = Integer.parseInt(longtide.substring(2, 4), 16);
			lngt3 = Integer.parseInt(longtide.substring(4, 6), 16);
			lngt4 = Integer.parseInt(longtide.substring(6, 8), 16);
			lngt5 = Integer.parseInt(longtide.substring(8, 10), 16);
			lngt6 = Integer.parseInt(longtide.substring(10, 12), 16);
			lngt7 = Integer.parseInt(longtide.substring(12, 14), 16);
			lngt8 = Integer.parseInt(longtide.substring(14, 16), 16);
			lngt9 = Integer.parseInt(longtide.substring(16, 18), 16);

			lngt1 = lngt1 ^ 0xAA;
			lngt2 = lngt2 ^ 0xAA;
			lngt3 = lngt3 ^ 0xAA;
			lngt4 = lngt4 ^ 0xAA;
			lngt5 = lngt5 ^ 0xAA;
			lngt6 = lngt6 ^ 0xAA;
			lngt7 = lngt7 ^ 0xAA;
			lngt8 = lngt8 ^ 0xAA;
			lngt9 = lngt9 ^ 0xAA;

			lat_begin = lngt1 - 48 + "" + (lngt2 - 48) + "" + (lngt3 - 48);
			lat_end = lngt4 - 48 + "" + (lngt5 - 48) + "" + (lngt6 - 48)
					+ "" + (lngt7 - 48) + "" + (lngt8 - 48) + "" + (lngt9 - 48);
			leng = lat_begin + lat_end;
			// The dot goes after the fifth digit: digits 1,2,1,3,0,5,0,0,0 give "12130.5000", that
			// is 121 degrees 30.5 minutes.
			lng = leng.substring(0, 5) + "." + leng.substring(5, leng.length());
			Log.e("经度数", lng);
			ddmm = Float.valueOf(lng).floatValue();
			if (lngFlagInt == 0x57) {
				degrees = Math.floor(ddmm / 100.f);
				minutes = Math.floor(ddmm) % 100 / 60;
				fraction = (ddmm - Math.floor(ddmm)) / 60;
				y = -(degrees + minutes + fraction);
				longtidudeList.add(y);
			} else {
				degrees = Math.floor(ddmm / 100.f);
				minutes = Math.floor(ddmm) % 100 / 60;
				fraction = (ddmm - Math.floor(ddmm)) / 60;
				y = (degrees + minutes + fraction);
				longtidudeList.add(y);
			}
			matchLatLngData( i);
		}
	}

	/**
	 * Maximum change in degrees between consecutive samples before matchLatLngData treats the new
	 * value as a jump.
	 */
	private static double interval = 0.05;//大于0.05为误差

	private void initGoogleMap() {
		drawLineGoogle();
	}

	/**
	 * Decodes the hex text to bytes and reads them as a little-endian float; "0000803f" gives
	 * 1.0f.
	 */
	private Float hexStr2Float(String hex) {
		byte[] data = new byte[0];
		try {
			data = Hex.decodeHex(hex.toCharArray());
		} catch (DecoderException e) {
			e.printStackTrace();
		}
		return getFloat(data, 0);
	}

	/**
	 * Builds the int from four bytes with the lowest address as the least significant byte, then
	 * reinterprets its bits as an IEEE float.
	 */
	public static float getFloat(byte[] bytes, int index) {
		int l = bytes[index + 0] &
				0xFF | (bytes[index + 1] &
				0xFF) << 8 | (bytes[index + 2] &
				0xFF) << 16 | (bytes[index + 3] &
				0xFF) << 24;
		return Float.intBitsToFloat(l);
	}

	/**
	 * Finds the buttons and wires them all to onClick, and switches from the x player view to the
	 * super player view.
	 */
	private void initView() {
		goToBaiduMapBtn = findViewById(R.id.gotoBaiduMap_bt);
		ivDelete = findViewById(R.id.movie_delete);
		ivShare = findViewById(R.id.movie_share);
		ivDow = findViewById(R.id.movie_dow);
		findViewById(R.id.tv_replay).setOnClickListener(this);
		findViewById(R.id.tv_play_location).setOnClickListener(this);
		findViewById(R.id.tv_play_switch).setOnClickListener(this);
		findViewById(R.id.view_x_player).setVisibility(View.GONE);
		findViewById(R.id.view_super_player).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_play_switch).setVisibility(View.VISIBLE);
		ivDow.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		goToBaiduMapBtn.setOnClickListener(this);
	}

	/**
	 * Listeners are chained before play(url) starts playback; the seek to currentPosition happens
	 * afterwards, once playback has been requested.
	 */
	private void initPlayer() {
		player = findViewById(R.id.view_super_player);
		if (isLive) player.setLive(true);
		player.setNetChangeListener(true)//设置监听手机网络变化，当2G/3G/4G/wifi等变化时会回调
				.setOnNetChangeListener(this)//网络变化回调
				.onPrepared(new SuperPlayer.OnPreparedListener() {
					@Override
					public void onPrepared() {

					}
				}) //准备完成监听
				.onComplete(new Runnable() {
					@Override
					public void run() {
					}
				}) //播放完成回调
				.onInfo(new SuperPlayer.OnInfoListener() {
					@Override
					public void onInfo(int what, int extra) {
					}
				}) //获取播放信息回调
				.onError(new SuperPlayer.OnErrorListener() {
					@Override
					public void onError(int what, int extra) {
						Log.e("Googlemap", "error");
					}
				})//播放出错回调
				.setTitle(name)//设置视频标题
				.play(url);
		if (currentPosition!=-1){
			player.seekTo(currentPosition,true);
		}
		player.setScaleType("fitXY");
		// Width 0 with the measured height is passed as requested; the scale type is set just
		// before.
		player.setPlayerWH(0, player.getMeasuredHeight());
	}

	/**
	 * One handler for every button, chosen by view id.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_replay) {
			if (player != null) {
				player.play(url);
			}
			// Replay restarts playback, then a second later moves the car marker and camera back
			// to the first track point; mHandler exists whenever mPolyLines is non-empty because
			// drawLineGoogle creates it after that check.
			if (mPolyLines != null && !mPolyLines.isEmpty()) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						markerGoogle.setPosition(mPolyLines.get(0));
						mMap.animateCamera(CameraUpdateFactory.newLatLng(mPolyLines.get(0)));
					}
				}, 1000);
			}
		} else if (view.getId() == R.id.tv_play_location) {
			player.pause();
		} else if (view.getId() == R.id.tv_play_switch) {
			player.pause();
			TrimmerActivity.go(this, url);
		} else
			if (view.getId() == R.id.movie_delete) {
				CustomNoticeDialog.Builder builder = new CustomNoticeDialog.Builder(this);
				builder.setMessage(R.string.delete_message);
				builder.setTitle(R.string.delete_title);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								File file = new File(Util.local_movie_path + "/" + name);

								// A local type deletes the file from the folder and rescans it;
								// otherwise the camera copy is deleted over the network.
								if ("local".equals(type)) {
									file.delete();
									Util.scannerDcimFile(file, GoogleMapActivity.this);
									finish();
								} else {
									// An attr value of "33" blocks deletion and shows the
									// file-attribute message instead.
									if ("33".equals(attr)) {
										toastComon.ToastShow(GoogleMapActivity.this, Toast.LENGTH_SHORT, getString(R.string.file_attr));
										return;
									} else {
										if (player != null) {
											player.onDestroy();
										}
										new Thread(new Runnable() {
											@Override
											public void run() {
												String url = null;
												try {
													// The camera path is URL-encoded as ISO-8859-1 on a
													// background thread before delFileFromUrl is called;
													// a non-null reply counts as success.
													url = URLEncoder.encode(path, "ISO-8859-1");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												try {
													String delete = NVTKitModel.delFileFromUrl(url);
													if (delete != null) {
														EventBus.getDefault().post("delete");
														finish();
													} else {
														showToast(GoogleMapActivity.this, R.string.add_delete_error);
													}
												} catch (Exception e) {

												}
											}
										}).start();
									}
								}
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else
				if (view.getId() == R.id.movie_dow) {
					// A formatted size of "0 M" or "0 B" means an empty file, so the download is
					// refused.
					if ("0 M".equals(videoSize) || "0 B".equals(videoSize)) {
						Toast.makeText(MyApp.context, MyApp.context.getString(R.string.bad_file), Toast.LENGTH_SHORT).show();
						return;
					}
					long nowTime = System.currentTimeMillis();
					// A tap within 4 seconds of the last accepted one is refused with a toast.
					// lastDownloadTapMillis starts at 0, so the first tap always passes.
					if ((nowTime - lastDownloadTapMillis) > 4000) {
						lastDownloadTapMillis = nowTime;
					} else {
						toastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.qucik_opera);
						return;
					}
					if (player != null) player.pause();
					File f = new File(Util.local_movie_path + "/" + name);
					// cancleFile is the target path that the cancel button and onPostExecute
					// delete or measure.
					cancleFile = new File(Util.local_movie_path + "/" + name);
					if (!f.exists()) {
						// A download starts only when the file is not already present.
						downloadFileFromURL = new DownloadFileFromURL();
						downloadFileFromURL.execute(url, name);
					}
				} else
					if (view.getId() == R.id.movie_share) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("video/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Util.local_movie_path + "/" + name));
						startActivity(Intent.createChooser(shareIntent, getString(R.string.local_share_video)));
					} else if (view.getId() == R.id.gotoBaiduMap_bt) {
						goToBaiduMapBtn.setEnabled(true);
						Intent intent = new Intent(this, VideoActivity.class);
						intent.putExtras(getIntent().getExtras());
						// VideoActivity receives the same extras plus the playback position as a
						// long, and this activity then finishes.
						intent.putExtra("currentPosition", (long) player.getCurrentPosition());
						startActivity(intent);
						finish();
					}
	}

	/**
	 * Time of the last accepted download tap; starts at 0.
	 */
	long lastDownloadTapMillis = 0;

	/**
	 * Called through showDialog(progress_bar_type) from the download task; the created dialog is
	 * also stored in the dialog field so progress updates can reach it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case progress_bar_type: // we set this to 0
				dialog = new CommonDialog(GoogleMapActivity.this);
				dialog.setMessage(name);
				dialog.setTitle(R.string.dowload_title);
				dialog.setCancelable(false);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setMax(100);
				dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
					@Override
					public void MyOnclick() {

						if (player != null) {
							player.onResume();
						}
						// Cancelling stops the task and deletes the partial file, then resumes
						// playback paused when the download began.
						downloadFileFromURL.cancel(true);
						cancleFile.delete();
						dialog.dismiss();
					}
				});
				dialog.show();
				return dialog;
			default:
				return null;
		}
	}

	/**
	 * The track is drawn only when the local file exists, since only then were the coordinate
	 * lists filled in initData.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		Log.d("MTTTTTTTTTT", "onMapReady: ");
		mMap = googleMap;
		//先判断本地文件存不存在
		File file = new File(Util.local_movie_path + "/" + name);
		if (file.exists()){
			initGoogleMap();
		}else {
			showMap.setVisibility(View.INVISIBLE);
			goToBaiduMapBtn.setVisibility(View.INVISIBLE);
		}
	}


	private static final String TAG = "MTTTTTTTTTT";

	/**
	 * Smooths the newest sample i against sample i-1; it acts only once the list holds more than 2
	 * entries, so samples 0 and 1 are not checked when added.
	 */
	private void matchLatLngData( int i) {
		//修正跳变过大的坐标点
		if (latList.size()>2) {
			Log.e(TAG, "值" + i + "," + Math.abs(latList.get(i - 1) - latList.get(i)));
			double latDiff = Math.abs(latList.get(i - 1) - latList.get(i));
			// Example: previous 31.00 and current 31.10 differ by 0.10 > 0.05; as the current
			// value is higher, every earlier entry becomes 31.10. If the current value were lower,
			// it would be replaced by 31.00.
			if (latDiff > interval) {
				//超过误差时用相邻点的值修正
				if (latList.get(i - 1) < latList.get(i)) {
					//当前点大于前一点时，将之前的点都设为当前点的值
					for (int j = 0; j < i; j++) {
						latList.set(j, latList.get(i));
					}
				} else {
					latList.set(i, latList.get(i - 1));
				}
			}
			// Longitude gets the same treatment independently, so a sample can be corrected on one
			// axis only.
			double lngDiff = Math.abs(longtidudeList.get(i - 1) - longtidudeList.get(i));
			if (lngDiff > interval) {
				//超过误差时用相邻点的值修正
				if (longtidudeList.get(i-1) < longtidudeList.get(i)) {
					//当前点大于前一点时，将之前的点都设为当前点的值
					for (int j = 0; j < i; j++) {
						longtidudeList.set(j, longtidudeList.get(i));
					}
				} else {
					longtidudeList.set(i, longtidudeList.get(i - 1));
				}
			}
		}
	}

	/**
	 * Posts the toast to the UI thread so it can be called from a background thread.
	 */
	private void showNoGps() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), "File too large for GPS data failed or No Gps Data", Toast.LENGTH_LONG).show();
			}
		});
	}

	private static final int TIME_INTERVAL = 150;
	/**
	 * Step length in degrees used by getXMoveDistanceGoogle.
	 */
	private static final double DISTANCE = 0.00002;

	/**
	 * Every 1000 ms, on the timer's background thread, maps the playback second t to samples t-2
	 * and t-1 and moves the marker; map changes are posted to the main thread.
	 */
	public void moveLooperGoogle() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (player == null) {
					return;
				}
				// Example: at 5.8 s, t is 5, so the marker moves from latLngAll[3] to
				// latLngAll[4], provided latLngAll holds more than 5 points and the player is
				// playing.
				int t = player.getCurrentPosition() / 1000;
				Log.e("现在的时间", t + "  --" + latLngAll.size());
				// t > 1 keeps t-2 from going negative, and t < size keeps t-1 inside the list.
				if (t < latLngAll.size() && t > 1 && player.isPlaying()) {
					final LatLng startLatLng = latLngAll.get(t - 2);
					final LatLng endLatLng = latLngAll.get(t - 1);
					if (Math.abs(startLatLng.latitude) > 2 || Math.abs(startLatLng.longitude) > 2) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								markerGoogle.setPosition(startLatLng);
							}
						});
						// The rotation uses the stored heading for second t when angles exist;
						// otherwise it comes from the slope between the two points, less 120.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (!angleList.isEmpty()) {
									markerGoogle.setRotation(angleList.get(t));
								} else {
									markerGoogle.setRotation((float) (getAngleGoogle(startLatLng, endLatLng) - 120));
								}
								markerGoogle.setPosition(endLatLng);
							}
						});
					}else if (Math.abs(startLatLng.latitude)==0 && Math.abs(startLatLng.longitude)==0
							&& Math.abs(startLatLng.latitude)==0 && Math.abs(startLatLng.longitude)==0) {
						// A sample at exactly (0,0) sends the marker back to the first drawn
						// point, but only when it is not already there.
						if (mPolyLines!=null && mHandler!=null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									LatLng startPoint = mPolyLines.get(0);
									LatLng currentMarkerPosition = markerGoogle.getPosition();
									if (startPoint == null || currentMarkerPosition == null) {
										return;
									}
									if (currentMarkerPosition.latitude != startPoint.latitude &&
											currentMarkerPosition.longitude != startPoint.longitude) {
										markerGoogle.setPosition(startPoint);
										mMap.animateCamera(CameraUpdateFactory.newLatLng(startPoint));
									}
								}
							});
						}
					}
				}
			}
		}, 0, 1000);
	}

	/**
	 * Must run after mMap is set; it converts every sample, keeps the drawable ones, adds start
	 * and end markers, the green line and the car marker, then starts the timer.
	 */
	private void drawLineGoogle() {
		mPolyLines = new ArrayList<>();
		for (int i = 0; i < latList.size(); i++) {
			// The converter result is appended to latLngAll and index i is read back, so each call
			// is expected to add exactly one point.
			latLngAll.addAll(GPSUtil.gps84_To_Gcj02(latList.get(i), longtidudeList.get(i)));
			LatLng latLng = latLngAll.get(i);
			//跳过接近原点的无效坐标
			if (Math.abs(latLng.latitude) <= 2 && Math.abs(latLng.longitude) <= 2) {
				continue;
			} else {
				mPolyLines.add(latLng);
			}
		}
		// With no drawable point, the map is hidden and no marker, handler or timer is created.
		if (mPolyLines.isEmpty()) {
			showMap.setVisibility(View.INVISIBLE);
			goToBaiduMapBtn.setVisibility(View.INVISIBLE);
			return;
		}
		showMap.setVisibility(View.VISIBLE);
		goToBaiduMapBtn.setVisibility(View.VISIBLE);
		LatLng startLatLng = new LatLng(mPolyLines.get(0).latitude, mPolyLines.get(0).longitude);
		mMap.addMarker(new MarkerOptions().position(startLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.origins)));
		mMap.moveCamera(CameraUpdateFactory.newLatLng(startLatLng));
		LatLng endLatLng = new LatLng(mPolyLines.get(mPolyLines.size() - 1).latitude, mPolyLines.get(mPolyLines.size() - 1).longitude);
		mMap.addMarker(new MarkerOptions().position(endLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ends)));
		mMap.moveCamera(CameraUpdateFactory.newLatLng(endLatLng));
		mMap.moveCamera(CameraUpdateFactory.zoomTo(16f));

		// The main-looper handler is created here, so code posting to mHandler depends on this
		// method having reached this line.
		mHandler = new Handler(Looper.getMainLooper());
		polylineOptionsGoogle = new PolylineOptions();
		polylineOptionsGoogle.addAll(mPolyLines);
		polylineOptionsGoogle.width(10);
		polylineOptionsGoogle.color(Color.GREEN);
		mPolylineGoogle = mMap.addPolyline(polylineOptionsGoogle);
		mMap.animateCamera(CameraUpdateFactory.newLatLng(mPolyLines.get(0)));
		// getAngleGoogle(0) needs two polyline points. A single valid point keeps rotation 0.
		markerGoogle = mMap.addMarker(new MarkerOptions()
				.flat(true)
				.anchor(0.5f, 0.5f) // 设置锚点
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.car_alarms)) // 设置图标样式
				.position(mPolyLines.get(0)).rotation(mPolyLines.size() > 1 ? (float) getAngleGoogle(0) : 0)); // 设置中心点
		// Starts the timer only after markerGoogle exists, because the timer task moves that
		// marker.
		moveLooperGoogle();
	}

	/**
	 * Takes the two consecutive points of the drawn polyline starting at startIndex and returns
	 * their heading; it requires at least startIndex + 2 points.
	 */
	private double getAngleGoogle(int startIndex) {
		if ((startIndex + 1) >= mPolylineGoogle.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = mPolylineGoogle.getPoints().get(startIndex);
		LatLng endPoint = mPolylineGoogle.getPoints().get(startIndex + 1);
		return getAngleGoogle(startPoint, endPoint);
	}

	/**
	 * 根据点获取图标转的角度
	 */
	private double getAngleGoogle(LatLng startPoint, LatLng endPoint) {
		// A vertical segment (equal longitudes) gets 0 when moving north and 180 when moving
		// south.
		double slope = getSlopeGoogle(startPoint, endPoint);
		if (slope == Double.MAX_VALUE) {
			if (endPoint.latitude > startPoint.latitude) {
				return 0;
			} else {
				return 180;
			}
		}
		float deltAngle = 0;
		// When latitude change and slope have opposite signs, 180 is added to choose the other
		// direction along the same line.
		if ((endPoint.latitude - startPoint.latitude) * slope < 0) {
			deltAngle = 180;
		}
		// Example: from (0,0) to (1,1) the slope is 1, atan gives 45 degrees and the result is 45
		// + 0 - 90 = -45.
		double radio = Math.atan(slope);
		double angle = 180 * (radio / Math.PI) + deltAngle - 90;
		return angle;
	}

	/**
	 * 根据点和斜率算出截距
	 */
	private double getInterceptionGoogle(double slope, LatLng point) {
		// Treats longitude as x and latitude as y, so the intercept is y - k·x; for k = 2 at (3,
		// 1) it is 3 - 2 = 1.
		return point.latitude - slope * point.longitude;
	}

	/**
	 * 算出斜率
	 */
	private double getSlopeGoogle(LatLng startPoint, LatLng endPoint) {
		if (endPoint.longitude == startPoint.longitude) {
			return Double.MAX_VALUE;
		}
		return ((endPoint.latitude - startPoint.latitude) / (endPoint.longitude - startPoint.longitude));
	}

	/**
	 * 计算每次 纬度要移动的距离
	 * 已知移动距离，移动方向（斜率）
	 * d -------> 距离
	 * k -------> 斜率
	 * x -------> 在x轴上移动的距离
	 * d*d = x*x + (k*x)*(k*x)
	 * d*d = x*x + k*k*x*x
	 * d*d = (1+k*k)*x*x
	 * x*x = d*d/(1+k*k)
	 * x = √(d*d/(1+k*k))
	 * 返回 |k*x|，即纬度上移动的距离
	 */
	private double getXMoveDistanceGoogle(double slope) {
		if (slope == Double.MAX_VALUE) {
			return DISTANCE;
		}
		// Returns |d·k| / √(1 + k²); with k = 1 and d = 0.00002 that is about 0.0000141.
		return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
	}


	/**
	 * A network disconnect closes the screen only for videos streamed from the camera; local files
	 * keep playing.
	 */
	@Override
	public void onDisConnect() {
		if (!"local".equals(type)) {
			player.onDestroy();
			Toast.makeText(this, R.string.toast_net_close, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Shows the no-network message only while the map button is visible, then closes the screen
	 * for non-local videos just as onDisConnect does.
	 */
	@Override
	public void onNoAvailable() {
		if (goToBaiduMapBtn.getVisibility() == View.VISIBLE) {
			Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
		}
		if (!"local".equals(type)) {
			player.onDestroy();
			Toast.makeText(this, R.string.toast_net_close, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onWifi() {

	}

	@Override
	public void onMobile() {

	}

	Timer timer;

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			player.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (player != null) {
			player.onResume();
		}
	}

	/**
	 * Cancelling the timer stops the one-second task from touching the player and map after the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.onDestroy();
		}
		// The timer exists only if drawLineGoogle ran to the end.
		if (timer != null) {
			timer.cancel();
		}
		Log.e("GoogleMap", "ondestroy");
	}


	/**
	 * The player handles its own layout change; this code then shows the file buttons in portrait,
	 * based on isLocalFile, and hides all three in landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (player != null)
			player.onConfigurationChanged(newConfig);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (isLocalFile) {
				ivDow.setVisibility(View.GONE);
				ivShare.setVisibility(View.VISIBLE);
				ivDelete.setVisibility(View.VISIBLE);
			} else {
				ivDow.setVisibility(View.VISIBLE);
				ivShare.setVisibility(View.GONE);
				ivDelete.setVisibility(View.VISIBLE);
			}
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ivDow.setVisibility(View.GONE);
			ivShare.setVisibility(View.GONE);
			ivDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * The player gets the first chance to consume Back, such as leaving fullscreen, before the
	 * activity closes.
	 */
	@Override
	public void onBackPressed() {
		if (player != null && player.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Downloads url[0] into the photo or movie folder under the name url[1], reports percent
	 * progress to the dialog and checks the final size in onPostExecute.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		private String fileName;

		/**
		 * Before starting background thread
		 * Show Progress Bar Dialog
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			// Showing the dialog sets the outer dialog field through onCreateDialog, which
			// onProgressUpdate then uses.
			super.onPreExecute();
			showDialog(progress_bar_type);
			dialog.setProgress(0);
		}

		/**
		 * Removes the file from the same folder that doInBackground chose for this name.
		 */
		public void deleteFile() {
			if (Util.isContainExactWord(fileName, "JPG")) {
				File file = new File(Util.local_photo_path + "/" + fileName);
				if (file.exists()) {
					file.delete();
				}
			} else {
				File file = new File(Util.local_movie_path + "/" + fileName);
				if (file.exists()) {
					file.delete();
				}
			}
		}

		@Override
		protected String doInBackground(String... url) {
			try {
				fileName = url[1];
				URL downloadUrl = new URL(url[0]);
				URLConnection conexion = downloadUrl.openConnection();
				String filePath;
				// Names containing the word JPG go to the photo folder; everything else goes to
				// the movie folder.
				if (Util.isContainExactWord(url[1], "JPG")) {
					filePath = Util.local_photo_path + "/" + url[1];
				} else {
					filePath = Util.local_movie_path + "/" + url[1];
				}
				File file = new File(filePath);
				// The file is opened for appending and the Range header asks only for the bytes
				// after its current length, so an existing partial file is continued.
				OutputStream output = new FileOutputStream(filePath, true);

				conexion.setRequestProperty("Range", "bytes=" + file.length() + "-");

				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();

				InputStream input = new BufferedInputStream(conexion.getInputStream());
				byte data[] = new byte[1024];
				long total = 0 + file.length();
				int count;
				int pro = 0;

				while ((count = input.read(data)) != -1 && !isCancelled()) {

					total += count;

					// Progress is total over content length; with nothing on disk and a length of
					// 1000, after 500 bytes it reports 50.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
					// pro only tracks the highest percentage over existing plus remaining length
					// for the log and is not shown in the dialog.
					if (pro < (int) ((total * 100) / (file.length() + lenghtOfFile))) {
						pro = (int) ((total * 100) / (lenghtOfFile + file.length()));
						Log.e("progress", "" + pro);
					}

				}

				output.flush();

				output.close();
				input.close();

			} catch (Exception e) {
				Log.e("Error: ", "" + e.getMessage());
			}

			return null;
		}


		/**
		 * Updating progress bar
		 */
		protected void onProgressUpdate(String... progress) {
			// Receives the percentage text published by doInBackground and sets it on the dialog.
			dialog.setProgress(Integer.parseInt(progress[0]));
		}


		/**
		 * After completing background task
		 * check the size of the downloaded file
		 **/
		@Override
		protected void onPostExecute(String file_url) {
			try {
				// The finished file is measured and formatted like videoSize; matching text counts
				// as success, anything else deletes the file.
				File file = cancleFile;
				String videoLen = null;
				FileInputStream fis = new FileInputStream(file);
				int i = fis.available();
				fis.close();
				videoLen = Formatter.formatFileSize(MyApp.context, Long.valueOf(i));
				// The check compares the rounded formatted text, not exact byte counts, so two
				// sizes that format the same are accepted.
				if (videoSize.equals(videoLen)) {
					Toast.makeText(getApplicationContext(), R.string.toast_download_success, Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post("success");
					Util.scannerDcimFile(new File(Util.local_movie_path + "/" + name), GoogleMapActivity.this);
					finish();
				} else {
					cancleFile.delete();
					downloadFileFromURL.cancel(true);
					Toast.makeText(getApplicationContext(), R.string.muti_dowload_excepyion, Toast.LENGTH_SHORT).show();
					finish();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}


		}

	}

}
