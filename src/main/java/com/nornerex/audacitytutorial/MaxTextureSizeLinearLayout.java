package com.nornerex.audacitytutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
* A LinearLayout that is capable of finding the maximum texture size of the renderer.
* <br/><br/>
* Note that this 'hack' depends on the views being Hardware Accelerated, and only works
* in API 14 and greater where the method call is available.
*/
public class MaxTextureSizeLinearLayout extends LinearLayout {
    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A ViewGroup skips onDraw by default; clearing the flag lets onDraw run so the limits can
        // be read.
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
    }

    /**
     * Implementing this method will trigger the on-draw event to set up the TextureUtils
     * statics.
     * @param canvas The canvas that the view is drawing on and that can query the max
     *               texture size.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The maximum bitmap size calls exist from API 14, and values are read only from a
        // hardware canvas; otherwise TextureUtils keeps whatever it already holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // hardware renderer will be true - this is the only time it should be called
            if (canvas.isHardwareAccelerated()) {
                TextureUtils.maxBitmapWidth = canvas.getMaximumBitmapWidth();
                TextureUtils.maxBitmapHeight = canvas.getMaximumBitmapHeight();
            }
        }

        // this method will toggle a flag in the view so that it does not redraw whenever
        // invalidate is called, removing the excess draw calls
        setWillNotDraw(true);
    }
}
