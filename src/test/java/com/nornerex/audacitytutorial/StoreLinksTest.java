/*
 * Tests how the two store entries and LinkUtils open store links under Google Play, under the
 * amazonStore flag and under an alternate store prefix, and how each falls back. Links are read as
 * intents started on the application's shadow. installApp registers fake viewer activities so
 * that, with checkActivities on, the chosen schemes resolve and all others throw. withSublink
 * swaps in resources so that Market188766 reads a test sublink. resetStore clears the static store
 * fields after each test so they do not carry over into other tests.
 */
package com.nornerex.audacitytutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {
    private Application app;
    private Activity activity;

    // makes an app on the device view the links of the scheme
    static void installApp(String scheme) {
        // The viewer's package and class are made up; only the filter's scheme decides what
        // resolves.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer." + scheme);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity are matched as if they had the DEFAULT
        // category, so the filter needs it to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(viewer);
        packageManager.addIntentFilterForActivity(viewer, filter);
    }

    // a context whose resources give the sublink of Market188766
    private Context withSublink(final String sublink) {
        // Resources built on the same assets answer the sublink id with the test value and hand
        // every other id to the real resources.
        Resources res = activity.getResources();
        final Resources sublinkRes = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Market188766_sublink ? sublink : super.getString(id);
            }
        };
        return new ContextWrapper(activity) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                return sublinkRes;
            }
        };
    }

    private String nextLink() {
        // Takes the next started activity from the queue; null when none was started.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The store fields are static, so each test's changes must be undone here.
     */
    @After
    public void resetStore() {
        LinkUtils.amazonStore = false;
        LinkUtils.alternateStoreLinkPrefix = null;
    }

    @Test
    public void storeEntriesOpenTheirPagesInGooglePlay() {
        new Market188766().runIntent(activity);
        assertEquals("market://details?id=com.nornerex.audacitytutorial", nextLink());
        new Market205503().runIntent(activity);
        assertEquals("market://developer?id=Nornerex", nextLink());
    }

    /**
     * With checkActivities on and no viewers, both the market link and its web fallback fail, so
     * nothing starts and the toast shows. Once http and https viewers exist, each sublink falls
     * back to its web page: details, developer and dev go under the apps path, and search goes
     * under the store path.
     */
    @Test
    public void googlePlayFallsBackToItsWebPagesThenToAToast() {
        shadowOf(app).checkActivities(true);
        String[][] fallbacks = {
                {"details?id=a.b", "http://play.google.com/store/apps/details?id=a.b"},
                {"developer?id=Me", "http://play.google.com/store/apps/developer?id=Me"},
                {"dev?id=123", "https://play.google.com/store/apps/dev?id=123"},
                {"search?q=sound", "http://play.google.com/store/search?q=sound"},
        };
        new Market188766().runIntent(withSublink("details?id=not.installed"));
        assertNull(nextLink());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

        installApp("http");
        installApp("https");
        for (String[] fallback : fallbacks) {
            new Market188766().runIntent(withSublink(fallback[0]));
            assertEquals(fallback[1], nextLink());
        }
    }

    /**
     * Under the flag the entry opens the app page by its own scheme, and without checkActivities
     * every intent starts. A search sublink is expected to start nothing and show the toast. Once
     * only http resolves, the app page falls back to its web page.
     */
    @Test
    public void amazonOpensTheAppPageOrItsWebPage() {
        LinkUtils.amazonStore = true;
        new Market188766().runIntent(activity);
        assertEquals("amzn://apps/com.nornerex.audacitytutorial", nextLink());

        new Market188766().runIntent(withSublink("search?q=sound"));
        assertNull(nextLink());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

        shadowOf(app).checkActivities(true);
        installApp("http");
        new Market188766().runIntent(activity);
        assertEquals("http://www.amazon.com/gp/mas/dl/com.nornerex.audacitytutorial", nextLink());
    }

    /**
     * resolveLink asks the package manager, so before any app takes the alternate scheme nothing
     * starts and no toast shows; after installApp the link opens.
     */
    @Test
    public void alternateStoreOpensOnlyAResolvedLink() {
        LinkUtils.alternateStoreLinkPrefix = "appstore://details?id=";
        new Market188766().runIntent(activity);
        assertNull(nextLink());
        assertNull(ShadowToast.getLatestToast());

        installApp("appstore");
        new Market188766().runIntent(activity);
        assertEquals("appstore://details?id=com.nornerex.audacitytutorial", nextLink());
    }

    /**
     * For the apps details link the prefix is /store/apps/, so the text after it becomes the
     * market link; for the search link the shorter /store/ prefix is cut instead. Other hosts, or
     * paths outside /store/, return false and start nothing.
     */
    @Test
    public void playWebLinksAreHandedToTheStoreApp() {
        assertTrue(LinkUtils.handleLink(activity, "https://play.google.com/store/apps/details?id=a.b"));
        assertEquals("market://details?id=a.b", nextLink());
        assertTrue(LinkUtils.handleLink(activity, "http://play.google.com/store/search?q=sound"));
        assertEquals("market://search?q=sound", nextLink());

        assertFalse(LinkUtils.handleLink(activity, "https://example.com/store/apps/details?id=a.b"));
        assertFalse(LinkUtils.handleLink(activity, "https://play.google.com/about"));
        assertNull(nextLink());
    }

    /**
     * The id comes from the query and any other parameters are ignored; a sublink with no id gives
     * the empty string.
     */
    @Test
    public void appIdIsTheIdParameter() {
        assertEquals("a.b", LinkUtils.extractAppId("details?id=a.b&hl=en"));
        assertEquals("", LinkUtils.extractAppId("search?q=sound"));
    }
}
