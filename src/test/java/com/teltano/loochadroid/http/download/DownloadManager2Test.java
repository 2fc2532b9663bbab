/*
 * Each test starts an in-process HttpServer on a free port and registers a listener on the
 * DownloadManager2 singleton whose onLoadComplete counts down a latch. It then enqueues the file's
 * URL and waits up to ten seconds for that latch. The first test starts with no local file and
 * checks the saved bytes, the file name, and the download's status and byte count. The second
 * writes the whole file in advance and has the server refuse any ranged request with 416, then
 * checks that the download still completes with the full content on disk.
 */
package com.teltano.loochadroid.http.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.model.server.FileDownload;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A download task's file is fetched into the download folder and its listener hears the end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManager2Test {

    @Test
    public void enqueuedFileIsSavedAndReported() throws Exception {
        // Byte i holds i modulo 256 as a signed byte, so the 20000 bytes repeat every 256 and a
        // write at a wrong offset changes the compared content; byte 300, for example, is 44.
        final byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/notes.bin", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/notes.bin";
            final CountDownLatch done = new CountDownLatch(1);
            DownloadManager2.getInstance().addListener(new DownloadManager2.DownloadListener() {
                @Override
                public void onLoadProgress(FileDownload download) {
                }

                @Override
                public void onLoadComplete(FileDownload download) {
                    done.countDown();
                }
            });
            // Any file left from an earlier run is removed so the download starts from nothing.
            new File(DownloadManager2.getLocalFilePath(url)).delete();

            DownloadManager2.getInstance().enqueue(url);

            assertTrue(done.await(10, TimeUnit.SECONDS));
            File file = new File(DownloadManager2.getLocalFilePath(url));
            assertEquals("notes.bin", file.getName());
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            // get(0) reads the first entry of the manager's download list.
            FileDownload download = DownloadManager2.getInstance().getDownloads().get(0);
            assertEquals(FileDownload.Status.FINISH, download.status);
            // current counts the bytes received, here all 20000.
            assertEquals(body.length, download.current);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFileSavedWholeEarlierIsFetchedAgain() throws Exception {
        final byte[] body = "the whole timetable".getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/timetable.txt", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) { // every byte asked for lies past the end
                // Length -1 sends the 416 with no body.
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/timetable.txt";
        try {
            final CountDownLatch done = new CountDownLatch(1);
            DownloadManager2.getInstance().addListener(new DownloadManager2.DownloadListener() {
                @Override
                public void onLoadProgress(FileDownload download) {
                }

                @Override
                public void onLoadComplete(FileDownload download) {
                    done.countDown();
                }
            });
            File file = new File(DownloadManager2.getLocalFilePath(url));
            // The folder may not exist yet, so it is created before the earlier copy is written.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body); // saved whole by an earlier run of the app

            DownloadManager2.getInstance().enqueue(url);

            assertTrue(done.await(10, TimeUnit.SECONDS));
            // The file must end up with exactly the whole body: not cut short after the 416 and
            // not doubled by a refetch added to its end.
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
            // The entry is removed from the shared manager in finally, so it does not stay in the
            // manager's list after the test.
            DownloadManager2.getInstance().removeDownload(url);
        }
    }
}
