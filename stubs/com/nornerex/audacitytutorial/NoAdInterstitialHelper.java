/*
 * Plain stand-in for an ad network's interstitial helper: no ad network is rebuilt here, so no ad
 * ever loads, and the action runs on that failure.
 */
package com.nornerex.audacitytutorial;

import android.app.Activity;

class NoAdInterstitialHelper extends InterstitialHelperBase {
    @Override
    protected int getAdState() {
        return AdState.RUN_ON_DISMISS_OR_FAILURE;
    }

    @Override
    protected boolean canShowOn(Activity activity) {
        return true;
    }

    @Override
    protected boolean canShowAd() {
        return false;
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected void loadAd() {
        // there is no ad network to load from
        onAdFailed();
    }

    @Override
    protected void showAd() {
        // never called: no ad ever loads
    }
}
