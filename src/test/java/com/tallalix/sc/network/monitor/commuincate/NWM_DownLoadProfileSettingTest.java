/*
 * Sends the profile broadcast with a JSON payload and checks that each config value is stored.
 * These are the single-project list, the read-permission list and the start control time taken
 * from date. The version is stored under the server config key as a string, and the first-boot
 * flag is set to 1.
 */
package com.tallalix.sc.network.monitor.commuincate;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.tallalix.sc.common.utils.C_Server_Config_Util;
import com.tallalix.sc.network.monitor.NWM_EngineTestRig;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NWM_DownLoadProfileSettingTest {

    @Test
    public void storesTheServerProfile() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.zhuoyi.security.net.ACTION");
        intent.putExtra(NWM_DownLoadProfileSetting.FUNCTION_KEY, "{\"config\":{\"readpermmision\":\"10101,10102\","
                + "\"singleproject\":\"acme-one,acme-two\",\"date\":7},\"version\":3,\"rate\":1}");
        // broadcast idles the main looper, so the receiver has run before the reads below.
        NWM_EngineTestRig.broadcast(app, intent);

        assertEquals("acme-one,acme-two", NWM_Utils.getSingleProject(app));
        assertEquals("10101,10102", NWM_Utils.getReadPermission(app));
        assertEquals(7, NWM_Utils.getStartControlTime(app));
        assertEquals("3", C_Server_Config_Util.getSecurityNetSP(app, "ZYSE090401V"));
        assertEquals(1, NWM_Utils.getFirstBoot(app));
    }
}
