/*
 * Plays a video from a local path or a network URL in an XVideoView and, for local files, reads a
 * GPS track stored inside the file and draws it on a Google map with a car marker that follows
 * playback. initData picks a parser by file name: an MP4 box table, fixed 188-byte packets, or a
 * MOV file through GpsSolver. The parser runs on a worker thread, fills the index-aligned latList
 * and longtidudeList, and when the values are protected it runs them through RC4.enRC4LuckyCamNext
 * with a key found by trial; it then posts message 1 to eventHandler. The track is drawn once both
 * that message and onMapReady have arrived, and drawing starts a one-second Timer that moves the
 * marker. For remote files the screen instead offers a download through an AsyncTask with a
 * progress dialog; both kinds support delete, share, replay and switching to VideoActivity.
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
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.adse.android.androidfit.XFileUtil;
import com.adse.xplayer.IXMediaPlayer;
import com.adse.xplayer.XVideoView;
import com.baidu.mapapi.SDKInitializer;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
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
import com.tortetec.base.BaseActivity;
import com.tortetec.tsparse.TSParse;
import com.tortetec.util.FileUtils;
import com.tortetec.util.GPSUtil;
import com.tortetec.util.NetworkUtil;
import com.tortetec.util.RC4;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class GoogleMapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Hex strings of 8 characters, one per entry of the MP4 GPS table; getVideoInfo reads each one
     * as the file offset (head) of a GPS packet.
     */
    private List<String> headList = new ArrayList();
    /**
     * Latitudes in decimal degrees, kept index-aligned with longtidudeList: every parser adds
     * exactly one value to each list per point, and matchLatLngData and drawLineGoogle rely on the
     * same index meaning the same fix.
     */
    private List<Double> latList = new ArrayList();
    private List<Double> longtidudeList = new ArrayList();
    private List<Float> angleList = new ArrayList();
    /**
     * Map coordinates for every parsed point, near-zero ones included, filled by drawLineGoogle;
     * moveLooperGoogle indexes it by whole seconds of playback.
     */
    private ArrayList<LatLng> latLngAll = new ArrayList<>();
    private String name;
    private String local;
    private String url;
    private String path;
    private String type;
    private XVideoView player;
    /**
     * Set by the player's error listener; sharing is refused while this is true and the player is
     * not playing.
     */
    private boolean isBadFile = false;
    /**
     * True while DownloadFileFromURL.doInBackground runs, so onResume does not restart playback
     * behind the progress dialog.
     */
    private boolean mDownload = false;
    private ProgressDialog pDialog;
    public static final int progress_bar_type = 0;
    private DownloadFileFromURL downloadFileFromURL;
    private static final String TAG = "GoogleMapActivity";
    /**
     * Target file of the current download, set before the task starts; the cancel button, the
     * error path and onPostExecute measure or delete it.
     */
    private File cancleFile;
    private boolean isLocalFile;
    private ImageView ivDelete;
    private ImageView ivDow;
    private ImageView dow;
    private RelativeLayout showMap;
    /**
     * From the isLive extra; when true, a local-type file is not parsed for GPS, deletion goes
     * through NVTKitModel, and a Wi-Fi disconnect calls toWifi.
     */
    private boolean isOnlineFile;
    /**
     * Set in onPause and cleared in onResume; the marker timer skips its tick while this is set.
     */
    private boolean mOnPause = false;
    private Handler mHandler;
    Marker markerGoogle;
    Polyline mPolylineGoogle;
    PolylineOptions polylineOptionsGoogle;
    Timer timer;
    private GoogleMap mMap;
    /**
     * Only the points that are not within 2 degrees of 0 on both axes; this is the drawn line and
     * the marker's starting point.
     */
    private ArrayList<LatLng> mPolyLines;
    private int originDrawableId;
    private int endDrawableId;
    /**
     * A candidate key is accepted only when RC4.enRC4LuckyCamNext applied to the probe text
     * returns exactly this string.
     */
    private String PLAINCODE = "examplevendor";
    /**
     * Shared by all parsers and never reset once true: after one probe matches, every later field
     * is read in its text form and run through latLongKey.
     */
    private boolean isEncrypted = false;
    private String latLongKey = "";
    /**
     * Tried in order; the first whose output equals PLAINCODE is stored in latLongKey.
     */
    private String[] latLongKeys = {"GPS_KEY_PLACEHOLDER_01", "GPS_KEY_PLACEHOLDER_02", "GPS_KEY_PLACEHOLDER_03",
            "GPS_KEY_PLACEHOLDER_04", "GPS_KEY_PLACEHOLDER_05", "GPS_KEY_PLACEHOLDER_06", "GPS_KEY_PLACEHOLDER_07",
            "GPS_KEY_PLACEHOLDER_08", "GPS_KEY_PLACEHOLDER_09", "GPS_KEY_PLACEHOLDER_10", "GPS_KEY_PLACEHOLDER_11",
            "GPS_KEY_PLACEHOLDER_12", "GPS_KEY_PLACEHOLDER_13", "GPS_KEY_PLACEHOLDER_14", "GPS_KEY_PLACEHOLDER_15",
            "GPS_KEY_PLACEHOLDER_16", "GPS_KEY_PLACEHOLDER_17", "GPS_KEY_PLACEHOLDER_18", "GPS_KEY_PLACEHOLDER_19",
            "GPS_KEY_PLACEHOLDER_20"};
    /**
     * Created during construction on the main thread, so messages from the parser threads are
     * handled there; only what 1 is used.
     */
    MyHandler eventHandler = new MyHandler(this);
    private Button goToBaiduMapBtn;

    private String attr;
    private int memory;
    private ToastComon toastComon;
    private CommonDialog dialog;
    private String videoSize;
    private long fileSize;
    private ImageView ivShare;
    /**
     * Starts at construction time, so a tap on goToBaiduMapBtn within the first second of the
     * screen is refused as a repeat tap.
     */
    long lastTimeMillis = System.currentTimeMillis();
    /**
     * Zero at start, so the first download tap always passes the four-second gate.
     */
    private long lastDownloadTapMillis = 0L;
    /**
     * Position passed by the caller, or -1 when the extra is absent; mPreparedListener seeks to it
     * once the player is ready.
     */
    private long currentPosition;
    private SupportMapFragment mapFragment;
    /**
     * Copy of url used by all local parsers; it is set only for local files, before any parser
     * thread starts.
     */
    private String fileUrl = null;
    private File mFile;
    private RandomAccessFile randomAccessFile;
    /**
     * tsParser walks the file in steps of this size and ignores a final partial packet: a
     * 1,000-byte file gives 5 packets.
     */
    private int PACKET_SIZE = 188;
    /**
     * Compared with the lowercase hex of a packet's first three bytes; only matching packets are
     * read for a position.
     */
    private String TSFLAG = "474300";
    private long mFileSize = 0;

    /**
     * Initialises SDKInitializer before the layout is inflated and registers the Wi-Fi receiver
     * that onDestroy unregisters. showMap is looked up before initView because initView hides it,
     * and initData runs last because it needs the views and the player that initView sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_google_map);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        IntentFilter intentFilter = new IntentFilter(
                WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, intentFilter);

        showMap = findViewById(R.id.show_map);
        toastComon = ToastComon.createToastConfig();

        initView();
        initData();

    }

    private void initData() {
        currentPosition = getIntent().getLongExtra("currentPosition", -1);
        Log.e(TAG, "currentPosition:" + currentPosition);
        // getExtras is used without a null check, so callers must always pass a bundle.
        Bundle bundle = getIntent().getExtras();

        isOnlineFile = bundle.getBoolean("isLive", false);
        name = bundle.getString("name");
        local = bundle.getString("local");
        url = bundle.getString("url");
        path = bundle.getString("path");
        type = bundle.getString("type");
        attr = bundle.getString("attr");
        memory = bundle.getInt("memory");
        videoSize = bundle.getString("size");
        if ("local".equals(type)) {//如果是本地文件 就显示地图
            isLocalFile = true;
            // Only local files request a map, so for remote files onMapReady never runs and mMap
            // stays null.
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } else {
            isLocalFile = false;
        }
        initPlayer();
        // videoSize arrives as a byte count. It must be parsed into fileSize here, before the next
        // step replaces it with display text; the download checks and onPostExecute compare that
        // text.
        if (videoSize != null) {
            fileSize = Long.parseLong(videoSize);
        }
        if (!TextUtils.isEmpty(videoSize)) {
            videoSize = Formatter.formatFileSize(MyApp.context, Long.valueOf(videoSize));
        }


        if (isLocalFile) {
            //是本地文件
            ivShare.setVisibility(View.VISIBLE);
            ivDow.setVisibility(View.GONE);
            fileUrl = url;
            if (!isOnlineFile) {//是本地文件才开始解析gps数据
                // The name decides the parser: an MP4 or mp4 ending is checked first, then any TS
                // in the name, then MOV. A name such as ABC_TS.MP4 therefore goes to getVideoInfo.
                if (name.endsWith("MP4") || name.endsWith("mp4")) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Exceptions from getVideoInfo are swallowed, so a file it cannot read
                            // leaves the map hidden as initView set it.
                            try {
                                getVideoInfo(true);
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                } else if (name.contains("TS")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Earlier tspes output is deleted first so an old result is never
                            // parsed. If TSParse.parse produces no file, tsParser gets the empty
                            // string, which makes it read the original file instead.
                            String tspesFileUrl = getExternalCacheDir() + File.separator + "tspes";
                            if (FileUtils.isFileExist(tspesFileUrl)) {
                                FileUtils.deleteFile(tspesFileUrl);
                            }
                            TSParse.parse(fileUrl, tspesFileUrl);
                            if(FileUtils.isFileExist(tspesFileUrl)){
                                tsParser(tspesFileUrl);
                            }else{
                                tsParser("");

                            }
                        }
                    }).start();
                }else if (name.contains("MOV")){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            movParser();
                        }
                    }).start();
                }
            }

        } else {//是网络文件
            // Remote files get no GPS parsing; they can be downloaded, and the play-location
            // control is hidden.
            ivShare.setVisibility(View.GONE);
            findViewById(R.id.tv_play_location).setVisibility(View.GONE);
            ivDow.setVisibility(View.VISIBLE);
        }
    }

    private boolean isONlineHighResolutionVideo() {
        // Always false for local files; true only when the decoded picture is at least 3840 wide
        // and 2160 high.
        return !isLocalFile && player.getVideoWidth() >= 3840 && player.getVideoHeight() >= 2160;
    }

    /**
     * Runs on a worker thread. It reads position fields from every matching 188-byte packet,
     * converts them to decimal degrees in the two lists, smooths jumps, and posts message 1 only
     * when more than two points were found.
     */
    private void tsParser(String url) {
        latList.clear();
        longtidudeList.clear();
        // The empty string selects fileUrl; any other value names the file written by TSParse.
        if("".equals(url)){
            mFile = new File(fileUrl);
        }else{
            mFile = new File(url);
        }
        mFileSize = mFile.length();
        try {
            randomAccessFile = new RandomAccessFile(mFile, "r");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "tsParser: FileNotFoundException");
            e.printStackTrace();
            return;
        }
        // The probe runs only while isEncrypted is false: 16 bytes at file offset 98 are cut at
        // the first zero byte, turned into text, and tried against each key.
        if (!isEncrypted) {
            byte[] randomData = getRandomData(98, 16);
            String str = bytesToHexString(randomData);
            str = getValidString(str);
            str = hexStringToString(str);
            Log.e(TAG, "tsParser encryption : " + str);
            if (str != null) {
                for (int i = 0; i < latLongKeys.length; i++) {//逐个密钥尝试解密
                    String plain = RC4.enRC4LuckyCamNext(str, latLongKeys[i]);
                    if (PLAINCODE.equals(plain)) {
                        latLongKey = latLongKeys[i];
                        isEncrypted = true;
                        break;
                    }
                }
            }
        }

        String[] fields = null;
        // Integer division drops a trailing partial packet: for 1,900 bytes len is 10 and the last
        // 20 bytes are never read.
        int len = (int) (mFileSize / PACKET_SIZE);
        Log.e(TAG, "tsParser: "+len);
        for (int i = 0; i < len; i++) {
            if (isEncrypted) {
               fields = readEncryptedRMCTypeString(i * PACKET_SIZE);
            } else {
                fields = readRMCTypeString(i * PACKET_SIZE);
            }
            // Packets whose header differs from TSFLAG add nothing, which keeps both lists the
            // same length.
            if (TSFLAG.equals(fields[0])) {
                float longitude = 0;
                float latitude = 0;
                if (isEncrypted) {
                    // In the text form, a field that starts with a zero byte comes back null; the
                    // packet is then skipped before either list is touched.
                    if (fields[11] == null || fields[12] == null) continue;
                    latitude = Float.parseFloat(fields[11]);
                    longitude = Float.parseFloat(fields[12]);
                }else{
                    latitude = hexStr2Float(fields[11]);
                    longitude = hexStr2Float(fields[12]);
                }

                // By the offsets in the read methods, the byte at packet offset 36 (fields[9])
                // sets the longitude sign and the byte at offset 35 (fields[8]) sets the latitude
                // sign.
                String ewInd = fields[9];
                String nsInd = fields[8];
                double latitudeD;
                double longitudeD;
                {
                    // Splits the value as whole degrees times 100 plus minutes: for 11345.6789, du
                    // is 113, fen is 45/60 = 0.75 and miao is 0.6789/60 ≈ 0.01132, giving about
                    // 113.7613.
                    double du = Math.floor(longitude / 100);
                    double fen = (Math.floor(longitude) % 100) / 60;
                    double miao = ((longitude - Math.floor(longitude)) / 60);
                    // Only the value 45 keeps the longitude positive; any other byte, zero
                    // included, makes it negative.
                    if ("45".equals(ewInd)) {
                        longitudeD = du + fen + miao;
                    } else {
                        longitudeD = -(du + fen + miao);
                    }
                    longtidudeList.add(longitudeD);
                }
                {
                    double du = Math.floor(latitude / 100);
                    double fen = (Math.floor(latitude) % 100) / 60;
                    double miao = ((latitude - Math.floor(latitude)) / 60);
                    // Latitude is negated only for the value 53; every other byte leaves it
                    // positive.
                    if ("53".equals(nsInd)) {
                        latitudeD = -(du + fen + miao);
                    } else {

                        latitudeD = du + fen + miao;
                    }
                    latList.add(latitudeD);
                }
            }
        }
        // With two or fewer points nothing is posted and the map stays hidden. Smoothing starts at
        // index 1 because matchLatLngData compares each point with the one before it.
        if (latList.size() > 2) {
            for (int i = 1; i < latList.size(); i++) {
                matchLatLngData(i);
            }
            eventHandler.obtainMessage(1).sendToTarget();

        }
        try {
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the protected layout of one packet at the given file offset. The header and the
     * one-byte fields are the same as in readRMCTypeString, but latitude and longitude are 20-byte
     * fields at packet offsets 38 and 58. Each is cut at its first zero byte, turned into text,
     * and passed through RC4.enRC4LuckyCamNext with latLongKey. Entries stay null when the header
     * does not match or a field is empty, and an IOException is only logged.
     */
    private String[] readEncryptedRMCTypeString(long index) {
        String[] hexData = new String[15];
        byte[] type = new byte[3];
        byte[] latSign = new byte[1];
        byte[] lngSign = new byte[1];
        byte[] speed = new byte[1];

        byte[] latDt = new byte[20];
        byte[] lngDt = new byte[20];

        // tmp accumulates the offset inside the packet, and every read seeks to index + tmp, so
        // the increments must equal the gaps between fields.
        long tmp = 0; // 记录偏移
        try {
            randomAccessFile.seek(index + tmp);
            randomAccessFile.read(type);
            hexData[0] = bytesToHexString(type);
            if (TSFLAG.equals(hexData[0])) {
                // Fields begin 34 bytes into the packet; bytes 3 to 33 are never read.
                tmp += 34;
                randomAccessFile.seek(index + tmp);
                randomAccessFile.read(latSign);
                hexData[7] = bytesToHexString(latSign);

                tmp += 1;
                randomAccessFile.seek(index + tmp);
                randomAccessFile.read(lngSign);
                hexData[8] = bytesToHexString(lngSign);

                tmp += 1;
                randomAccessFile.seek(index + tmp);
                randomAccessFile.read(speed);
                hexData[9] = bytesToHexString(speed);

                // Offset 37 is skipped, so latitude starts at 38.
                tmp += 2;
                randomAccessFile.seek(index + tmp);
                randomAccessFile.read(latDt);
                String temLat = bytesToHexString(latDt);
                hexData[11] = hexStringToString(getValidString(temLat));
                if (hexData[11] != null) {
                    hexData[11] = RC4.enRC4LuckyCamNext(hexData[11], latLongKey);
                }

                tmp += 20;
                randomAccessFile.seek(index + tmp);
                randomAccessFile.read(lngDt);
                String temLng = bytesToHexString(lngDt);
                hexData[12] = hexStringToString(getValidString(temLng));
                if (hexData[12] != null) {
                    hexData[12] = RC4.enRC4LuckyCamNext(hexData[12], latLongKey);
                }
                Log.e(TAG, "tsParser readRMCTypeString: " + Arrays.toString(hexData));

            }

        } catch (IOException e) {

            e.printStackTrace();
        }
        return hexData;
    }

    /**
     * Reads the plain layout of one packet: the header, three one-byte fields at packet offsets 34
     * to 36, and latitude and longitude as 4-byte hex strings at offsets 38 and 42, ready for
     * hexStr2Float. Only slots 0, 7, 8, 9, 11 and 12 are filled, and all but slot 0 stay null when
     * the header does not match.
     */
    private String[] readRMCTypeString(long index) {
        String[] hexData = new String[15];
        byte[] type = new byte[3];
        byte[] latSign = new byte[1];
        byte[] lngSign = new byte[1];
        byte[] speed = new byte[1];

        byte[] latDt = new byte[4];
        byte[] lngDt = new byte[4];

        long tmp = 0; // 顺序读取偏移
        try {
            randomAccessFile.seek(index + tmp);
            randomAccessFile.read(type);
            hexData[0] = bytesToHexString(type);
            if (TSFLAG.equals(hexData[0])) {
                tmp += 34;
                randomAccessFile.seek(index + tmp);
                randomAccessFile.read(latSign);
                hexData[7] = bytesToHexString(latSign);

                tmp += 1;
                randomAccessFile.seek(index + tmp);
                randomAccessFile.read(lngSign);
                hexData[8] = bytesToHexString(lngSign);

                tmp += 1;
                randomAccessFile.seek(index + tmp);
                randomAccessFile.read(speed);
                hexData[9] = bytesToHexString(speed);

                tmp += 2;
                randomAccessFile.seek(index + tmp);
                randomAccessFile.read(latDt);
                hexData[11] = bytesToHexString(latDt);

                tmp += 4;
                randomAccessFile.seek(index + tmp);
                randomAccessFile.read(lngDt);
                hexData[12] = bytesToHexString(lngDt);
                Log.e(TAG, "readRMCTypeString: " + Arrays.toString(hexData));

            }

        } catch (IOException e) {

            e.printStackTrace();
        }
        return hexData;
    }

    /**
     * 读取文件中从offset开始读length长度的数据
     * @param offset
     * @param length
     * @return
     */
    public byte[] getRandomData(long offset, int length) {
        // The buffer always has length bytes. Bytes left unfilled by a short read or an
        // IOException stay zero.
        byte[] readData = new byte[length];
        try {
            randomAccessFile.seek(offset);
            randomAccessFile.read(readData);
            return readData;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readData;
    }

    /**
     * Gets a MOV file's records from GpsSolver, which also reports whether the values are
     * protected and which key applies. Each RMCInfo becomes decimal degrees, smoothed as it is
     * added, and message 1 is posted after the last record. A null list hides the map controls,
     * and any exception, such as a value that does not parse, abandons the rest without posting.
     */
    private void movParser() {
        try {
            List<RMCInfo> gpsData = GpsSolver.getInstance().getGpsData(fileUrl);
            // 判断是否加密 随机种子
            isEncrypted = GpsSolver.getInstance().isEncrypted();
            latLongKey = GpsSolver.getInstance().getlatLongKey();
            if (gpsData == null) {
                showMap.setVisibility(View.INVISIBLE);
                goToBaiduMapBtn.setVisibility(View.INVISIBLE);
                return;
            }
            String latstr = "";
            String lon = "";
            for (int i = 0; i < gpsData.size(); i++) {
                RMCInfo rmcInfo = gpsData.get(i);
                latstr = rmcInfo.getLat();
                lon = rmcInfo.getLog();
                float latitude = 0;
                float longitude = 0;
                // Protected values are hex text: cut at the first zero byte, turned into
                // characters and run through RC4.enRC4LuckyCamNext. A field that ends up empty
                // leaves that coordinate at 0.
                if (isEncrypted){
                    latstr = hexStringToString(getValidString(latstr));
                    if (latstr != null) {
                        latitude = Float.parseFloat(RC4.enRC4LuckyCamNext(latstr, latLongKey));
                    }
                    lon = hexStringToString(getValidString(lon));
                    if (lon != null) {
                        longitude = Float.parseFloat(RC4.enRC4LuckyCamNext(lon, latLongKey));
                    }
                }else{
                    latitude = hexStr2Float(latstr);
                    longitude = hexStr2Float(lon);
                }
                Log.d("------->","lat,log:"+ latitude+","+longitude);

                String ewInd = rmcInfo.getEWInd();
                String nsInd = rmcInfo.getNSInd();
                double latitudeD;
                double longitudeD;
                {
                    double du = Math.floor(longitude / 100);
                    double fen = (Math.floor(longitude) % 100) / 60;
                    double miao = ((longitude - Math.floor(longitude)) / 60);
                    // Here the indicators are letters: only E keeps the longitude positive and
                    // only S makes the latitude negative.
                    if ("E".equals(ewInd)) {
                        longitudeD = du + fen + miao;
                    } else {
                        longitudeD = -(du + fen + miao);
                    }
                        longtidudeList.add(longitudeD);
                }
                {
                    double du = Math.floor(latitude / 100);
                    double fen = (Math.floor(latitude) % 100) / 60;
                    double miao = ((latitude - Math.floor(latitude)) / 60);
                    if ("S".equals(nsInd)) {
                        latitudeD = -(du + fen + miao);
                    } else {
                        latitudeD = du + fen + miao;
                    }
                        latList.add(latitudeD);
                }
                // Smoothing runs as each point arrives; for i 0 and 1 the list holds at most two
                // values, so matchLatLngData does nothing until the third point.
                matchLatLngData(i);
            }
            eventHandler.obtainMessage(1).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders each byte as two lowercase hex digits, so {0x0A, (byte) 0xFF} gives 0aff. A null or
     * empty array gives null, not an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (null == src || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking turns a negative byte such as -1 into 255, so toHexString yields ff rather
            // than ffffffff.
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
     * Returns the bytes from beginIndex to endIndex inclusive as hex, counting positions from 1:
     * read(5, 8, f) skips four bytes and returns four. On any failure the zero-filled buffer is
     * still converted, so a missing file yields zeros rather than null.
     */
    public static String read(int beginIndex, int endIndex, String fileName) {
        int length = (endIndex - beginIndex) + 1;
        byte[] bs = new byte[length];
        try {
            InputStream ins = new FileInputStream(fileName);
            BufferedInputStream bins = new BufferedInputStream(ins);
            bins.skip(beginIndex - 1);
            bins.read(bs, 0, length);
            ins.close();
            bins.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesToHexString(bs);
    }


    /**
     * Same inclusive, 1-based range as read, but positions are long so they can pass
     * Integer.MAX_VALUE. The range length is cast to int, so it must stay small.
     */
    public static String readBigFile(long beginIndex, long endIndex, String fileName) {
        int length = (int) ((endIndex - beginIndex) + 1);
        byte[] bs = new byte[length];
        try {
            InputStream ins = new FileInputStream(fileName);
            BufferedInputStream bins = new BufferedInputStream(ins);
            bins.skip(beginIndex - 1);
            bins.read(bs, 0, length);
            ins.close();
            bins.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesToHexString(bs);
    }


    /**
     * Finds GPS packets in an MP4 through a table held in the last unknown box of the moov box. It
     * then reads each packet's sign and coordinate bytes straight from the file, in plain or
     * protected form and at one of two offsets, and adds them to the lists. Message 1 is posted
     * whenever a moov box exists, even if no point was added, and MyHandler decides whether to
     * show the map.
     */
    private void getVideoInfo(boolean isGetData) {
            IsoFile isoFile = null;
            try {
                Log.e(TAG, "getVideoInfo fileUrl: " + fileUrl);
                isoFile = new IsoFile(fileUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            MovieBox moov = isoFile.getMovieBox();
            if (moov != null) {
                List<UnknownBox> userdatas = moov.getBoxes(UnknownBox.class);
                // The last such box is taken as the table. Its data is copied behind four zero
                // bytes and ahead of three, which shifts every hex position below by eight
                // characters.
                UnknownBox userdata = userdatas.get(userdatas.size() - 1);
                ByteBuffer data = userdata.getData();
                byte[] array = data.array();

                byte[] mybytes = new byte[array.length + 7];
                System.arraycopy(array, 0, mybytes, 4, array.length);
                String hex = bytesToHexString(mybytes);
                // Hex characters 16 to 23 are bytes 8 to 11 of mybytes, that is bytes 4 to 7 of
                // the box data, read as a big-endian count: 00000003 means three entries.
                int startStr = 0x10;
                int endStr = 0x18;
                int gpsCount = Integer.parseInt(hex.substring(startStr, endStr), 16);
                for (int i = 0; i < gpsCount; i++) {
                    // Entries are 8 bytes (16 hex characters) apart, starting at box byte 8, and
                    // only their first 4 bytes are kept. Entry 1 spans hex characters 40 to 47.
                    String headstr = hex.substring((16 * i) + 24, (16 * i) + 32);
                    headList.add(headstr);
                }
                Log.e(TAG, "位置信息集合:"+headList.toString());
                Log.e(TAG, "GPS位置信息：" + bytesToHexString(mybytes));
                if (isGetData) {
                    for (int j = 0; j < headList.size(); j++) {
                        // readBigFile counts from 1, so position 41 + head is the byte at file
                        // offset head + 40.
                        long head = Long.valueOf(headList.get(j), 16);
                        // 确定数据包在标准偏移处还是整体后移32字节
                        String valueString = readBigFile(41 + head, 41 + head, fileUrl);
                        boolean isMatchValue =false;
                        // The packet is read at the standard positions when this byte holds one of
                        // the two marker values. Otherwise it is read 32 positions further on if
                        // the marker is found there, and with no marker in either place the entry
                        // is skipped.
                        if ("41".equals(valueString) || "56".equals(valueString)) {
                            isMatchValue = true;
                        } else {
                            valueString = readBigFile(73 + head, 73 + head, fileUrl);
                            if(!"41".equals(valueString) && !"56".equals(valueString)) {
                                continue;
                            }
                        }
                        String latSign;
                        String lngSign;
                        String latValue;
                        String lngValue;
                        if (isMatchValue) {//标准偏移

                            if (!isEncrypted) {//先判断该文件是否加密
                                // The probe reads 16 bytes at positions 105 to 120 of this packet;
                                // once a key matches, isEncrypted stays true and no later packet
                                // is probed.
                                String str = readBigFile(105 + head, 120 + head, fileUrl);

                                str = getValidString(str);
                                str = hexStringToString(str);
                                if (str != null) {
                                    for (int i = 0; i < latLongKeys.length; i++) {//逐个密钥尝试解密
                                        String plain = RC4.enRC4LuckyCamNext(str, latLongKeys[i]);
                                        if (PLAINCODE.equals(plain)) {
                                            latLongKey = latLongKeys[i];
                                            isEncrypted = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (isEncrypted) {
                                latSign = readBigFile(42 + head, 42 + head, fileUrl);
                                lngSign = readBigFile(43 + head, 43 + head, fileUrl);
                                // In this form, positions 45 to 64 hold latitude and 65 to 84 hold
                                // longitude. A field that is empty after cutting drops the whole
                                // entry, which keeps the lists aligned.
                                latValue = readBigFile(45 + head, 44 + head + 20, fileUrl);
                                latValue = hexStringToString(getValidString(latValue));
                                if (latValue != null) {
                                    latValue = RC4.enRC4LuckyCamNext(latValue, latLongKey);//解密
                                } else {
                                    continue;//数据包封装的不对
                                }
                                lngValue = readBigFile(65 + head, 64 + head + 20, fileUrl);
                                lngValue = hexStringToString(getValidString(lngValue));
                                if (lngValue != null) {
                                    lngValue = RC4.enRC4LuckyCamNext(lngValue, latLongKey);//解密
                                } else {
                                    continue;//数据包封装的不对
                                }
                            } else {
                                latSign = readBigFile(42 + head, 42 + head, fileUrl);//1个字节，南北纬
                                lngSign = readBigFile(43 + head, 43 + head, fileUrl);//1个字节，东西经
                                // In plain form, latitude and longitude are 4 bytes each, at
                                // positions 45 to 48 and 49 to 52.
                                latValue = readBigFile(45 + head, 44 + head + 4, fileUrl);
                                lngValue = readBigFile(49 + head, 48 + head + 4, fileUrl);
                            }

                        } else {//字段整体后移32字节
                            if (!isEncrypted) {//先判断该文件是否加密
                                String str = readBigFile(105 + head + 32, 120 + head + 32, fileUrl);
                                str = getValidString(str);
                                str = hexStringToString(str);
                                if (str != null) {
                                    for (int i = 0; i < latLongKeys.length; i++) {//逐个密钥尝试解密
                                        String plain = RC4.enRC4LuckyCamNext(str, latLongKeys[i]);
                                        if (PLAINCODE.equals(plain)) {
                                            latLongKey = latLongKeys[i];
                                            isEncrypted = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (isEncrypted) {
                                latSign = readBigFile(42 + head + 32, 42 + head + 32, fileUrl);
                                lngSign = readBigFile(43 + head + 32, 43 + head + 32, fileUrl);
                                latValue = readBigFile(45 + head + 32, 44 + head + 20 + 32, fileUrl);
                                latValue = hexStringToString(getValidString(latValue));
                                if (latValue != null) {
                                    latValue = RC4.enRC4LuckyCamNext(latValue, latLongKey);//解密
                                } else {
                                    continue;//数据包封装的不对
                                }
                                lngValue = readBigFile(65 + head + 32, 64 + head + 20 + 32, fileUrl);
                                lngValue = hexStringToString(getValidString(lngValue));
                                if (lngValue != null) {
                                    lngValue = RC4.enRC4LuckyCamNext(lngValue, latLongKey);//解密
                                } else {
                                    continue;//数据包封装的不对
                                }
                            } else {
                                latSign = readBigFile(42 + head + 32, 42 + head + 32, fileUrl);//1个字节，南北纬
                                lngSign = readBigFile(43 + head + 32, 43 + head + 32, fileUrl);//1个字节，东西经
                                latValue = readBigFile(45 + head + 32, 44 + head + 4 + 32, fileUrl);
                                lngValue = readBigFile(49 + head + 32, 48 + head + 4 + 32, fileUrl);
                            }
                        }

                        float longitude = 0;
                        float latitude = 0;
                        if(isEncrypted) {
                            // Protected values arrive as decimal text for Float.parseFloat; plain
                            // ones are little-endian float bytes.
                            longitude = Float.parseFloat(lngValue);
                            latitude = Float.parseFloat(latValue);
                        }else{
                            longitude = hexStr2Float(lngValue);
                            latitude = hexStr2Float(latValue);
                        }
                        double latitudeD;
                        double longitudeD;
                        {//经度
                            double du = Math.floor(longitude / 100);
                            double fen = (Math.floor(longitude) % 100) / 60;
                            double miao = ((longitude - Math.floor(longitude)) / 60);
                            // As in tsParser, only 45 keeps the longitude positive and only 53
                            // makes the latitude negative.
                            if ("45".equals(lngSign)) {
                                longitudeD = du + fen + miao;
                            } else {
                                longitudeD = -(du + fen + miao);
                            }
                            longtidudeList.add(longitudeD);
                        }
                        {//纬度
                            double du = Math.floor(latitude / 100);
                            double fen = (Math.floor(latitude) % 100) / 60;
                            double miao = ((latitude - Math.floor(latitude)) / 60);
                            if ("53".equals(latSign)) {
                                latitudeD = -(du + fen + miao);
                            } else {
                                latitudeD = du + fen + miao;
                            }
                            latList.add(latitudeD);
                        }
                        // Uses the list size rather than j, because skipped entries leave the
                        // lists shorter than the table.
                        matchLatLngData(latList.size() - 1);
                    }
                }
                eventHandler.obtainMessage(1).sendToTarget();
            }
            try {
                isoFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    // 每个数字字节与0xaa异或后为ASCII数字
    private void tryAmbarella() {
        // Reads each head offset in url using read's 1-based positions: sign bytes at head + 57
        // and head + 66, eight latitude digits at head + 58 to 65, and nine longitude digits at
        // head + 67 to 75.
        for (int i = 0; i < headList.size(); i++) {
            int head = Integer.parseInt(headList.get(i), 16);
            String latSignHex = read(head + 57, head + 57, url);
            String lngSignHex = read(head + 66, head + 66, url);
            int latSign = Integer.parseInt(latSignHex, 16) ^ 0xaa;
            int lngSign = Integer.parseInt(lngSignHex, 16) ^ 0xaa;

            String latHex = read(head + 58, head + 65, url);
            String latStr = "";
            for (int k = 0; k < 8; k++) {
                int value = Integer.parseInt(latHex.substring(k * 2, k * 2 + 2), 16) ^ 0xaa;
                // Subtracting 48, the code of the character 0, turns each ASCII digit into its
                // value.
                latStr += String.valueOf(value - 48);
            }
            // A decimal point goes after the fourth latitude digit, and below after the fifth
            // longitude digit: 22331234 becomes 2233.1234.
            latStr = latStr.substring(0, 4) + "." + latStr.substring(4, latStr.length());
            Log.e(TAG, "纬度数:" + latStr);
            float latitude = Float.valueOf(latStr);
            {
                double du = Math.floor(latitude / 100);
                double fen = (Math.floor(latitude) % 100) / 60;
                double miao = ((latitude - Math.floor(latitude)) / 60);
                if (latSign == 83) {//'S'
                    latList.add(-(du + fen + miao));
                } else {
                    latList.add(du + fen + miao);
                }
            }

            String lngHex = read(head + 67, head + 75, url);
            String lngStr = "";
            for (int k = 0; k < 9; k++) {
                int value = Integer.parseInt(lngHex.substring(k * 2, k * 2 + 2), 16) ^ 0xaa;
                lngStr += String.valueOf(value - 48);
            }
            lngStr = lngStr.substring(0, 5) + "." + lngStr.substring(5, lngStr.length());
            Log.e(TAG, "经度数:" + lngStr);
            float longitude = Float.valueOf(lngStr);
            {
                double du = Math.floor(longitude / 100);
                double fen = (Math.floor(longitude) % 100) / 60;
                double miao = ((longitude - Math.floor(longitude)) / 60);
                if (lngSign == 87) {//'W'
                    longtidudeList.add(-(du + fen + miao));
                } else {
                    longtidudeList.add(du + fen + miao);
                }
            }
            // Each entry adds one value to both lists, so i is the last index here.
            matchLatLngData(i);
        }
    }

    /**
     * Decodes hex text into bytes and reads the first four as a little-endian float: 0000803f
     * gives 1.0. Text that is not valid hex leaves an empty array, and getFloat then throws
     * ArrayIndexOutOfBoundsException.
     */
    private Float hexStr2Float(String hexStr) {
        byte[] bytes = new byte[0];
        try {
            bytes = Hex.decodeHex(hexStr.toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
        }
        return getFloat(bytes, 0);
    }

    /**
     * Strips spaces, turns each pair of hex digits into a byte and decodes the bytes as UTF-8:
     * 4142 gives AB. Null or empty input returns null, which callers treat as no usable field; an
     * odd trailing digit is dropped and a bad pair leaves a zero byte.
     */
    public String hexStringToString(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        s = s.replace(" ", "");
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            s = new String(baKeyword, "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

    // 截取到第一个"00"字节之前的十六进制串
    public String getValidString(String hex) {
        // Steps two characters at a time, so the input must have even length: 41420043 gives 4142,
        // and input starting with 00 gives an empty string, which hexStringToString turns into
        // null.
        int length = hex.length();
        String valid = "";
        for (int i = 0; i < length; i += 2) {
            String byteHex = hex.substring(i, i + 2);
            if ("00".equals(byteHex)) {
                break;
            }
            valid = valid + byteHex;
        }
        return valid;
    }

    // 小端字节序转float
    public static float getFloat(byte[] b, int index) {
        // Builds the int from b[index] as the lowest byte up to b[index + 3] as the highest. Each
        // mask clears the sign bits that widening a negative byte spreads upward, and the top
        // byte's sign ends up in bit 31. The bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
        long l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat((int) l);
    }

    //GPS数据对齐
    private void matchLatLngData(int i) {
        // Runs only once more than two points exist, and compares point i with point i - 1
        // separately for latitude and longitude. When they differ by more than 0.05 and the
        // earlier value is smaller, every earlier entry takes the new value; when it is larger,
        // the new value takes the earlier one. Latitudes 0, 0, 22.5 at i = 2 become 22.5, 22.5,
        // 22.5.
        if (latList.size() > 2) {
            double difference = 0.05;
            Log.e(TAG, "值" + i + "," + Math.abs(latList.get(i - 1) - latList.get(i)));
            if (Math.abs(latList.get(i - 1) - latList.get(i)) > difference) {
                //纬度
                if (latList.get(i - 1) < latList.get(i)) {
                    for (int j = 0; j < i; j++) {
                        latList.set(j, latList.get(i));
                    }

                } else {
                    latList.set(i, latList.get(i - 1));
                }

            }

            if (Math.abs(longtidudeList.get(i - 1) - longtidudeList.get(i)) > difference) {
                //经度
                if (longtidudeList.get(i - 1) < longtidudeList.get(i)) {
                    for (int j = 0; j < i; j++) {
                        longtidudeList.set(j, longtidudeList.get(i));
                    }

                } else {
                    longtidudeList.set(i, longtidudeList.get(i - 1));
                }

            }
        }
    }

    private void showNoGps() {
        // Posts to the UI thread, so it may be called from a parser thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GoogleMapActivity.this.getApplicationContext(), "File too large for GPS data failed or No Gps Data", Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    private void initView() {
        // Share, download and delete start disabled until the prepared or error listener enables
        // them. The map area and map button stay hidden until a track is drawn.
        player = findViewById(R.id.view_x_player);
        goToBaiduMapBtn = findViewById(R.id.gotoBaiduMap_bt);
        ivDelete = findViewById(R.id.movie_delete);
        ivShare = findViewById(R.id.movie_share);
        ivDow = findViewById(R.id.movie_dow);
        findViewById(R.id.movie_dow).setEnabled(false);
        findViewById(R.id.movie_share).setEnabled(false);
        findViewById(R.id.movie_delete).setEnabled(false);
        findViewById(R.id.tv_replay).setOnClickListener(this);
        findViewById(R.id.tv_play_location).setOnClickListener(this);
        ivDow.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        goToBaiduMapBtn.setOnClickListener(this);
        showMap.setVisibility(View.INVISIBLE);
        goToBaiduMapBtn.setVisibility(View.INVISIBLE);
    }

    IXMediaPlayer.OnPreparedListener mPreparedListener = new IXMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IXMediaPlayer mp) {
            // -1 means no position was passed, so playback starts from the beginning.
            if (currentPosition != -1) {
                player.seekTo(currentPosition);
            }
            findViewById(R.id.movie_share).setEnabled(true);
            findViewById(R.id.movie_dow).setEnabled(true);
            findViewById(R.id.movie_delete).setEnabled(true);
        }
    };
    /**
     * Counts info events 701 on a remote stream: the fifth, sixth and seventh show the
     * slow-network toast, the eighth restarts the count at 1, and toasts return from the twelfth.
     */
    private int count = 0;

    private void initPlayer() {
        player.init(false, false);
        player.setOnPreparedListener(mPreparedListener);
        player.setOnErrorListener(new IXMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IXMediaPlayer mp, int what, int extra) {
                findViewById(R.id.movie_share).setEnabled(true);
                findViewById(R.id.movie_dow).setEnabled(true);
                findViewById(R.id.movie_delete).setEnabled(true);
                isBadFile = true;
                return false;
            }
        });
        player.setOnInfoListener(new IXMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IXMediaPlayer mp, int what, int extra) {
                if (!isLocalFile) {
                    if (what == 701) {
                        if (count > 6) {
                            count = 0;
                        } else if (count > 3) {
                            toastComon.ToastShow(GoogleMapActivity.this, Toast.LENGTH_SHORT, getString(R.string.network_slow));
                        }
                        count++;
                    }
                }
                return false;
            }
        });
        // Playback starts by itself as soon as prepareAsync completes.
        player.setStartOnPrepared(true);
        player.setTitle(name);
        player.setDataSource(url);
        player.prepareAsync();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_replay) {
            // Replay replaces mPreparedListener with one that seeks to 0, so currentPosition is
            // not applied again for the rest of this screen's life.
            if (player != null) {
                player.reset();
                player.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IXMediaPlayer mp) {
                        player.seekTo(0);
                    }
                });
                player.setDataSource(url);
                player.prepareAsync();
            }

            if (mPolyLines != null && !mPolyLines.isEmpty()) {
                // After one second the marker and camera return to the track's first point.
                // mPolyLines is non-empty only after drawLineGoogle has passed its size check, and
                // drawLineGoogle creates mHandler after that check.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        markerGoogle.setPosition(mPolyLines.get(0));
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(mPolyLines.get(0)));
                    }
                }, 1000);
            }
        } else if (v.getId() == R.id.tv_play_location) {
            player.pause();
        } else if (v.getId() == R.id.movie_delete) {
            CustomNoticeDialog.Builder builder = new CustomNoticeDialog.Builder(this);
            builder.setMessage(R.string.delete_message);
            builder.setTitle(R.string.delete_title);
            builder.setPositiveButton(R.string.confirm,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Local files are deleted only when the name resolves inside
                            // Util.local_movie_path. The local variable path is scoped to this
                            // block, so the online branch uses the path field from the extras.
                            if (!isOnlineFile) {
                                String path = Util.local_movie_path + "/" + name;
                                if (isInsideFolder(Util.local_movie_path, name)) {
                                    XFileUtil.delete(GoogleMapActivity.this, path);
                                }
                            } else {
                                // An attr of 33 blocks deletion with a toast and leaves the player
                                // running.
                                if ("33".equals(attr)) {
                                    toastComon.ToastShow(GoogleMapActivity.this, Toast.LENGTH_SHORT, getString(R.string.file_attr));
                                    return;
                                }
                                if (player != null) {
                                    player.reset();
                                }
                                new Thread(new Runnable() {
                                    public void run() {
                                        String dir = null;
                                        try {
                                            // The request runs on a worker thread. A null result
                                            // or any exception counts as failure; success posts
                                            // delete on EventBus and closes the screen.
                                            dir = URLEncoder.encode(path, "ISO-8859-1");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        String delFileFromUrl = null;
                                        try {
                                            delFileFromUrl = NVTKitModel.delFileFromUrl(dir);
                                        } catch (Exception e) {
                                        }
                                        if (delFileFromUrl != null) {
                                            EventBus.getDefault().post("delete");
                                            GoogleMapActivity.this.finish();
                                        } else {
                                            showToast(GoogleMapActivity.this, R.string.add_delete_error);
                                        }

                                    }
                                }).start();
                            }
                        }
                    });

            builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

        } else if (v.getId() == R.id.movie_dow) {// 点击下载按钮
            if("0 M".equals(videoSize) || "0 B".equals(videoSize)){//0字节文件不能被下载
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.bad_file));
                return;
            }
            Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(MyApp.context, Long.valueOf(Util.getAvailableInternalMemorySize())));
            Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(MyApp.context, fileSize));
            // Checks run in order: free internal space must exceed fileSize, then sizes over
            // Integer.MAX_VALUE (2,147,483,647 bytes) are refused, then taps within four seconds
            // of the last accepted tap only get a toast.
            if (fileSize >= Util.getAvailableInternalMemorySize()) {
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.not_enough_space));
                return;
            }
            //大于2G的视频不下载
            if(fileSize > Integer.MAX_VALUE){
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.large_file));
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastDownloadTapMillis > 4000) {
                lastDownloadTapMillis = currentTimeMillis;
                // A name that resolves outside the movie folder is refused before anything is
                // written.
                if (!isInsideFolder(Util.local_movie_path, name)) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
                    return;
                }
                if (player != null) {
                    player.pause();
                }
                File file = new File(Util.local_movie_path + "/" + name);
                cancleFile = new File(Util.local_movie_path + "/" + name);
                // If a file with this name already exists, no download starts and the player stays
                // paused.
                if (!file.exists()) {
                    downloadFileFromURL = new DownloadFileFromURL();
                    downloadFileFromURL.execute(url, name);
                }
            } else {
                toastComon.ToastShow(GoogleMapActivity.this, Toast.LENGTH_SHORT, R.string.qucik_opera);
            }

        } else if (v.getId() == R.id.movie_share) {

            if (isBadFile && !player.isPlaying()) {
                //错误文件不可分享
                toastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.cannot_share);
                return;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            // The stream Uri is built from Util.local_movie_path and name, the same path the local
            // delete uses.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Util.local_movie_path + "/" + name));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.local_share_video)));
        } else if (v.getId() == R.id.gotoBaiduMap_bt) {
            //button 防抖动
            long currentTimeMillis = System.currentTimeMillis();
            // lastTimeMillis changes only on an accepted tap, so rapid taps keep being refused
            // until a full second has passed since the last accepted one.
            if (currentTimeMillis - lastTimeMillis > 1000) {
                lastTimeMillis = currentTimeMillis;

                goToBaiduMapBtn.setEnabled(true);
                // 跳转到VideoActivity
                Intent intent = new Intent(GoogleMapActivity.this, VideoActivity.class);

                // All original extras are forwarded, with currentPosition replaced by the player's
                // position; this screen then finishes.
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("currentPosition", player.getCurrentPosition());
                startActivity(intent);
                finish();
            } else {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Reached through showDialog in DownloadFileFromURL.onPreExecute. It sets the dialog field
        // that the task updates, and setCancelable(false) leaves the dialog's own cancel callback
        // as the only way to stop a download.
        switch (id) {
            case progress_bar_type: // 我们定义的标识常量
                dialog = new CommonDialog(this);
                dialog.setMessage(name);
                dialog.setTitle(R.string.dowload_title);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);// 进度是100,这里都是写死的数值
                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                    @Override
                    public void MyOnclick() {
                        // Cancel resumes playback, stops the task, and deletes the partial file.
                        // The task's read loop checks isCancelled after every chunk.
                        if (player != null)
                            player.play();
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

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e(TAG, "onMapReady: ");
        // isMapReady is set before isGpsReady is tested, and MyHandler uses the mirror order. Both
        // run on the main thread, so exactly one of them calls drawLineGoogle. The China test
        // looks only at the first point.
        isMapReady = true;
        mMap = googleMap;
        if (isGpsReady) {
            boolean inChina = !GPSUtil.outOfChina(latList.get(0), longtidudeList.get(0));
            drawLineGoogle(inChina);
        }

    }

    /**
     * Downloads f_url[0] under the name f_url[1] on a background thread and reports percent
     * progress to the dialog. When it ends, it checks the saved size before announcing success;
     * success and failure both finish the activity.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
            dialog.setProgress(0);
        }

        public void deleteFile() {
            File file = null;
            // Picks the folder with the same JPG rule as doInBackground and removes the file if it
            // exists.
            if (Util.isContainExactWord(fileName, "JPG")) {
                file = new File(Util.local_photo_path + "/" + fileName);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                file = new File(Util.local_movie_path + "/" + fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            Util.checkLocalFolder();
            mDownload = true;
            try {
                int count;
                fileName = f_url[1];
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.setRequestProperty("Range", "bytes=" + "-");
                conection.connect();
                // getting file length

                int lenghtOfFile = conection.getContentLength();

                String filePath = null;
                String folder;
                // Names that Util.isContainExactWord matches for JPG go to the photo folder; all
                // others go to the movie folder.
                if (Util.isContainExactWord(fileName, "JPG")) {
                    folder = Util.local_photo_path;
                } else {
                    folder = Util.local_movie_path;
                }
                // A name that resolves outside the folder raises an IOException, so the catch
                // below handles it like any other failure.
                if (!isInsideFolder(folder, fileName)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                filePath = folder + "/" + fileName;
                // The stream opens in append mode; onClick starts the task only when the target
                // file does not exist yet.
                OutputStream output = new FileOutputStream(filePath, true);
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(conection.getInputStream());
                byte data[] = new byte[8192];
                long total = 0;
                long currentTimeMillis = System.currentTimeMillis();
                // Progress is published at most every 500 ms, or every 50 ms when the reported
                // length is under 10,485,760 bytes.
                int timeSpace = 500;
                if (lenghtOfFile < 10 * 1024 * 1024) {
                    timeSpace = 50;
                }
                // isCancelled is checked after each 8 KiB read, so cancelling stops within one
                // chunk; the streams are still flushed and closed.
                while ((count = input.read(data)) != -1 && !isCancelled()) {
                    total += count;
                    // writing data to file
                    output.write(data, 0, count);
                    long tempCurrentTimeMillis = System.currentTimeMillis();
                    long progress = 0;
                    if (tempCurrentTimeMillis - currentTimeMillis >= timeSpace) {
                        // Percent is total * 100 / length in long arithmetic: 5,242,880 of
                        // 20,971,520 bytes gives 25.
                        progress = (int) ((total * 100) / lenghtOfFile);
                        // 下载中
                        publishProgress(String.valueOf(progress));
                        Log.e("progress", progress + "");
                        currentTimeMillis = tempCurrentTimeMillis;
                    }

                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                mDownload = false;
            } catch (Exception e) {
                mDownload = false;
                Log.e(TAG, "Error: " + e.getMessage());
                dialog.dismiss();
                cancleFile.delete();
                downloadFileFromURL.cancel(true);
                // The toast is chosen from the exception text: no space left, thread interrupted,
                // or a generic download failure.
                if (e.toString().contains("No space left on device")) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.not_enough_space));
                } else if (e.toString().contains("thread interrupted")) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.dowload_interrupted));
                } else {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // 设置进度
            dialog.setProgress(Integer.parseInt(progress[0]));

        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String file_url) {
            long length = cancleFile.length();
            String formatLength = Formatter.formatFileSize(MyApp.context, length);
            // videoSize was formatted from the expected byte count in initData, so the download
            // counts as complete when the saved length formats to the same text.
            if (videoSize.equals(formatLength)) { //判断下载文件是否完整

                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.toast_download_success));

                EventBus.getDefault().post("success");

                // The finished file is handed to Util.scannerDcimFile before the screen closes.
                Util.scannerDcimFile(cancleFile, GoogleMapActivity.this);
                GoogleMapActivity.this.finish();
            } else {
                cancleFile.delete();
                downloadFileFromURL.cancel(true);
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
                GoogleMapActivity.this.finish();
            }

        }

    }

    private boolean isGpsReady = false;
    private boolean isMapReady = false;

    /**
     * Resolves both paths canonically and requires the target to start with the folder plus a
     * separator. a.mp4 passes; ../a.mp4, an empty name, a null name and any IOException all fail.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String base = new File(folder + "/").getCanonicalPath();
            String target = new File(folder + "/" + fileName).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles message 1 from the parser threads on the main thread. An empty list or a first
     * latitude of exactly 0 hides the map controls. Otherwise it sets isGpsReady, warns when no
     * network is available, shows the map area, and draws the track if the map is ready.
     */
    class MyHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                if (latList.size() == 0 || latList.get(0) == 0) {
                    showMap.setVisibility(View.INVISIBLE);
                    goToBaiduMapBtn.setVisibility(View.INVISIBLE);
                } else {
                    isGpsReady = true;
                    if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_LONG, getString(R.string.network_not_available));
                    }
                    showMap.setVisibility(View.VISIBLE);
                    goToBaiduMapBtn.setVisibility(View.VISIBLE);
                    if (isMapReady) {
                        boolean inChina = !GPSUtil.outOfChina(latList.get(0), longtidudeList.get(0));
                        drawLineGoogle(inChina);
                    }
                }
            }
        }
    }

    /**
     * Every second on the Timer thread, divides the player position by 1000 and uses the result to
     * pick two consecutive points in latLngAll. It moves the car marker from the first point to
     * the second and rotates it toward the second; at 5 it uses points 3 and 4. It does nothing at
     * 0 or 1, past the end of the list, while paused, or when the player is not playing. All
     * marker and map calls are posted to the main thread.
     */
    public void moveLooperGoogle() {
        // 开启定时器
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (player == null) {
                    return;
                }
                if (mOnPause) {
                    return;
                }
                final int position = (int) (player.getCurrentPosition() / 1000);
                Log.e(TAG, "现在的时间:" + position + "  --" + latLngAll.size());
                if (position < latLngAll.size() && position > 1 && player.isPlaying()) {

                    final LatLng startPoint = latLngAll.get(position - 2);
                    final LatLng endPoint = latLngAll.get(position - 1);
                    // Points within 2 degrees of 0 on both axes count as having no fix. Only an
                    // exact 0,0 sends the marker back to the line's start, and only when both of
                    // its coordinates differ from that point.
                    if (Math.abs(startPoint.latitude) <= 2 && Math.abs(startPoint.longitude) <= 2) {
                        // 当前点无有效GPS时，标记回到轨迹起点
                        if (Math.abs(startPoint.latitude) == 0 && Math.abs(startPoint.longitude) == 0) {
                            if (mPolyLines != null) {
                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            LatLng runToPointData = mPolyLines.get(0);
                                            LatLng currentMark = markerGoogle.getPosition();
                                            if (runToPointData != null && currentMark != null) {
                                                if (currentMark.latitude != runToPointData.latitude && currentMark.longitude != runToPointData.longitude) {
                                                    markerGoogle.setPosition(runToPointData);
                                                    mMap.animateCamera(CameraUpdateFactory.newLatLng(runToPointData));
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // The marker first jumps to the start point; a second posted task then
                        // rotates it and sets the end point. Both run on the main thread in the
                        // order posted.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                markerGoogle.setPosition(startPoint);
                            }
                        });
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // getAngleGoogle measures degrees counterclockwise from north, and
                                // the marker rotation is clockwise, hence 360 minus the angle.
                                markerGoogle.setRotation((float) (360 - getAngleGoogle(startPoint, endPoint)));
                                markerGoogle.setPosition(endPoint);
                            }
                        });
                    }

                }
            }
        }, 0, 1000);

    }

    /**
     * Must run on the main thread once mMap and the lists are both ready. It fills latLngAll from
     * every point, converting through GPSUtil.gps84_To_Gcj02 when inChina, and copies the points
     * not near 0,0 into mPolyLines; with fewer than two such points it hides the map. Otherwise it
     * adds start and end markers, zooms to 16, draws a green line of width 10, puts the car marker
     * on the first point and starts the timer.
     */
    private void drawLineGoogle(boolean inChina) {
        Log.e(TAG, "withinChina4:" + inChina);
        mPolyLines = new ArrayList<>();

        for (int i = 0; i < latList.size(); i++) {
            if (inChina) {

                latLngAll.addAll(GPSUtil.gps84_To_Gcj02(latList.get(i), longtidudeList.get(i)));
            } else {
                latLngAll.add(new LatLng(latList.get(i), longtidudeList.get(i)));
            }
            LatLng latLng = latLngAll.get(i);
            if (Math.abs(latLng.latitude) <= 2 && Math.abs(latLng.longitude) <= 2) {
                continue;
            } else {
                mPolyLines.add(latLng);
            }
        }
        if (mPolyLines.isEmpty() || mPolyLines.size() < 2) {
            mPolyLines.clear();
            showMap.setVisibility(View.INVISIBLE);
            goToBaiduMapBtn.setVisibility(View.INVISIBLE);
            return;
        }
        showMap.setVisibility(View.VISIBLE);
        goToBaiduMapBtn.setVisibility(View.VISIBLE);


        // Simplified Chinese selects the _cn start and end icons; every other language uses _en.
        if (Util.isSimplifiedChinese()) {
            originDrawableId = R.drawable.origin_cn;
            endDrawableId = R.drawable.end_cn;
        } else {
            originDrawableId = R.drawable.origin_en;
            endDrawableId = R.drawable.end_en;
        }

        LatLng origin = new LatLng(mPolyLines.get(0).latitude, mPolyLines.get(0).longitude);


        mMap.addMarker(new MarkerOptions().position(origin).icon(BitmapDescriptorFactory.fromResource(originDrawableId)));

        // 将地图移到第一个经纬度位置
        mMap.moveCamera(CameraUpdateFactory.newLatLng(origin));
        LatLng destination = new LatLng(mPolyLines.get(mPolyLines.size() - 1).latitude, mPolyLines.get(mPolyLines.size() - 1).longitude);

        mMap.addMarker(new MarkerOptions().position(destination).icon(BitmapDescriptorFactory.fromResource(endDrawableId)));
        // 将地图移到到最后一个经纬度位置
        mMap.moveCamera(CameraUpdateFactory.newLatLng(destination));

        // 改变地图状态
        float zoom = 16.0f;
        mMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));

        // mHandler is created only here, so it stays null until a track has been drawn.
        mHandler = new Handler(Looper.getMainLooper());
        polylineOptionsGoogle = new PolylineOptions();

        polylineOptionsGoogle.addAll(mPolyLines);
        polylineOptionsGoogle.width(10);
        polylineOptionsGoogle.color(Color.GREEN);

        mPolylineGoogle = mMap.addPolyline(polylineOptionsGoogle);

        mMap.animateCamera(CameraUpdateFactory.newLatLng(mPolyLines.get(0)));

        try {
            // getAngleGoogle(0) reads the first two points of the polyline just added, which the
            // size check above guarantees. An exception here only skips the car marker and the
            // timer.
            markerGoogle = mMap.addMarker(new MarkerOptions().flat(true).anchor(
                    0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_alarms)).position(mPolyLines.get(0)).rotation((float) getAngleGoogle(0)));
            moveLooperGoogle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns DISTANCE * |slope| / sqrt(1 + slope²); slope 1 gives about 0.0000141, and the
     * vertical marker Double.MAX_VALUE returns DISTANCE.
     */
    private double getXMoveDistanceGoogle(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }
    private static final double DISTANCE = 0.00002;
    private static final int TIME_INTERVAL = 150;

    /**
     * Latitude change over longitude change; equal longitudes return Double.MAX_VALUE, which
     * callers test for as the vertical case.
     */
    private double getSlopeGoogle(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return (toPoint.latitude - fromPoint.latitude)
                / (toPoint.longitude - fromPoint.longitude);

    }

    /**
     * Angle of the polyline segment from index to index + 1; an index with no following point
     * throws.
     */
    private double getAngleGoogle(int index) {
        if ((index + 1) < mPolylineGoogle.getPoints().size()) {
            return getAngleGoogle(mPolylineGoogle.getPoints().get(index),
                    mPolylineGoogle.getPoints().get(index + 1));
        }
        throw new RuntimeException("index out of bonds");
    }

    /**
     * Latitude at which the line with this slope through point crosses longitude 0: slope 2
     * through latitude 5, longitude 1 gives 3.
     */
    private double getInterceptionGoogle(double slope, LatLng point) {
        return point.latitude - slope * point.longitude;
    }

    /**
     * Heading in degrees counterclockwise from north: with equal longitudes it is 0 when moving
     * north, otherwise 180. In other cases it is atan of the slope in degrees, plus 180 when
     * latitude changes and longitude decreases, minus 90. From (0,0) to (1,1) this gives 45 - 90 =
     * -45; to (1,-1) it gives -45 + 180 - 90 = 45.
     */
    private double getAngleGoogle(LatLng fromPoint, LatLng toPoint) {

        double slope = getSlopeGoogle(fromPoint, toPoint);

        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;

    }


    /*
     * 广播接收者：在线文件播放时网络断开则调用toWifi
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            String action = intent
                    .getAction();
            // Only Wi-Fi network-state broadcasts are acted on. A DISCONNECTED state during an
            // isOnlineFile session calls toWifi(true); other states are ignored.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.e(TAG, "网络状态改变");
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                if (info
                        .getState()
                        .equals(NetworkInfo.State.DISCONNECTED)) {
                    if (isOnlineFile) {
                        toWifi(true);
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        mOnPause = true;
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOnPause = false;
        // Playback is not resumed while mDownload is set, so it stays paused behind the progress
        // dialog.
        if (player != null && !mDownload) {
            Log.e(TAG, "onResume");
            checkScreenOrientation();
            player.play();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;

        }
        if(timer != null){
            timer.cancel();
        }
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
        }
        if(eventHandler != null){
            // Drops queued messages so a parser result already waiting is not handled after the
            // views are gone.
            eventHandler.removeCallbacksAndMessages(null);
        }
        Log.e(TAG, "ondestroy");
    }


    @Override
    public void onLandscapeOrientation() {
        // Landscape hides all three file actions; onPortraitOrientation restores them by file
        // kind.
        super.onLandscapeOrientation();
        if (player != null)
            player.onLandscapeOrientation();

        ivDow.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);

    }

    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        if (player != null)
            player.onPortraitOrientation();

        if (isLocalFile) {
            ivDow.setVisibility(View.GONE);
            ivShare.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDow.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.GONE);
            ivDelete.setVisibility(View.VISIBLE);
        }
        // For online files, the delete button is hidden when Util.cannotBeDeleted is set and the
        // memory extra is 0.
        if (isOnlineFile) {
            // 如果不能被删除 则不显示删除按钮

            if (Util.cannotBeDeleted && memory == 0) {
                ivDelete.setVisibility(View.GONE);
            } else
                ivDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // When the player handles back itself and returns true, the activity stays open.
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult resultCode: " + resultCode + " requestCode:" + requestCode);
        // Request code 110 with RESULT_OK rescans url, posts localDelete on EventBus and closes
        // the screen; any other result is only logged.
        if (resultCode == RESULT_OK && requestCode == 110) {
            Util.scannerDcimFile(new File(url), this);
            EventBus.getDefault().post("localDelete");
            finish();
        }
    }
}
