package com.nornerex.audacitytutorial;

/**
 * The renderer's maximum bitmap size, as MaxTextureSizeLinearLayout records it.
 */
public final class TextureUtils {
    public static int maxBitmapWidth;
    public static int maxBitmapHeight;

    private TextureUtils() {
    }
}
