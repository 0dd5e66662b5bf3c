/*
 * Tests the data check that the splash starts. The resource package must end up in the files
 * folder byte-for-byte equal to DATA, with WriteSuccessful set, whether it came from an OBB or
 * from an HTTP server. Each test builds the splash, lets its two-second timer fire, and starts
 * whatever the splash asked for. Failure cases check that no game starts, the flag stays unset,
 * and the error text is shown.
 */
package org.cocos2dx.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eu.mw.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.PocketHeros.AppHarness;
import org.cocos2dx.PocketHeros.PocketHeros;
import org.cocos2dx.welcome.welcomeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Game data preparation: Resource.ccp comes from the OBB, else the APK, else a download; then the game starts. */
@RunWith(RobolectricTestRunner.class)
public class DataCheckingActivityTest {
    /**
     * 300 KiB of bytes from a fixed seed, so every run and every source serves the same content.
     */
    private static final byte[] DATA = new byte[300 * 1024];

    static {
        new Random(7).nextBytes(DATA);
    }

    /** The splash finds no data and opens the data check. */
    private static Activity startDataCheck() throws Exception {
        Activity splash = Robolectric.buildActivity(welcomeActivity.class).setup().get();
        // Two seconds of looper time fire the splash's delayed routing, which opens the data check
        // because no data exists yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return AppHarness.startNext(splash);
    }

    private static void assertGameStartsWithTheData(final Activity check) throws Exception {
        // Copying and downloading finish only while the looper is pumped, so it is run until the
        // check starts another activity.
        AppHarness.runUntil("the game", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(check).peekNextStartedActivity() != null;
            }
        });
        assertEquals(PocketHeros.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        // The check finishes itself after handing over to the game.
        assertTrue(check.isFinishing());
        assertArrayEquals(DATA, Files.readAllBytes(new File(AppHarness.app().getFilesDir(), "Resource.ccp").toPath()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(check).getBoolean("WriteSuccessful", false));
    }

    private static void writeObb() throws IOException {
        // Matches the path needCopyData builds for version 1 of com.eu.mw under external storage.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.eu.mw/main.1.com.eu.mw.obb");
        obb.getParentFile().mkdirs();
        Files.write(obb.toPath(), DATA);
    }

    @Test
    public void copiesTheObb() throws Exception {
        writeObb();
        assertGameStartsWithTheData(startDataCheck());
    }

    @Test
    public void obbThatCannotBeWrittenIsNoSuccess() throws Exception {
        writeObb();
        // A non-empty folder named Resource.ccp stands where the package file must be written, so
        // the copy cannot write it.
        assertTrue(new File(AppHarness.app().getFilesDir(), "Resource.ccp/in-the-way").mkdirs());
        final Activity check = startDataCheck();
        final TextView text = (TextView) check.findViewById(R.id.texViewResource);
        // Waits for whichever comes first, error text or a started activity, and then asserts that
        // it was not the game.
        AppHarness.runUntil("an outcome", new Callable<Boolean>() {
            public Boolean call() {
                return text.getText().length() > 0 || shadowOf(check).peekNextStartedActivity() != null;
            }
        });
        assertNull(shadowOf(check).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(check).getBoolean("WriteSuccessful", false));
    }

    @Test
    public void downloadsWithoutObbOrAsset() throws Exception {
        // The expected error message in the last test shows the download URL pointing at this
        // loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        final AtomicInteger requests = new AtomicInteger();
        server.createContext("/Resource.ccp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = 0;
                int to = DATA.length - 1;
                // every other range request gets the whole file, as servers without ranges answer
                boolean partial = range != null && requests.incrementAndGet() % 2 == 0;
                if (partial) {
                    String[] bounds = range.substring("bytes=".length()).split("-");
                    from = Integer.parseInt(bounds[0]);
                    to = Integer.parseInt(bounds[1]);
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + DATA.length);
                }
                // The declared body length matches what is written: all 307200 bytes for 200, or
                // to - from + 1 for a range.
                exchange.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
                OutputStream out = exchange.getResponseBody();
                try {
                    out.write(DATA, from, to - from + 1);
                } finally {
                    exchange.close();
                }
            }
        });
        // Four worker threads let the four range requests be served at once.
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        try {
            Activity check = startDataCheck();
            assertGameStartsWithTheData(check);
            assertEquals(4, requests.get()); // one range for each of the 4 threads
            assertEquals(DATA.length, ((ProgressBar) check.findViewById(R.id.progressResource)).getMax());
            String text = ((TextView) check.findViewById(R.id.texViewResource)).getText().toString();
            // 307200 bytes is about 0.29 MB, and the total is expected shown as 0.3, with the
            // amount downloaded before it.
            assertTrue(text, text.matches("Downloading resources \\([0-9.]+/0\\.3\\)MB"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void showsTheErrorWhenNothingCanBeHad() throws Exception {
        // No server listens on 8765 here, so the downloader's size probe fails with connection
        // refused.
        final Activity check = startDataCheck();
        final TextView text = (TextView) check.findViewById(R.id.texViewResource);
        AppHarness.runUntil("the error", new Callable<Boolean>() {
            public Boolean call() {
                return text.getText().length() > 0;
            }
        });
        assertTrue(text.getText().toString(), text.getText().toString()
                .startsWith("Can't reach http://127.0.0.1:8765/Resource.ccp: Connection refused"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(check).getBoolean("WriteSuccessful", false));
        assertNull(shadowOf(check).getNextStartedActivity());
        // On the error screen, the back key is consumed and does not finish the check.
        assertTrue(check.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(check.isFinishing());
    }
}
