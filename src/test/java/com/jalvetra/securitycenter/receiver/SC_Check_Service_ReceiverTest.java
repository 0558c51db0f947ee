/*
 * Robolectric test that sends an explicit CHECK broadcast to SC_Check_Service_Receiver and drains
 * the main looper so the receiver runs. It passes when the SC_Log tag holds the line that names
 * the receiver and the action it got.
 */
package com.jalvetra.securitycenter.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SC_Check_Service_ReceiverTest {

    @Test
    public void logsTheActionItReceives() {
        Application app = RuntimeEnvironment.getApplication();
        // setClass makes the intent explicit, so it is delivered to that receiver by class.
        app.sendBroadcast(new Intent("com.jalvetra.securitycenter.CHECK").setClass(app, SC_Check_Service_Receiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        boolean logged = false;
        // Any one matching entry is enough; other lines under the tag are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SC_Log")) {
            logged |= item.msg.equals("SC_Check_Service_Receiver : com.jalvetra.securitycenter.CHECK");
        }
        assertTrue(logged);
    }
}
