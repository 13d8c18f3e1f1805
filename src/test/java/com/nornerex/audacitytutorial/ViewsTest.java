/*
 * Robolectric tests that inflate the webview_main layout into a fresh activity and drive its
 * custom views directly. The web view gets synthetic touches, and a recording parent logs what it
 * offers. The scrim layout is drawn on a recording canvas before and after insets arrive. The
 * texture-size layout is drawn on a software canvas and then on a canvas that claims hardware
 * acceleration, checking the static limits it writes into TextureUtils. Those limits are shared
 * static state, so that test seeds them itself rather than relying on setUp.
 */
package com.nornerex.audacitytutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity activity;

    // a parent that takes vertical nested scrolls and records what it is offered
    private static final class ScrollParent extends FrameLayout {
        final List<String> offers = new ArrayList<>();

        ScrollParent(Activity activity) {
            super(activity);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes) {
            offers.add("start");
            // Accepting only the vertical axis means the later pre-scroll, scroll and stop
            // callbacks arrive only for vertical drags.
            return (axes & SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
            offers.add("pre " + dy);
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            offers.add("scroll " + dyConsumed + " " + dyUnconsumed);
        }

        @Override
        public void onStopNestedScroll(View target) {
            offers.add("stop");
        }
    }

    // a canvas that records the rectangles drawn in the scrim's colour
    private static class RecordingCanvas extends Canvas {
        final List<Rect> scrim = new ArrayList<>();

        RecordingCanvas() {
            // The 500 by 1000 bitmap matches the bounds the scrim test lays its views out in.
            super(Bitmap.createBitmap(500, 1000, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRect(Rect rect, Paint paint) {
            // Only paints of exactly this colour count as scrim, and a copy of the rect is stored
            // so later changes to the caller's rect leave the record intact.
            if (paint.getColor() == 0x44000000) {
                scrim.add(new Rect(rect));
            }
            super.drawRect(rect, paint);
        }
    }

    /**
     * Claims hardware acceleration with fixed limits of 4096 by 2048, the values the texture test
     * expects to see copied.
     */
    private static final class HardwareCanvas extends RecordingCanvas {
        @Override
        public boolean isHardwareAccelerated() {
            return true;
        }

        @Override
        public int getMaximumBitmapWidth() {
            return 4096;
        }

        @Override
        public int getMaximumBitmapHeight() {
            return 2048;
        }
    }

    private View inflate(ViewGroup parent) {
        // The root is attached only when a parent is given, so with a parent the call returns that
        // parent, and with null it returns the layout's own root.
        return activity.getLayoutInflater().inflate(R.layout.webview_main, parent, parent != null);
    }

    private static void touch(View view, int action, int y) {
        // x stays at 10 and metaState at 0, so only the action and y vary between calls.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void webViewOffersItsScrollToTheNestedScrollingParent() {
        ScrollParent parent = new ScrollParent(activity);
        inflate(parent);
        NestedScrollWebView webView = parent.findViewById(R.id.webView1);
        // Scrolling down 10 px gives the drag something to consume: a finger moving from 300 to
        // 330 gives dy -30, the view consumes -10 to reach the top, and the remaining -20 is
        // reported unconsumed.
        webView.scrollTo(0, 10);

        touch(webView, MotionEvent.ACTION_DOWN, 300);
        touch(webView, MotionEvent.ACTION_MOVE, 330);
        touch(webView, MotionEvent.ACTION_UP, 330);
        assertEquals(List.of("start", "pre -30", "scroll -10 -20", "stop"), parent.offers);

        parent.offers.clear();
        touch(webView, MotionEvent.ACTION_DOWN, 300);
        // Down then cancel yields only start and stop, and once nested scrolling is off, the
        // following drag adds nothing more.
        touch(webView, MotionEvent.ACTION_CANCEL, 300);
        webView.setNestedScrollingEnabled(false);
        touch(webView, MotionEvent.ACTION_DOWN, 300);
        touch(webView, MotionEvent.ACTION_MOVE, 330);
        assertEquals(List.of("start", "stop"), parent.offers);
    }

    @Test
    public void scrimIsDrawnOverTheInsets() {
        ScrimInsetsFrameLayout layout = (ScrimInsetsFrameLayout) inflate(null);
        layout.layout(0, 0, 500, 1000);
        RecordingCanvas canvas = new RecordingCanvas();
        layout.draw(canvas);
        assertTrue(canvas.scrim.isEmpty());

        // Insets are left 10, top 50, right 20 and bottom 100, giving strips for top 0–50 and
        // bottom 900–1000, then left 0–10 and right 480–500 between y 50 and 900.
        assertTrue(layout.fitSystemWindows(new Rect(10, 50, 20, 100)));
        layout.draw(canvas);
        assertEquals(List.of(new Rect(0, 0, 500, 50), new Rect(0, 900, 500, 1000),
                new Rect(0, 50, 10, 900), new Rect(480, 50, 500, 900)), canvas.scrim);

        // Built without the layout's attributes, so even with insets applied it draws no scrim.
        ScrimInsetsFrameLayout noScrim = new ScrimInsetsFrameLayout(activity, null);
        noScrim.layout(0, 0, 500, 1000);
        assertTrue(noScrim.fitSystemWindows(new Rect(10, 50, 20, 100)));
        canvas = new RecordingCanvas();
        noScrim.draw(canvas);
        assertTrue(canvas.scrim.isEmpty());
    }

    @Test
    public void maxTextureSizeIsReadFromAHardwareCanvasOnce() {
        MaxTextureSizeLinearLayout layout = (MaxTextureSizeLinearLayout) ((ViewGroup) inflate(null)).getChildAt(0);
        // Sentinel values show whether onDraw overwrote the fields.
        TextureUtils.maxBitmapWidth = 1;
        TextureUtils.maxBitmapHeight = 2;

        layout.onDraw(new RecordingCanvas());
        assertEquals(1, TextureUtils.maxBitmapWidth);
        assertEquals(2, TextureUtils.maxBitmapHeight);

        // Drawing is re-enabled first, so the final check proves the view switched it off again
        // after reading the hardware limits.
        layout.setWillNotDraw(false);
        layout.onDraw(new HardwareCanvas());
        assertEquals(4096, TextureUtils.maxBitmapWidth);
        assertEquals(2048, TextureUtils.maxBitmapHeight);
        assertTrue(layout.willNotDraw());
    }
}
