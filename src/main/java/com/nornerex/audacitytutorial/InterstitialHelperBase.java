package com.nornerex.audacitytutorial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base class for interstitial ad helpers.
 */
public abstract class InterstitialHelperBase {
    boolean shouldShowAd = true;
    // the action to run around the display of the interstitial
    private Runnable pendingAction;

    protected abstract int getAdState();

    /**
     * Gets a flag indicating whether the interstitial helper can show an ad in the given activity.
     * @param activity The activity to test against.
     * @return true if this helper can show ads in the given activity, false otherwise.
     */
    protected abstract boolean canShowOn(Activity activity);

    /**
     * Gets a value indicating whether this helper can display ads.
     * @return true if this helper can show ads, false otherwise.
     */
    protected abstract boolean canShowAd();

    /**
     * Gets a value indicating whether an interstitial ad has been loaded successfully.
     * @return true if an ad was loaded and can be shown, false otherwise.
     */
    protected abstract boolean isLoaded();

    /**
     * Loads an interstitial ad.
     */
    protected abstract void loadAd();

    /**
     * Displays the loaded interstitial ad; onAdDismissed is to be called when it is closed.
     */
    protected abstract void showAd();

    /**
     * Performs the pending action, if one exists, and unsets it.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();

            pendingAction = null;
        }
    }

    /**
     * runPendingAction clears the action after running it, so the several trigger points in this
     * class run a stored action at most once.
     */
    public final boolean showInterstitial(Runnable action) {
        // always store the action for later
        pendingAction = action;

        // in this state the action runs right away
        if (getAdState() == AdState.RUN_IMMEDIATELY) {
            // In RUN_IMMEDIATELY the action runs and the finish is reported before the load
            // check, so the block below skips this state.
            runPendingAction();
            AdHelper.onInterstitialFinished();
        }

        // When no ad is loaded, the action runs now in the other states too, so the caller does
        // not wait on an ad that cannot show.
        boolean result = isLoaded();

        if ((!result || getAdState() == AdState.RUN_AFTER_LOAD_CHECK)
                && getAdState() != AdState.RUN_IMMEDIATELY) {
            // make sure the event can run without blocking
            runPendingAction();

            AdHelper.onInterstitialFinished();
        }

        if (result) {
            showAd();
        }

        // The result reports whether an ad was loaded, not whether the action ran.
        return result;
    }

    /**
     * Method to be called whenever an ad fails to load.
     */
    protected final void onAdFailed() {
        // Only RUN_ON_DISMISS_OR_FAILURE runs the action on failure. In RUN_ON_DISMISS it stays
        // pending until the next showInterstitial replaces it.
        if (getAdState() == AdState.RUN_ON_DISMISS_OR_FAILURE) {
            // since the ad load failed, run this event without the ad
            runPendingAction();
        }

        AdHelper.onInterstitialFinished();
    }

    /**
     * Method to be called whenever an ad is dismissed.
     */
    protected final void onAdDismissed() {
        if (getAdState() == AdState.RUN_ON_DISMISS || getAdState() == AdState.RUN_ON_DISMISS_OR_FAILURE) {
            // run the action from the user request
            runPendingAction();
        }


        AdHelper.onInterstitialFinished();
    }

    /**
     * Called when the ad is closed. Does nothing by default.
     */
    protected void onAdClosed() {
    }

    /**
     * Captures the audio item that was paused while waiting for a paused state from the audio service.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String paused = intent.getStringExtra("");

                switch (AudioStates.State.valueOf(paused)) {
                    case Paused:
                        // Only the first Paused broadcast after awaitingPausedItem is set is
                        // captured; the flag is then cleared.
                        if (awaitingPausedItem) {
                            currentAudioItem = intent.getParcelableExtra("");
                            awaitingPausedItem = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The audio item that was paused
     */
    static AudioItem currentAudioItem;
    /**
     * Flag indicating that we're waiting for the audio service to pause the player
     */
    static boolean awaitingPausedItem;
    /**
     * An instance of AudioServiceReceiver
     */
    static AudioServiceReceiver audioServiceReceiver;
    /**
     * The application context
     */
    static Context appContext;
}
