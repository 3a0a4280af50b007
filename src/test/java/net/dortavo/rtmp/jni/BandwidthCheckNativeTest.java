package net.dortavo.rtmp.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Publishes through the RTMPStream native library to the media server (stubs/nginx) and reads its recording. Runs in
 * Robolectric's class loader, as the app's tests do: the JVM lets one class loader load a native library.
 */
@RunWith(RobolectricTestRunner.class)
public class BandwidthCheckNativeTest {
    private static final String PREFIX = "target/nginx-test";
    private int port;

    @Before public void startServer() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        run("start");
    }

    @After public void stopServer() throws Exception { run("stop"); }

    private void run(String action) throws Exception {
        Process p = new ProcessBuilder("bash", "stubs/nginx/run.sh", action, String.valueOf(port), PREFIX).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    @Test public void publishedPacketsReachTheServer() throws Exception {
        Object rate = new BandwidthCheckNative().RunBandwidthCheck(3000, 5000, 1000,
                "rtmp://127.0.0.1:" + port + "/live", "check", 20000, 0, "", "FrogCam");
        assertTrue(String.valueOf(rate), rate instanceof Long && (Long) rate > 0);
        run("stop");
        // the server recorded each packet as an FLV video tag of the same size
        int videoTags = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(PREFIX, "rec/check.flv")))) {
            in.skipBytes(13);
            while (in.available() > 0) {
                int type = in.readUnsignedByte(), size = in.readUnsignedShort() << 8 | in.readUnsignedByte();
                in.skipBytes(7 + size + 4);
                if (type == 9 && size == 1000) videoTags++;
            }
        }
        assertEquals(20, videoTags);
    }

    @Test public void closedPortIsAConnectError() throws Exception {
        run("stop");
        assertEquals(201, new BandwidthCheckNative().RunBandwidthCheck(1000, 100, 100,
                "rtmp://127.0.0.1:" + port + "/live", "check", 0, 0, "", "FrogCam"));
    }
}
