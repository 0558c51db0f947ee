/*
 * Tests the screen shown after a clean, built with 2048 × 1024 bytes of freed cache. When the
 * com.sc.cleantask app is installed, the screen shows that size as text; otherwise the text is
 * GONE. It then animates its meter and speed panel and finishes itself. A clean-over broadcast
 * arriving while it is the top activity spins its wheel again.
 */
package com.tallalix.sc.clean.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.tallalix.sc.clean.task.receiver.CT_CleanOverReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CT_CleanOkActivityTest {

    @Before
    public void setUp() {
        // Clears the singletons and shadow records left by an earlier test.
        CT_TestDevice.reset();
    }

    private CT_CleanOkActivity open() {
        // 2048 × 1024 = 2,097,152 bytes; the expected cache text is built from the same number.
        Intent intent = new Intent(CT_TestDevice.app(), CT_CleanOkActivity.class).putExtra("ct_cachesize", 2048L * 1024);
        return Robolectric.buildActivity(CT_CleanOkActivity.class, intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheFreedCacheAndClosesItself() {
        // Installing com.sc.cleantask at version 3 is what makes the cache text visible; the
        // second test omits it.
        CT_TestDevice.install("com.sc.cleantask", "Cleaner", 3);
        CT_CleanOkActivity activity = open();
        TextView waste = (TextView) activity.findViewById(R.id.ct_text_clean_waste);
        assertEquals(View.VISIBLE, waste.getVisibility());
        // The text is the waste label followed by the platform's formatted size of the same byte
        // count.
        assertEquals(activity.getString(R.string.ct_waste_string) + Formatter.formatFileSize(activity, 2048L * 1024),
                waste.getText().toString());
        // the meter shows while it spins
        assertEquals(1f, activity.findViewById(R.id.ct_img_meter_id).getAlpha(), 0f);

        // Advancing the main looper's clock by 9 s runs every animation step and the delayed
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ct_img_meter_id).getVisibility());
        // the speed panel has slid back to its place (native graphics give it its real pivot)
        assertEquals(0f, activity.findViewById(R.id.ct_linear_speed_id).getTranslationY(), 0f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheCleanerAppNoCacheTextShows() {
        // Without the cleaner app the view is GONE, so it takes no layout space.
        assertEquals(View.GONE, open().findViewById(R.id.ct_text_clean_waste).getVisibility());
    }

    @Test
    public void cleanOverNoticeWhileOnTopRestartsTheWheel() {
        CT_CleanOkActivity activity = open();
        // The faked task list puts this activity on top, the case in which the clean-over receiver
        // restarts the wheel.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(activity, CT_CleanOkActivity.class);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(top));

        // An explicit component sends the broadcast to CT_CleanOverReceiver only.
        activity.sendBroadcast(new Intent().setComponent(new ComponentName(activity, CT_CleanOverReceiver.class)));
        // 1.1 s is enough for the new spin to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // the wheel spins again, three turns and one more (the first spin ends at 2700 degrees)
        assertEquals(360f, activity.findViewById(R.id.ct_img_wheel).getRotation(), 0f);
    }
}
