/*
 * Stand-in for the dashcam: the Novatek-style Wi-Fi camera the app talks to, played on this
 * machine (JDK only). It listens on 127.0.0.1 on an HTTP port (commands /?custom=1&cmd=NNNN
 * [&par=..|&str=..] answered in XML, files served with HTTP Range) and a notify port (TCP; each
 * notice is <Function><Cmd>3020</Cmd><Status>CODE</Status></Function>). Every answer comes from
 * its state: mode, recording, storage (TF card = <card>/CARDV, eMMC = <card>/EMMC, FPATH A:\ or
 * B:\ plus the path under <card>), settings, copy progress, session, handshake key.
 *
 * Standalone: java stand.camera.CameraStandIn HTTP_PORT NOTIFY_PORT CARD_FOLDER RC4_KEY
 * (port 0 picks a free one; the bound ports are printed).
 */
package stand.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class CameraStandIn {
    static final String OK = "0", NO_FILE = "-1", LOCKED = "-4", NO_CARD = "-8", FULL = "-11", FAIL = "-13",
            SESSION_CLOSED = "-22", UNKNOWN = "-256";
    /** Movie sizes (3029, menu 2002): size, frame rate, bytes per second recorded. */
    static final String[][] MOVIE_SIZES = {{"1920*1080", "30", "2000000"}, {"1280*720", "30", "1000000"},
            {"848*480", "30", "600000"}, {"640*480", "30", "400000"}};
    /** Photo sizes (menu 1002): label, bytes per photo. */
    static final String[][] PHOTO_SIZES = {{"12M", "3000000"}, {"8M", "2000000"}, {"5M", "1200000"}, {"2M", "600000"}};
    static final String[] CYCLIC = {"OFF", "1MIN", "3MIN", "5MIN", "10MIN"};
    static final String[] DOUBLE = {"FRONT", "REAR", "PIP"};
    /** Commands that set a value, and the status (3014) key that value is kept under. */
    static final Map<String, String> SETTINGS = new HashMap<>();
    /**
     * Free space is a fixed 8 GiB (8 << 30 bytes) minus the bytes of the files under the chosen
     * storage folder, whatever disk holds the card folder. A real camera reports the size and
     * space of its own card or eMMC.
     */
    static final long CAPACITY = 8L << 30;

    static {
        System.setProperty("java.awt.headless", "true");
        for (String cmd : "1002 2002 2003 2007 2009 2010 2012 2013 2015 2023 2025 2045 2046 3005 3006 3007 3022 3025 3026 3028 3032".split(" ")) {
            SETTINGS.put(cmd, cmd);
        }
        SETTINGS.put("1003", "1002");
        SETTINGS.put("2044", "2003");
    }

    private final File card;
    private final String key;
    private final int wantedHttpPort, wantedNotifyPort;
    private HttpServer http;
    private ServerSocket notifyServer;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    private int mode = 1;
    private boolean recording;
    private long recordStart;
    private int memory = 1;
    private boolean cardInserted = true, storageFull, session = true, background;
    private String battery = "5";
    /** Par settings (reported by 3014) and str settings (not reported), by status key. */
    private final Map<String, String> settings = new TreeMap<>(), texts = new HashMap<>();
    /** Capabilities the status (3014) reports: photo 1002, copy 9950, lock 3010, memory 9946, TF space 3017, double 3028. */
    private final Set<String> caps = new HashSet<>(Arrays.asList("1002", "9950", "3010", "9946", "3017", "3028"));
    private final Set<String> locked = new HashSet<>();
    private List<Path> copyFiles;
    private int copied, copyError;

    public CameraStandIn(int httpPort, int notifyPort, File card, String rc4Key) {
        this.wantedHttpPort = httpPort;
        this.wantedNotifyPort = notifyPort;
        this.card = card.getAbsoluteFile().toPath().normalize().toFile();
        this.key = rc4Key;
        reset();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 4) {
            System.err.println("usage: CameraStandIn HTTP_PORT NOTIFY_PORT CARD_FOLDER RC4_KEY");
            System.exit(2);
        }
        CameraStandIn camera = new CameraStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]), args[3]);
        camera.start();
        System.out.println("camera stand-in: http 127.0.0.1:" + camera.getHttpPort() + ", notify " + camera.getNotifyPort());
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, wantedHttpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "camera-http")));
        http.start();
        notifyServer = new ServerSocket(wantedNotifyPort, 10, local);
        daemon(() -> {
            try {
                while (true) {
                    clients.add(notifyServer.accept());
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "camera-notify").start();
    }

    public synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        http = null;
        try { notifyServer.close(); } catch (IOException ignored) { }
        for (Socket client : clients) {
            try { client.close(); } catch (IOException ignored) { }
        }
        clients.clear();
    }

    public int getHttpPort() { return http.getAddress().getPort(); }
    public int getNotifyPort() { return notifyServer.getLocalPort(); }
    public int getNotifyClientCount() { return clients.size(); }

    /** Sends a notice with this status code to every connected notify client. */
    public void notify(String code) {
        byte[] notice = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>3020</Cmd>\n<Status>" + code
                + "</Status>\n</Function>\n").getBytes(StandardCharsets.UTF_8);
        for (Socket client : clients) {
            try {
                OutputStream out = client.getOutputStream();
                out.write(notice);
                out.flush();
            } catch (IOException e) {
                clients.remove(client);
            }
        }
    }

    // Conditions a test or a user sets

    public synchronized void setCardInserted(boolean inserted) { cardInserted = inserted; }
    public synchronized void setStorageFull(boolean full) { storageFull = full; }

    /** Starts (or ends) an eMMC-to-TF copy as if the camera had been told to copy before the app came. */
    public synchronized void setCopyInProgress(boolean copying) {
        if (copying) startCopy(); else copyFiles = null;
    }

    /** A copy error code (9949..9952) that the next progress query reports; 0 for none. */
    public synchronized void setCopyError(int code) { copyError = code; }

    public synchronized void setCapability(String statusKey, boolean on) {
        if (on) caps.add(statusKey); else caps.remove(statusKey);
    }

    /** Locks (ATTR 33, refuses deletion) or unlocks the file of that name. */
    public synchronized void setLocked(String fileName, boolean isLocked) {
        if (isLocked) locked.add(fileName); else locked.remove(fileName);
    }

    public synchronized void setBattery(String level) { battery = level; }
    public synchronized int getMode() { return mode; }
    public synchronized boolean isRecording() { return recording; }
    public synchronized String getSetting(String statusKey) { return settings.containsKey(statusKey) ? settings.get(statusKey) : texts.get(statusKey); }
    /** True after cmd 9980 (the app went to the background) until the next command. */
    public synchronized boolean wentToBackground() { return background; }

    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            String cmd = q.get("cmd");
            boolean fileCmd = path.length() > 1 && !path.equals("/test.htm");
            if (cmd == null) {
                serveFile(ex, path);
            } else if (fileCmd && (cmd.equals("4001") || cmd.equals("4002"))) {
                File f = resolve(path);
                // For a file that is not a JPG, this stub makes a solid-colour JPEG coloured from
                // the hash of the file name: 160×90 for 4001 and 640×360 for 4002. A real camera
                // returns a picture taken from the movie itself.
                byte[] image = f == null || !f.isFile() ? null : f.getName().toUpperCase().endsWith(".JPG")
                        ? Files.readAllBytes(f.toPath()) : jpeg(cmd.equals("4001") ? 160 : 640, cmd.equals("4001") ? 90 : 360, f.getName().hashCode());
                if (image == null) {
                    reply(ex, 404, "text/xml", fn(cmd, NO_FILE, "").getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, "image/jpeg", image);
                }
            } else {
                String host = ex.getRequestHeaders().getFirst("Host");
                String text = fileCmd && cmd.equals("3020") ? fileInfo(path) : command(cmd, q.get("par"), q.get("str"), host);
                reply(ex, 200, "text/xml", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.ISO_8859_1) : "");
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        File f = resolve(path);
        if (f == null || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long length = f.length(), from = 0, to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        String name = f.getName().toUpperCase();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".JPG") ? "image/jpeg"
                : name.endsWith(".MOV") ? "video/quicktime" : name.endsWith(".MP4") ? "video/mp4" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.matches("bytes=\\d+-\\d*")) { // others, such as "bytes=-", are ignored (RFC 7233)
            String[] fromTo = range.substring(6).split("-", 2);
            from = Long.parseLong(fromTo[0].trim());
            if (fromTo.length > 1 && !fromTo[1].trim().isEmpty()) {
                to = Math.min(to, Long.parseLong(fromTo[1].trim()));
            }
            if (from >= length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            ex.sendResponseHeaders(206, to - from + 1);
        } else {
            ex.sendResponseHeaders(200, length == 0 ? -1 : length);
        }
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            long left = to - from + 1;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                ex.getResponseBody().write(buffer, 0, n);
                left -= n;
            }
        }
    }

    /** A URL path or an FPATH (A:\.. or B:\..) to the file under the card folder; null outside it. */
    private File resolve(String path) {
        String rel = path.replaceFirst("^[A-Za-z]:", "").replace('\\', '/').replaceFirst("^/+", "");
        File f = new File(card, rel).getAbsoluteFile().toPath().normalize().toFile();
        return f.toPath().startsWith(card.toPath()) ? f : null;
    }

    // Commands

    private synchronized String command(String cmd, String par, String str, String host) {
        background = cmd.equals("9980");
        String settingKey = SETTINGS.get(cmd);
        if (settingKey != null && !(cmd.equals("3028") && par == null) && !(cmd.equals("3025") && "-1".equals(par))) {
            return fn(cmd, setting(settingKey, par, str), "");
        }
        switch (cmd) {
            case "3001":
                int wanted = par == null ? -1 : Integer.parseInt(par);
                if (wanted < 0 || wanted > 2 || (wanted == 0 && !caps.contains("1002"))) {
                    return fn(cmd, FAIL, "");
                }
                if (wanted == 2 && recording) {
                    stopRecording();
                }
                mode = wanted;
                return fn(cmd, OK, "");
            case "3037":
                return value(cmd, mode);
            case "2001":
                return fn(cmd, "1".equals(par) ? startRecording() : stopRecording(), "");
            case "3028":
                return value(cmd, recording ? (System.currentTimeMillis() - recordStart) / 1000 : 0);
            case "1001":
            case "2038":
                if (cmd.equals("1001") ? mode != 0 : !recording) {
                    return fn(cmd, FAIL, "");
                }
                String refused = !storageAvailable() ? NO_CARD : free() < photoBytes() ? FULL : null;
                if (refused != null) {
                    return fn(cmd, refused, "");
                }
                File photo = newFile("PHOTO", ".JPG");
                // The photo is a 320×180 solid-colour JPEG coloured from System.nanoTime, not a
                // captured picture as on a real camera. Its file size is that small JPEG's, not
                // photoBytes, so the FREEPICNUM that follows falls by less than one photo's worth.
                write(photo, jpeg(320, 180, (int) System.nanoTime()));
                return fn(cmd, OK, "<File>\n<NAME>" + photo.getName() + "</NAME>\n<FPATH>" + fpath(photo) + "</FPATH>\n</File>\n"
                        + "<FREEPICNUM>" + free() / photoBytes() + "</FREEPICNUM>\n");
            case "3014":
                return status();
            case "3031":
                return menu();
            case "3029":
                StringBuilder sizes = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
                for (int i = 0; i < MOVIE_SIZES.length; i++) {
                    sizes.append("<Item>\n<Name>").append(MOVIE_SIZES[i][0]).append("P").append(MOVIE_SIZES[i][1]).append("</Name>\n<Index>")
                            .append(i).append("</Index>\n<Size>").append(MOVIE_SIZES[i][0]).append("</Size>\n<FrameRate>")
                            .append(MOVIE_SIZES[i][1]).append("</FrameRate>\n</Item>\n");
                }
                return sizes.append("</LIST>\n").toString();
            case "3015":
                return fileList();
            case "3017":
                return value(cmd, battery);
            case "3018":
                return value(cmd, free() / photoBytes());
            case "3019":
                return value(cmd, "1".equals(par) ? CAPACITY : free());
            case "3021":
                return value(cmd, free() / Long.parseLong(MOVIE_SIZES[index("2002", MOVIE_SIZES.length)][2]));
            case "3024":
            case "9947":
                return value(cmd, !cardInserted ? 0 : storageFull ? 3 : 1);
            case "2019":
                // Only the link text is returned, built from the address in the request's Host
                // header. Nothing in this stub serves RTSP or listens on port 8192, unlike a real
                // camera, whose links stream its live view.
                String ip = host == null ? "127.0.0.1" : host.split(":")[0];
                return fn(cmd, OK, "<MovieLiveViewLink>rtsp://" + ip + "/xxx.mov</MovieLiveViewLink>\n<PhotoLiveViewLink>http://"
                        + ip + ":8192</PhotoLiveViewLink>\n");
            case "9994":
                return fn(cmd, OK, "");
            case "3025":
                return fn(cmd, OK, "<SSID>" + esc(texts.get("3025")) + "</SSID>\n<PASSPHRASE>" + esc(texts.get("3026")) + "</PASSPHRASE>\n");
            case "4002":
                return fn(cmd, OK, "<String>NT96660-STANDIN-1.0</String>\n");
            case "4003":
                File target = str == null ? null : resolve(str);
                if (target == null || !target.isFile()) {
                    return fn(cmd, NO_FILE, "");
                }
                if (locked.contains(target.getName())) {
                    return fn(cmd, LOCKED, "");
                }
                return fn(cmd, target.delete() ? OK : FAIL, "");
            case "4005":
            case "3012":
                for (Path p : files(root())) {
                    if (cmd.equals("3012") || !locked.contains(p.getFileName().toString())) {
                        p.toFile().delete();
                    }
                }
                return fn(cmd, OK, "");
            case "9946":
                if ("1".equals(par) && !cardInserted) {
                    return fn(cmd, NO_CARD, "");
                }
                memory = "1".equals(par) ? 1 : 0;
                return fn(cmd, OK, "");
            case "9949":
                if (!cardInserted) {
                    return fn(cmd, NO_CARD, "");
                }
                startCopy();
                return fn(cmd, OK, "");
            case "9948":
                return value(cmd, copyProgress());
            case "9999":
                return str == null ? fn(cmd, FAIL, "") : fn(cmd, OK, "<String>" + rc4Hex(str) + "</String>\n");
            case "3035":
                if (par != null) {
                    session = "1".equals(par);
                    return fn(cmd, OK, "");
                }
                return fn(cmd, session ? OK : SESSION_CLOSED, "");
            case "3036":
                reset();
                return fn(cmd, OK, "");
            case "3039":
                return fn(cmd, OK, "<String>/CARDV/update_upgrade.bin</String>\n");
            case "3016":
                File firmware = new File(card, "CARDV/update_upgrade.bin");
                return fn(cmd, firmware.isFile() && firmware.delete() ? OK : NO_FILE, "");
            case "9980":
            case "3034":
                return fn(cmd, OK, "");
            default:
                return fn(cmd, UNKNOWN, "");
        }
    }

    private void reset() {
        settings.clear();
        texts.clear();
        for (String setting : "1002=0 2002=0 2003=1 2007=1 2015=1 3028=0".split(" ")) {
            settings.put(setting.split("=")[0], setting.split("=")[1]);
        }
        texts.put("3025", "LUCKYCAM-STANDIN");
        texts.put("3026", "12345678");
    }

    private String setting(String key, String par, String str) {
        if (par == null && str == null) {
            return FAIL;
        }
        if (par != null) {
            int options = key.equals("1002") ? PHOTO_SIZES.length : key.equals("2002") ? MOVIE_SIZES.length
                    : key.equals("2003") ? CYCLIC.length : key.equals("3028") ? DOUBLE.length : Integer.MAX_VALUE;
            int value;
            try {
                value = Integer.parseInt(par);
            } catch (NumberFormatException e) {
                return FAIL;
            }
            if (value < 0 || value >= options || (key.equals("3028") && !caps.contains("3028")) || (key.equals("2002") && recording)) {
                return FAIL;
            }
            settings.put(key, par);
        } else {
            texts.put(key, str);
        }
        return OK;
    }

    private int index(String key, int size) { return Math.min(Integer.parseInt(settings.get(key)), size - 1); }

    private String startRecording() {
        String refused = mode != 1 ? FAIL : !storageAvailable() ? NO_CARD : free() <= 0 ? FULL : null;
        if (refused != null) {
            return refused;
        }
        if (!recording) {
            recording = true;
            recordStart = System.currentTimeMillis();
            notify("1");
        }
        return OK;
    }

    /** Ends the recording: the movie appears in the storage's MOVIE folder. */
    private String stopRecording() {
        if (recording) {
            recording = false;
            long seconds = Math.max(1, (System.currentTimeMillis() - recordStart) / 1000);
            // The movie file holds only zero bytes, 1024 for each second recorded (a 5-second
            // recording gives 5120, at least 1024), capped at the free space. A real camera writes
            // the recorded video, while this file is not a playable MP4.
            write(newFile("MOVIE", ".MP4"), new byte[(int) Math.min(seconds * 1024, free())]);
            notify("2");
        }
        return OK;
    }

    private void startCopy() {
        copyFiles = files(new File(card, "EMMC"));
        copied = 0;
    }

    /** Each query copies one more eMMC file to the TF card; 100 when all are there, then idle (0). */
    private long copyProgress() {
        if (copyFiles == null) {
            return 0;
        }
        if (copyError != 0) {
            copyFiles = null;
            return copyError;
        }
        if (copied < copyFiles.size()) {
            Path from = copyFiles.get(copied++);
            Path to = new File(card, "CARDV").toPath().resolve(new File(card, "EMMC").toPath().relativize(from));
            try {
                Files.createDirectories(to.getParent());
                Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                copyFiles = null;
                return 9952;
            }
        }
        long progress = copyFiles.isEmpty() ? 100 : copied * 100L / copyFiles.size();
        if (progress >= 100) {
            copyFiles = null;
        }
        return progress;
    }

    private String status() {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
        Map<String, String> status = new TreeMap<>(settings);
        status.keySet().removeIf(k -> (k.equals("1002") || k.equals("3028")) && !caps.contains(k));
        status.put("2016", recording ? "1" : "0");
        if (caps.contains("9950")) status.put("9950", copyFiles != null ? "1" : "0");
        if (caps.contains("3010")) status.put("3010", "1");
        if (caps.contains("9946")) status.put("9946", String.valueOf(memory));
        if (caps.contains("3017")) status.put("3017", battery);
        for (Map.Entry<String, String> e : status.entrySet()) {
            out.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
        }
        return out.append("</Function>\n").toString();
    }

    private String menu() {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        if (caps.contains("1002")) menuItem(out, "1002", "CAPTURE_SIZE", Arrays.stream(PHOTO_SIZES).map(p -> p[0]).toArray(String[]::new));
        menuItem(out, "2002", "MOVIE_SIZE", Arrays.stream(MOVIE_SIZES).map(m -> m[0] + " " + m[1] + "P").toArray(String[]::new));
        menuItem(out, "2003", "CYCLIC_REC", CYCLIC);
        if (caps.contains("3028")) menuItem(out, "3028", "DUAL_CAM", DOUBLE);
        return out.append("</LIST>\n").toString();
    }

    private static void menuItem(StringBuilder out, String cmd, String name, String[] labels) {
        out.append("<Item>\n<Cmd>").append(cmd).append("</Cmd>\n<Name>").append(name).append("</Name>\n<MenuList>\n");
        for (int i = 0; i < labels.length; i++) {
            out.append("<Option>\n<Index>").append(i).append("</Index>\n<Id>").append(labels[i]).append("</Id>\n</Option>\n");
        }
        out.append("</MenuList>\n</Item>\n");
    }

    private String fileList() {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n<ALLFile>\n");
        if (storageAvailable()) {
            SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            for (Path p : files(root())) {
                File f = p.toFile();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(f.lastModified());
                long timecode = ((long) (c.get(Calendar.YEAR) - 1980) << 25) | (c.get(Calendar.MONTH) + 1) << 21
                        | c.get(Calendar.DAY_OF_MONTH) << 16 | c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5
                        | c.get(Calendar.SECOND) / 2;
                out.append("<File>\n<NAME>").append(esc(f.getName())).append("</NAME>\n<FPATH>").append(esc(fpath(f)))
                        .append("</FPATH>\n<SIZE>").append(f.length()).append("</SIZE>\n<TIMECODE>").append(timecode)
                        .append("</TIMECODE>\n<TIME>").append(time.format(new Date(f.lastModified()))).append("</TIME>\n<ATTR>")
                        .append(locked.contains(f.getName()) ? 33 : 32).append("</ATTR>\n</File>\n");
            }
        }
        return out.append("</ALLFile>\n</LIST>\n").toString();
    }

    private synchronized String fileInfo(String path) {
        File f = resolve(path);
        return f == null || !f.isFile() ? fn("3020", NO_FILE, "") : value("3020", f.length());
    }

    // Storage

    private File root() { return new File(card, memory == 1 ? "CARDV" : "EMMC"); }
    private boolean storageAvailable() { return memory == 0 || cardInserted; }

    private long free() {
        long used = 0;
        for (Path p : files(root())) {
            used += p.toFile().length();
        }
        return storageFull ? 0 : Math.max(0, CAPACITY - used);
    }

    private long photoBytes() { return Long.parseLong(PHOTO_SIZES[index("1002", PHOTO_SIZES.length)][1]); }

    private String fpath(File f) {
        String rel = card.toPath().relativize(f.getAbsoluteFile().toPath()).toString().replace('/', '\\');
        return (rel.startsWith("EMMC") ? "B:\\" : "A:\\") + rel;
    }

    private File newFile(String folder, String suffix) {
        String base = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date());
        File dir = new File(root(), folder);
        File f = new File(dir, base + suffix);
        for (int n = 1; f.exists(); n++) {
            f = new File(dir, base + "_" + n + suffix);
        }
        return f;
    }

    private static List<Path> files(File dir) {
        if (!dir.isDirectory()) {
            return new ArrayList<>();
        }
        try (Stream<Path> walk = Files.walk(dir.toPath())) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private static void write(File f, byte[] bytes) {
        try {
            Files.createDirectories(f.getParentFile().toPath());
            Files.write(f.toPath(), bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Replies

    private static String fn(String cmd, String status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
                + "</Status>\n" + extra + "</Function>\n";
    }

    private static String value(String cmd, Object value) { return fn(cmd, OK, "<Value>" + value + "</Value>\n"); }
    private static String esc(String text) { return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** RC4 under the camera's key over the text, as hex. */
    private String rc4Hex(String text) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8), data = text.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        StringBuilder hex = new StringBuilder();
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            hex.append(String.format("%02X", (data[n] ^ s[(s[i] + s[j]) & 0xff]) & 0xff));
        }
        return hex.toString();
    }

    /** A small solid-colour JPEG. */
    static byte[] jpeg(int width, int height, int seed) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, seed & 0xffffff);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
