/*
 * Robolectric tests of the launcher activity QProxyActivity. Before each test, a local HTTP server
 * starts that answers the ad-report path with the current reply and records each query string. The
 * unisdk.server property points NetworkUtil at that server. Each test launches the activity
 * through the manifest's launcher intent, then pumps the main looper with await until the launcher
 * starts the next activity or logs a line. The tests check the report query, the hand-off to
 * MainActivity, and how permission and settings results lead to it. await and logged are public
 * static so the Naver channel tests reuse them.
 */
package com.lordefen.finalhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.morefun.unisdk.AdvertisingIdClient;
import com.morefun.unisdk.UniSDK;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QProxyActivityTest {
    /**
     * A new server is created for every test in startServer and stopped in stopServer.
     */
    private HttpServer server;
    /**
     * The server's handler thread adds to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * Volatile because a test changes the reply while the server thread reads it. The default
     * token reply is what the missing-game test expects to find logged after GET_TOKEN.
     */
    private volatile String reply = "{\"token\":\"t1\"}";

    /** The ad-id report server, on this machine. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress below; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request records its query string (null if the URL has none) and gets the current
        // reply with status 200.
        server.createContext("/api/ads_complete_run", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // Passing the exact body length sends a fixed-length response rather than a chunked
            // one; close then ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The NetworkUtil stub keeps the report URL's path and query (getFile) and swaps its
        // scheme and host for this value. Requests to /api/ads_complete_run therefore reach the
        // handler above.
        System.setProperty("unisdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Cleared so that later tests in the same JVM do not send requests to this stopped server.
        System.clearProperty("unisdk.server");
        server.stop(0);
    }

    /** Starts the app as Android's launcher does: the manifest's MAIN/LAUNCHER activity. */
    private ActivityController<QProxyActivity> launch() {
        // Resolving the launcher intent also checks the manifest: the assertion fails if another
        // activity is the MAIN/LAUNCHER one. If no activity matches, resolveActivity gives null
        // and the next line throws instead.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(QProxyActivity.class.getName(), launcher);
        // setup() runs create, start, postCreate, resume and visible, so the launcher's startup
        // work has begun by the time launch returns.
        return Robolectric.buildActivity(QProxyActivity.class, intent.setClassName(intent.getPackage(), launcher)).setup();
    }

    /** Runs the main looper until done, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Checks done before each wait, so a condition that is already true returns without
        // idling. Otherwise the loop sleeps 10 ms and idles the main looper, which delivers
        // messages that background threads posted, such as the HTTP reply. It fails with "timed
        // out" once 10 s have passed.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Scans every entry ShadowLog has kept under the tag so far in this test, so a match from any
     * earlier call counts.
     */
    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    private static Intent handOff(Activity launcher) throws InterruptedException {
        // A one-element array lets the lambda store the intent. getNextStartedActivity removes the
        // intent it returns, so the non-null result must be kept from the call that found it.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void assertHandsOffToGame(Activity launcher) {
        // Checks at once without waiting, for cases where the start happens inside the call
        // itself. If nothing was started, getNextStartedActivity gives null and this throws.
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchReportsTheAdIdAndHandsOffToTheGame() throws Exception {
        ActivityController<QProxyActivity> controller = launch();
        QProxyActivity launcher = controller.get();
        Intent game = handOff(launcher);

        // The IveRunSdk stub logs the key it receives, so this checks that the launcher ran it
        // with a key containing this text.
        assertTrue(logged("IveRunSdk", "광고키"));
        // Exactly one report is expected. The ad id is read from the same SharedPreferences-backed
        // client the launcher used, so both sides see the same value.
        assertEquals(List.of("ai=YOUR_APP_ID&av=" + AdvertisingIdClient.getGoogleAdId(launcher)), queries);
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The launcher is torn down before the game starts, as after finish. The game's onCreate
        // opens the Naver login dialog, which must then be the latest dialog.
        controller.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class, game).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void launchHandsOffToTheGameWhenTheAdReportFails() throws Exception {
        // With the server stopped, the report's connection fails, and the launcher is still
        // expected to hand off and finish.
        server.stop(0);
        QProxyActivity launcher = launch().get();

        assertEquals(MainActivity.class.getName(), handOff(launcher).getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launcherStaysAndLogsTheReplyWhenTheGameClassIsMissing() throws Exception {
        // getSDKParams returns the singleton's live Bundle, so this change reaches the launcher.
        // The finally block must restore the entry so other tests see the real game class.
        Bundle params = UniSDK.getInstance().getSDKParams();
        String game = params.getString("Q_MAINACTIVITY");
        params.putString("Q_MAINACTIVITY", "com.lordefen.finalhunter.NoSuchActivity");
        try {
            QProxyActivity launcher = launch().get();
            // The launcher is expected to log the server's reply after GET_TOKEN, then an error
            // naming the missing class, and to stay open without starting anything.
            await(() -> logged("UniSDK", "GET_TOKEN:{\"token\":\"t1\"}") && logged("UniSDK", "NoSuchActivity"));
            assertFalse(launcher.isFinishing());
            assertNull(shadowOf(launcher).getNextStartedActivity());

            // A reply that is not JSON; the launcher is expected to log a parse error that quotes
            // the bad value.
            reply = "oops";
            // A second launcher in the same test, with the first still alive; only the log is
            // checked.
            launch();
            await(() -> logged("UniSDK", "Value oops"));
        } finally {
            params.putString("Q_MAINACTIVITY", game);
        }
    }

    @Test
    public void permissionResultHandsOffOnlyWhenAllAreGranted() throws Exception {
        QProxyActivity launcher = launch().get();
        // Consumes the launch hand-off, so the later checks see only the starts caused by the
        // calls below.
        handOff(launcher);
        String[] permissions = {Manifest.permission.CAMERA};

        // An unknown request code (3), and code 2 with an empty grant array, must both do nothing:
        // no start and no dialog.
        launcher.onRequestPermissionsResult(3, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        launcher.onRequestPermissionsResult(2, permissions, new int[0]);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // One denial is enough to show a dialog naming the denied permission.
        launcher.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(Manifest.permission.CAMERA));
        // The positive button is expected to show a toast pointing the user to the app settings
        // and still start nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("앱 관리로 이동하여 앱 권한을 설정하세요", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Once every permission is granted, the hand-off happens inside the call.
        launcher.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertHandsOffToGame(launcher);
    }

    @Test
    public void returnFromNotificationSettingsHandsOff() throws Exception {
        QProxyActivity launcher = launch().get();
        handOff(launcher);

        // The result code and a null data intent are expected not to matter for request code 1.
        launcher.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertHandsOffToGame(launcher);
    }
}
