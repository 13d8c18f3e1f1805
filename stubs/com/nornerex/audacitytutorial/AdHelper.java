/*
 * Plain stand-in for the ad service: no ad network is rebuilt here, so no ad ever shows. Content ad
 * areas stay empty and hidden, and interstitials go through NoAdInterstitialHelper, whose ads
 * never load.
 */
package com.nornerex.audacitytutorial;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdHelper {
    // true from the hand-off of an action to an interstitial until that interstitial finishes
    static boolean interstitialShowing;
    private static InterstitialHelperBase interstitialHelper;

    private AdHelper() {
    }

    /**
     * Shows no ad: the ad area stays empty and hidden.
     */
    public static void showContentAd(Activity activity, LinearLayout layout, AdUnits.Placement placement) {
        layout.removeAllViews();
        layout.setVisibility(View.GONE);
    }

    /**
     * Runs the action around an interstitial, or at once when none can show on the activity.
     */
    public static void showInterstitial(Activity activity, Runnable action) {
        if (interstitialHelper == null) {
            interstitialHelper = new NoAdInterstitialHelper();
            interstitialHelper.loadAd();
        }

        if (interstitialHelper.canShowOn(activity)) {
            interstitialShowing = true;
            interstitialHelper.showInterstitial(action);
        } else {
            action.run();
        }
    }

    /**
     * Called when an interstitial has finished, shown or not.
     */
    public static void onInterstitialFinished() {
        interstitialShowing = false;
    }
}
