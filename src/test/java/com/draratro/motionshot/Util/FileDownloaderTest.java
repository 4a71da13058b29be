/*
 * Checks that a FileDownloader run replaces its target file only when the request succeeds. A path
 * the server lacks and a server that is not listening both leave the old bytes, while a server
 * started again serves the real image. AppServer is started with the static running() call, and
 * the @After hook stops it, so a failed assertion does not leave it listening.
 */
package com.draratro.motionshot.Util;

import static org.junit.Assert.assertArrayEquals;

import com.draratro.motionshot.stubs.AppServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @After
    public void stopServer() {
        AppServer.stop();
    }

    @Test
    public void onlyAnHttp200ReplacesTheSplashFile() throws Exception {
        AppServer server = AppServer.running();
        String gallery = server.address + "/api/motionshot/splash/assets/img/gallery/";
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "splash.jpg");
        // Known bytes are written first, so any overwrite, even a partial one, shows up in the
        // comparisons.
        Files.write(file.toPath(), new byte[] {1, 2, 3});

        new FileDownloader(gallery + "17.jpg", file).run(); // not on the server: 404
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        // Stopping here makes the next URL, built on the old address, unreachable; the server
        // started below gets a fresh address, so the old URL is not reused.
        AppServer.stop();
        new FileDownloader(gallery + "3.jpg", file).run(); // no server
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));

        server = AppServer.running();
        new FileDownloader(server.address + "/api/motionshot/splash/assets/img/gallery/3.jpg", file).run(); // on a new port
        // The expected bytes come from the server's own files map, keyed by the same path, so the
        // image is not written into the test.
        assertArrayEquals(server.files.get("/api/motionshot/splash/assets/img/gallery/3.jpg"), Files.readAllBytes(file.toPath()));
    }
}
