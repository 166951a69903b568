/*
 * Runs syncs from the menu item against an HttpServer on a free loopback port, which the JVM proxy
 * properties send all HTTP requests to. mAnswers gives the body for each request in turn and
 * repeats its last entry after that; a null entry answers 503 with no body. mRequests counts
 * requests, so the tests can check exactly how many were sent. Sync.isWorking is static, so it is
 * cleared before each fresh activity starts.
 */
package tk.valdelor.spain2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tk.valdelor.spain2014.database.Sync;

/**
 * Syncs through MainActivity's Sync item against a results server on loopback, reached through the
 * JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Updates one match and one team. The tests expect team flag 4 to appear as Serbia leading
     * group 0, and match 1 as Egypt 55 - 73 Serbia.
     */
    private static final String RESULTS = "{\"matches\":[{\"_id\":1,\"team_a\":1,\"team_b\":4,\"date\":1409405400,"
            + "\"points_a\":55,\"points_b\":73}],\"teams\":[{\"flag\":4,\"won\":1,\"lost\":0,\"points\":2}]}";
    private static final String UP_TO_DATE = "Database is now up to date";

    private HttpServer mServer;
    private final AtomicInteger mRequests = new AtomicInteger();
    private String[] mAnswers = {RESULTS};
    private MainActivity mActivity;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress().
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            int request = mRequests.getAndIncrement();
            // With {RESULTS}, requests 0, 1 and 2 all get RESULTS. With {null, RESULTS}, request 0
            // gets the 503 and later requests get RESULTS.
            String answer = mAnswers[Math.min(request, mAnswers.length - 1)];
            if (answer == null) {
                // A length of -1 means no body. The exchange is closed here because no response
                // stream is opened to close it.
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            byte[] body = answer.getBytes();
            // The length is the byte count, not the string length; the two match here only because
            // the answers are ASCII.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // Through a proxy, the request line carries the full URL, so the "/" context catches every
        // path on any host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        Sync.isWorking = false;
        mActivity = Launch.start();
    }

    @After
    public void tearDown() {
        // The properties are cleared so later tests do not send requests to a stopped port.
        mServer.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private boolean spinnerShows() {
        return mActivity.findViewById(R.id.action_sync) instanceof ProgressBar;
    }

    @Test
    public void syncWritesResultsAndRedrawsTheSection() throws Exception {
        mActivity.findViewById(R.id.action_sync).performClick();
        // This is checked before any idling, so the spinner must be set on the main thread during
        // the click.
        assertTrue(spinnerShows());
        Launch.idleUntil(() -> !Sync.isWorking);

        assertEquals(1, mRequests.get());
        assertEquals(UP_TO_DATE, ShadowToast.getTextOfLatestToast());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(mActivity).getString("key_last_sync", null));
        assertFalse(spinnerShows());
        List<String> rows = Launch.rows(mActivity);
        assertEquals("Serbia  W 1  L 0  Pts 2", rows.get(0));
        assertTrue(rows.get(6).endsWith("Egypt  55 - 73  Serbia"));
    }

    @Test
    public void noNetworkSendsNoRequest() {
        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network must stop the sync before any request. A single idle is enough
        // because no background work starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mActivity.findViewById(R.id.action_sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(Sync.isWorking);
        assertFalse(spinnerShows());
        assertEquals(0, mRequests.get());
    }

    @Test
    public void answerThatIsNotJsonIsRequestedAgain() throws Exception {
        // The HTML answer must lead to a second request, which gets RESULTS. The wait is on the
        // toast because the flag alone would not show that the retry succeeded.
        mAnswers = new String[]{"<html>busy</html>", RESULTS};
        mActivity.findViewById(R.id.action_sync).performClick();
        Launch.idleUntil(() -> UP_TO_DATE.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(2, mRequests.get());
        assertEquals("Serbia  W 1  L 0  Pts 2", Launch.rows(mActivity).get(0));
    }

    @Test
    public void failedRequestEndsTheSync() throws Exception {
        // The 503 must end the sync without a retry, so RESULTS is never requested.
        mAnswers = new String[]{null, RESULTS};
        mActivity.findViewById(R.id.action_sync).performClick();
        Launch.idleUntil(() -> !Sync.isWorking);

        assertEquals(1, mRequests.get());
        assertFalse(spinnerShows());
    }

    @Test
    public void secondSyncWhileOneWorksIsIgnored() throws Exception {
        mActivity.findViewById(R.id.action_sync).performClick();
        // Started while the first sync works, this second Sync must cancel itself in getAll,
        // leaving one request in total.
        Sync second = new Sync(mActivity, (NavigationDrawerFragment) mActivity.getFragmentManager()
                .findFragmentById(R.id.navigation_drawer));
        second.getAll();
        assertTrue(second.isCancelled());
        Launch.idleUntil(() -> UP_TO_DATE.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, mRequests.get());
    }
}
