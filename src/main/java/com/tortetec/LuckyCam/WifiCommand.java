/*
 * Builds command URLs from the device address, fetches them with cmdTimeout for both connect and
 * read, and parses the XML reply into a tag map with XmlPullParser. The named commands are thin
 * wrappers: send() fetches the reply and reduces it to one answer string, success() turns Status
 * "0" into "success", and a few commands return the whole tag map or a ParseResult instead.
 * Notices use a separate socket, read on its own daemon thread and posted to eventHandler as
 * Messages. All state is static, so every caller shares the timeout, the handler and the single
 * notify socket.
 */
package com.tortetec.LuckyCam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static HTTP client for the camera, under NVTKitModel. A command goes out as
 * http://DEVICE/?custom=1&cmd=NNNN[&par=..|&str=..] with DEVICE = Util.getDeciceIP(); a URL a
 * caller writes with 192.168.1.254 is sent there too. The camera answers with Novatek-style XML,
 * &lt;Function&gt;&lt;Cmd&gt;N&lt;/Cmd&gt;&lt;Status&gt;S&lt;/Status&gt;[&lt;Value&gt;..|&lt;String&gt;..]&lt;/Function&gt;,
 * Status "0" meaning done. Most members return the Value of the reply, else its String, else
 * its Status, and null when the camera does not answer.
 * <p>
 * Notices come over a TCP socket to the camera's notify port (system property
 * "luckycam.notify.port", 3333 when unset), one &lt;Function&gt; each; the Status of each reaches
 * the event handler as msg.obj. "-1001" is posted when the socket cannot connect, "-1002" when
 * the camera drops it.
 */
public class WifiCommand {
    private static final String TAG = "WifiCommand";
    /**
     * In milliseconds. Used as the connect and read timeout of every command and as the notify
     * socket's connect timeout.
     */
    private static int cmdTimeout = 5000;
    /**
     * Receives notice codes. While it is null, notices are still read but then dropped.
     */
    private static Handler eventHandler;
    /**
     * The socket now in use, guarded by the class lock. The reader thread compares its own socket
     * with this one to tell whether its socket was closed on purpose.
     */
    private static Socket notifySocket;

