/*
 * Checks the menu entries that open store pages through the interstitial helper, and when a
 * NoAdInterstitialHelper subclass runs the user's action for each AdState value. The Helper stub
 * fixes the ad state and whether an ad is loaded, and counts showAd calls. show() resets the run
 * counter, raises the static AdHelper.interstitialShowing flag and checks that showInterstitial
 * returns whether an ad was loaded. The tests then call onAdFailed and onAdDismissed by hand to
 * see when the action runs and when the flag is cleared.
 */
package com.nornerex.audacitytutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Counts how often the action ran; show() resets it to zero.
     */
    private int runs;
    private final Runnable action = () -> runs++;

    // an interstitial helper whose state and loaded ad the test sets
    private static final class Helper extends NoAdInterstitialHelper {
        final int state;
        final boolean loaded;
        /**
         * Counts the calls to showAd.
         */
        int shown;

        Helper(int state, boolean loaded) {
            this.state = state;
            this.loaded = loaded;
        }

        @Override
        protected int getAdState() {
            return state;
        }

        @Override
        protected boolean isLoaded() {
            return loaded;
        }

        @Override
        protected void showAd() {
            shown++;
        }
    }

    // shows an interstitial and tells how often the action ran at once
    private int show(Helper helper) {
        runs = 0;
        // The flag is raised first so each test can see the helper clear it.
        AdHelper.interstitialShowing = true;
        assertEquals(helper.loaded, helper.showInterstitial(action));
        return runs;
    }

    /**
     * The toolbar shows Refresh and the two store entries. Selecting either store entry starts its
     * market link, and the interstitial flag ends cleared.
     */
    @Test
    public void menuOpensTheStoreEntriesThroughTheInterstitial() {
        Html68462 activity = Html68462Test.launch(null, null).get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); ++i) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(List.of("Refresh", "Rate this app", "More apps"), titles);

        assertTrue(activity.onOptionsItemSelected(menu.getItem(1)));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.nornerex.audacitytutorial", store.getDataString());
        assertTrue(activity.onOptionsItemSelected(menu.getItem(2)));
        assertEquals("market://developer?id=Nornerex",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(AdHelper.interstitialShowing);
    }

    /**
     * With no ad loaded, every state runs the action at once, and a later dismissal does not run
     * it again. With an ad loaded, the first two states still run it at once.
     */
    @Test
    public void actionRunsAtOnceWhenNoAdIsLoadedOrTheStateSaysSo() {
        for (int state = AdState.RUN_IMMEDIATELY; state <= AdState.RUN_ON_DISMISS_OR_FAILURE; ++state) {
            Helper helper = new Helper(state, false);
            assertEquals(1, show(helper));
            helper.onAdDismissed();
            assertEquals(1, runs);
            assertFalse(AdHelper.interstitialShowing);
        }
        assertEquals(1, show(new Helper(AdState.RUN_IMMEDIATELY, true)));
        assertEquals(1, show(new Helper(AdState.RUN_AFTER_LOAD_CHECK, true)));
        assertFalse(AdHelper.interstitialShowing);
    }

    /**
     * With a loaded ad, RUN_ON_DISMISS shows the ad and holds the action. A failure clears the
     * flag but does not run the action, and of two dismissals only the first runs it.
     */
    @Test
    public void actionWaitsForTheLoadedAdToBeDismissed() {
        Helper helper = new Helper(AdState.RUN_ON_DISMISS, true);
        assertEquals(0, show(helper));
        assertEquals(1, helper.shown);
        helper.onAdFailed();
        assertEquals(0, runs);
        assertFalse(AdHelper.interstitialShowing);
        helper.onAdDismissed();
        helper.onAdDismissed();
        assertEquals(1, runs);
    }

    /**
     * Under RUN_ON_DISMISS_OR_FAILURE the failure runs the action, and the later dismissal does
     * not run it a second time.
     */
    @Test
    public void actionRunsOnceWhenTheLoadedAdFailsOrIsDismissed() {
        Helper helper = new Helper(AdState.RUN_ON_DISMISS_OR_FAILURE, true);
        assertEquals(0, show(helper));
        helper.onAdFailed();
        helper.onAdDismissed();
        assertEquals(1, runs);
        assertFalse(AdHelper.interstitialShowing);
    }
}
