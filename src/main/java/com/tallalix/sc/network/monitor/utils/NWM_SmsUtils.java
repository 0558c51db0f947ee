/*
 * Reads a carrier's reply SMS while auto-adjusting the recorded mobile data usage. dealWith
 * collects the message parts from the intent's "pdus" extra and loads the pending request (slot,
 * carrier address, request time) saved as a space-separated string. It accepts the message only if
 * it arrives within a minute of the request and comes from that address. It then looks for "used"
 * and "left" amounts followed by K, M or G and converts them to bytes. On success it writes the
 * used amount into the traffic table for that slot's SIM and notifies the main screen; otherwise
 * it sends the service a failure code. Parse state lives in static fields shared by these methods.
 */
package com.tallalix.sc.network.monitor.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.tallalix.sc.common.utils.C_SC_Service_Communication;
import com.tallalix.sc.network.monitor.NWM_MainActivity;
import com.tallalix.sc.network.monitor.R;
import com.tallalix.sc.network.monitor.config.NWM_GlobalConfig;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_DBUtils;

public class NWM_SmsUtils {
    private final static String TAG = "NWM_SmsUtils";

    private final static int ONE_MINUTE = 1000 * 60;
    /**
     * Failure codes sent to the service in the "fail" extra.
     */
    public final static int AUTO_ADJUST_NO_KEYWORD_FAILED = 1;
    public final static int AUTO_ADJUST_VALUE_FAILED = 2;
    public final static int AUTO_ADJUST_TIMEOUT_FAILED = 3;
    /**
     * Per-message state: reset at the start of dealWith, filled by prepareSimData and the parse,
     * and read by updateNetworkFlowByte.
     */
    private static int mSimIndex;
    private static String mAddress;
    private static long mTime;
    private static long mUsedValue;
    private static long mLeftValue;
    /**
     * Units are tried in this order, and each pass rescans the whole body for one unit.
     */
    private static String[] FLOW_UNIT = {"K", "M", "G"};

    public Handler mSimDataHandler;

    public static void dealWith(final Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // Clearing first means values from an earlier message never carry into this one.
            mSimIndex = -1;
            mAddress = "";
            mTime = 0;
            mUsedValue = 0;
            mLeftValue = 0;
        } else {
            NWM_LogUtil.Loge(TAG, "I don't know why  is null ? pls fixed me.");
            return;
        }

        NWM_LogUtil.Logd("---1---");
        Bundle bundle = intent.getExtras();
        Object[] pdus = (Object[]) bundle.get("pdus");
        SmsMessage[] msg = null;

        if (pdus.length > 0) {
            msg = new SmsMessage[pdus.length];
        } else {
            return;
        }

        NWM_LogUtil.Logd("---2---");
        if (!prepareSimData(context)) {
            return;
        }

        NWM_LogUtil.Logd("---3---");
        String body = "";
        // A multi-part message arrives as several PDUs, whose bodies are joined in order. The
        // result is upper-cased so keywords and the unit letters match whatever case the carrier
        // used.
        for (int i = 0; i < pdus.length; i++) {
            msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            body += (msg[i].getMessageBody());
        }
        body = body.toUpperCase();