    /**
     * GETs url and returns the reply text, or null when the camera does not answer.
     */
    public static String excute(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            InputStream in = conn.getInputStream();
            // The whole body is collected as bytes before decoding, so a multi-byte character
            // split across two reads stays intact.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Timeouts, refused connections and HTTP error statuses all raise IOException here,
            // and each gives null.
            Log.e(TAG, "no answer to " + url + ": " + e);
            return null;
        } finally {
            // Runs whether or not the command was answered, so the connection is closed after
            // every command.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static ParseResult parse(String reply) {
        Map<String, String> tags = tags(reply);
        // A null reply gives ParseResult the null reply and three nulls, because tags returns an
        // empty map.
        return new ParseResult(reply, tags.get("Status"), tags.get("Value"), tags.get("String"));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url.replace(Util.DEVICE_IP, Util.getDeciceIP())).openConnection();
        conn.setConnectTimeout(cmdTimeout);
        conn.setReadTimeout(cmdTimeout);
        return conn;
    }

    private static String url(String cmd) {
        return "http://" + Util.getDeciceIP() + "/?custom=1&cmd=" + cmd;
    }

    private static String url(String cmd, String name, Object value) {
        // Values may be numbers or text. String.valueOf turns -1 into "-1" and null into "null".
        String text = String.valueOf(value);
        try {
            // Encoded as UTF-8 form text, so "My Cam" becomes "My+Cam" and "a:b" becomes "a%3Ab".
            // If encoding fails, the text is sent unencoded.
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
        }
        return url(cmd) + "&" + name + "=" + text;
    }

    private static String answer(String reply) {
        ParseResult result = parse(reply);
        // Prefers Value, then String, then Status. A command that only reports a status therefore
        // returns the code itself, such as "0".
        if (result.getValue() != null) {
            return result.getValue();
        }
        return result.getString() != null ? result.getString() : result.getStatus();
    }

    private static String send(String cmd) {
        return answer(excute(url(cmd)));
    }

    private static String send(String cmd, String name, Object value) {
        return answer(excute(url(cmd, name, value)));
    }

    private static String success(String status) {
        // Only Status "0" becomes "success". Any other code, and null when there is no answer,
        // passes through unchanged.
        return "0".equals(status) ? "success" : status;
    }

    /**
     * The text of every element without children, by tag name (the last one wins). Empty when
     * reply is null or not XML.
     */
    private static Map<String, String> tags(String reply) {
        Map<String, String> map = new HashMap<>();
        if (reply == null) {
            return map;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(reply));
            String text = null;
            // text holds the last non-blank text since the most recent start or end tag, so only
            // an element whose text directly precedes its own end tag is stored. For example,
            // <Function><Cmd>3001</Cmd><Status>0</Status></Function> gives Cmd=3001 and Status=0.
            // Function gets nothing, because text was cleared at </Status>.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    text = null;
                } else if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
                    text = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if (text != null) {
                        map.put(parser.getName(), text);
                    }
                    text = null;
                }
            }
        } catch (Exception e) {
            // Malformed XML stops parsing, but the tags read up to that point are kept.
            Log.e(TAG, "reply not readable: " + e);
        }
        return map;
    }

    private static Map<String, String> tagsOrNull(String reply) {
        // Keeps "no answer" (null) apart from "an answer with no tags" (an empty map).
        return reply == null ? null : tags(reply);
    }

    // Modes, record and capture

    /**
     * 3001: "success" when the camera has changed to mode (NVTKitModel.MODE_*).
     */
    public static String mode_change(int mode) {
        // send returns Value or String before Status, so the result is "success" only when the
        // reply carries neither of them and Status is 0.
        return success(send("3001", "par", mode));
    }

    /**
     * 1001: every tag of the reply (Status, NAME, FPATH, FREEPICNUM), null without an answer.
     */
    public static Map capture() {
        return tagsOrNull(excute(url("1001")));
    }

    /**
     * 2017: the camera's reply as a stream, null without an answer.
     */
    public static InputStream takePicOnrecord() {
        try {
            // The connection is left open for the caller, who must read and close the stream.
            return open(url("2017")).getInputStream();
        } catch (IOException e) {
            Log.e(TAG, "2017: " + e);
            return null;
        }
    }

    /**
     * 2038: a still taken while recording; "success" when done.
     */
    public static String movie_rec_trigger_rawenc() {
        return success(send("2038"));
    }

    public static String record(String par) {
        return send("2001", "par", par);
    }

    public static String movie_recording_time() {
        return send("3028");
    }

    public static String max_record_time() {
        return send("3021");
    }

    public static String free_pic_num() {
        return send("3018");
    }

    // Queries

    public static ParseResult query_movie_size() {
        return parse(excute(url("3029")));
    }

    /**
     * 3014: the camera lists &lt;Cmd&gt;/&lt;Status&gt; pairs; returns cmd to status, null without
     * an answer.
     */
    public static Map<String, String> query_cur_status() {
        // A null reply from qryStatus means no answer, which is kept apart from an empty status
        // list.
        String reply = qryStatus();
        if (reply == null) {
            return null;
        }
        // Keeps the camera's order. A repeated Cmd keeps its first position but takes the later
        // Status.
        Map<String, String> map = new LinkedHashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(reply));
            String tag = null;
            String cmd = null;
            // tag is the name of the last start tag, so each text belongs to the innermost open
            // element. A Cmd is paired with the first Status after it: Cmd 2002 followed by Status
            // 3 gives "2002" → "3". A Status with no Cmd before it is skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
                    if ("Cmd".equals(tag)) {
                        cmd = parser.getText().trim();
                    } else if ("Status".equals(tag) && cmd != null) {
                        map.put(cmd, parser.getText().trim());
                        cmd = null;
                    }
                }
            }
        } catch (Exception e) {
            // A reply that breaks off midway still returns the pairs read before the break.
            Log.e(TAG, "3014 not readable: " + e);
        }
        return map;
    }

    /**
     * 3031: the menu, cmd to its options (device value to label, in the camera's order); null
     * without an answer.
     */
    public static TreeMap<String, LinkedHashMap<String, String>> get_pofile() {
        String reply = excute(url("3031"));
        if (reply == null) {
            return null;
        }
        // The TreeMap sorts cmds as text, so "2002" comes before "2010" whatever order the camera
        // uses. Options within one cmd keep the camera's order.
        TreeMap<String, LinkedHashMap<String, String>> menu = new TreeMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(reply));
            String tag = null;
            String index = null;
            LinkedHashMap<String, String> options = null;
            // Same scan as query_cur_status, except that Cmd opens a group and Index/Id pairs fill
            // it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
                    String text = parser.getText().trim();
                    // Each Cmd starts a fresh option map, so a repeated Cmd replaces the earlier
                    // one's options.
                    if ("Cmd".equals(tag)) {
                        options = new LinkedHashMap<>();
                        menu.put(text, options);
                    } else if ("Index".equals(tag)) {
                        // An Index must come before its Id: Index 1 then Id "1080P" maps "1" →
                        // "1080P". An Id with no pending Index, or one before any Cmd, is skipped.
                        index = text;
                    } else if ("Id".equals(tag) && options != null && index != null) {
                        options.put(index, text);
                        index = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "3031 not readable: " + e);
        }
        return menu;
    }

    public static ParseResult filelist() {
        return parse(excute(url("3015")));
    }

    public static ParseResult disk_free_space(int type) {
        return parse(excute(url("3019", "par", type)));
    }

    public static String get_battery() {
        return send("3017");
    }

    /**
     * 9947 or 3024: "0" no card, "1" usable, other codes full or faulty.
     */
    public static String get_card_status(String cmd) {
        return send(cmd);
    }

    public static String version() {
        return send("4002");
    }

    /**
     * SELECT-FILE-PATH?custom=1&cmd=3020.
     */
    public static String movie_file_info(String url) {
        // url is the file's own URL and the command becomes its query, so url must not already
        // carry one.
        return answer(excute(url + "?custom=1&cmd=3020"));
    }

    public static String get_hw_cap() {
        return send("3043");
    }

    public static String qryMode() {
        return send("3037");
    }

    /**
     * The raw status list (3014).
     */
    public static String qryStatus() {
        return excute(url("3014"));
    }

    /**
     * 2019: the live view links (MovieLiveViewLink, PhotoLiveViewLink), null without an answer.
     */
    public static Map get_liveView_FMT() {
        return tagsOrNull(excute(url("2019")));
    }

    /**
     * Sends cmd alone, as "9947" or "9948"; the Value of the reply (copy progress as a bare
     * number for 9948).
     */
    public static String customCommand(String cmd) {
        return send(cmd);
    }

    // Files

    /**
     * 4003: url is the file's FPATH, already URL-encoded by the caller.
     */
    public static String delete_one(String url) {
        // Appended without encoding. Passing the text through url(cmd, name, value) would encode
        // the caller's escapes a second time.
        return answer(excute(url("4003") + "&str=" + url));
    }

    public static String delete_all() {
        return send("4005");
    }

    /**
     * 9946: 0 eMMC, 1 TF card; "0" when changed.
     */
    public static String change_memory_status(int part) {
        return send("9946", "par", part);
    }

    public static Bitmap getScreenImageFromURL(String url) {
        return bitmap(url + "?custom=1&cmd=4002");
    }

    public static Bitmap getThumbnailImageFromURL(String url) {
        return bitmap(url + "?custom=1&cmd=4001");
    }

    private static Bitmap bitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            InputStream in = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, and the caller receives that
            // the same way as a missing answer.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Log.e(TAG, "no image from " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // Settings

    public static String movie_ev(String value) {
        return send("2007", "par", value);
    }

    public static String motion_detect(boolean isEnable) {
        // Booleans go out as par 1 or 0.
        return send("2009", "par", isEnable ? 1 : 0);
    }

    public static String movie_audio(boolean isEnable) {
        return send("2012", "par", isEnable ? 1 : 0);
    }

    public static String dateimprint(String str) {
        // str values pass through URL encoding, so spaces and punctuation arrive intact.
        return send("2013", "str", str);
    }

    public static String movie_hdr(int par) {
        return send("2010", "par", par);
    }

    public static String poweroff(String offTime) {
        return send("3022", "str", offTime);
    }

    public static String cyclic_rec(String par) {
        return send("2044", "par", par);
    }

    public static String movie_rec_size(String par) {
        return send("2002", "par", par);
    }

    public static String capturesize(String par) {
        return send("1003", "par", par);
    }

    public static String movie_gsensor_sens(String par) {
        return send("2025", "par", par);
    }

    public static String tvformat(String str) {
        return send("3032", "str", str);
    }

    public static String set_auto_recording(boolean value) {
        return send("2023", "str", value ? "on" : "off");
    }

    public static String set_date(String year, String month, String day) {
        // The three parts are joined with '-' as given, with no padding, and then encoded.
        return send("3005", "str", year + "-" + month + "-" + day);
    }

    public static String set_time(String hour, String minute, String second) {
        // Joined as hour:minute:second; the colons go out as %3A.
        return send("3006", "str", hour + ":" + minute + ":" + second);
    }

    public static String language(String str) {
        return send("3007", "str", str);
    }

    public static String setMovieBRCLevel(int level) {
        return send("2045", "par", level);
    }

    public static String setMoviePipStyle(String style) {
        return send("3028", "par", style);
    }

    public static String qryGps(String value) {
        return send("3046", "str", value);
    }

    public static String setRTSPAudio(int value) {
        return send("2046", "par", value);
    }

    public static String save_menuinfo() {
        return send("3042");
    }

    // System

    public static String sysreset() {
        return send("3036");
    }

    public static String format(int value) {
        return send("3012", "par", value);
    }

    public static String get_updatefw_path() {
        return send("3039");
    }

    public static String fwupdate() {
        return send("3016");
    }

    // Wi-Fi of the camera

    public static Map get_ssid_passphrase() {
        // par -1 is sent as "-1". The whole tag map is returned, as capture does.
        return tagsOrNull(excute(url("3025", "par", -1)));
    }

    public static String set_ssid(String value) {
        return send("3025", "str", value);
    }

    public static String set_passphrase(String value) {
        return send("3026", "str", value);
    }

    public static void reconnect_wifi() {
        // The answer, if any, is dropped.
        excute(url("3040"));
    }

    public static String remove_user() {
        return send("3041");
    }

    public static String set_station_mode(boolean isStation) {
        return send("3044", "par", isStation ? 1 : 0);
    }

    public static String send_hotspot_ssid_pwd(String ssid, String pwd) {
        return send("3045", "str", ssid + ":" + pwd);
    }

    // Session and heartbeat

    public static String devAPPSessionOpen() {
        // par 1 opens the session and par 0 closes it. heartbeat sends the same cmd without a par.
        return send("3035", "par", 1);
    }

    public static String devAPPSessionClose() {
        return send("3035", "par", 0);
    }

    /**
     * 3035 without par: "0" while the app's session is open, "-22" once the camera closed it.
     */
    public static String heartbeat() {
        return send("3035");
    }

    public static void sendSockectHB() {
        // The answer is dropped; only the request itself matters here.
        heartbeat();
    }

    /** The heartbeat model reports by itself; there is nothing to hand it here. */
    public static void setHBCallback(SocketHBModel callback) {
    }

    // Local settings

    /** The live view plays through Android's MediaPlayer, which takes no broken-frame tolerance. */
    public static void setVideoBlockLevel(int level) {
    }

    public static void setWificmdTimeout(int time) {
        // Takes effect for connections opened after the call, including the next notify socket.
        cmdTimeout = time;
    }

    // Notices

    public static void setEventListener(Handler handler) {
        // Replaces any earlier handler, so notices go to one handler at a time.
        eventHandler = handler;
    }

    public static void removeEventListener() {
        eventHandler = null;
    }

    /**
     * Opens the notify socket on its own thread, closing any earlier one first.
     */
    public static void initNotifySocket() {
        closeNotifySocket();
        // The device address may carry ":port" for HTTP; the notify socket uses only the host
        // part.
        final String host = Util.getDeciceIP().split(":")[0];
        // The property must be a decimal number, or parseInt throws NumberFormatException from
        // this call.
        final int port = Integer.parseInt(System.getProperty("luckycam.notify.port", "3333"));
        final Socket socket = new Socket();
        // Published before the thread starts, so a closeNotifySocket right after this call already
        // finds the socket and closes it.
        synchronized (WifiCommand.class) {
            notifySocket = socket;
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The connection is made on the reader thread, so initNotifySocket returns at
                    // once and the network work stays off the caller's thread.
                    socket.connect(new InetSocketAddress(host, port), cmdTimeout);
                } catch (IOException e) {
                    Log.e(TAG, "notify socket: " + e);
                    // A failed connect on a socket the app has already replaced or closed stays
                    // silent.
                    if (isCurrent(socket)) {
                        post("-1001");
                    }
                    return;
                }
                try {
                    Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                    StringBuilder received = new StringBuilder();
                    char[] buffer = new char[1024];
                    int n;
                    // Blocks until data arrives, the stream ends, or closeNotifySocket closes the
                    // socket.
                    while ((n = in.read(buffer)) != -1) {
                        received.append(buffer, 0, n);
                        int end;
                        // Notices are cut at each "</Function>", and a partial notice stays in
                        // received until the rest arrives. For example,
                        // "<Function><Status>1</Status></Function><Func" posts "1" and keeps
                        // "<Func".
                        while ((end = received.indexOf("</Function>")) >= 0) {
                            String notice = received.substring(0, end);
                            received.delete(0, end + "</Function>".length());
                            int start = notice.indexOf("<Status>");
                            int stop = notice.indexOf("</Status>");
                            // A notice without a Status element is dropped.
                            if (start >= 0 && stop > start) {
                                post(notice.substring(start + "<Status>".length(), stop).trim());
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "notify socket: " + e);
                }
                // Lost unless the app closed it.
                if (isCurrent(socket)) {
                    post("-1002");
                }
            }
        }, "NotifySocket");
        // A daemon thread, so it never keeps the VM alive on its own.
        reader.setDaemon(true);
        reader.start();
    }

    public static void closeNotifySocket() {
        Socket socket;
        // Swapped out under the lock first, so isCurrent already returns false when the reader
        // wakes from the close.
        synchronized (WifiCommand.class) {
            socket = notifySocket;
            notifySocket = null;
        }
        if (socket != null) {
            try {
                // Closing unblocks the reader's connect or read with an IOException.
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private static synchronized boolean isCurrent(Socket socket) {
        // A static synchronized method, so it locks WifiCommand.class just like the swaps above.
        return socket == notifySocket;
    }

    private static void post(String code) {
        // Read once into a local, so a removeEventListener between the check and the send cannot
        // cause a NullPointerException.
        Handler handler = eventHandler;
        Log.e(TAG, "notice " + code);
        if (handler != null) {
            // what is 0 and obj is the code string. The message is handled on the handler's
            // thread.
            Message.obtain(handler, 0, code).sendToTarget();
        }
    }
}
