/*
 * Plays one recorded video, either a local file or a remote one fetched by URL, and for local
 * files pulls GPS fixes out of the file so the route can be drawn on a Baidu map with a car marker
 * that moves with playback. initData reads the intent extras, starts the player and picks a parser
 * by file name: getVideoInfo for MP4 boxes, tsParser for TS packets, and movParser through
 * GpsSolver. Each parser fills the shared latList/longtidudeList in decimal degrees, smooths jumps
 * with matchLatLngData and builds converted map points in getPolylineDate. getPolylineDate then
 * posts message 1, so MyHandler calls drawPolyLine on the main thread, and drawPolyLine starts
 * moveLooper's once-a-second timer. Coordinates are stored as little-endian float bytes, as text
 * that needs a key found by trial, or as digits masked with 0xaa. The rest of the code handles
 * delete, share, download with a progress dialog, and switching to GoogleMapActivity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adas.parser.tools.GpsSolver;
import com.adas.parser.tools.RMCInfo;
import com.adse.android.androidfit.XFileUtil;
import com.adse.xplayer.IXMediaPlayer;
import com.adse.xplayer.XVideoView;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.UnknownBox;
import com.tortetec.base.BaseActivity;
import com.tortetec.tsparse.TSParse;
import com.tortetec.util.FileUtils;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class VideoActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "VideoActivity";
    private String url;
    private String type;
    private String videoSize;
    private String path;
    private String name;
    /**
     * Integer extra "memory"; for online files onPortraitOrientation hides the delete button when
     * this is 0 and Util.cannotBeDeleted is set.
     */
    private int memory;
    private RandomAccessFile randomAccessFile;
    private ImageView ivDelete, ivDow, ivShare;
    private XVideoView player;
    private TextView t1;
    /**
     * Playback position in milliseconds taken from the intent, or -1 when the extra is absent;
     * onPrepared seeks to it only when it is not -1.
     */
    private long currentPosition;
    /**
     * True when the "type" extra is "local"; it decides which buttons show and whether buffering
     * warnings are counted.
     */
    private boolean isLocalFile;
    private CommonDialog dialog;
    private ImageView dow;
    /**
     * Target file of the current download; it is deleted when the download is cancelled, fails, or
     * ends with a size mismatch, and onPostExecute measures its length.
     */
    private File cancleFile;
    private ToastComon toastComon;
    /**
     * Set by the player's error listener; while the player is not playing, it makes the share
     * button refuse.
     */
    private boolean isBadFile = false;

    private Button goToGoogleMapBtn;

    private String attr;

    /**
     * Hex offsets, eight hex digits each, of the per-sample GPS records listed in the last unknown
     * box of the MP4 movie box.
     */
    private List<String> headList = new ArrayList<>();

    /**
     * Parallel lists in decimal degrees, one entry per decoded sample; index i of one always pairs
     * with index i of the other, which matchLatLngData and getPolylineDate depend on.
     */
    private List<Double> latList = new ArrayList<>();
    private List<Double> longtidudeList = new ArrayList<>();

    private static final int TIME_INTERVAL = 150;
    /**
     * Step length in degrees that getXMoveDistance splits by slope.
     */
    private static final double DISTANCE = 0.00002;

    // 地图相关
    TextureMapView mMapView = null;
    /**
     * mBaiduMap is only assigned in initBaiDuMap, which initData calls just for local, non-online
     * files, so remote playback never has a map object.
     */
    BaiduMap mBaiduMap = null;

    /**
     * Raw GPS points, before conversion to map coordinates, in parser order; moveLooper indexes
     * this list by the playback second.
     */
    private List<LatLng> latLngs = new ArrayList<>();

    /**
     * polylines holds converted map points appended in pairs, one pair per drawn segment;
     * drawPolyLine makes mPolyLines refer to this same list rather than a copy.
     */
    private ArrayList<LatLng> polylines = new ArrayList<>();
    private ArrayList<LatLng> mPolyLines = new ArrayList<>();

    /**
     * mMoveMarker is the car marker; mPolyline is the last segment overlay added, and
     * getAngle(int) reads its point list.
     */
    private Marker mMoveMarker;
    private Polyline mPolyline;

    private boolean allowMove = true;
    /**
     * True while doInBackground is running, so onResume does not restart playback under the
     * progress dialog.
     */
    private boolean mDownload = false;
    /**
     * True between onPause and onResume; timer ticks in moveLooper return early while it is set.
     */
    private boolean mOnPause = false;

    /**
     * Main-looper handler created in initBaiDuMap; moveLooper and the replay button post marker
     * updates through it.
     */
    private Handler mHandler;

    /**
     * Text that decrypting the key-check block must produce for a candidate key to be accepted.
     */
    private String PLAINCODE = "PLAINCODE_PLACEHOLDER";
    /**
     * Once true, later key probes in tsParser and getVideoInfo are skipped and fields are
     * decrypted with latLongKey; movParser overwrites it with GpsSolver's answer.
     */
    private boolean isEncrypted = false;
    private String latLongKey = "";
    /**
     * Candidate keys tried in array order; the first whose decryption of the check block equals
     * PLAINCODE becomes latLongKey.
     */
    private String[] latLongKeys = {"GPS_KEY_PLACEHOLDER_1", "GPS_KEY_PLACEHOLDER_2", "GPS_KEY_PLACEHOLDER_3", "GPS_KEY_PLACEHOLDER_4", "GPS_KEY_PLACEHOLDER_5", "GPS_KEY_PLACEHOLDER_6", "GPS_KEY_PLACEHOLDER_7", "GPS_KEY_PLACEHOLDER_8",
            "GPS_KEY_PLACEHOLDER_9", "GPS_KEY_PLACEHOLDER_10", "GPS_KEY_PLACEHOLDER_11", "GPS_KEY_PLACEHOLDER_12", "GPS_KEY_PLACEHOLDER_13", "GPS_KEY_PLACEHOLDER_14", "GPS_KEY_PLACEHOLDER_15", "GPS_KEY_PLACEHOLDER_16", "GPS_KEY_PLACEHOLDER_17",
            "GPS_KEY_PLACEHOLDER_18", "GPS_KEY_PLACEHOLDER_19", "GPS_KEY_PLACEHOLDER_20"};

    /**
     * Built during construction on the main thread, so its messages run there; message 1 triggers
     * drawPolyLine once a parser has finished.
     */
    MyHandler eventHandler = new MyHandler(this);

    /**
     * Origin and end marker icons, chosen in drawPolyLine according to whether the UI language is
     * simplified Chinese.
     */
    private int originDrawableId;
    private int endDrawableId;
    /**
     * Local file path read by every parser; it is set from url only for local files and stays null
     * otherwise.
     */
    private String fileUrl = null;
    /**
     * Comes from the "isLive" extra; when true, no map is set up, no GPS is parsed, and deletion
     * goes through NVTKitModel instead of the local file system.
     */
    private boolean isOnlineFile;

    /**
     * Set to convert from GPS coordinates in onCreate and shared by every conversion: each use
     * sets coord and then calls convert.
     */
    CoordinateConverter converter;
    /**
     * Single-thread executor, so reparses started by the location button run one at a time;
     * locating holds the latest one so a tap is ignored while it is unfinished.
     */
    ExecutorService executorService;
    private Future<?> locating;
    private DownloadFileFromURL downloadFileFromURL;
    /**
     * Counts buffering info events for remote playback; see the trace in the info listener.
     */
    int count = 0;

    /**
     * Centres the map on the converted point (0,0) at zoom 18, creates the main-looper mHandler,
     * and keeps the map and its button hidden until drawPolyLine finds a route.
     */
    private void initBaiDuMap() {

        // 将GPS坐标转换成百度地图坐标
        LatLng sourceLatLng = new LatLng(0, 0);
        converter.coord(sourceLatLng);
        LatLng desLatLng = converter.convert();

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(desLatLng).zoom(18.0f);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        mHandler = new Handler(Looper.getMainLooper());

        mMapView.showZoomControls(false);
        mMapView.setVisibility(View.INVISIBLE);
        goToGoogleMapBtn.setVisibility(View.INVISIBLE);

    }

    /**
     * Called on the main thread through MyHandler after a parser finishes. An empty route hides
     * the map and its button. Otherwise it shows them, adds the car marker and the origin and end
     * markers, pans to the start and starts moveLooper. The car's first rotation comes from
     * getAngle(0), which needs at least two points in mPolyline.
     */
    private void drawPolyLine() {
        // Alias rather than copy, so a later polylines.clear() in getVideoInfo empties mPolyLines
        // too.
        mPolyLines = polylines;
        if (mPolyLines.isEmpty()) {
            mMapView.setVisibility(View.INVISIBLE);
            goToGoogleMapBtn.setVisibility(View.INVISIBLE);
        } else {
            mMapView.setVisibility(View.VISIBLE);
            goToGoogleMapBtn.setVisibility(View.VISIBLE);
            LatLng first = polylines.get(0);
            MarkerOptions mo = new MarkerOptions().flat(true).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_alarms)).position(first)
                    .rotate((float) getAngle(0));
            mMoveMarker = (Marker) mBaiduMap.addOverlay(mo);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(first));

            // Language-specific marker images for the route's start and finish.
            if (Util.isSimplifiedChinese()) {
                originDrawableId = R.drawable.origin_cn;
                endDrawableId = R.drawable.end_cn;
            } else {
                originDrawableId = R.drawable.origin_en;
                endDrawableId = R.drawable.end_en;
            }
            BitmapDescriptor originBitmap = BitmapDescriptorFactory
                    .fromResource(originDrawableId);
            MarkerOptions originOptions = new MarkerOptions().position(polylines.get(0))
                    .icon(originBitmap);
            mBaiduMap.addOverlay(originOptions);

            LatLng lastLatLng = polylines.get(polylines.size()-1);
            BitmapDescriptor endBitmap = BitmapDescriptorFactory
                    .fromResource(endDrawableId);
            MarkerOptions endOptions = new MarkerOptions().position(lastLatLng)
                    .icon(endBitmap);
            mBaiduMap.addOverlay(endOptions);

            // The player is set to null in onDestroy; skipping the timer then avoids ticks that
            // could never act.
            if (player != null) {
                moveLooper();
            }
        }
    }

    /**
     * Builds the route only when at least one fix exists and the first latitude is not exactly 0.
     * Every fix is first appended raw to latLngs. Each consecutive pair whose latitudes both
     * exceed 2 degrees in size is converted and appended as two points, so fixes p0,p1,p2 become
     * [c0,c1,c1,c2]. An overlay is added per pair from the growing list, which leaves mPolyline as
     * the last and longest one. Returns the same polylines list object that callers assign back.
     */
    private ArrayList<LatLng> getPolylineDate() {
        if (latList.size() != 0 && latList.get(0) != 0) {

            for (int i = 0; i < latList.size(); i++) {
                LatLng latLng = new LatLng(latList.get(i), longtidudeList.get(i));
                latLngs.add(latLng);
            }

            for (int i = 0; i < latLngs.size() - 1; i++) {
                LatLng p1 = latLngs.get(i);
                LatLng p2 = latLngs.get(i + 1);
                // Pairs touching a near-zero latitude are left out of the drawn route but stay in
                // latLngs, so moveLooper's second-based indexing still lines up.
                if (Math.abs(p1.latitude) <= 2 || Math.abs(p2.latitude) <= 2) {
                    continue;
                }

                converter.coord(p1);
                LatLng desLatLng1 = converter.convert();
                converter.coord(p2);
                LatLng desLatLng2 = converter.convert();


                polylines.add(desLatLng1);
                polylines.add(desLatLng2);
                PolylineOptions mOverlayOptions = new PolylineOptions().points(polylines).
                        width(6).color(Color.GREEN);
                mPolyline = (Polyline) mBaiduMap.addOverlay(mOverlayOptions);
            }
            // Sent only when data existed; with no fixes drawPolyLine never runs and the map stays
            // hidden from initBaiDuMap.
            eventHandler.obtainMessage(1).sendToTarget();

        }
        return polylines;
    }

    /**
     * Heading of the segment from point startIndex to startIndex+1 in mPolyline's point list;
     * there must be a following point, or it throws.
     */
    private double getAngle(int startIndex) {
        int nextIndex = startIndex + 1;
        if (nextIndex >= mPolyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mPolyline.getPoints().get(startIndex);
        LatLng endPoint = mPolyline.getPoints().get(nextIndex);
        return getAngle(startPoint, endPoint);
    }

    /**
     * Marker rotation in degrees for travel from fromPoint to toPoint, with latitude as y and
     * longitude as x. Equal longitudes give 0 when moving to a higher latitude and 180 otherwise.
     * Other cases take atan of the slope in degrees, add 180 when the latitude change and the
     * slope have opposite signs, and subtract 90: (0,0) to (1,1) gives 45-90 = -45, and (1,1) to
     * (0,0) gives 45+180-90 = 135.
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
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
        return Math.atan(slope) / Math.PI * 180 + deltAngle - 90;
    }

    /**
     * Latitude-axis intercept of the line with this slope through point; slope 2 through latitude
     * 5, longitude 1 gives 5 - 2*1 = 3.
     */
    private double getInterception(double slope, LatLng point) {

        return point.latitude - slope * point.longitude;
    }

    /**
     * Latitude change per unit of longitude change; Double.MAX_VALUE marks equal longitudes, and
     * getAngle and getXMoveDistance test for exactly that value.
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude);

    }

    /**
     * Share of DISTANCE given by |slope|/sqrt(1+slope²); slope 1 gives 0.00002/√2 ≈ 0.0000141, and
     * the vertical sentinel gives the full DISTANCE.
     */
    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * Only one timer runs at a time: moveLooper cancels the previous one, and the location button
     * and onDestroy cancel it too.
     */
    Timer timer;

    /**
     * Every second, starting at once, reads the playback second t and moves the car along the raw
     * fix pair latLngs[t-2] to latLngs[t-1], which assumes one fix per second of video. Ticks
     * return early while paused, when the player is gone or not playing, before second 2, or past
     * the last fix. Map changes are posted to mHandler so they happen on the main thread.
     */
    public void moveLooper() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (player == null) {
                    return;
                }
                if (mOnPause)
                    return;
                // Milliseconds to whole seconds: 5400 ms gives 5, which uses latLngs[3] and
                // latLngs[4].
                int currentTime = (int) (player.getCurrentPosition() / 1000);
                Log.e(TAG, "现在的时间:" + currentTime + "--" + latLngs.size());
                // This check comes before indexing so currentTime-2 is at least 0 and
                // currentTime-1 is inside latLngs.
                if (currentTime >= latLngs.size() || currentTime <= 1 || !player.isPlaying()) {
                    return;
                }
                final LatLng startPoint = latLngs.get(currentTime - 2);
                converter.coord(startPoint);
                final LatLng startLatLng = converter.convert();
                final LatLng endPoint = latLngs.get(currentTime - 1);
                converter.coord(endPoint);
                final LatLng end = converter.convert();
                // A converted start within 2 degrees of (0,0) is treated as no fix; only an exact
                // zero with an existing route sends the marker back to the route's first point.
                if (Math.abs(startLatLng.latitude) <= 2 && Math.abs(startLatLng.longitude) <= 2) {
                    if (Math.abs(startLatLng.latitude) == 0
                            && Math.abs(startLatLng.longitude) == 0
                            && !mPolyLines.isEmpty()) {
                        if (mHandler == null) {
                            return;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LatLng first = mPolyLines.get(0);
                                LatLng latLng = mMoveMarker.getPosition();
                                if (first == null || latLng == null) {
                                    return;
                                }
                                // Leaves the marker alone when it already shares a coordinate with
                                // the first point, so the map is not re-animated every second.
                                if (latLng.latitude == first.latitude || latLng.longitude == first.longitude) {
                                    return;
                                }
                                mMoveMarker.setPosition(first);
                                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(first));
                            }
                        });
                    }
                    return;
                }

                // The start position is set from the timer thread; rotation and the move to the
                // end are posted to the main thread. The rotation is computed from the raw GPS
                // points, not from the converted ones.
                mMoveMarker.setPosition(startLatLng);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMapView == null) {
                            Log.e(TAG, "mapView null");
                            return;
                        }
                        mMoveMarker.setRotate((float) getAngle(startPoint, endPoint));
                        mMoveMarker.setPosition(end);

                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * The map SDK is initialized before the layout holding bmapView is inflated. The Wi-Fi
     * receiver registered here is unregistered in onDestroy. initView must run before initData,
     * because initData toggles those views and initPlayer uses player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_video);
        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        toastComon = ToastComon.createToastConfig();
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, intentFilter);
        Log.e(TAG, "onCreate");
        initView();
        initData();
    }

    /**
     * Reads the intent extras, sets up the map only for local non-online files, starts the player,
     * and for local files launches the GPS parser matching the file name on a background thread.
     * Remote files get the download button and no map.
     */
    private void initData() {
        mMapView = findViewById(R.id.bmapView);
        executorService = Executors.newSingleThreadExecutor();
        currentPosition = getIntent().getLongExtra("currentPosition", -1);
        Bundle extras = getIntent().getExtras();
        isOnlineFile = extras.getBoolean("isLive", false);
        name = extras.getString("name");
        url = extras.getString("url");
        path = extras.getString("path");
        attr = extras.getString("attr");
        type = extras.getString("type");
        memory = extras.getInt("memory");
        videoSize = extras.getString("size");
        if ("local".equals(type)) {
            isLocalFile = true;
            if (!isOnlineFile) {
                initBaiDuMap();
            }
        } else {
            isLocalFile = false;
        }
        // fileSize is parsed from the raw byte count before videoSize is replaced by formatted
        // text; reversing the order would hand parseLong a string like "1.5 MB". The formatted
        // text is later compared with "0 B"/"0 M" and with the downloaded file's formatted size.
        if (videoSize != null) {
            fileSize = Long.parseLong(videoSize);
        }
        if (!TextUtils.isEmpty(videoSize)) {
            videoSize = Formatter.formatFileSize(MyApp.context, Long.valueOf(videoSize));
        }
        initPlayer();

        File file = new File(Util.local_movie_path + "/" + name);
        if (isLocalFile) {
            ivShare.setVisibility(View.VISIBLE);
            ivDow.setVisibility(View.GONE);
            // Parsers read fileUrl, so it must be set before the threads below start.
            fileUrl = url;
            if (!isOnlineFile) {
                // Checked in this order, so a name containing both "MP4" and "TS" goes to the MP4
                // parser; any exception from getVideoInfo is swallowed, leaving the map hidden.
                if (name.contains("MP4") || url.endsWith(".mp4")) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                getVideoInfo(true);
                            } catch (Exception e) {

                            }
                        }
                    }.start();

                } else if (name.contains("TS")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The extraction output is deleted first so a leftover file from
                            // another video is never parsed; if TSParse writes nothing, the
                            // original file is scanned by passing an empty path.
                            String outpath = getExternalCacheDir() + File.separator + "tspes";
                            if (FileUtils.isFileExist(outpath)) {
                                FileUtils.deleteFile(outpath);
                            }
                            TSParse.parse(fileUrl,outpath);
                            if (FileUtils.isFileExist(outpath)) {
                                tsParser(outpath);
                            } else {
                                tsParser("");
                            }
                        }
                    }).start();
                } else if (name.contains("MOV")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            movParser();
                        }
                    }).start();
                }
            }
        } else {
            // Remote files get no share or location actions; the download button is shown and the
            // map stays hidden.
            ivShare.setVisibility(View.GONE);
            findViewById(R.id.tv_play_location).setVisibility(View.GONE);
            ivDow.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.INVISIBLE);
            goToGoogleMapBtn.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * PACKET_SIZE is the stride tsParser scans at; TSFLAG is the hex text that a packet's first
     * three bytes must equal to be read as a GPS packet.
     */
    private int PACKET_SIZE = 188;
    private String TSFLAG = "474300";
    private File mFile;

    private long mFileSize = 0;
    /**
     * Scans the TS file (or its extracted output) in fixed 188-byte steps and decodes the GPS
     * fields of every packet whose first three bytes match TSFLAG. Encrypted files are detected
     * once by a key probe, and their fields are decrypted text; plain files store little-endian
     * floats. Fixes are appended to the shared lists, smoothed, and handed to getPolylineDate. The
     * clears at the top keep a rerun from mixing in older fixes.
     */
    private void tsParser(String path) {
        latList.clear();
        longtidudeList.clear();
        // An empty path means the extraction produced nothing, so the original fileUrl is scanned
        // instead.
        if ("".equals(path)) {
            mFile = new File(fileUrl);
        } else {
            mFile = new File(path);
        }
        mFileSize = mFile.length();
        try {
            randomAccessFile = new RandomAccessFile(mFile, "r");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "tsParser: FileNotFoundException");
            e.printStackTrace();
            return;
        }

        // Key probe: 16 bytes at file offset 98 are cut at the first zero byte and turned into
        // text, and each candidate key is tried until one decrypts it to PLAINCODE.
        if (!isEncrypted) {
            String encryption = bytesToHexString(getRandomData(98, 16));
            encryption = getValidString(encryption);
            encryption = hexStringToString(encryption);
            Log.e(TAG, "tsParser encryption : " + encryption);
            if (encryption != null) {
                for (String key : latLongKeys) {
                    if (PLAINCODE.equals(RC4.enRC4LuckyCamNext(encryption, key))) {
                        latLongKey = key;
                        isEncrypted = true;
                        break;
                    }
                }
            }
        }

        // Integer division drops a trailing partial packet: a 1880-byte file gives 10 packets at
        // offsets 0, 188, …, 1692.
        int totalCount = (int) (mFileSize / PACKET_SIZE);
        Log.e(TAG, "tsParser: " + totalCount);
        for (int i = 0; i < totalCount; i++) {
            long offset = i;
            String[] strings = null;
            if (isEncrypted)
                strings = readEncryptedRMCTypeString(offset * PACKET_SIZE);
            else
                strings = readRMCTypeString(offset * PACKET_SIZE);
            if (TSFLAG.equals(strings[0])) {
                String latString = strings[11];
                String logString = strings[12];
                float lat;
                float log;
                if (isEncrypted) {
                    // A field that decoded to empty text comes back null, and the packet is
                    // skipped.
                    if (latString == null || logString == null) continue;
                    lat = Float.parseFloat(latString);
                    log = Float.parseFloat(logString);
                } else {
                    lat = hexStr2Float(latString);
                    log = hexStr2Float(logString);
                }
                // Hemisphere bytes are compared as two-digit hex text: only "45" keeps the
                // longitude positive, and only "53" makes the latitude negative.
                String EWInd = strings[9];
                String NSInd = strings[8];
                // Converts ddmm.mmmm to degrees: 12130.1234 gives 121 + 30/60 + 0.1234/60 ≈
                // 121.50206.
                double lngDegrees = Math.floor(log / 100);
                double lngMinutes = (Math.floor(log) % 100) / 60;
                double lngFraction = (log - Math.floor(log)) / 60;
                if ("45".equals(EWInd)) {
                    longtidudeList.add(lngDegrees + lngMinutes + lngFraction);
                } else {
                    longtidudeList.add(-(lngDegrees + lngMinutes + lngFraction));
                }

                double latDegrees = Math.floor(lat / 100);
                double latMinutes = (Math.floor(lat) % 100) / 60;
                double latFraction = (lat - Math.floor(lat)) / 60;

                if ("53".equals(NSInd)) {
                    latList.add(-(latDegrees + latMinutes + latFraction));
                } else {
                    latList.add(latDegrees + latMinutes + latFraction);
                }
            }
        }
        // Smoothing and route building need more than two fixes; each index from 1 up is compared
        // with the one before it, in order.
        if (latList.size() > 2) {
            for (int i = 1; i < latList.size(); i++) {
                matchLatLngData(i);
            }
            polylines = getPolylineDate();
        }
        try {
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one encrypted GPS packet relative to its start: flag in bytes 0–2, status at +34, NS
     * at +35, EW at +36, a 20-byte latitude at +38 and a 20-byte longitude at +58. Each text field
     * is cut at the first zero byte, turned into text and decrypted with latLongKey. Slots not
     * filled stay null, and only slot 0 is set when the flag does not match.
     */
    private String[] readEncryptedRMCTypeString(long offset) {
        String[] str = new String[15];

        byte[] flagBytes = new byte[3];
        byte[] statusByte = new byte[1];
        byte[] nsByte = new byte[1];
        byte[] ewByte = new byte[1];
        byte[] latBytes = new byte[20];
        byte[] logBytes = new byte[20];
        try {
            randomAccessFile.seek(offset);
            randomAccessFile.read(flagBytes);
            str[0] = bytesToHexString(flagBytes);
            if (TSFLAG.equals(str[0])) {
                randomAccessFile.seek(offset + 34);
                randomAccessFile.read(statusByte);
                str[7] = bytesToHexString(statusByte);

                randomAccessFile.seek(offset + 34 + 1);
                randomAccessFile.read(nsByte);
                str[8] = bytesToHexString(nsByte);

                randomAccessFile.seek(offset + 34 + 2);
                randomAccessFile.read(ewByte);
                str[9] = bytesToHexString(ewByte);

                randomAccessFile.seek(offset + 34 + 4);
                randomAccessFile.read(latBytes);
                // hexStringToString returns null for empty input, so a field that starts with a
                // zero byte yields null, and tsParser skips the packet.
                str[11] = hexStringToString(getValidString(bytesToHexString(latBytes)));
                if (str[11] != null) {
                    str[11] = RC4.enRC4LuckyCamNext(str[11], latLongKey);
                }

                randomAccessFile.seek(offset + 34 + 4 + 20);
                randomAccessFile.read(logBytes);
                str[12] = hexStringToString(getValidString(bytesToHexString(logBytes)));
                if (str[12] != null) {
                    str[12] = RC4.enRC4LuckyCamNext(str[12], latLongKey);
                }
                Log.e(TAG, "tsParser readRMCTypeString: " + Arrays.toString(str));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Same offsets as the encrypted reader, but latitude and longitude are 4 bytes each, at +38
     * and +42, returned as hex for hexStr2Float to decode.
     */
    private String[] readRMCTypeString(long offset) {
        String[] str = new String[15];

        byte[] flagBytes = new byte[3];
        byte[] statusByte = new byte[1];
        byte[] nsByte = new byte[1];
        byte[] ewByte = new byte[1];
        byte[] latBytes = new byte[4];
        byte[] logBytes = new byte[4];
        try {
            randomAccessFile.seek(offset);
            randomAccessFile.read(flagBytes);
            str[0] = bytesToHexString(flagBytes);
            if (TSFLAG.equals(str[0])) {
                randomAccessFile.seek(offset + 34);
                randomAccessFile.read(statusByte);
                str[7] = bytesToHexString(statusByte);

                randomAccessFile.seek(offset + 34 + 1);
                randomAccessFile.read(nsByte);
                str[8] = bytesToHexString(nsByte);

                randomAccessFile.seek(offset + 34 + 2);
                randomAccessFile.read(ewByte);
                str[9] = bytesToHexString(ewByte);

                randomAccessFile.seek(offset + 34 + 4);
                randomAccessFile.read(latBytes);
                str[11] = bytesToHexString(latBytes);

                randomAccessFile.seek(offset + 34 + 4 + 4);
                randomAccessFile.read(logBytes);
                str[12] = bytesToHexString(logBytes);
                Log.e(TAG, "readRMCTypeString: " + Arrays.toString(str));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Returns length bytes from offset; an I/O failure or a short read near the end of the file
     * leaves the unread bytes as zero.
     */
    public byte[] getRandomData(long offset, int length) {
        byte[] mData = new byte[length];
        try {
            randomAccessFile.seek(offset);
            randomAccessFile.read(mData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mData;
    }

    /**
     * Gets the fixes for a MOV file from GpsSolver, together with its encryption flag and key,
     * then decodes each latitude and longitude the same way the other parsers do. It appends them
     * to the shared lists, smooths each new point against the one before, and builds the route.
     * Any exception ends parsing with whatever fixes were already added.
     */
    private void movParser() {
        try {
            ArrayList<RMCInfo> gpsData = (ArrayList<RMCInfo>) GpsSolver.getInstance().getGpsData(fileUrl);
            // Read after getGpsData, replacing any earlier detection result.
            isEncrypted = GpsSolver.getInstance().isEncrypted();
            latLongKey = GpsSolver.getInstance().getlatLongKey();
            if (gpsData == null) {
                mMapView.setVisibility(View.INVISIBLE);
                goToGoogleMapBtn.setVisibility(View.INVISIBLE);
                return;
            }
            for (int i = 0; i < gpsData.size(); i++) {
                RMCInfo info = gpsData.get(i);
                String lat = info.getLat();
                String log = info.getLog();
                float latValue = 0;
                float logValue = 0;
                // When decrypted text is missing, the value stays 0, which becomes 0 degrees.
                if (isEncrypted) {
                    lat = hexStringToString(getValidString(lat));
                    if (lat != null) latValue = Float.parseFloat(RC4.enRC4LuckyCamNext(lat,latLongKey));
                    log = hexStringToString(getValidString(log));
                    if (log != null) logValue = Float.parseFloat(RC4.enRC4LuckyCamNext(log,latLongKey));
                } else {
                    latValue = hexStr2Float(lat);
                    logValue = hexStr2Float(log);
                }
                Log.d("------->", "lat,log:" + latValue + "," + logValue);
                String EWInd = info.getEWInd();
                String NSInd = info.getNSInd();
                double lngDegrees = Math.floor(logValue / 100);
                double lngMinutes = (Math.floor(logValue) % 100) / 60;
                double lngFraction = (logValue - Math.floor(logValue)) / 60;
                // Hemisphere markers arrive as letters here, unlike the hex-text comparisons in
                // the TS and MP4 parsers.
                if ("E".equals(EWInd)) {
                    longtidudeList.add(lngDegrees + lngMinutes + lngFraction);
                } else {
                    longtidudeList.add(-(lngDegrees + lngMinutes + lngFraction));
                }

                double latDegrees = Math.floor(latValue / 100);
                double latMinutes = (Math.floor(latValue) % 100) / 60;
                double latFraction = (latValue - Math.floor(latValue)) / 60;
                if ("S".equals(NSInd)) {
                    latList.add(-(latDegrees + latMinutes + latFraction));
                } else {
                    latList.add(latDegrees + latMinutes + latFraction);
                }
                Log.e(TAG, "latitude---" + latList.get(i));
                Log.e(TAG, "longitude---" + longtidudeList.get(i));

                // With only one or two fixes collected this does nothing, because matchLatLngData
                // needs more than two entries.
                matchLatLngData(i);
            }
            polylines = getPolylineDate();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Action buttons start disabled and are enabled by the player's prepared or error callback, so
     * no action runs before the player has settled.
     */
    private void initView() {
        player = findViewById(R.id.view_x_player);
        goToGoogleMapBtn = findViewById(R.id.gotoGoogleMap_bt);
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
        goToGoogleMapBtn.setOnClickListener(this);
    }

    /**
     * True only for remote videos of at least 3840×2160.
     */
    private boolean isONlineHighResolutionVideo() {
        return !isLocalFile && player.getVideoWidth() >= 3840 && player.getVideoHeight() >= 2160;
    }

    /**
     * Listeners are registered before setDataSource and prepareAsync, so they are in place before
     * preparation starts.
     */
    private void initPlayer() {
        Log.e(TAG, "onInfo:");
        player.init(false,false);

        player.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IXMediaPlayer mp) {
                Log.e(TAG, "currentPosition:" + currentPosition);
                Log.e(TAG, "分辨率:" + player.getVideoWidth() + "," + player.getVideoHeight());
                // -1 is the "no saved position" value set in initData.
                if (currentPosition != -1) {
                    player.seekTo(currentPosition);
                }


                findViewById(R.id.movie_share).setEnabled(true);
                findViewById(R.id.movie_dow).setEnabled(true);
                findViewById(R.id.movie_delete).setEnabled(true);

            }
        });

        // Errors still enable the buttons so the file can be deleted; isBadFile then makes sharing
        // refuse while nothing plays.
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

                // Counts info code 701 for remote files only. Starting from 0, events 5, 6 and 7
                // show the slow-network toast; event 8 resets the count to 0 and then raises it to
                // 1. After that the toast appears on the 4th to 6th events of each later cycle.
                if (!isLocalFile) {
                    if (what == 701) {
                        if (count > 6) {
                            count = 0;
                        } else if (count > 3) {
                            toastComon.ToastShow(VideoActivity.this, Toast.LENGTH_SHORT, getString(R.string.network_slow));
                        }
                        count++;
                    }
                }

                return false;
            }
        });
        player.setStartOnPrepared(true);
        player.setTitle(name);
        player.setDataSource(url);
        player.prepareAsync();
        Log.e(TAG, "initPlayer");
    }


    /**
     * Dispatches by view id: replay, re-locate, delete, download, share and map switch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_replay) {
            if (player != null) {
                // The new prepared listener replaces the original one, so the initial seek to
                // currentPosition and the button enabling are not repeated on replay.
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
            // After a one-second delay the car marker and map go back to the route start; mHandler
            // exists only when the map was set up.
            if (mPolyLines != null && !mPolyLines.isEmpty()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMoveMarker.setPosition(mPolyLines.get(0));
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mPolyLines.get(0)));
                    }
                },1000);
            }

        }else if (v.getId() == R.id.tv_play_location) {

            player.pause();
            // Re-parsing only applies to local, non-online MP4 files with no unfinished locating
            // task; overlays are cleared and the timer stopped first, so the parse's drawPolyLine
            // redraws from scratch.
            if (!isOnlineFile && (name.contains("MP4") || url.endsWith(".mp4")) && (locating == null || locating.isDone())) {
                mBaiduMap.clear();
                if (timer != null) {
                    timer.cancel();
                }
                locating = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getVideoInfo(true);
                        } catch (Exception e) {

                        }
                    }
                });
            }

        } else if (v.getId() == R.id.movie_delete) {
            CustomNoticeDialog.Builder builder = new CustomNoticeDialog.Builder(this);
            builder.setMessage(R.string.delete_message);
            builder.setTitle(R.string.delete_title);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Local files are deleted by name from Util.local_movie_path.
                    if (!isOnlineFile) {
                        String fileUrl=Util.local_movie_path + "/" + name;
                        XFileUtil.delete(VideoActivity.this, fileUrl);
                    } else {
                        // Online files whose attr is "33" are not deleted; the file_attr message
                        // is shown instead.
                        if ("33".equals(attr)) {
                            toastComon.ToastShow(VideoActivity.this, Toast.LENGTH_SHORT, getString(R.string.file_attr));
                        } else {
                            if (player != null) {
                                player.reset();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String enurl = null;
                                    try {
                                        // The path is URL-encoded as ISO-8859-1 before the delete
                                        // request; a non-null reply from delFileFromUrl counts as
                                        // success, posts "delete" on EventBus and closes the
                                        // screen.
                                        enurl = URLEncoder.encode(path, "ISO-8859-1"); // 进行编码
                                        Log.e(TAG, "path------" + path + "  enurl---" + enurl);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (NVTKitModel.delFileFromUrl(enurl) != null) {
                                            EventBus.getDefault().post("delete");
                                            finish();
                                        } else {
                                            showToast(VideoActivity.this, R.string.add_delete_error);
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

        } else if (v.getId() == R.id.movie_dow) {
            // Compares the formatted size text set in initData; a zero-size file is refused before
            // any space checks.
            if ("0 M".equals(videoSize) || "0 B".equals(videoSize)) {
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.bad_file));
                return;
            }
            Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(MyApp.context, Util.getAvailableInternalMemorySize()));
            Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(MyApp.context, fileSize));
            // Size must be strictly below the available internal memory, and at most
            // Integer.MAX_VALUE (2,147,483,647) bytes.
            if (fileSize >= Util.getAvailableInternalMemorySize()) {
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.not_enough_space));
                return;
            }
            if (fileSize > Integer.MAX_VALUE) {
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.large_file));
                return;
            }
            long currentTimeMills = System.currentTimeMillis();
            // Four-second debounce: the first tap always passes because lastDownloadTapMillis
            // starts at 0, and taps within 4000 ms get the qucik_opera toast.
            if (currentTimeMills - lastDownloadTapMillis > 4000) {
                lastDownloadTapMillis = currentTimeMills;

                // Rejects names that resolve outside the movie folder before any file is created.
                if (!isInsideFolder(Util.local_movie_path, name)) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
                    return;
                }
                if (null != player) {
                    player.pause();
                }
                File file = new File(Util.local_movie_path + "/" + name);
                cancleFile = new File(Util.local_movie_path + "/" + name);

                // A download starts only when the target does not exist yet; an existing file
                // means the tap only pauses playback.
                if (!file.exists()) {
                    downloadFileFromURL = new DownloadFileFromURL();
                    downloadFileFromURL.execute(url, name);
                }

            } else {
                toastComon.ToastShow(VideoActivity.this, Toast.LENGTH_SHORT, R.string.qucik_opera);
            }

        } else if (v.getId() == R.id.movie_share) {
            if (isBadFile && !player.isPlaying()) {
                toastComon.ToastShow(VideoActivity.this, Toast.LENGTH_SHORT, R.string.cannot_share);
            } else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Util.local_movie_path + "/" + name));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.local_share_video)));
            }
        } else if (v.getId() == R.id.gotoGoogleMap_bt) {
            // One-second debounce measured from lastTimeMillis, which starts at construction time,
            // so a tap within the first second also gets the toast.
            long currentTimeMills = System.currentTimeMillis();
            if (currentTimeMills - lastTimeMillis > 1000) {
                lastTimeMillis = currentTimeMills;
                goToGoogleMapBtn.setEnabled(true);
                Intent intent = new Intent(VideoActivity.this, GoogleMapActivity.class);
                // All original extras plus the current playback position are forwarded, and this
                // activity finishes.
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("currentPosition", player.getCurrentPosition());
                startActivity(intent);
                finish();
            } else {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
            }
        }

    }

    /**
     * Canonical paths resolve ".." and links, so "../x.mp4" lands outside the folder and returns
     * false. The trailing separator makes "/movies2/a.mp4" fail for folder "/movies". A null name
     * or an I/O error also returns false.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String basePath = new File(folder + "/").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            String targetPath = new File(folder + "/" + fileName).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 将二进制转换位16进制
     */
    public static String bytesToHexString(byte[] src) {
        // Lowercase, two hex digits per byte: {0x0A, (byte) 0xFF} gives "0aff"; null or empty
        // input gives null.
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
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
     * Returns endpos-startpos+1 bytes as hex. A nonzero start skips startpos-1 bytes, so read(5,5)
     * returns the byte at index 4, while read(0,0) and read(1,1) both return byte 0. A failure
     * leaves zero bytes, giving "00" pairs.
     */
    public static String read(int startpos, int endpos, String path) {
        BufferedInputStream bi;
        byte[] temp = new byte[endpos - startpos + 1];
        try {
            FileInputStream instream = new FileInputStream(path);
            bi = new BufferedInputStream(instream);
            if (startpos != 0) {
                bi.skip(startpos - 1);
            }
            bi.read(temp, 0, temp.length);
            instream.close();
            bi.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 将二进制转化为16进制
        return bytesToHexString(temp);
    }

    /**
     * Same one-based positioning as read but with long offsets; readBigFile(base+41, base+41)
     * therefore returns the byte at file index base+40.
     */
    public static String readBigFile(long startpos, long endpos, String path) {
        BufferedInputStream bi;
        byte[] temp = new byte[(int) (endpos - startpos + 1)];
        try {
            FileInputStream instream = new FileInputStream(path);
            bi = new BufferedInputStream(instream);
            if (startpos != 0) {
                long read = bi.skip(startpos - 1);
            }
            int read = bi.read(temp, 0, temp.length);
            instream.close();
            bi.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 将二进制转化为16进制
        return bytesToHexString(temp);
    }


    /**
     * Rebuilds the route for an MP4 file. It resets the shared lists and reads the last unknown
     * box in the movie box as a table of record offsets. Each record is read directly from the
     * file with readBigFile and decoded in one of two layouts, with encrypted or float fields.
     * Every fix is appended and smoothed, then getPolylineDate builds the route. The else branch
     * decodes an older digit format masked with 0xaa.
     */
    private void getVideoInfo(boolean judge) {
        headList.clear();
        latList.clear();
        longtidudeList.clear();
        latLngs.clear();
        polylines.clear();
        IsoFile isoFile = null;
        try {
            Log.e(TAG, "getVideoInfo fileUrl: " + fileUrl);
            isoFile = new IsoFile(fileUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MovieBox movieBox = isoFile.getMovieBox();
        if (movieBox != null) {
            List<UnknownBox> unknownBoxes = movieBox.getBoxes(UnknownBox.class);
            // The last unknown box in the movie box is taken as the GPS index.
            UnknownBox gpsBox = unknownBoxes.get(unknownBoxes.size() - 1);
            byte[] array = gpsBox.getData().array();
            // The box data is copied to index 4 with 4 leading and 3 trailing zero bytes, so hex
            // characters 16–24 are data bytes 4–7, the entry count read big-endian. Entry i's
            // offset is at hex 24+16i, which is data bytes 8+8i to 11+8i; entry 1, for example, is
            // data bytes 16–19.
            byte[] boxBytes = new byte[array.length + 7];
            System.arraycopy(array, 0, boxBytes, 4, (boxBytes.length - 7));
            String boxHex = bytesToHexString(boxBytes);

            Log.e(TAG, "头2" + boxHex);
            String countHex = boxHex.substring(16, 24);
            Log.e(TAG, "头" + countHex);
            int length = Integer.parseInt(countHex, 16);
            Log.e(TAG, "长度" + length);
            for (int i = 0; i < length; i++) {
                String offsetHex = boxHex.substring(24 + 16 * i, 24 + 16 * i + 8);
                headList.add(offsetHex);
            }
            Log.e(TAG, "位置信息集合" + headList.toString());

            Log.e(TAG, "GPS位置信息：" + bytesToHexString(boxBytes));
            if (judge) {
                for (int i = 0; i < headList.size(); i++) {
                    // The byte at file index base+40 chooses the first layout when it is "41" or
                    // "56"; otherwise the same test at base+73 chooses the second layout, which is
                    // shifted by 32 bytes, and a record matching neither is skipped.
                    long base = Long.valueOf(headList.get(i), 16);
                    // 根据偏移41或73处的标记选择数据布局，都不匹配则跳过
                    String firstMark = readBigFile(base + 41, base + 41, fileUrl);
                    boolean isHZ;
                    if ("41".equals(firstMark) || "56".equals(firstMark)) {
                        isHZ = true;
                    } else {
                        String secondMark = readBigFile(base + 73, base + 73, fileUrl);
                        if (!"41".equals(secondMark) && !"56".equals(secondMark)) {
                            continue;
                        }
                        isHZ = false;
                    }
                    String latValue = "";
                    String lngValue = "";
                    String EWInd = "";
                    String NSInd = "";
                    if (isHZ) {
                        // Key probe on the 16 bytes from base+105 to base+120, done only until one
                        // record reveals a key.
                        if (!isEncrypted) {
                            String encryption = readBigFile(base + 105, base + 120, fileUrl);
                            encryption = getValidString(encryption);
                            encryption = hexStringToString(encryption);
                            if (encryption != null) {
                                for (String key : latLongKeys) {
                                    if (PLAINCODE.equals(RC4.enRC4LuckyCamNext(encryption, key))) {
                                        latLongKey = key;
                                        isEncrypted = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Encrypted fields: NS and EW markers, then a 20-byte latitude from
                        // base+45 and a 20-byte longitude from base+65, each cut at the first zero
                        // byte and decrypted; empty text skips the record.
                        if (isEncrypted) {
                            NSInd = readBigFile(base + 42, base + 42, fileUrl);
                            EWInd = readBigFile(base + 43, base + 43, fileUrl);
                            String lat = "";
                            lat = readBigFile(base + 45, base + 45 + 19, fileUrl);
                            lat = getValidString(lat);
                            lat = hexStringToString(lat);
                            if (lat == null) continue;
                            latValue = RC4.enRC4LuckyCamNext(lat,latLongKey);
                            String log = "";
                            log = readBigFile(base + 65, base + 65 + 19, fileUrl);
                            log = getValidString(log);
                            log = hexStringToString(log);
                            if (log == null) continue;
                            lngValue = RC4.enRC4LuckyCamNext(log,latLongKey);
                        } else {
                            // Plain fields: 4-byte little-endian floats for latitude (base+45..48)
                            // and longitude (base+49..52).
                            NSInd = readBigFile(base + 42, base + 42, fileUrl);
                            EWInd = readBigFile(base + 43, base + 43, fileUrl);
                            latValue = readBigFile(base + 45, base + 48, fileUrl);
                            lngValue = readBigFile(base + 49, base + 52, fileUrl);
                        }

                    } else {
                        // Second layout: the same structure as above with every offset moved 32
                        // bytes later.
                        if (!isEncrypted) {
                            String encryption = readBigFile(base + 105 + 32, base + 120 + 32, fileUrl);
                            encryption = getValidString(encryption);
                            encryption = hexStringToString(encryption);
                            if (encryption != null) {
                                for (String key : latLongKeys) {
                                    if (PLAINCODE.equals(RC4.enRC4LuckyCamNext(encryption, key))) {
                                        latLongKey = key;
                                        isEncrypted = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (isEncrypted) {
                            NSInd = readBigFile(base + 42 + 32, base + 42 + 32, fileUrl);
                            EWInd = readBigFile(base + 43 + 32, base + 43 + 32, fileUrl);
                            String lat = "";
                            lat = readBigFile(base + 45 + 32, base + 45 + 32 + 19, fileUrl);
                            lat = getValidString(lat);
                            lat = hexStringToString(lat);
                            if (lat == null) continue;
                            latValue = RC4.enRC4LuckyCamNext(lat,latLongKey);
                            String log = "";
                            log = readBigFile(base + 65 + 32, base + 65 + 32 + 19, fileUrl);
                            log = getValidString(log);
                            log = hexStringToString(log);
                            if (log == null) continue;
                            lngValue = RC4.enRC4LuckyCamNext(log,latLongKey);
                        } else {
                            NSInd = readBigFile(base + 74, base + 74, fileUrl);
                            EWInd = readBigFile(base + 75, base + 75, fileUrl);
                            latValue = readBigFile(base + 77, base + 80, fileUrl);
                            lngValue = readBigFile(base + 81, base + 84, fileUrl);
                        }
                    }
                    // Encrypted values are decimal text in ddmm.mmmm form; plain ones go through
                    // hexStr2Float.
                    double longtidude = 0;
                    double latitude = 0;
                    float longtiudex = 0;
                    if (isEncrypted) {
                        longtiudex = Float.parseFloat(lngValue);
                    } else {
                        longtiudex = hexStr2Float(lngValue);
                    }

                    double lngDegrees = Math.floor(longtiudex / 100);
                    double lngMinutes = (Math.floor(longtiudex) % 100) / 60;
                    double lngFraction = (longtiudex - Math.floor(longtiudex)) / 60;
                    // Hemisphere markers are compared as hex text, as in tsParser: "45" keeps the
                    // longitude positive, and "53" negates the latitude.
                    if ("45".equals(EWInd)) {
                        longtidude = lngDegrees + lngMinutes + lngFraction;
                        longtidudeList.add(longtidude);
                    } else {
                        longtidude = -(lngDegrees + lngMinutes + lngFraction);
                        longtidudeList.add(longtidude);
                    }

                    float latitudex = 0;
                    if (isEncrypted) {
                        latitudex = Float.parseFloat(latValue);
                    } else {
                        latitudex = hexStr2Float(latValue);
                    }
                    double latDegrees = Math.floor(latitudex / 100);
                    double latMinutes = (Math.floor(latitudex) % 100) / 60;
                    double latFraction = (latitudex - Math.floor(latitudex)) / 60;
                    if ("53".equals(NSInd)) {
                        latitude = -(latDegrees + latMinutes + latFraction);
                        latList.add(latitude);
                    } else {
                        latitude = latDegrees + latMinutes + latFraction;
                        latList.add(latitude);
                    }
                    // Smooths the newest fix against the one before it; this does nothing until
                    // the lists hold three entries.
                    matchLatLngData(latList.size() - 1);
                }
            } else {
                for (int i = 0; i < headList.size(); i++) {
                    int base = Integer.parseInt(headList.get(i), 16);
                    int i_lat = base + 57;
                    String lat = read(i_lat, i_lat, fileUrl);
                    int i_log = base + 66;
                    String log = read(i_log, i_log, fileUrl);
                    // Hemisphere bytes are XORed with 0xaa and compared with 'S' and 'W'; any
                    // other value leaves the coordinate positive.
                    int abslat = Integer.parseInt(lat, 16) ^ 0xaa;
                    int abslog = Integer.parseInt(log, 16) ^ 0xaa;
                    String latitude = "";
                    String longitude = "";
                    //纬度数据
                    String lattins = read(base + 58, base + 65, fileUrl);
                    // Each of the 8 latitude bytes is XORed with 0xaa, reduced by 48 and appended
                    // as decimal text, with a point after four characters: results 3,1,1,4,5,6,7,8
                    // give "3114.5678".
                    String lat1 = lattins.substring(0, 2);
                    String lat2 = lattins.substring(2, 4);
                    String lat3 = lattins.substring(4, 6);
                    String lat4 = lattins.substring(6, 8);
                    String lat5 = lattins.substring(8, 10);
                    String lat6 = lattins.substring(10, 12);
                    String lat7 = lattins.substring(12, 14);
                    String lat8 = lattins.substring(14, 16);
                    int latabs1 = Integer.parseInt(lat1, 16) ^ 0xaa;
                    int latabs2 = Integer.parseInt(lat2, 16) ^ 0xaa;
                    int latabs3 = Integer.parseInt(lat3, 16) ^ 0xaa;
                    int latabs4 = Integer.parseInt(lat4, 16) ^ 0xaa;
                    int latabs5 = Integer.parseInt(lat5, 16) ^ 0xaa;
                    int latabs6 = Integer.parseInt(lat6, 16) ^ 0xaa;
                    int latabs7 = Integer.parseInt(lat7, 16) ^ 0xaa;
                    int latabs8 = Integer.parseInt(lat8, 16) ^ 0xaa;
                    String lats1 = String.valueOf(latabs1 - 48);
                    String lats2 = String.valueOf(latabs2 - 48);
                    String lats3 = String.valueOf(latabs3 - 48);
                    String lats4 = String.valueOf(latabs4 - 48);
                    String lats5 = String.valueOf(latabs5 - 48);
                    String lats6 = String.valueOf(latabs6 - 48);
                    String lats7 = String.valueOf(latabs7 - 48);
                    String lats8 = String.valueOf(latabs8 - 48);
                    String latBegin = lats1 + lats2;
                    String latEnd = lats3 + lats4 + lats5 + lats6 + lats7 + lats8;
                    String latText = latBegin + latEnd;
                    latText = latText.substring(0, 4) + "." + latText.substring(4, latText.length());

                    Log.e(TAG, "纬度数" + latText);
                    float latitudex = Float.valueOf(latText);
                    double latDegrees = Math.floor(latitudex / 100);
                    double latMinutes = (Math.floor(latitudex) % 100) / 60;
                    double latFraction = (latitudex - Math.floor(latitudex)) / 60;
                    if (abslat == 'S') {
                        latitude = -(latDegrees + latMinutes + latFraction) + "";
                        latList.add(-(latDegrees + latMinutes + latFraction));
                    } else {
                        latitude = latDegrees + latMinutes + latFraction + "";
                        latList.add(latDegrees + latMinutes + latFraction);
                    }


                    //经度数据
                    String lngins = read(base + 67, base + 75, fileUrl);
                    // Longitude works the same way with 9 bytes and the point after five
                    // characters: 1,2,1,3,0,1,2,3,4 gives "12130.1234".
                    String lng1 = lngins.substring(0, 2);
                    String lng2 = lngins.substring(2, 4);
                    String lng3 = lngins.substring(4, 6);
                    String lng4 = lngins.substring(6, 8);
                    String lng5 = lngins.substring(8, 10);
                    String lng6 = lngins.substring(10, 12);
                    String lng7 = lngins.substring(12, 14);
                    String lng8 = lngins.substring(14, 16);
                    String lng9 = lngins.substring(16, 18);
                    int lngabs1 = Integer.parseInt(lng1, 16) ^ 0xaa;
                    int lngabs2 = Integer.parseInt(lng2, 16) ^ 0xaa;
                    int lngabs3 = Integer.parseInt(lng3, 16) ^ 0xaa;
                    int lngabs4 = Integer.parseInt(lng4, 16) ^ 0xaa;
                    int lngabs5 = Integer.parseInt(lng5, 16) ^ 0xaa;
                    int lngabs6 = Integer.parseInt(lng6, 16) ^ 0xaa;
                    int lngabs7 = Integer.parseInt(lng7, 16) ^ 0xaa;
                    int lngabs8 = Integer.parseInt(lng8, 16) ^ 0xaa;
                    int lngabs9 = Integer.parseInt(lng9, 16) ^ 0xaa;
                    String lngs1 = String.valueOf(lngabs1 - 48);
                    String lngs2 = String.valueOf(lngabs2 - 48);
                    String lngs3 = String.valueOf(lngabs3 - 48);
                    String lngs4 = String.valueOf(lngabs4 - 48);
                    String lngs5 = String.valueOf(lngabs5 - 48);
                    String lngs6 = String.valueOf(lngabs6 - 48);
                    String lngs7 = String.valueOf(lngabs7 - 48);
                    String lngs8 = String.valueOf(lngabs8 - 48);
                    String lngs9 = String.valueOf(lngabs9 - 48);
                    String lngBegin = lngs1 + lngs2 + lngs3;
                    String lngEnd = lngs4 + lngs5 + lngs6 + lngs7 + lngs8 + lngs9;
                    String lngText = lngBegin + lngEnd;
                    lngText = lngText.substring(0, 5) + "." + lngText.substring(5, lngText.length());
                    Log.e(TAG, "经度数" + lngText);
                    float longtiudex = Float.valueOf(lngText);
                    double lngDegrees = Math.floor(longtiudex / 100);
                    double lngMinutes = (Math.floor(longtiudex) % 100) / 60;
                    double lngFraction = (longtiudex - Math.floor(longtiudex)) / 60;
                    if (abslog == 'W') {
                        longitude = -(lngDegrees + lngMinutes + lngFraction) + "";
                        longtidudeList.add(-(lngDegrees + lngMinutes + lngFraction));
                    } else {
                        longitude = lngDegrees + lngMinutes + lngFraction + "";
                        longtidudeList.add(lngDegrees + lngMinutes + lngFraction);
                    }

                    matchLatLngData(i);
                }
            }

            // Runs for both formats and posts message 1 when data exists, which redraws the route
            // on the main thread.
            polylines = getPolylineDate();


        }
        try {
            isoFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes the hex text to bytes and reads them as a little-endian float: "0000803f" gives
     * 1.0f. Invalid hex leaves an empty array.
     */
    private Float hexStr2Float(String hexStr) {

        // 将十六进制数转化为字节流（字节数组）
        byte[] letter = new byte[0];
        try {
            letter = Hex.decodeHex(hexStr.toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
        }

        return getFloat(letter, 0);
    }


    /**
     * b[index] is the lowest byte; the masks after each step drop the sign extension a negative
     * byte would carry into the higher bits.
     */
    public static float getFloat(byte[] b, int index) {
        int l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }

    /**
     * @param str 要转换的ASCII字符串
     * @return String 每个Byte之间空格分隔，如: [61 6C 6B]
     */
    public static String str2HexStr(String str) {

        // Uppercase hex pairs separated by spaces, using the platform default charset: "ab" gives
        // "61 62".
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }


    /**
     * Removes spaces, turns each hex pair into a byte and decodes the bytes as UTF-8: "3132" gives
     * "12"; null or empty gives null.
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

    /**
     * Expects an even-length hex string and keeps pairs up to the first "00" pair: "3132003300"
     * gives "3132", and input starting with "00" gives an empty string.
     */
    public String getValidString(String input) {
        String valid = "";
        int length = input.length();
        for (int i = 0; i < length; i++, i++) {
            String sub = input.substring(i, i + 2);
            if ("00".equals(sub)) return valid;
            valid += sub;
        }
        return valid;
    }

    /**
     * Compares fix index with index-1 separately for latitude and longitude. A jump over 0.05
     * degrees to a higher value overwrites every earlier entry with the new one; a jump to a lower
     * value copies the previous entry into index. Example [31.0, 31.0, 31.2] at index 2 becomes
     * [31.2, 31.2, 31.2], and [31.0, 31.2, 31.0] becomes [31.0, 31.2, 31.2]. Nothing happens while
     * two or fewer fixes exist.
     */
    private void matchLatLngData(int index) {
        if (latList.size() > 2) {
            double latDiff = Math.abs(latList.get(index - 1) - latList.get(index));
            if (latDiff > 0.05) {
                Log.e(TAG, "值" + Math.abs(latList.get(index - 1) - latList.get(index)));
                if (latList.get(index - 1) < latList.get(index)) {
                    for (int i = 0; i < index; i++) {
                        latList.set(i, latList.get(index));
                    }
                } else {
                    latList.set(index, latList.get(index - 1));
                }
            }
            double lngDiff = Math.abs(longtidudeList.get(index - 1) - longtidudeList.get(index));
            if (lngDiff > 0.05) {
                if (longtidudeList.get(index - 1) < longtidudeList.get(index)) {
                    for (int i = 0; i < index; i++) {
                        longtidudeList.set(i, longtidudeList.get(index));
                    }
                } else {
                    longtidudeList.set(index, longtidudeList.get(index - 1));
                }
            }

        }
    }

    /**
     * Builds the download progress dialog for id 0; its cancel action resumes playback, cancels
     * the task and deletes the partial file at cancleFile.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                dialog = new CommonDialog(this);
                dialog.setMessage(name);
                dialog.setTitle(R.string.dowload_title);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                    @Override
                    public void MyOnclick() {
                        // 恢复播放并取消下载
                        if (player != null) {
                            player.play();
                        }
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
     * fileSize holds the raw byte count from the "size" extra and feeds the space and size checks
     * before a download.
     */
    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;
    private long fileSize;

    /**
     * Sets mOnPause first so timer ticks stop moving the marker, then pauses the player and the
     * map view.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mOnPause = true;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
        Log.e(TAG, "onPause");
    }

    /**
     * Playback resumes only when no download is running; the map view resumes either way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mOnPause = false;
        if (player != null && !mDownload) {
            Log.e(TAG, "onResume");
            checkScreenOrientation();
            player.play();
        }
        mMapView.onResume();
    }

    /**
     * When Wi-Fi reports DISCONNECTED during online playback, toWifi(true) is called; local
     * playback ignores the change.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.e(TAG, "网络状态改变");
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    if (isOnlineFile) {
                        toWifi(true);
                    }
                }
            }
        }

    };

    /**
     * Releases the player and sets it to null, which makes later timer ticks and null checks
     * return early. It then shuts the executor down with interruption, stops the timer,
     * unregisters the receiver and drops pending handler messages so drawPolyLine does not run
     * after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        mMapView.onDestroy();
        executorService.shutdownNow();
        if (timer != null) {
            timer.cancel();
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        Log.e(TAG, "onDestroy");
    }


    // 下载
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground from the second argument; deleteFile uses it to pick the photo or
         * movie folder.
         */
        private String fileName;

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            // Shows dialog id 0 through onCreateDialog, which assigns dialog before its progress
            // is reset here.
            super.onPreExecute();
            showDialog(progress_bar_type);
            dialog.setProgress(0);
        }

        /**
         * Removes the downloaded file from the photo folder when the name contains the exact word
         * "JPG", and otherwise from the movie folder.
         */
        public void deleteFile() {
            if (Util.isContainExactWord(fileName, "JPG")) {
                File f = new File(Util.local_photo_path + "/" + fileName);
                if (f.exists())
                    f.delete();
            } else {
                File f = new File(Util.local_movie_path + "/" + fileName);
                if (f.exists())
                    f.delete();
            }

        }

        /**
         * Arguments are the source URL and the file name. It streams the body into the local
         * folder in 8 KB chunks until the end or cancellation, reporting progress as a percentage.
         * Any exception dismisses the dialog, deletes the partial file and shows a toast picked
         * from the exception text.
         */
        @Override
        protected String doInBackground(String... f_url) {
            Util.checkLocalFolder();
            mDownload = true;
            int count;
            try {
                fileName = f_url[1];
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.setRequestProperty("Range", "bytes=-");
                conection.connect();
                int lenghtOfFile = conection.getContentLength();
                String folder = Util.local_movie_path;
                if (Util.isContainExactWord(fileName, "JPG")) {
                    folder = Util.local_photo_path;
                }
                if (!isInsideFolder(folder, fileName)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                String filePath = folder + "/" + fileName;
                // Opens the file in append mode; the caller starts a download only when the file
                // does not exist, so writing begins on a new file.
                OutputStream output = new FileOutputStream(filePath, true);

                InputStream input = new BufferedInputStream(conection.getInputStream());
                // 写入本地文件 每8KB写入一次
                byte data[] = new byte[8192];
                long total = 0;
                long timeInMillis = System.currentTimeMillis();
                int time_interval = 500;
                // Progress is published at most every 500 ms, or every 50 ms for files under 10
                // MiB (10,485,760 bytes).
                if (lenghtOfFile < 10 * 1024 * 1024) {
                    time_interval = 50;
                }
                while ((count = input.read(data)) != -1 && !isCancelled()) {
                    total += count;
                    output.write(data, 0, count);
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - timeInMillis >= time_interval) {
                        timeInMillis = currentTime;
                        // Integer percentage: 5 MB received of 20 MB gives 25.
                        long p = (int) (total * 100 / lenghtOfFile);
                        publishProgress(p + "");
                        Log.e("progress", p + "");
                    }
                }
                output.flush();
                output.close();
                input.close();
                mDownload = false;
            } catch (Exception e) {
                mDownload = false;
                Log.e(TAG, "Error: " + e.getMessage());
                dialog.dismiss();
                cancleFile.delete();
                downloadFileFromURL.cancel(true);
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


        /**
         * Receives the percentage as text from publishProgress and sets the dialog's progress from
         * it.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Success means the downloaded file's formatted size matches the formatted videoSize text,
         * so sizes that round to the same display string count as complete. A match posts
         * "success", scans the file and closes the screen; a mismatch deletes the file. A
         * cancelled AsyncTask does not reach this method.
         */
        @Override
        protected void onPostExecute(String file_url) {
            long currentFileSize = cancleFile.length();
            String currentSize = Formatter.formatFileSize(MyApp.context, currentFileSize);
            Log.e("DL", "onPostExecute: " + videoSize + " ： " + currentSize);
            if (videoSize.equals(currentSize)) {
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.toast_download_success));
                EventBus.getDefault().post("success");
                Util.scannerDcimFile(cancleFile,VideoActivity.this);
                finish();
            } else {
                dialog.dismiss();
                cancleFile.delete();
                downloadFileFromURL.cancel(true);
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
            }
        }
    }

    /**
     * Landscape hides all three file actions.
     */
    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        if (player != null) {
            player.onLandscapeOrientation();
        }
        ivDow.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);

    }

    /**
     * Portrait shows share for local files and download for remote ones, delete for both; online
     * files then hide delete when Util.cannotBeDeleted is set and memory is 0.
     */
    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        if (player != null) {
            player.onPortraitOrientation();
        }
        if (isLocalFile) {
            ivDow.setVisibility(View.GONE);
            ivShare.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDow.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.GONE);
            ivDelete.setVisibility(View.VISIBLE);
        }

        if (isOnlineFile) {
            boolean cannotBeDeleted = Util.cannotBeDeleted;
            if (cannotBeDeleted && memory == 0) {
                ivDelete.setVisibility(View.GONE);
            } else {
                ivDelete.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If the player handles the back press, the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (player != null) {
            if (player.onBackPressed()) return;
        }
        super.onBackPressed();
    }

    /**
     * Request code 110 with RESULT_OK rescans the file at url, posts "localDelete" and closes the
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult resultCode: " + resultCode+" requestCode:"+requestCode);
        if (resultCode == RESULT_OK && requestCode == 110) {
            Util.scannerDcimFile(new File(url),VideoActivity.this);
            EventBus.getDefault().post("localDelete");
            finish();
        }
    }

    /**
     * Debounce timestamps: lastTimeMillis for the map button, lastDownloadTapMillis for the
     * download button.
     */
    long lastTimeMillis = System.currentTimeMillis();
    long lastDownloadTapMillis = 0;

    /**
     * Handler created on the main thread; message 1, sent by getPolylineDate, logs the lists and
     * calls drawPolyLine there.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.e(TAG, "纬度-------" + latList.toString());
                Log.e(TAG, "经度-------" + longtidudeList.toString());
                drawPolyLine();
            }
        }
    }
}
