/*
 * Drives the Html68462 screen under Robolectric and checks, through the shadow of its WebView, how
 * it picks the page to load, routes link clicks, downloads and geolocation prompts, handles back
 * and refresh, and keeps its state. Each test first launches a fresh screen with the static launch
 * helper, which NavigationTest also uses. It then reaches the screen's WebViewClient and
 * WebChromeClient through the shadow and calls their callbacks directly, as the WebView would.
 * After each step that posts work, the main looper is idled so queued tasks have run before the
 * assertions read their results.
 */
package com.nornerex.audacitytutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Html68462Test {
    /**
     * The page the screen is expected to load when no valid page is asked for; many assertions
     * compare the last loaded URL against it.
     */
    static final String CONTENTS = "file:///android_asset/Html68462/index.html";
    /**
     * The intent extra that names a page path inside the archive; StartApp passes the same key.
     */
    private static final String PAGE_EXTRA = "com.nornerex.audacitytutorial.NAVIGATION_PAGE";

    private ActivityController<Html68462> controller;
    private Html68462 activity;

    /**
     * Builds and sets up the screen, then idles the main looper so work posted during creation has
     * run. A null page leaves the extra out, and a null state creates the screen fresh.
     */
    static ActivityController<Html68462> launch(String page, Bundle savedState) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Html68462.class);
        if (page != null) {
            intent.putExtra(PAGE_EXTRA, page);
        }
        ActivityController<Html68462> controller = Robolectric.buildActivity(Html68462.class, intent);
        // Passing a Bundle to setup hands it to the screen as saved state, which the restore test
        // relies on.
        if (savedState == null) {
            controller.setup();
        } else {
            controller.setup(savedState);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Keeps the controller and the screen in fields so the helpers below can reach them.
     */
    private void launch(String page) {
        controller = launch(page, null);
        activity = controller.get();
    }

    /**
     * Reads the screen's webView field directly, so these tests need that field to stay visible
     * within the package.
     */
    private ShadowWebView webView() {
        return shadowOf(activity.webView);
    }

    private WebViewClient client() {
        return webView().getWebViewClient();
    }

    private WebChromeClient chrome() {
        return webView().getWebChromeClient();
    }

    private MenuItem refreshItem() {
        // Looks the item up again on each call, because rebuilding the menu replaces the item.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
    }

    // records the answers that reach a page's geolocation callback
    private static final class Answers implements GeolocationPermissions.Callback {
        /**
         * Holds one entry for each invoke, in order, so a test can check both the answer and that
         * it came only once.
         */
        final List<Boolean> allowed = new ArrayList<>();

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            // Every prompt here uses this origin, so any other origin means the screen passed the
            // wrong one on.
            assertEquals("https://maps.example", origin);
            allowed.add(allow);
        }
    }

    /**
     * Asks for geolocation as a page would and returns the recorder for the answers that arrive
     * later.
     */
    private Answers prompt() {
        Answers answers = new Answers();
        chrome().onGeolocationPermissionsShowPrompt("https://maps.example", answers);
        return answers;
    }

    /**
     * Presses a button of the most recent dialog, then idles the looper so the button's listener
     * has run.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With no page extra, the contents load, the title comes from resources and the content ad
     * layout stays hidden.
     */
    @Test
    public void startOpensTheContentsPageWithItsTitle() {
        launch(null);

        assertEquals(CONTENTS, webView().getLastLoadedUrl());
        assertEquals("Tutorial", activity.getActionBar().getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void navigationPageExtraOpensThatPage() {
        launch("/page.html");

        assertEquals("file:///android_asset/Html68462/page.html", webView().getLastLoadedUrl());
    }

    /**
     * Parent-directory paths with either kind of separator, and the empty page, must all fall back
     * to the contents; the page string serves as the assertion message, so a failure names its
     * case.
     */
    @Test
    public void pagesOutsideTheArchiveAndEmptyPagesOpenTheContents() {
        for (String page : new String[] {"/../x.html", "/..\\x.html", ""}) {
            launch(page);
            assertEquals(page, CONTENTS, webView().getLastLoadedUrl());
        }
    }

    /**
     * By default Robolectric lets every intent start, so the dial intent is recorded.
     * checkActivities(true) makes startActivity throw when no activity matches, which drives the
     * toast branch.
     */
    @Test
    public void telLinksGoToTheDialerOrToastWhenThereIsNone() {
        launch(null);

        assertTrue(client().shouldOverrideUrlLoading(activity.webView, "tel:123"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123", dial.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, "tel:123"));
        assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Non-web schemes open an app with ACTION_VIEW and leave the WebView on the contents. Once no
     * activity resolves, the mailto and vnd.youtube links load in the WebView instead.
     */
    @Test
    public void appLinksGoToAnAppOrLoadInTheWebView() {
        launch(null);
        for (String url : new String[] {"mailto:a@b.c", "geo:1,2", "market://details?id=x", "vnd.youtube:abc"}) {
            assertTrue(client().shouldOverrideUrlLoading(activity.webView, url));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        assertEquals(CONTENTS, webView().getLastLoadedUrl());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String url : new String[] {"mailto:a@b.c", "vnd.youtube:abc"}) {
            assertTrue(client().shouldOverrideUrlLoading(activity.webView, url));
            assertEquals(url, webView().getLastLoadedUrl());
        }
    }

    /**
     * A Play web link is rewritten to a market link and started, while the WebView stays on the
     * contents.
     */
    @Test
    public void playLinksGoToTheStoreAndOtherLinksLoadInTheWebView() {
        launch(null);

        assertTrue(client().shouldOverrideUrlLoading(activity.webView,
                "https://play.google.com/store/apps/details?id=a.b"));
        assertEquals("market://details?id=a.b", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(CONTENTS, webView().getLastLoadedUrl());

        assertTrue(client().shouldOverrideUrlLoading(activity.webView, "https://example.com/a"));
        assertEquals("https://example.com/a", webView().getLastLoadedUrl());
        activity.webView.loadUrl(CONTENTS);
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, "about:blank"));
        assertEquals("https://example.com/a", webView().getLastLoadedUrl());
        // Only the Play link started an activity, and it was already taken from the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Two history entries let the first back press go back once without finishing. The second
     * press finds no history to go back to, so the screen finishes and goBack is not called again.
     * Each press is dispatched as a key down followed by a key up.
     */
    @Test
    public void backWalksTheHistoryThenLeaves() {
        launch(null);
        webView().pushEntryToHistory(CONTENTS);
        webView().pushEntryToHistory("file:///android_asset/Html68462/page.html");

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, webView().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, webView().getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    /**
     * Selecting refresh reloads once. Between page start and page finish the item's action view is
     * a ProgressBar, and finishing clears it.
     */
    @Test
    public void refreshReloadsAndShowsProgressWhileLoading() {
        launch(null);

        assertTrue(activity.onOptionsItemSelected(refreshItem()));
        assertEquals(1, webView().getReloadInvocations());

        client().onPageStarted(activity.webView, CONTENTS, null);
        assertTrue(refreshItem().getActionView() instanceof ProgressBar);
        client().onPageFinished(activity.webView, CONTENTS);
        assertNull(refreshItem().getActionView());

        // a menu made while a page loads starts with the progress view
        client().onPageStarted(activity.webView, CONTENTS, null);
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = refreshItem();
        assertTrue(item.getActionView() instanceof ProgressBar);
        // The screen's refreshMenuItem field must be the rebuilt item itself, so that later page
        // events reach the item on screen.
        assertTrue(item == activity.refreshMenuItem);
    }

    /**
     * The first intent carries the mime type. With checkActivities on and only an https viewer
     * installed, the typed intent matches no filter, because that filter declares no types. The
     * screen is expected to retry with the URL alone, which the https viewer resolves, so the
     * second intent has no type.
     */
    @Test
    public void downloadsGoToAnAppOrTheBrowser() {
        launch(null);
        String url = "https://example.com/a.pdf";

        webView().getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, view.getDataString());
        assertEquals("application/pdf", view.getType());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        StoreLinksTest.installApp("https");
        webView().getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 10);
        view = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, view.getDataString());
        assertNull(view.getType());
    }

    /**
     * With the permission already granted, the callback gets true at once and no permission
     * request is made.
     */
    @Test
    public void geolocationIsAllowedAtOnceWhenGranted() {
        launch(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        assertEquals(List.of(true), prompt().allowed);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * In each round the screen requests the permission with request code 1. Delivering the same
     * result twice must still give exactly one answer: true for granted, false for denied.
     */
    @Test
    public void geolocationAsksForThePermissionAndPassesTheAnswerOnce() {
        launch(null);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};

        for (int result : new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            Answers answers = prompt();
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
            activity.onRequestPermissionsResult(1, location, new int[] {result});
            activity.onRequestPermissionsResult(1, location, new int[] {result});
            assertEquals(List.of(result == PackageManager.PERMISSION_GRANTED), answers.allowed);
        }
    }

    /**
     * When a rationale is due, a dialog shows first and nothing is requested until OK. OK requests
     * the permission but answers nothing yet, because the answer waits for the permission result.
     * The negative button and cancelling each answer false once.
     */
    @Test
    public void geolocationRationaleAsksOnOkAndDeniesOnCancel() {
        launch(null);
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);

        Answers answers = prompt();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.location_permission_request),
                shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        click(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(answers.allowed.isEmpty());

        answers = prompt();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(false), answers.allowed);

        answers = prompt();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), answers.allowed);
    }

    /**
     * The screen is expected to set the new quota to twice the estimated size: an estimate of 5000
     * gives 10000. The one-element array lets the lambda hand out the value.
     */
    @Test
    public void exceededDatabaseQuotaIsRaisedToTwiceTheEstimate() {
        launch(null);
        long[] quota = new long[1];

        chrome().onExceededDatabaseQuota(CONTENTS, "db", 0, 5000, 0, newQuota -> quota[0] = newQuota);
        assertEquals(10000, quota[0]);
    }

    /**
     * Pause and resume must reach the WebView. The saved Bundle, given to a fresh launch, has to
     * restore the pushed history, so the current URL is the page and not the contents.
     */
    @Test
    public void stateIsRestoredAndPauseReachesTheWebView() {
        launch(null);
        webView().pushEntryToHistory("file:///android_asset/Html68462/page.html");
        controller.pause();
        assertTrue(webView().wasOnPauseCalled());
        controller.resume();
        assertTrue(webView().wasOnResumeCalled());
        Bundle state = new Bundle();
        controller.saveInstanceState(state);

        activity = launch(null, state).get();
        assertEquals("file:///android_asset/Html68462/page.html", activity.webView.getUrl());
    }
}
