/*
 * Delivers broadcasts to the network monitor's receiver and checks what it records and which
 * service commands it starts. Helpers from NWM_EngineTestRig send a broadcast, insert a SIM, and
 * pop the next started service intent and its command code. Each nextStartedService call therefore
 * consumes one service start, in order. Operator replies are built by sms as raw pdus and handed
 * straight to the receiver. The main looper is then idled so that work the receiver posted has run
 * before the checks.
 */
package com.tallalix.sc.network.monitor.receiver;

import static com.tallalix.sc.network.monitor.NWM_EngineTestRig.IMSI;
import static com.tallalix.sc.network.monitor.NWM_EngineTestRig.broadcast;
import static com.tallalix.sc.network.monitor.NWM_EngineTestRig.command;
import static com.tallalix.sc.network.monitor.NWM_EngineTestRig.nextStartedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tallalix.sc.network.monitor.NWM_EngineTestRig;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.utils.NWM_SmsUtils;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NWM_ReceiverTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        NWM_EngineTestRig.resetProcessCaches();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bootSimAndConnectivityBroadcasts() {
        // The time is taken before the broadcast so the stored boot time can be checked to be no
        // earlier.
        long before = System.currentTimeMillis();
        broadcast(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        assertTrue(NWM_Utils.getBootCompletedTime(app) >= before);

        NWM_EngineTestRig.insertSimOnMobileData(app);
        // Inserting the SIM stores its IMSI as SIM 1's serial and writes the default config
        // string. The expected text fixes the key order, the defaults of 75 and 90 percent, and
        // the trailing space.
        assertEquals(IMSI, NWM_Utils.getSim1SerialNumber(app));
        assertEquals("number:" + IMSI + " suite_month:0 sim_remind_percent:75 sim_limit_percent:90"
                + " warn_frequency:0 close_frequency:0 ", NWM_Utils.getSim1ConfigInfo(app));

        // A connectivity change must start the service with 6104, the same command the service
        // test sends on wifi.
        broadcast(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals(6104, command(nextStartedService()));
    }

    @Test
    public void operatorReplyAdjustsTheMonthOrReportsTheFailure() {
        NWM_EngineTestRig.insertSimOnMobileData(app);
        // Pending query data is stored in the same three-field form the service test sends with
        // 6101, so a message from that number is handled as the reply.
        NWM_Utils.setAutoAdjustActiveData(app, "0 10086 " + System.currentTimeMillis());

        // Since Android 4.4 no receiver can abort SMS_RECEIVED, but Robolectric lets HI_BroadCast_MMS
        // abort it: the reply is handed to this receiver as the device does.
        smsReceived(sms("10086", "本月流量已用150.5M，剩余849.5M"));
        // The 150.5 MB in the reply is stored in bytes: 150.5 * 1024 * 1024 = 157810688.
        assertEquals((long) (150.5 * 1024 * 1024),
                NWM_DBTableDAO.getDao(app).getTrafficTypeAndIdntify(IMSI, "mobile").getUsed());
        // After adjusting the month, the receiver starts the service with 6102 and puts the
        // sender's number in the sms extra.
        Intent done = nextStartedService();
        assertEquals(6102, command(done));
        assertEquals("10086", done.getStringExtra("sms"));

        // For a reply it can read no usage from, the receiver must start 6103 with the no-keyword
        // fail code and then 6102, in that order.
        smsReceived(sms("10086", "Welcome to our service"));
        Intent failed = nextStartedService();
        assertEquals(6103, command(failed));
        assertEquals(NWM_SmsUtils.AUTO_ADJUST_NO_KEYWORD_FAILED, failed.getIntExtra("fail", 0));
        assertEquals(6102, command(nextStartedService()));
    }

    private void smsReceived(Intent intent) {
        new NWM_Receiver().onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS_RECEIVED broadcast carrying one GSM SMS-DELIVER pdu in UCS-2. */
    private static Intent sms(String from, String body) {
        // The address length byte counts digits, not bytes. An odd count is padded with F so the
        // digits pair up into semi-octets.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written swapped, low digit first: "10086F" becomes the bytes 0x01,
            // 0x80, 0xF6.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[] {0x62, 0x10, 0x71, 0x21, 0x00, 0x00, 0x00}); // time stamp
        // UCS-2 text is written as UTF-16BE. The length byte is the text's byte count, and write
        // keeps only the low 8 bits of it.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.writeBytes(text);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdu is placed in a one-element pdus array with format 3gpp, the way an SMS_RECEIVED
        // broadcast carries it.
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }
}
