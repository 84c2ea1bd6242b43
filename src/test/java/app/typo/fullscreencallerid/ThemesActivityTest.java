/*
 * Launches Themes_Activity the way the launcher does, then checks its theme grid, ad banner,
 * interstitial rotation and slide-out drawer. The static pos and selected_screen fields carry the
 * choice across tests, so each test starts from cell 0 with the yellowflower image. The default
 * SharedPreferences supply the bool switch and the addno counter that decide interstitials.
 * Network work runs off the main thread, so the drawer tests poll in real time and drain the main
 * looper until results land.
 */
package app.typo.fullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The theme picker screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences preferences;

    @Before
    public void startFromFirstTheme() {
        // Both fields are static and outlive a test, so they are reset to the first theme.
        Themes_Activity.pos = 0;
        Themes_Activity.selected_screen = R.drawable.yellowflower;
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private Themes_Activity launch() {
        // Resolving the launch intent proves the manifest makes this activity the launcher entry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Themes_Activity.class.getName(), launcher.getComponent().getClassName());
        // setup carries the activity through to visible, so the grid lays out its cells.
        return Robolectric.buildActivity(Themes_Activity.class, launcher).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int resId(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void assertOnlyMarked(GridView grid, int position) {
        // There are ten cells, and the check mark is visible only on the one at position.
        assertEquals(10, grid.getChildCount());
        for (int i = 0; i < 10; i++) {
            View mark = grid.getChildAt(i).findViewById(R.id.img_select);
            assertEquals("cell " + i, i == position, mark.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void tappingAThemeMarksItShowsItAndSelectsItsFullImage() {
        Themes_Activity activity = launch();
        assertEquals("Themes", ((Toolbar) activity.findViewById(R.id.toolbar1)).getTitle());
        GridView grid = activity.findViewById(R.id.themes_list);
        assertOnlyMarked(grid, 0);

        grid.performItemClick(grid.getChildAt(3), 3, 3);
        idle(100);
        assertOnlyMarked(grid, 3);
        // The preview shows classic1 while the full-screen pick is classic, a different resource.
        assertEquals(R.drawable.classic1, resId(activity.findViewById(R.id.themes_img)));
        assertEquals(R.drawable.classic, Themes_Activity.selected_screen);

        // The last cell works too and selects artistic.
        grid.performItemClick(grid.getChildAt(9), 9, 9);
        idle(100);
        assertOnlyMarked(grid, 9);
        assertEquals(R.drawable.artistic, Themes_Activity.selected_screen);
    }

    @Test
    public void bannerLoadsAnAd() {
        View banner = launch().findViewById(R.id.adView1);
        assertTrue(banner instanceof AdView);
        assertEquals("Ad", ((AdView) banner).getText().toString());
    }

    @Test
    public void interstitialsAlternateAndCountEachTurn() {
        // bool turns interstitials on; addno 0 is an even turn, which shows StartApp and counts up
        // to 1.
        preferences.edit().putBoolean("bool", true).putInt("addno", 0).commit();
        launch();
        assertEquals("StartApp ad", ShadowToast.getTextOfLatestToast());
        assertEquals(1, preferences.getInt("addno", -1));

        ShadowToast.reset();
        launch();
        // Lets the failed AdMob load call back.
        idle(10);
        // Odd turn: the AdMob load fails without an ad network, so the listener falls back to StartApp.
        assertEquals("StartApp ad", ShadowToast.getTextOfLatestToast());
        assertEquals(2, preferences.getInt("addno", -1));
    }

    @Test
    public void withoutBoolNoInterstitialRuns() {
        launch();
        idle(10);
        // Without bool no toast appears and addno is never written.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(preferences.contains("addno"));
    }

    @Test
    public void handleOpensTheLockedDrawerAndFetchedAppsFillTheGrid() throws Exception {
        URI url = URI.create(app.getString(R.string.url));
        // Serves a two-name JSON list on the port and path taken from R.string.url, so the fetch
        // reaches this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        byte[] list = "[{\"name\":\"Alpha\"},{\"name\":\"Beta\"}]".getBytes(StandardCharsets.UTF_8);
        server.createContext(url.getPath(), exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        server.start();
        try {
            preferences.edit().putBoolean("bool", true).commit();
            Themes_Activity activity = launch();
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            View drawerView = activity.findViewById(R.id.drawerView);
            // The right drawer starts locked closed; only the handle opens it.
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.RIGHT));

            // A single touch down on the handle is what opens the drawer.
            activity.findViewById(R.id.handle).dispatchTouchEvent(MotionEvent.obtain(
                    SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
            // The drawer slides as the host draws frames.
            Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
            // Ten frames 100 ms apart give the slide time to finish; afterwards the main view sits
            // shifted left by the drawer's full width, within half a pixel.
            for (int frame = 0; frame < 10; frame++) {
                idle(100);
                activity.getWindow().getDecorView().draw(screen);
            }
            assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
            assertEquals(-drawerView.getWidth(), activity.findViewById(R.id.mainView).getTranslationX(), 0.5f);

            GridView ads = activity.findViewById(R.id.ads);
            // The fetch result arrives from another thread, so this waits in real time, up to 100
            // rounds of 50 ms, draining the looper until the grid has an adapter.
            for (int i = 0; i < 100 && ads.getAdapter() == null; i++) {
                Thread.sleep(50);
                idle(10);
            }
            idle(100);
            assertEquals(View.VISIBLE, ads.getVisibility());
            // One cell per name, in list order.
            assertEquals(2, ads.getChildCount());
            assertEquals("Alpha", ((TextView) ads.getChildAt(0)).getText().toString());
            assertEquals("Beta", ((TextView) ads.getChildAt(1)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedFetchHidesTheAppsGrid() throws Exception {
        preferences.edit().putBoolean("bool", true).commit();
        GridView ads = launch().findViewById(R.id.ads);
        // No server listens, so the fetch fails; this polls for up to about 5 s for the grid to be
        // hidden.
        for (int i = 0; i < 100 && ads.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle(10);
        }
        assertEquals(View.GONE, ads.getVisibility());
        // A failed fetch leaves no adapter.
        assertNull(ads.getAdapter());
    }
}
