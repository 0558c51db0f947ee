/*
 * Tests three receivers in the cleaner. A server config broadcast under ZYSE030501 is stored in
 * CT_Clean_Task prefs and, with status 1, narrows the installed list to visible_app. It has effect
 * only when its version is newer than the stored one. A home kill broadcast kills the running apps
 * outside the given whitelist and stores the kill count. The clean-over receiver toasts the freed
 * memory percentage. setUp installs Alpha and Beta.
 */
package com.tallalix.sc.clean.task.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.tallalix.sc.clean.task.CT_TestDevice;
import com.tallalix.sc.clean.task.R;
import com.tallalix.sc.clean.task.utils.CT_GetInstalledPackageList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CT_TestDevice.MemoryShadow.class)
public class CT_ReceiversTest {

    @Before
    public void setUp() {
        CT_TestDevice.reset();
        CT_TestDevice.install("com.example.alpha", "Alpha", 1);
        CT_TestDevice.install("com.example.beta", "Beta", 1);
    }

    /**
     * Sends the config under the security-center net permission, then idles the main looper so the
     * receiver has run when the caller checks.
     */
    private static void serverConfig(String json) {
        CT_TestDevice.app().sendBroadcast(new Intent("com.zhuoyi.security.net.ACTION").putExtra("ZYSE030501", json),
                "com.zhuoyi.security_center.net.permission");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads through the CT_GetInstalledPackageList singleton, where the narrowing shows.
     */
    private static List<String> cleanerPackages() {
        List<String> names = new ArrayList<String>();
        for (PackageInfo info : CT_GetInstalledPackageList.getInstance(CT_TestDevice.app()).getInstalledPackages()) {
            names.add(info.packageName);
        }
        return names;
    }

    @Test
    public void newerServerConfigIsStoredAndNarrowsTheCleanerList() {
        assertTrue(cleanerPackages().containsAll(Arrays.asList("com.example.alpha", "com.example.beta")));
        // Version 2 is newer than anything stored, so it is taken; status 1 keeps only
        // visible_app.
        serverConfig("{\"version\":2,\"rate\":100,\"status\":1,\"visible_app\":\"com.example.alpha\"}");
        SharedPreferences prefs = CT_TestDevice.app().getSharedPreferences("CT_Clean_Task", Context.MODE_PRIVATE);
        // rate is stored as an int, unlike the string values elsewhere in these prefs.
        assertEquals(100, prefs.getInt("rate", 0));
        assertEquals("com.example.alpha", prefs.getString("visible_app", null));
        assertEquals(Arrays.asList("com.example.alpha"), cleanerPackages());

        // an old version changes nothing; a newer one with status 0 lifts the limit
        serverConfig("{\"version\":2,\"rate\":100,\"status\":0,\"visible_app\":\"\"}");
        // Version 2 equals the stored one, so its status 0 is ignored.
        assertEquals(Arrays.asList("com.example.alpha"), cleanerPackages());
        serverConfig("{\"version\":3,\"rate\":100,\"status\":0,\"visible_app\":\"\"}");
        // Version 3 is newer, and its status 0 brings Beta back.
        assertTrue(cleanerPackages().contains("com.example.beta"));
    }

    @Test
    public void homeKillBroadcastKillsAllButTheGivenWhitelist() {
        CT_TestDevice.run("com.example.alpha", "com.example.beta");
        // ShowToast false and a whitelist of Beta leave Alpha as the only app to kill.
        Intent kill = new Intent("android.intent.action.CLEAN_TASK_ZHUOYI_RECEIVER").putExtra("ShowToast", false)
                .putStringArrayListExtra("WListFSystemUI", new ArrayList<String>(Arrays.asList("com.example.beta")));
        CT_TestDevice.app().sendBroadcast(kill);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("com.example.alpha"), CT_TestDevice.MemoryShadow.killed);
        // The kill count is stored as the string "1".
        assertEquals("1", CT_TestDevice.app().getSharedPreferences("CT_Clean_Task", Context.MODE_PRIVATE)
                .getString("ct_kill_pro_num", null));
    }

    @Test
    public void cleanOverNoticeToastsTheFreedMemory() {
        Context app = CT_TestDevice.app();
        // An explicit component delivers the broadcast to CT_CleanOverReceiver only.
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, CT_CleanOverReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ct_cleantask_toast_text))
                .getText().toString();
        // The toast text must be the label followed by digits and a percent sign.
        assertTrue(text, text.matches(app.getString(R.string.ct_cleantask_text_toast_string) + "\\d+%"));
    }
}
