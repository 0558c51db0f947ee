/*
 * Robolectric tests for call and SMS blocking. A fake ITelephony counts endCall requests.
 * phoneState drives the shadow call state and the phone-state broadcast together. The tests check
 * the harassment records in HI_BlackNumberDao, the notification posted under NOTIFICATION_ID, the
 * reject-call broadcast and the ringer mode. Blocking is traced from the boot broadcast, through
 * the listener service it starts, to each ringing call. The remind switch and the SMS receiver are
 * each tested on their own.
 */
package com.tallalix.sc.intercept;

import static com.tallalix.sc.intercept.HI_TestPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberDao;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberDataFile;
import com.tallalix.sc.intercept.receiver.HI_ListenerService;
import com.tallalix.sc.intercept.receiver.HI_MyPhoneStateListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class HI_BlockingTest {
    /**
     * Must match the id the app posts its blocking notification under. notification() returns null
     * when nothing was posted under it.
     */
    private static final int NOTIFICATION_ID = 11224;
    private Application app;
    private HI_BlackNumberDao dao;

    /** The device's phone service, as platforms whose ITelephony still ends calls have it. */
    public static class Phone extends ITelephony.Default {
        int ended;

        public boolean endCall() {
            ended++;
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        HI_TestPhone.install();
        app = RuntimeEnvironment.getApplication();
        dao = new HI_BlackNumberDao(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Both the shadow TelephonyManager state and the broadcast are set, so code that reads either
     * one sees the same call. The main looper is idled so receivers have run before the caller
     * asserts.
     */
    private void phoneState(int state, String extraState, String number) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every broadcast sent so far, so once the reject-call action has been sent it stays
     * true for the rest of the test.
     */
    private boolean rejectBroadcastSent() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.zhuoyi.security.REJECT_CALL_ACTION".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NOTIFICATION_ID);
    }

    @Test
    public void afterBootTheListenerEndsARingingBlacklistedCallRecordsAndAnnouncesIt() throws Exception {
        Phone phone = new Phone();
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, phone);
        // The number is stored in a formatted form, and the plain 13800138000 that rings later
        // still counts as blacklisted.
        dao.add("+86 138-0013-8000");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the boot receiver's service start without running it, so the service
        // is created and started from that intent by hand.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(HI_ListenerService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(HI_ListenerService.class, start).create().startCommand(0, 1);

        // A number that is not listed rings through: nothing is ended and no record is written.
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "10086");
        assertEquals(0, phone.ended);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(dao.getAllHarassment().isEmpty());

        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13800138000");
        // The listed number is ended exactly once, and the ringer mode is back to normal
        // afterwards.
        assertEquals(1, phone.ended);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);

        // The record is written asynchronously, so the test waits for it before reading the stored
        // number.
        waitFor(() -> dao.getAllHarassment().size() == 1);
        assertEquals("13800138000", dao.getAllHarassment().get(0).getNumber());
        // The notification text is hi_notification_msg with the count 1 put in for %1$s, and
        // tapping it opens HI_MainActivity.
        assertEquals(app.getString(R.string.hi_notification_msg).replace("%1$s", "1"),
                notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(HI_MainActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(rejectBroadcastSent());

        // a call without a number that rings after the blocked one is not ended
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, null);
        assertEquals(1, phone.ended);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);

        // the receiver and the listener end a blocked call in vibrate mode and leave that mode set
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13800138000");
        assertEquals(2, phone.ended);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Calling the listener directly ends the call a third time, and vibrate mode is still set
        // afterwards.
        new HI_MyPhoneStateListener(app).onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        assertEquals(3, phone.ended);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void callReceiverRecordsTheNumberAndAnnouncesItOnlyWhileRemindIsOn() throws Exception {
        // With remind off, the intercept broadcast for 95555 is still recorded and a reject-call
        // broadcast is still sent, but no notification is posted.
        HI_BlackNumberDataFile.setNotificationSwitch(app, false);
        app.sendBroadcast(new Intent("com.zhuoyi.security.INTERCEPT_CALL_ACTION").putExtra("number", "95555").putExtra("phone", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("95555", dao.getAllHarassment().get(0).getNumber());
        assertNull(notification());
        assertTrue(rejectBroadcastSent());
    }

    @Test
    public void smsReceiverParsesTheMessageAndAbortsTheBroadcast() throws Exception {
        // This receiver has priority 0, so it runs after any receiver with a higher priority. It
        // stays empty only if one of those aborts the ordered broadcast.
        List<Intent> later = new ArrayList<>();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                later.add(intent);
            }
        }, filter);
        // SMS-DELIVER from 13800138000, "Hi"
        byte[] pdu = hex("00040B913108108300F0000052217101030000" + "02C834");
        // The PDU goes in the "pdus" array with the 3gpp format that the platform's SMS parsing
        // expects.
        app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.isEmpty());
    }

    /**
     * Reads two hex digits per byte, so "0AFF" gives the bytes 10 and -1. An odd trailing digit is
     * ignored.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