        long msgSendTime = System.currentTimeMillis();
        // A reply more than 60000 ms after the stored request time is dropped without any failure
        // report or 6102 notice.
        if ((msgSendTime - mTime) > ONE_MINUTE) {
            return;
        } else {
            long usedValue_final = -1;
            long leftValue_final = -1;
            int usedKey_start;
            int usedKey_end;
            int leftKey_start;
            int leftKey_end;
            NWM_LogUtil.Logd("---4---");
            // Only the first part's sender is compared with the stored address.
            String originator = msg[0].getOriginatingAddress();
            if (originator.equals(mAddress)) {
                NWM_LogUtil.Logd("---5---");
                String key_flow = context.getString(R.string.nwm_sms_key_flow_text);
                String key_used = context.getString(R.string.nwm_sms_key_used_text);
                String key_left = context.getString(R.string.nwm_sms_key_left_text);

                // Both the flow and used keywords must appear; otherwise the NO_KEYWORD failure is
                // reported.
                if (body.contains(key_flow) && body.contains(key_used)) {
                    usedKey_start = -1;
                    usedKey_end = -1;
                    leftKey_start = -1;
                    leftKey_end = -1;

                    boolean validSms = true;
                    NWM_LogUtil.Logd("body:" + body);
                    // For each unit, a value is the text between a keyword and the next occurrence
                    // of that unit letter, with the flow keyword and commas removed. For example,
                    // if the used keyword is followed by "1,024.5M", the M pass yields "1024.5",
                    // which becomes 1024.5 × 1048576 = 1074266112 bytes.
                    for (int i = 0; i < FLOW_UNIT.length && validSms; i++) {
                        NWM_LogUtil.Logd("i:" + i + ",FLOW_UNIT[i]:" + FLOW_UNIT[i]);
                        NWM_LogUtil.Logd("-----find used value------------");
                        while (true) {
                            // Each turn starts one past the last hit, so it moves to the next
                            // occurrence of the keyword; text that does not parse as a number
                            // falls through to that next occurrence.
                            usedKey_start = body.indexOf(key_used, usedKey_start + 1);
                            usedKey_end = body.indexOf(FLOW_UNIT[i], usedKey_start);
                            if (usedKey_start > -1 && usedKey_end > -1) {
                                String usedValue_s = body.substring(
                                        usedKey_start + key_used.length(), usedKey_end);
                                usedValue_s = filterString(usedValue_s, key_flow);
                                usedValue_s = filterString(usedValue_s, ",");
                                NWM_LogUtil.Logd("value:" + usedValue_s);
                                try {
                                    Double n = Double.valueOf(usedValue_s);
                                    NWM_LogUtil.Logd("n:" + n);
                                    NWM_LogUtil.Logd("valueUsed_start:" + usedValue_final);
                                    // A value was already found under an earlier unit, so the
                                    // message holds two readable used amounts and is rejected as
                                    // ambiguous.
                                    if (usedValue_final == -1) {
                                        usedValue_final = (long) (n * getUnit(FLOW_UNIT[i]));
                                        break;
                                    } else {
                                        validSms = false;
                                        NWM_LogUtil.Logd("validSms is false, break while---");
                                        break;
                                    }

                                } catch (Exception e) {
                                    NWM_LogUtil.Logd("-------Exception-------");
                                    continue;
                                }
                            } else {
                                break;
                            }
                        }

                        if (validSms == false) {
                            NWM_LogUtil.Logd("validSms is false, break for---");
                            break;
                        }

                        NWM_LogUtil.Logd("-----find left value------------");
                        while (true) {
                            // Same search rules as for the used value, with the same rejection
                            // when a second unit also yields a left amount.
                            leftKey_start = body.indexOf(key_left, leftKey_start + 1);
                            leftKey_end = body.indexOf(FLOW_UNIT[i], leftKey_start);
                            if (leftKey_start > -1 && leftKey_end > -1) {
                                String valueLeft_s = body.substring(
                                        leftKey_start + key_left.length(), leftKey_end);
                                valueLeft_s = filterString(valueLeft_s, key_flow);
                                valueLeft_s = filterString(valueLeft_s, ",");
                                NWM_LogUtil.Logd("value:" + valueLeft_s);
                                try {
                                    Double n = Double.valueOf(valueLeft_s);
                                    NWM_LogUtil.Logd("n:" + n);
                                    NWM_LogUtil.Logd("valueLeft_start:" + leftValue_final);
                                    if (leftValue_final == -1) {
                                        leftValue_final = (long) (n * getUnit(FLOW_UNIT[i]));
                                        break;
                                    } else {
                                        validSms = false;
                                        NWM_LogUtil.Logd("validSms is false, break while---");
                                        break;
                                    }

                                } catch (Exception e) {
                                    NWM_LogUtil.Logd("-------Exception-------");
                                    continue;
                                }
                            } else {
                                break;
                            }
                        }

                        if (validSms == false) {
                            NWM_LogUtil.Logd("validSms is false, break for---");
                            break;
                        }

                        // each unit is searched again from the start of the body
                        usedKey_start = -1;
                        leftKey_start = -1;
                    }
                    // An ambiguous message falls through to the VALUE failure path below.
                    if (validSms == false) {
                        usedValue_final = -1;
                        leftValue_final = -1;
                        NWM_LogUtil.Logd("sms is invalid, reset value~~~~");
                    }

                    // Success depends only on the used amount; the left amount may still be -1
                    // here.
                    if (usedValue_final >= 0) {
                        mUsedValue = usedValue_final;
                        mLeftValue = leftValue_final;
                        updateNetworkFlowByte(context);
                        NWM_LogUtil.Logd("--------sms sent--------");
                    } else {
                        Intent intentservice = C_SC_Service_Communication
                                .getServiceIntent(6103);
                        intentservice.putExtra("fail", AUTO_ADJUST_VALUE_FAILED);
                        C_SC_Service_Communication.startServiceForIntent(context, intentservice);
                        NWM_LogUtil.Logd("--------sms failed--------");
                    }
                } else {
                    NWM_LogUtil.Logd("---6---");
                    Intent intentservice = C_SC_Service_Communication
                            .getServiceIntent(6103);
                    intentservice.putExtra("fail", AUTO_ADJUST_NO_KEYWORD_FAILED);
                    C_SC_Service_Communication.startServiceForIntent(context, intentservice);
                }

                // Sent for every in-time message from the expected address, whether parsing
                // succeeded or not, with that address as the "sms" extra.
                Intent intentservice2 = C_SC_Service_Communication
                        .getServiceIntent(6102);
                intentservice2.putExtra("sms", mAddress);
                C_SC_Service_Communication.startServiceForIntent(context, intentservice2);
            }
        }

    }

    /**
     * Removes every match of filter from str by splitting on it and joining the pieces. split
     * treats filter as a regular expression and drops trailing empty pieces. An empty str or
     * filter returns str unchanged; for example, "1,024.5" with "," gives "1024.5".
     */
    private static String filterString(String str, String filter) {
        String res = "";
        if (TextUtils.isEmpty(filter) || TextUtils.isEmpty(str)) {
            return str;
        }

        String[] ss = str.split(filter);
        if (ss != null) {
            for (int i = 0; i < ss.length; i++) {
                res += ss[i];
            }
        }
        return res;
    }

    /**
     * Multipliers are powers of 1024. G is 1073741824, which still fits in an int.
     * Any other unit gives 1.
     */
    private static long getUnit(String unit_str) {
        if (unit_str.equals("K")) {
            return 1024;
        } else if (unit_str.equals("M")) {
            return 1024 * 1024;
        } else if (unit_str.equals("G")) {
            return 1024 * 1024 * 1024;
        } else {
            return 1;
        }

    }

    /**
     * Expects the stored request as "slot address time" separated by single spaces. Fewer than
     * three fields returns false, and dealWith then stops. A non-numeric slot or time makes
     * parseInt or parseLong throw.
     */
    private static boolean prepareSimData(Context mContext) {

        boolean rightData = false;
        String activeData = NWM_Utils.getAutoAdjustActiveData(mContext);
        String[] infos = activeData.split(" ");
        if (infos != null && infos.length >= 3) {
            rightData = true;
            mSimIndex = Integer.parseInt(infos[0]);
            mAddress = infos[1];
            mTime = Long.parseLong(infos[2]);
        }
        return rightData;
    }

    /**
     * Maps the slot index to that slot's stored SIM id; any other index leaves the database
     * untouched. The used bytes are written as "mobile" traffic for today's date, and
     * AUTO_ADJUST_UPDATE is sent to the main screen's handler only if that handler is set.
     */
    private static void updateNetworkFlowByte(Context context) {
        String simImsi = null;
        if (mSimIndex == NWM_GlobalConfig.SIM1_INDEX) {
            simImsi = NWM_Utils.getSim1SerialNumber(context);
        } else if (mSimIndex == NWM_GlobalConfig.SIM2_INDEX) {
            simImsi = NWM_Utils.getSim2SerialNumber(context);
        } else {
            return;
        }
        String date = NWM_DBUtils.getCurrentDate();
        NWM_DBTableDAO.getDao(context).adjustTraffic(simImsi, mUsedValue, "mobile", date);

        Message msg = new Message();
        msg.what = NWM_MainActivity.AUTO_ADJUST_UPDATE;
        if (NWM_MainActivity.UpdateHandler != null) {
            NWM_MainActivity.UpdateHandler.sendMessage(msg);
        }
    }
}
