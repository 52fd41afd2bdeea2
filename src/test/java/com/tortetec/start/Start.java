/*
 * Runs the app once on this machine without a device. main builds a card folder, starts
 * CameraStandIn and UpdateStandIn, and writes their addresses into system properties. Only then
 * does it run StartRun through JUnitCore in this same JVM, so the properties are already set when
 * the app is launched. Failures are printed from the Result instead of being thrown, which lets
 * both servers be stopped before the process exits with 0 for a clean run and 1 otherwise.
 */
package com.tortetec.start;

import com.tortetec.testsupport.CameraRule;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stand.camera.CameraStandIn;
import stand.update.UpdateStandIn;

/**
 * Starts the app on this machine: the camera stand-in on 127.0.0.1 with a card folder under
 * target/, the device address setting pointed at it, the update server stand-in and its address
 * setting, then the app in Robolectric from its launcher
 * activity (StartRun, run through JUnit). It takes no step a user would take. From the project
 * folder:
 * <pre>
 * mvn -B -ntp -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test \
 *   && java -cp target/test-classes:target/classes:$(cat target/test.classpath) com.tortetec.start.Start [consent]
 * </pre>
 * With "consent" (or -Dluckycam.start.consent=true) the app starts as after an earlier run in which
 * the privacy notice was accepted (user_privacy_grante stored); without it, as on the first run.
 * -Dluckycam.start.log=true also prints the app's log. (Not exec:java: there the main screen's
 * worker was seen to stop in ParseXMLSAX's SAX parsing.)
 */
public class Start {
    public static void main(String[] args) throws Exception {
        File card = new File("target/start-card");
        // mkdirs does nothing for folders that already exist, so files an earlier run left on the
        // card are kept.
        new File(card, "CARDV/MOVIE").mkdirs();
        new File(card, "CARDV/PHOTO").mkdirs();
        new File(card, "EMMC/MOVIE").mkdirs();
        // The handshake key: the first of the (placeholder) keys ConnectionActivity lists.
        CameraStandIn camera = new CameraStandIn(0, 0, card, CameraRule.KEY);
        camera.start();
        // Both ports were passed to the constructor as 0, so the ports in use are known only here,
        // after start().
        System.setProperty("luckycam.device", "127.0.0.1:" + camera.getHttpPort());
        System.setProperty("luckycam.notify.port", String.valueOf(camera.getNotifyPort()));
        System.out.println("camera stand-in: http 127.0.0.1:" + camera.getHttpPort() + ", notify port "
                + camera.getNotifyPort() + ", card " + card.getAbsolutePath());

        // The update server stand-in with the version record in target/start-update.properties (a
        // newer version than the app's unless edited), and the update address setting.
        File record = new File("target/start-update.properties");
        // The record is written only when missing, so hand edits to it survive later runs;
        // deleting the file brings this default back.
        if (!record.exists()) {
            Files.write(record.toPath(), ("versionId=12\nappName=BaoTuZhe\nstatusId=1\nversionName=1.2.0\n"
                    + "detailZH=-\\u4fee\\u590d\\u5f55\\u50cf\ndetailEN=-Fix recording\ndetailZHTW=-\\u4fee\\u5fa9\\u9304\\u5f71\n"
                    + "createTime=2024-05-01 10:00:00\n").getBytes(StandardCharsets.UTF_8));
        }
        UpdateStandIn update = new UpdateStandIn(0, record);
        System.setProperty("luckycam.update", "http://127.0.0.1:" + update.getPort() + "/");
        System.out.println("update stand-in: http://127.0.0.1:" + update.getPort() + "/, record " + record.getAbsolutePath());

        // Only the exact lowercase word as the first argument counts and other arguments are
        // ignored; the property alone works as well, since StartRun reads only the property.
        if (args.length > 0 && args[0].equals("consent")) {
            System.setProperty("luckycam.start.consent", "true");
        }
        // This is set only when absent, so a value given with -D on the command line wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // StartRun runs in this JVM, and JUnitCore returns a Result rather than exiting, so the
        // stops below run after it.
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        camera.stop();
        update.stop();
        // System.exit ends the process even if threads started by the app or the servers are still
        // running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
