/*
 * Checks C_SlidingUpPanelLayout with a full-size main view and a second view as the sliding panel,
 * laid out at 480 by 800. Expand and collapse are driven both through the API and through a slow
 * touch drag. Each is followed by one second of main-looper time so the slide settles. The
 * listener records expanded, collapsed, anchored and hidden as strings. With sliding turned off,
 * the same drag must leave the panel in place and fire nothing.
 */
package com.tallalix.sc.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class C_SlidingUpPanelLayoutTest {

    private static final int HEIGHT = 800;
    private final List<String> told = new ArrayList<>();
    private C_SlidingUpPanelLayout layout;
    private View panel;

    @Before
    public void setUp() {
        layout = new C_SlidingUpPanelLayout(RuntimeEnvironment.getApplication());
        // Both children use -1, which means match parent; the first child is the main view and the
        // second is the panel.
        layout.addView(new View(layout.getContext()), new ViewGroup.LayoutParams(-1, -1));
        panel = new View(layout.getContext());
        layout.addView(panel, new ViewGroup.LayoutParams(-1, -1));
        layout.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, HEIGHT);
        layout.setPanelSlideListener(new C_SlidingUpPanelLayout.PanelSlideListener() {
            public void onPanelSlide(View p, float slideOffset) { }
            public void onPanelExpanded(View p) { told.add("expanded"); }
            public void onPanelCollapsed(View p) { told.add("collapsed"); }
            public void onPanelAnchored(View p) { told.add("anchored"); }
            public void onPanelHidden(View p) { told.add("hidden"); }
        });
    }

    /**
     * Advancing the main looper by one second runs the frames the slide has scheduled.
     */
    private static void runAnimations() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A slow drag (no fling) from the panel's top edge up to y. */
    private void drag(float toY) {
        long t = SystemClock.uptimeMillis();
        // Starting five pixels below the panel's top edge puts the touch-down inside the panel.
        float fromY = panel.getTop() + 5;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Two seconds between events keeps the speed low, so the release settles by position
        // rather than by a fling.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 100, toY, 0));
        // Runs the settle that follows the release.
        runAnimations();
    }

    @Test
    public void expandAndCollapseSlideThePanelAndTellTheListener() {
        int collapsedTop = panel.getTop();
        // The collapsed panel shows only part of itself, so its top lies inside the 800 height.
        assertTrue(collapsedTop > 0 && collapsedTop < HEIGHT);

        layout.expandPanel();
        runAnimations();
        assertTrue(layout.isPanelExpanded());
        // Expanded means the panel's top reaches 0.
        assertEquals(0, panel.getTop());

        layout.collapsePanel();
        runAnimations();
        assertFalse(layout.isPanelExpanded());
        // Collapsing returns the panel to its first top.
        assertEquals(collapsedTop, panel.getTop());
        assertEquals(List.of("expanded", "collapsed"), told);
    }

    @Test
    public void aDragPastHalfwayExpandsOnlyWhileSlidingIsEnabled() {
        int collapsedTop = panel.getTop();
        layout.setSlidingEnabled(false);
        // y 100 is well above the middle of the 800 height.
        drag(100);
        assertEquals(collapsedTop, panel.getTop());
        // With sliding disabled, no callback fires either.
        assertTrue(told.isEmpty());

        layout.setSlidingEnabled(true);
        drag(100);
        assertTrue(layout.isPanelExpanded());
        assertEquals(0, panel.getTop());
        assertEquals(List.of("expanded"), told);
    }
}
