/*
 * Gives each test its own card folder and a running CameraStandIn. before() fills a new temp
 * folder with four small files, starts the server and sets the two address properties. after()
 * stops the server, re-points the properties and deletes the folder. camera() and card() return
 * null until before() has run.
 */
package com.tortetec.testsupport;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import stand.camera.CameraStandIn;

/**
 * Starts the camera stand-in on free ports with a card folder of its own and points the app at
 * it (system properties luckycam.device and luckycam.notify.port). The card holds a movie and a
 * photo on the TF card (CARDV) and two movies on the eMMC (EMMC).
 */
public class CameraRule extends ExternalResource {
    /** The handshake key the stand-in uses; the first key ConnectionActivity tries. */
    public static final String KEY = "novatek wifi app";
    private CameraStandIn camera;
    private File card;

    @Override
    protected void before() throws IOException {
        card = Files.createTempDirectory("card").toFile();
        put("CARDV/MOVIE/2024_0101_120000.MP4", 4096);
        put("CARDV/PHOTO/2024_0101_120500.JPG", 1024);
        put("EMMC/MOVIE/2024_0102_080000.MP4", 2048);
        put("EMMC/MOVIE/2024_0102_081000.MP4", 2048);
        camera = new CameraStandIn(0, 0, card, KEY);
        camera.start();
        System.setProperty("luckycam.device", "127.0.0.1:" + camera.getHttpPort());
        System.setProperty("luckycam.notify.port", String.valueOf(camera.getNotifyPort()));
    }

    @Override
    protected void after() {
        camera.stop();
        // Requests still running after the test go to a closed port on this machine.
        System.setProperty("luckycam.device", "127.0.0.1:9");
        System.setProperty("luckycam.notify.port", "9");
        try (Stream<Path> walk = Files.walk(card.toPath())) {
            // Reverse order deletes files before the folders that hold them, since a folder that
            // still has entries cannot be deleted; failures are ignored.
            walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException ignored) {
        }
    }

    public CameraStandIn camera() {
        return camera;
    }

    public File card() {
        return card;
    }

    /** Waits until the app's notify socket is connected to the stand-in. */
    public void awaitNotifyClient() throws InterruptedException {
        // This polls at most 100 times 50 ms, about 5 s, and returns without error even when no
        // client has connected; the count is not checked after the wait.
        for (int i = 0; i < 100 && camera.getNotifyClientCount() == 0; i++) {
            Thread.sleep(50);
        }
    }

    private void put(String path, int size) throws IOException {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Content depends only on position and path length, so a 32-character path starts 32,
            // 63, 94. The two EMMC paths are the same length, so those files hold identical bytes.
            bytes[i] = (byte) (i * 31 + path.length());
        }
        Files.write(f.toPath(), bytes);
    }
}
