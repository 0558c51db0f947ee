/*
 * Robolectric tests of the launcher screen with the guide marked as seen and the last optimisation
 * set five hours back. setUp waits for the pager adapter by sleeping in real time and draining the
 * main looper, up to 100 rounds (about 5 s), then lets 2 s of looper time pass. The tests check
 * the score and the optimise button, then the drawer and the tiles.
 */
package com.jalvetra.securitycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvetra.securitycenter.util.SC_MemoryUtils;
import com.tallalix.sc.clean.task.CT_MainActivity;
import com.tallalix.sc.common.view.C_DragLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SC_MyNewLauncherActivityTest {

    private SC_MyNewLauncherActivity launcher;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // show_version 1 skips the guide, so the launcher itself stays in front.
        app.getSharedPreferences("guide_p", Context.MODE_PRIVATE).edit().putInt("show_version", 1).commit();
        // the last optimisation was five hours ago
        SC_MemoryUtils.setScoreLastTime(app, new SimpleDateFormat("yyyy-MM-dd HH:00:00")
                .format(new Date(System.currentTimeMillis() - 5 * 3600000L)));
        launcher = Robolectric.setupActivity(SC_MyNewLauncherActivity.class);
        ViewPager pages = (ViewPager) launcher.findViewById(R.id.sc_vp_main);
        for (int i = 0; i < 100 && pages.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(600); // the tap debounce is static: an earlier test's last tap may be that recent
    }

    private String score() {
        return ((TextView) launcher.findViewById(R.id.sc_score)).getText().toString();
    }

    @Test
    public void theScoreFallsWithTheHoursAndTheRoundButtonOptimisesItBackTo100() throws Exception {
        // Accepts 4 or 5 hours, since the stored time drops the minutes.
        int hours = SC_MemoryUtils.getScoreTime(launcher);
        assertTrue(hours >= 4 && hours <= 5);
        // The shown score must equal what SC_MemoryUtils computes for those hours, and be below
        // 100.
        assertEquals(SC_MemoryUtils.getScore(launcher, hours), score());
        assertTrue(Integer.parseInt(score()) < 100);

        launcher.findViewById(R.id.sc_round_img_tran).performClick();
        // Ten seconds of looper time let any delayed work posted by the tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent clean = null;
        // Keeps the last broadcast that has the clean action; the test needs at least one.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.CLEAN_TASK_ZHUOYI_RECEIVER".equals(sent.getAction())) {
                clean = sent;
            }
        }
        // The default of true makes a missing extra fail; the launcher must ask for no toast.
        assertFalse(clean.getBooleanExtra("ShowToast", true));
        assertEquals("100", score());
        // Optimising also resets the elapsed hours to 0.
        assertEquals(0, SC_MemoryUtils.getScoreTime(launcher));
    }

    @Test
    public void titleRightIconTogglesTheDrawerAndTilesStartTheirScreens() throws Exception {
        C_DragLayout drawer = (C_DragLayout) launcher.findViewById(R.id.base_sc_rl_root);
        // The right title icon comes from the common library, hence that R class.
        launcher.findViewById(com.tallalix.sc.common.R.id.c_title_bar_ll_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(C_DragLayout.Status.Open, drawer.getStatus());
        // Back with the drawer open closes the drawer instead of leaving the activity.
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(C_DragLayout.Status.Close, drawer.getStatus());
        assertFalse(launcher.isFinishing());

        Thread.sleep(600); // taps closer than 500 ms apart are dropped
        launcher.findViewById(R.id.sc_menu_layout_softlock).performClick();
        assertEquals("com.tallalix.sc.soft.lock.SL_SetPassWord",
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // First page of the pager; its first tile must start the clean-task screen.
        GridView grid = (GridView) ((ViewPager) launcher.findViewById(R.id.sc_vp_main)).getChildAt(0);
        Thread.sleep(600);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(CT_MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
