/*
 * Robolectric tests of the launcher screen with memory faked at 85 % in use, and with undeclared
 * activities refused as on a device. They cover the guide shown on first start and its result, the
 * banner pager with its dots and ad page, the banner's timing after a pause and resume, and which
 * screen each tile, the RAM circle and the lock page start. grid waits for the page adapter with
 * real sleeps and looper drains, and tap spaces taps 600 ms apart and reports the activity each
 * one started.
 */
package com.jalvetra.securitycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.tallalix.sc.clean.task.CT_MainActivity;
import com.tallalix.sc.soft.lock.SL_SetPassWord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SC_NewLauncherActivityTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // 85 % of the memory in use
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Used memory is (1000 - 150) / 1000 = 85 %, the figure the score view must show.
        memory.totalMem = 1000;
        memory.availMem = 150;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // an activity that the manifest does not declare can't start, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private static GridView grid(Activity launcher) throws InterruptedException {
        ViewPager pages = (ViewPager) launcher.findViewById(R.id.sc_vp_main);
        // Up to 100 rounds of 50 ms, about 5 s in all.
        for (int i = 0; i < 100 && pages.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The grid_view inside the first page holds the tiles.
        return (GridView) pages.getChildAt(0).findViewById(R.id.grid_view);
    }

    /** The class that a tap on the view starts, or null when it starts none. */
    private static String tap(Activity launcher, View view) throws InterruptedException {
        Thread.sleep(600); // taps closer than 500 ms apart are dropped
        view.performClick();
        // getNextStartedActivity takes the intent off the queue, so each tap sees only its own
        // start.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void firstStartOpensTheGuideAndShowsBannerRamFigureAndSixTiles() throws Exception {
        SC_NewLauncherActivity launcher = Robolectric.setupActivity(SC_NewLauncherActivity.class);
        // With no show_version stored, the launcher starts the guide for a result.
        ShadowActivity.IntentForResult guide = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(SC_GuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        // 6 is the request code the launcher uses for the guide.
        assertEquals(6, guide.requestCode);

        shadowOf(Looper.getMainLooper()).idle();
        // Two banner pages before any ad has loaded, with one indicator dot per page.
        assertEquals(2, ((ViewPager) launcher.findViewById(R.id.sc_main_ads_view_pager)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) launcher.findViewById(R.id.indicator)).getChildCount());
        assertEquals("85", ((TextView) launcher.findViewById(R.id.sc_score)).getText().toString());
        // 85 % in use must turn the background red.
        assertEquals(launcher.getResources().getColor(R.color.c_main_activity_bg_red),
                ((ColorDrawable) launcher.findViewById(R.id.blue_bg).getBackground()).getColor());
        assertEquals(6, grid(launcher).getAdapter().getCount());

        // an ad that loads, and loads again on a refresh, adds one banner page with one dot
        Field listener = NativeExpressAdView.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        AdListener ads = (AdListener) listener.get(launcher.bannerViewAds.findViewById(R.id.adView));
        ads.onAdLoaded();
        // The second load must not add another page: 3 pages and 3 dots, not 4.
        ads.onAdLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) launcher.findViewById(R.id.sc_main_ads_view_pager)).getAdapter().getCount());
        assertEquals(3, ((LinearLayout) launcher.findViewById(R.id.indicator)).getChildCount());
    }

    @Test
    public void theGuideLeftWithoutOkLeavesTheLauncherAndAFinishedOneKeepsIt() {
        ActivityController<SC_NewLauncherActivity> left = Robolectric.buildActivity(SC_NewLauncherActivity.class).setup();
        Intent guide = shadowOf(left.get()).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED from the guide must finish the launcher, while RESULT_OK below keeps it.
        shadowOf(left.get()).receiveResult(guide, Activity.RESULT_CANCELED, null);
        assertTrue(left.get().isFinishing());

        ActivityController<SC_NewLauncherActivity> kept = Robolectric.buildActivity(SC_NewLauncherActivity.class).setup();
        guide = shadowOf(kept.get()).getNextStartedActivityForResult().intent;
        shadowOf(kept.get()).receiveResult(guide, Activity.RESULT_OK, null);
        assertFalse(kept.get().isFinishing());

        // Once the guide's version is stored, a new launcher starts no guide.
        app.getSharedPreferences("guide_p", Context.MODE_PRIVATE).edit().putInt("show_version", 1).commit();
        assertNull("the guide shows once", shadowOf(Robolectric.setupActivity(SC_NewLauncherActivity.class))
                .getNextStartedActivityForResult());
    }

    @Test
    public void afterAQuickPauseAndResumeTheBannerAdvancesOncePerFiveSeconds() throws Exception {
        ActivityController<SC_NewLauncherActivity> launcher = Robolectric.buildActivity(SC_NewLauncherActivity.class).setup();
        // Pausing and resuming at once must still give one advance per five seconds; two advances
        // would move the pager past item 1 within 7.5 s.
        launcher.pause().resume();
        Thread.sleep(7500); // one wait of about 5 s, well short of the second
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 means exactly one advance from the first page.
        assertEquals(1, ((ViewPager) launcher.get().findViewById(R.id.sc_main_ads_view_pager)).getCurrentItem());
    }

    @Test
    public void tilesRamCircleAndLockPageStartTheirScreens() throws Exception {
        app.getSharedPreferences("guide_p", Context.MODE_PRIVATE).edit().putInt("show_version", 1).commit();
        SC_NewLauncherActivity launcher = Robolectric.setupActivity(SC_NewLauncherActivity.class);
        GridView grid = grid(launcher);
        ListAdapter tiles = grid.getAdapter();
        // Tile 0 starts the clean-task screen and tile 1 the soft-lock set-password screen.
        assertEquals(CT_MainActivity.class.getName(), tap(launcher, tiles.getView(0, null, grid)));
        assertEquals(SL_SetPassWord.class.getName(), tap(launcher, tiles.getView(1, null, grid)));
        // SC_SettingActivity is in no file of the project: the start is logged and dropped
        assertNull(tap(launcher, tiles.getView(5, null, grid)));

        // The RAM circle starts the same clean-task screen as tile 0.
        assertEquals(CT_MainActivity.class.getName(), tap(launcher, launcher.findViewById(R.id.sc_score_anim_circle)));
        ViewGroup banner = (ViewGroup) launcher.findViewById(R.id.sc_main_ads_view_pager);
        // The lock page is whichever of the first two banner children lacks the score view.
        View lockPage = banner.getChildAt(0).findViewById(R.id.sc_score) == null ? banner.getChildAt(0) : banner.getChildAt(1);
        assertEquals(SL_SetPassWord.class.getName(), tap(launcher, lockPage));
    }
}
