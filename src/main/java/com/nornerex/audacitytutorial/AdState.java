package com.nornerex.audacitytutorial;

/**
 * When an interstitial helper runs the action that the user asked for.
 */
public final class AdState {
    // the action runs at once, before any ad
    public static final int RUN_IMMEDIATELY = 0;
    // the action runs once the helper has checked whether an ad is loaded
    public static final int RUN_AFTER_LOAD_CHECK = 1;
    // the action runs when the ad is dismissed
    public static final int RUN_ON_DISMISS = 2;
    // the action runs when the ad is dismissed or fails to load
    public static final int RUN_ON_DISMISS_OR_FAILURE = 3;

    private AdState() {
    }
}
