/*
 * A WebView that takes part in nested scrolling as a child, so an enclosing parent can react to
 * vertical drags on the page. All NestedScrollingChild calls are forwarded to a
 * NestedScrollingChildHelper, and onTouchEvent drives the sequence: start on down, pre-scroll then
 * scroll on each move, and stop on up, cancel or any pointer change. Between events it keeps the
 * last touch y and the total window offset the parent has caused, so later events can be corrected
 * for the view having moved on screen.
 */
package com.nornerex.audacitytutorial;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * Stock WebView with NestedScrolling enabled!
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    @SuppressWarnings("unused")
    public static final String TAG = NestedScrollWebView.class.getSimpleName();

    /**
     * Both arrays are reused on every move event instead of being allocated each time; index 1
     * holds the vertical value.
     */
    private final int[] scrollOffset = new int[2]; // offset in window reported by the nested scroll
    private final int[] scrollConsumed = new int[2]; // distance consumed by the nested scrolling parent

    private NestedScrollingChildHelper childHelper; // nested scroll helper
    private int lastTouchY; // previous touch y position
    private int nestedOffsetY; // distance scrolled since last touch down

    public NestedScrollWebView(Context context) {
        super(context);
        initNestedHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNestedHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNestedHelper();
    }

    /**
     * setNestedScrollingEnabled is overridden to forward to childHelper, so the helper must exist
     * before that call, or it would throw a NullPointerException.
     */
    private void initNestedHelper() {
        // Use nested scroll helper
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int
            dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;
        // Move events are adjusted on this copy, so the parent's offsets can be applied without
        // changing the caller's event; the copy is recycled at the end.
        final MotionEvent vtev = MotionEvent.obtain(event);
        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        final int y = (int) event.getY();
        // The parent may have moved this view since the gesture began; shifting by the accumulated
        // offset keeps the coordinates in one steady frame for the whole gesture.
        event.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                // start NestedScroll
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                returnValue = super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, which asks for a larger scrollY.
                int deltaY = lastTouchY - y;
                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                int oldY = getScrollY();
                lastTouchY = y - scrollOffset[1];
                // The view's own share is clamped only at the top: with oldY 0 and deltaY -30,
                // newScrollY is 0, consumed is 0, and all -30 is offered to the parent as
                // unconsumed.
                int newScrollY = Math.max(0, oldY + deltaY);
                int consumed = newScrollY - oldY;
                int remaining = deltaY - consumed;
                // NestedScroll
                if (dispatchNestedScroll(0, consumed, 0, remaining, scrollOffset)) {
                    lastTouchY -= scrollOffset[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // The WebView does its own scrolling from the adjusted copy, not from the raw
                // event.
                returnValue = super.onTouchEvent(vtev);
                break;

            case MotionEvent.ACTION_UP:
            // A second finger going down or lifting ends the nested scroll as well.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                returnValue = super.onTouchEvent(event);
                break;

            // Other actions are neither forwarded to the WebView nor reported as handled.
            default:
                break;
        }

        vtev.recycle();
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // the same type as in hasNestedScrollingParent and stopNestedScroll
        return childHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }
}
