package com.tortetec.start;

import com.tortetec.testsupport.CameraRule;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;

import stand.camera.CameraStandIn;

/**
 * Starts the app on this machine: the camera stand-in on 127.0.0.1 with a card folder under
 * target/, the device address setting pointed at it, then the app in Robolectric from its launcher
 * activity (StartRun, run through JUnit). It takes no step a user would take. From the project
 * folder:
 * <pre>
 * mvn -o -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test \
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
        new File(card, "CARDV/MOVIE").mkdirs();
        new File(card, "CARDV/PHOTO").mkdirs();
        new File(card, "EMMC/MOVIE").mkdirs();
        // The handshake key: the first of the (placeholder) keys ConnectionActivity lists.
        CameraStandIn camera = new CameraStandIn(0, 0, card, CameraRule.KEY);
        camera.start();
        System.setProperty("luckycam.device", "127.0.0.1:" + camera.getHttpPort());
        System.setProperty("luckycam.notify.port", String.valueOf(camera.getNotifyPort()));
        System.out.println("camera stand-in: http 127.0.0.1:" + camera.getHttpPort() + ", notify port "
                + camera.getNotifyPort() + ", card " + card.getAbsolutePath());

        // The update server stand-in (the update-check issue) starts here, with its address setting;
        // until then StartRun lists the services the app starts without running them.

        if (args.length > 0 && args[0].equals("consent")) {
            System.setProperty("luckycam.start.consent", "true");
        }
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        camera.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
