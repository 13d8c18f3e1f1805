/*
 * A FrameLayout that paints a drawable over the strips of its area covered by system windows, such
 * as the status and navigation bars. fitSystemWindows records the insets and turns drawing on.
 * draw then paints the normal content first and fills the top, bottom, left and right strips with
 * the scrim drawable on top of it.
 */
package com.nornerex.audacitytutorial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout which draws a scrim over decor windows (e.g status bar and button bar).
 * Can be used as a root screen of any activities with {@code windowTranslucentStatus}/{@code
 * windowTranslucentNavigation}.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

    private Drawable insetsScrim;
    private Rect insets;
    private Rect scrimRect = new Rect();

    private OnInsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout,
                defStyle, 0 // No style
        );
        // With no typed array, insetsScrim stays null, so draw never paints a scrim.
        if (attributes == null) {
            return;
        }

        insetsScrim = attributes.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        attributes.recycle();
        // Don't draw until Insets available
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (insets != null && insetsScrim != null) {

            final int sc = canvas.save();
            // Undoes the scroll offset so the strips stay at the view's edges however far its
            // content is scrolled.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            scrimRect.set(0, 0, width, insets.top);
            insetsScrim.setBounds(scrimRect);
            insetsScrim.draw(canvas);

            // Bottom
            scrimRect.set(0, height - insets.bottom, width, height);
            insetsScrim.setBounds(scrimRect);
            insetsScrim.draw(canvas);

            // Left
            scrimRect.set(0, insets.top, insets.left, height - insets.bottom);
            // The side strips run between the top and bottom strips, so corners are not painted
            // twice; with width 1080, height 1920, top 63 and bottom 126, the left strip spans y
            // 63 to 1794.
            insetsScrim.setBounds(scrimRect);
            insetsScrim.draw(canvas);

            // Right
            scrimRect.set(width - insets.right, insets.top, width, height - insets.bottom);
            insetsScrim.setBounds(scrimRect);
            insetsScrim.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Copied because the passed Rect belongs to the caller; returning true marks the insets as
        // consumed, so they are not dispatched further to children.
        this.insets = new Rect(insets);
        // Drawing is turned on only once insets exist and a scrim is set, which lifts the
        // setWillNotDraw(true) from initAttributes.
        setWillNotDraw(insetsScrim == null);
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (insetsScrim != null) {
            // Registering the view as the drawable's callback lets the drawable request redraws;
            // it is cleared on detach so the drawable keeps no reference to a detached view.
            insetsScrim.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetsScrim != null) {
            insetsScrim.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public interface OnInsetsCallback {
    }
}
