package com.nornerex.audacitytutorial;

/**
 * The attribute arrays that the app's views read.
 */
public final class ViewAttrs {
    private ViewAttrs() {
    }

    public static final class Styleable {
        // insetForeground
        public static final int[] ScrimInsetsFrameLayout = R.styleable.ScrimInsetsFrameLayout;

        private Styleable() {
        }
    }
}
