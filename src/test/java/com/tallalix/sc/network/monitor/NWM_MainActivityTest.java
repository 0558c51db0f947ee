/*
 * Checks the main traffic screen on a dual-SIM phone and a single-SIM phone set up by
 * NWM_ScreensTestPhone. It covers the Wi-Fi and mobile figures, the amount left of a plan, and the
 * background colour that turns red near the limit. It also covers the flip between SIMs on a
 * horizontal fling and which activity a tap or button opens. Traffic rows and plans are written
 * before the activity is built, so its first draw already reflects them. Later changes show only
 * after the periodic refresh or a handler message.
 */
package com.tallalix.sc.network.monitor;

import static com.tallalix.sc.network.monitor.NWM_ScreensTestPhone.IMSI1;
import static com.tallalix.sc.network.monitor.NWM_ScreensTestPhone.IMSI2;
import static com.tallalix.sc.network.monitor.NWM_ScreensTestPhone.MB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NWM_MainActivityTest {

    @After
    public void tearDown() throws Exception {
        NWM_EngineTestRig.resetProcessCaches();
    }

    private static String text(NWM_MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Keeps element 0 of the app's own formatter output for n MB, the same string the screen puts
     * in its text views.
     */
    private static String mb(long n) {
        return NWM_Utils.getFlowStringArrayByLong(n * MB)[0];
    }

    private static int rootColor(NWM_MainActivity a) {
        // The root view's background is expected to be a plain ColorDrawable; its colour reflects
        // the shown SIM's use against its limit.
        return ((ColorDrawable) a.findViewById(R.id.network_activity_root).getBackground()).getColor();
    }

    private static void touch(View v, int action, long down, long at, float x) {
        // All events of one gesture share its down time and use y = 100; only x and the event time
        // change, so a sequence of calls forms one swipe or tap.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, 100, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void dualSimShowsTheActiveSimAndFlipsToTheOther() throws Exception {
        NWM_ScreensTestPhone.dualSim(true);
        NWM_ScreensTestPhone.plan(0, 100);   // 95 of 100 MB used: over the 90 % limit, red
        NWM_ScreensTestPhone.plan(1, 1000);  // 10 of 1000 MB used: blue
        NWM_ScreensTestPhone.use(IMSI1, "mobile", 2 * MB, 95 * MB);
        NWM_ScreensTestPhone.use(IMSI2, "mobile", MB, 10 * MB);
        NWM_ScreensTestPhone.use("", "wifi", 3 * MB, 40 * MB);

        ActivityController<NWM_MainActivity> c = Robolectric.buildActivity(NWM_MainActivity.class).setup();
        NWM_MainActivity a = c.get();

        assertEquals(mb(3), text(a, R.id.network_wifi_today_value_textview));
        assertEquals(mb(40), text(a, R.id.network_wifi_month_value_textview));
        assertEquals(mb(95), text(a, R.id.network_mobile_month_value_textview));
        assertEquals(a.getString(R.string.nwm_month_left_text), text(a, R.id.nwm_leftprifix_textview));
        // The 100 MB plan minus 95 MB used leaves 5 MB. Since 95 of 100 is 95 %, above the 90 %
        // limit, the background asserted next is red.
        assertEquals(mb(5), text(a, R.id.nwm_lefvalue_textview));
        assertEquals(a.getString(R.string.nwm_mobile_mobile_cm_text), text(a, R.id.nwm_sim1text_view));
        assertEquals(a.getString(R.string.nwm_mobile_mobile_cu_text), text(a, R.id.nwm_sim2text_view));
        assertEquals(a.getColor(R.color.nwm_status_bar_transparent_red_color), rootColor(a));

        // a leftward fling on the circle flips it to SIM2
        View circle = a.findViewById(R.id.nwm_circle_imageView);
        long t = SystemClock.uptimeMillis();
        // x falls from 300 to 100 over 30 ms, a fast leftward move that the circle treats as a
        // fling.
        touch(circle, MotionEvent.ACTION_DOWN, t, t, 300);
        touch(circle, MotionEvent.ACTION_MOVE, t, t + 10, 250);
        touch(circle, MotionEvent.ACTION_MOVE, t, t + 20, 150);
        touch(circle, MotionEvent.ACTION_UP, t, t + 30, 100);
        View layout = a.findViewById(R.id.nwm_circleviewlayout);
        Animation flip = layout.getAnimation();
        // Robolectric does not run view animations on its own, so the flip is initialised with the
        // layout's size and stepped by hand.
        flip.initialize(layout.getWidth(), layout.getHeight(), layout.getWidth(), layout.getHeight());
        Transformation tf = new Transformation();
        // The first call at time 0 fixes the animation's start, so the later times are offsets
        // from it; by 800 ms the values have already switched to SIM2.
        flip.getTransformation(0, tf);
        flip.getTransformation(800, tf);
        assertEquals(mb(10), text(a, R.id.network_mobile_month_value_textview));
        // On SIM2, the 1000 MB plan minus 10 MB used leaves 990 MB.
        assertEquals(mb(990), text(a, R.id.nwm_lefvalue_textview));
        flip.getTransformation(2000, tf);
        // Once the flip has ended, the looper runs the delayed recolouring. SIM2 has used 10 of
        // 1000 MB, just 1 %, so the colour is the normal one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(a.getColor(R.color.nwm_status_background_color), rootColor(a));
        assertEquals(1f, a.findViewById(R.id.nwm_sim2text_view).getAlpha(), 0f);

        // the apps-traffic button shows the detail of the SIM now shown
        a.findViewById(R.id.nwm_apps_traffic_button).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NWM_DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Index 1 is the second SIM, the one shown after the flip.
        assertEquals(1, detail.getIntExtra("SIMCARD", -1));
        c.destroy();
    }

    @Test
    public void singleSimWithoutPlanOpensTheSettingsAndRedrawsOnTimeAndEngineMessages() throws Exception {
        NWM_ScreensTestPhone.singleSim();
        NWM_ScreensTestPhone.use(IMSI1, "mobile", MB, 5 * MB);
        ActivityController<NWM_MainActivity> c = Robolectric.buildActivity(NWM_MainActivity.class).setup();
        NWM_MainActivity a = c.get();
        // the 5 s refresh (its first tick comes after 1 s) shows a new month's use
        NWM_ScreensTestPhone.use(IMSI1, "mobile", MB, 6 * MB);
        // Polls for up to 7 s, enough for the refresh's first tick at 1 s plus one 5 s period.
        NWM_ScreensTestPhone.waitFor(() -> text(a, R.id.network_mobile_month_value_textview).equals(mb(6)), 7000);
        assertEquals(mb(6), text(a, R.id.network_mobile_month_value_textview));

        assertEquals(a.getString(R.string.nwm_mobile_mobile_cm_text), text(a, R.id.nwm_sim1text_view));
        assertEquals(View.GONE, a.findViewById(R.id.nwm_sim2text_view).getVisibility());
        // With no plan there is no amount left to show, so the left value is hidden while keeping
        // its space in the layout.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.nwm_lefvalue_textview).getVisibility());

        // a tap on the circle of a SIM with no plan opens the settings
        View circle = a.findViewById(R.id.nwm_circle_imageView);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same x, 50 ms apart, make a tap rather than a fling.
        touch(circle, MotionEvent.ACTION_DOWN, t, t, 100);
        touch(circle, MotionEvent.ACTION_UP, t, t + 50, 100);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(NWM_SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen receives a month extra; only that it is positive is checked.
        assertTrue(settings.getIntExtra("month", 0) > 0);

        // and so does the title bar's right icon
        a.findViewById(com.tallalix.sc.common.R.id.c_title_bar_ll_right).performClick();
        assertEquals(NWM_SettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the engine reports a new month's use (SMS auto adjust): the screen redraws
        NWM_ScreensTestPhone.use(IMSI1, "mobile", MB, 7 * MB);
        // UpdateHandler is static, so the test can post the engine's message directly; idle runs
        // it before the assertion.
        NWM_MainActivity.UpdateHandler.sendEmptyMessage(NWM_MainActivity.AUTO_ADJUST_UPDATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mb(7), text(a, R.id.network_mobile_month_value_textview));
        c.destroy();
    }
}
