/*
 * Robolectric tests that launch MainActivity through the app's launch intent and check its visible
 * behaviour: the bridge's WebView loads and serves a bundled page, the decor shows the paper
 * colour behind transparent bars, window insets become decor padding, bar icons are dark, and
 * rotation keeps the same activity. launch runs before each test and fills the shared controller,
 * activity, decor and bars fields. The ServiceWorkerController shadow is registered through
 * @Config so the activity can obtain a controller during setup.
 */
package link.tapwa.app;

import static androidx.core.view.WindowInsetsCompat.Type.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.*;

import androidx.core.graphics.Insets;
import androidx.core.view.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowServiceWorkerController.class)
public class MainActivityTest {

    /** Host set-up: stands in for the device's ServiceWorkerController, which Robolectric lacks. */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            // Each call returns a new no-op controller whose settings are null and which discards
            // any client given to it.
            return new ServiceWorkerController() {
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
                public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View decor;
    private WindowInsetsControllerCompat bars;

    /** The start, as the launcher does it, on a host with a WebView installed. */
    @Before
    public void launch() {
        // A current WebView package is faked before setup(), which drives the activity through
        // create, start and resume.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "140.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // The package manager's launch intent makes the start match a tap on the launcher icon.
        controller = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication()
            .getPackageManager().getLaunchIntentForPackage("link.tapwa.app")).setup();
        activity = controller.get();
        decor = activity.getWindow().getDecorView();
        bars = WindowCompat.getInsetsController(activity.getWindow(), decor);
    }

    @Test
    public void bridgeServesTheWebApp() {
        WebView webView = activity.getBridge().getWebView();
        assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://localhost/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // The request for the root path goes straight to the client's interception, so a null
        // response here fails the test with an exception rather than an assertion.
        WebResourceResponse page = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
        // The "\\A" delimiter makes the scanner return the whole stream as one token.
        assertTrue(new Scanner(page.getData()).useDelimiter("\\A").next().contains("<p>Tapwa</p>"));
    }

    @Test
    public void paperBehindTransparentBars() {
        assertEquals(activity.getColor(R.color.tapwa_paper), ((ColorDrawable) decor.getBackground()).getColor());
        assertEquals(0, activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void insetsPadTheDecorAndAreConsumed() {
        WindowInsetsCompat.Builder insets = new WindowInsetsCompat.Builder()
            .setInsets(statusBars(), Insets.of(0, 24, 0, 0))
            .setInsets(navigationBars(), Insets.of(0, 0, 0, 48));
        // With a 24 top status inset and a 48 bottom navigation inset, padding becomes 24 and 48,
        // and the returned insets hold nothing for system bars or cutout.
        WindowInsetsCompat returned = ViewCompat.dispatchApplyWindowInsets(decor, insets.build());
        assertEquals(24, decor.getPaddingTop());
        assertEquals(48, decor.getPaddingBottom());
        assertEquals(Insets.NONE, returned.getInsets(systemBars() | displayCutout()));

        // Adding a 300 keyboard inset sets bottom padding to 300, not 348, so the larger inset
        // replaces the navigation one.
        ViewCompat.dispatchApplyWindowInsets(decor, insets.setInsets(ime(), Insets.of(0, 0, 0, 300)).build());
        assertEquals(300, decor.getPaddingBottom());
    }

    @Test
    public void barsCarryDarkIcons() {
        assertTrue(bars.isAppearanceLightStatusBars());
        assertTrue(bars.isAppearanceLightNavigationBars());
    }

    @Test
    public void rotationIsHandledInPlace() {
        // Icons and top padding are changed first so the asserts below can show that rotation
        // restores both.
        bars.setAppearanceLightStatusBars(false);
        bars.setAppearanceLightNavigationBars(false);
        int top = decor.getPaddingTop();
        decor.setPadding(0, top + 2, 0, 0);

        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(rotated);
        // Work posted during the configuration change runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // The same instance proves the activity handled the change itself instead of being
        // recreated.
        assertSame(activity, controller.get());
        barsCarryDarkIcons();
        assertEquals(top, decor.getPaddingTop());
    }
}
