/*
 * Plain stand-in for the ad service's ad units: no ad network is rebuilt here.
 */
package com.nornerex.audacitytutorial;

public final class AdUnits {
    private AdUnits() {
    }

    /**
     * Where in a screen an ad is placed.
     */
    public enum Placement {
        CONTENT
    }
}
