/*
 * Builds a C_DragLayout holding a plain view and a C_DragRelativeLayout wired back to it. The
 * layout is measured and laid out at 500 by 800, and listener calls are recorded as strings. One
 * test opens and closes without animation, then checks the status, the content's left edge and the
 * order of callbacks. The other taps the shifted content of the open drawer and runs the main
 * looper until the close finishes.
 */
package com.tallalix.sc.common.view;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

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
public class C_DragLayoutTest {

    private final List<String> told = new ArrayList<>();
    private C_DragLayout drawer;
    private C_DragRelativeLayout main;

    @Before
    public void setUp() {
        drawer = new C_DragLayout(RuntimeEnvironment.getApplication());
        // The plain view is added first; main, added second, is the child whose left edge moves.
        drawer.addView(new View(drawer.getContext()));
        main = new C_DragRelativeLayout(drawer.getContext());
        main.setDragLayout(drawer);
        drawer.addView(main);
        drawer.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        // Layout gives main its starting left edge of 0 before any open.
        drawer.layout(0, 0, 500, 800);
        drawer.setDragListener(new C_DragLayout.OnDragListener() {
            public void onStartOpen(C_DragLayout.Direction direction) { told.add("start " + direction); }
            public void onOpen() { told.add("open"); }
            public void onDrag(float percent) { }
            public void onClose() { told.add("close"); }
        });
    }

    @Test
    public void openAndCloseMoveTheContentAndTellTheListener() {
        drawer.open(false);
        assertEquals(C_DragLayout.Status.Open, drawer.getStatus());
        // Opening shifts main to a left edge of 300 within the 500 width.
        assertEquals(300, main.getLeft());

        drawer.close(false);
        assertEquals(C_DragLayout.Status.Close, drawer.getStatus());
        assertEquals(0, main.getLeft());
        // onDrag records nothing, so the list holds only start, open and close, in that order.
        assertEquals(List.of("start Left", "open", "close"), told);
    }

    @Test
    public void aTapOnTheContentOfAnOpenDrawerClosesIt() {
        drawer.open(false);
        long t = SystemClock.uptimeMillis();
        // x 400 is to the right of main's left edge at 300, so the tap lands on the moved content.
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, 400, 0));
        // One second of looper time lets the close complete.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(C_DragLayout.Status.Close, drawer.getStatus());
        assertEquals(0, main.getLeft());
    }
}
