/*
 * The start as on a phone (README, "Start"): plays the steps of a script file through Host, frame by frame.
 * Run: xvfb-run -a mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dmoo.script=<file>
 */
package com.quatera.moo.host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        final File script = new File(System.getProperty("moo.script", "stubs/host/scripts/start.txt"));
        final Host host = new Host();
        try {
            for (String line : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
                step(host, line.trim());
            }
        } finally {
            host.end();
        }
    }

    private static void step(Host host, String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("[start] " + line);
        final String[] w = line.split("\\s+", 2);
        final String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
        switch (w[0]) {
            case "wait":
                // A trailing s means seconds at 60 frames each: wait 1.5s draws 90 frames, and
                // wait 90 also draws 90.
                if (a[0].endsWith("s")) {
                    host.frames((int) Math.round(60 * Double.parseDouble(a[0].substring(0, a[0].length() - 1))));
                } else {
                    host.frames(Integer.parseInt(a[0]));
                }
                break;
            case "tap":
                host.device.tap(Float.parseFloat(a[0]), Float.parseFloat(a[1]));
                break;
            case "drag":
                host.device.drag(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]),
                        Float.parseFloat(a[3]), a.length > 4 ? Integer.parseInt(a[4]) : 10);
                break;
            case "back":
                host.device.back();
                break;
            case "text":
                // text keeps everything after the first gap, spaces included; with nothing after
                // it, the dialog is confirmed empty.
                host.device.answerTextDialog(w.length > 1 ? w[1] : "");
                break;
            case "cancel":
                host.device.answerTextDialog(null);
                break;
            case "shot":
                host.screenshot(a[0]);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }
}
