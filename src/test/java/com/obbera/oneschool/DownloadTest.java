/*
 * Robolectric tests of the download service along the path a user takes: a download request, the
 * service start the app asked for, and the progress notification with id 0. Each case then ends in
 * the installer intent, a refused second task followed by a cancel, or a failure toast. runService
 * hands the queued start intent to a fresh service instance. stepUntil drains the main looper one
 * task at a time, so states that show only briefly can still be caught.
 */
package com.obbera.oneschool;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbera.oneschool.base.service.DownloadService;
import com.obbera.oneschool.base.tool.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;

import apistub.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DownloadService downloads with its progress notification, then installs; cancel and failure. */
@RunWith(AppTestRunner.class)
public class DownloadTest {

    /** Starts the service the app asked for, as the system does. */
    static ServiceController<DownloadService> runService() {
        // getNextStartedService consumes the queued intent, so each request made by the app is
        // handed on only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        // Start id 1 marks the first start; a later start of the same instance passes id 2, as the
        // cancel test does.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Runs the main looper one message at a time, so each state the user could see is looked at. */
    static void stepUntil(BooleanSupplier done, Runnable look, long ms) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The loop stops on done or after ms milliseconds, whichever comes first; callers assert
        // afterwards, so a timeout shows up as a failed assertion rather than an exception.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // When the looper is idle, a short sleep lets background threads post their next
            // message instead of spinning.
            if (main.isIdle()) Thread.sleep(5);
            else main.runOneTask();
            look.run();
        }
    }

    static String text(Notification n, int id) {
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so the text set
        // on its layout can be read.
        View v = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void apkFromBrowserDownloadsWithProgressThenInstalls() throws Exception {
        // 256 KiB of bytes from a fixed seed, so each run downloads the same content and the bytes
        // can be compared exactly at the end.
        byte[] apk = new byte[256 * 1024];
        new Random(42).nextBytes(apk);
        BrowserTest.browse(Store.I.putCdnFile("apps/campus.apk", apk));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        runService();

        Notification[] shown = new Notification[1];
        // The first notification seen is kept, and the loop ends only once it has appeared and
        // then been removed, which spans the whole download.
        stepUntil(() -> shown[0] != null && notifications().getNotification(0) == null,
                () -> { if (shown[0] == null) shown[0] = notifications().getNotification(0); }, 10000);
        assertNotNull("a progress notification shows while downloading", shown[0]);
        assertEquals("正在下载：", shown[0].tickerText);
        assertEquals(R.layout.download_progress_view, shown[0].contentView.getLayoutId());
        assertEquals("100.0%", text(shown[0], R.id.content_view_text1));
        assertNull("the notification goes when done", notifications().getNotification(0));

        AppRunner.idle(100);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertNotNull("the installer is asked for", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("handed on through the app's FileProvider", "content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver proves the FileProvider URI resolves to the
        // complete downloaded file.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        assertEquals("开始下载任务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadCanBeCancelledAndRefusesSecondTask() throws Exception {
        // Port 0 lets the system pick a free port, which getLocalPort reads back for the URL.
        try (ServerSocket slow = new ServerSocket(0)) {   // a server that sends the start of a large file, then stalls
            Thread server = new Thread(() -> {
                try (Socket s = slow.accept()) {
                    OutputStream out = s.getOutputStream();
                    // The header promises 1,000,000 bytes but only 10,000 follow, so the download
                    // stays in progress until it is cancelled.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[10000]);
                    out.flush();
                    Thread.sleep(20000);
                } catch (Exception ignored) {
                    // the app closed the connection
                }
            });
            // As a daemon, the thread cannot keep the test JVM alive if its sleep is never
            // interrupted.
            server.setDaemon(true);
            server.start();
            ToolUtil.downloadFile(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + slow.getLocalPort() + "/big.apk", "", false);
            ServiceController<DownloadService> service = runService();
            stepUntil(() -> notifications().getNotification(0) != null, () -> { }, 5000);
            assertNotNull(notifications().getNotification(0));

            ToolUtil.downloadFile(RuntimeEnvironment.getApplication(), "http://cdn.example/apps/other.apk", "", false);
            // Delivering the second intent to the same controller with start id 2 reaches the
            // instance that is still downloading, which must refuse it.
            service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
            AppRunner.idle(100);
            // The toast says a task is already downloading and must be cancelled from the
            // notification before a new one can start.
            assertEquals("有一个任务正在下载，若新建任务须先在通知取消下载", ShadowToast.getTextOfLatestToast());

            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cancle"));   // the notification's cancel
            AppRunner.idle(1000);
            assertNull(notifications().getNotification(0));
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertEquals("no failure shown for a cancel", "有一个任务正在下载，若新建任务须先在通知取消下载", ShadowToast.getTextOfLatestToast());
            server.interrupt();   // the stalled server ends with the test, so no download of it holds up the next one
        }
    }

    @Test
    public void unreachableDownloadSaysItFailed() throws Exception {
        ToolUtil.downloadFile(RuntimeEnvironment.getApplication(), "http://gone.example/app.apk", "", false);
        ServiceController<DownloadService> service = runService();
        // Waits up to 10 s for the download-failed toast, and the assertion below reports a
        // timeout.
        stepUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), () -> { }, 10000);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(notifications().getNotification(0));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull("nothing to install", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
