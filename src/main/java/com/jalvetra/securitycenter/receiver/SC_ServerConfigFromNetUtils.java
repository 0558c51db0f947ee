/*
 * Fetches a configuration bundle from a fixed web service, decrypts it, and rebroadcasts the
 * recognised entries. isTimeOK limits how often a fetch runs, using a stored day-of-year and a
 * server-supplied rate. getResultFromNet builds the request from locally stored versions,
 * downloads and decrypts off the main thread, then hands the text to parseJson. parseJson stores
 * today and the new rate, which drive the next isTimeOK call. The static serverDay carries the
 * response date from the download into the broadcast.
 */
package com.jalvetra.securitycenter.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tallalix.sc.common.logs.SC_Log;
import com.tallalix.sc.common.utils.C_Server_Config_Util;
import com.zhuoyi.encoder.EncoderAndDecoder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SC_ServerConfigFromNetUtils {

    private static final String TAG = "SC_ServerConfigFromNetUtils : ";

    private final String URL = "http://config-server.example:8080/safeconfigmanager/services/SafeConfigWebService/getConfigList?paramJson=";
    /**
     * Day of year from the last response's Date header. It is shared between the download and
     * parseJson, and stays 0 until a download succeeds or when the header is absent.
     */
    private static int serverDay = 0;

    /**
     * Missing stored values count as 0, so with no stored rate the check always passes.
     * Non-numeric stored text makes Integer.parseInt throw.
     */
    public static boolean isTimeOK(Context mContext) {
        int theDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        String day = C_Server_Config_Util.getSecurityNetSP(mContext, "day");
        String rate = C_Server_Config_Util.getSecurityNetSP(mContext, "rate");

        int rateValue = TextUtils.isEmpty(rate) ? 0 : Integer.parseInt(rate);
        int dayValue = TextUtils.isEmpty(day) ? 0 : Integer.parseInt(day);

        // Example: stored day 35, rate 7, today 40 gives |40 - 35| = 5, below 7, so false. Across
        // a year end, stored 360 and today 5 gives 355, so true.
        if (Math.abs(theDay - dayValue) >= rateValue) {
            SC_Log.logD(TAG +" isTimeOK return true");
            return true;
        }
        SC_Log.logD(TAG +" isTimeOK return false");
        return false;
    }

    private String getRequestUrl(Context context, String channel) {

        // Each lookup reads the stored version of one configuration key; the request reports seven
        // of them.
        String caV = C_Server_Config_Util.getSecurityNetSPVersion(context, "ZYSE050601V");
        String autorunV = C_Server_Config_Util.getSecurityNetSPVersion(context, "ZYSE050201V");
        String pushconfigV = C_Server_Config_Util.getSecurityNetSPVersion(context, "ZYSE050501V");
        String fmV = C_Server_Config_Util.getSecurityNetSPVersion(context, "ZYSE090401V");
        String uninstallV = C_Server_Config_Util.getSecurityNetSPVersion(context, "ZYSE090301V");
        String virusV = C_Server_Config_Util.getSecurityNetSPVersion(context, "ZYSE091501V");
        String cleanTaskV = C_Server_Config_Util.getSecurityNetSPVersion(context, "ZYSE030501V");

        // Versions go in as unquoted JSON values and the channel as a quoted string, all by plain
        // concatenation.
        String json = "{\"channel\":\"" + channel
                + "\",\"enc\":true,\"data\":["
                + "{\"key\":\"ZYSE050601\",\"ver\":" + caV + "},"
                + "{\"key\":\"ZYSE050201\",\"ver\":" + autorunV + "},"
                + "{\"key\":\"ZYSE050501\",\"ver\":" + pushconfigV + "},"
                + "{\"key\":\"ZYSE090401\",\"ver\":" + fmV + "},"
                + "{\"key\":\"ZYSE090301\",\"ver\":" + uninstallV + "},"
                + "{\"key\":\"ZYSE091501\",\"ver\":" + virusV + "},"
                + "{\"key\":\"ZYSE030501\",\"ver\":" + cleanTaskV + "}]}";

        String ret = URL + json;
        SC_Log.logD(TAG +"requet url = " + ret);

        return ret;

    }

    private void parseJson(String jsonData, Context context) {

        Calendar c = Calendar.getInstance();
        String theDay = "" + c.get(Calendar.DAY_OF_YEAR);

        // Saved before parsing, so a malformed response still marks today as fetched while the old
        // rate stays in force.
        C_Server_Config_Util.setSecurityNetSP(context, "day", theDay);

        try {
            JSONObject json = new JSONObject(jsonData);
            // A missing data or rate field throws JSONException, which skips the broadcast and
            // leaves the stored rate unchanged.
            String data = json.getString("data");
            String rate = json.getString("rate");
            C_Server_Config_Util.setSecurityNetSP(context, "rate", rate);
            JSONArray appArr = new JSONArray(data);
            int len = appArr.length();
            SC_Log.logD(TAG +"values == " + len +"," + data);
            Intent intent = new Intent(
                    "com.zhuoyi.security.net.ACTION");

            // Each entry needs both key and value, or the whole loop aborts. Only nine known keys
            // are copied; others are logged and dropped, and a repeated key overwrites its earlier
            // extra.
            for (int i = 0; i < len; i++) {
                JSONObject obj = appArr.getJSONObject(i);
                String key = obj.getString("key");
                String value = obj.getString("value");
                SC_Log.logD(TAG +"key = " + key + ",value == " + value);

                if (key.equals("ZYSE050401")) {
                    intent.putExtra("ZYSE050401", value);
                } else if (key.equals("ZYSE050601")) {
                    intent.putExtra("ZYSE050601", value);
                } else if (key.equals("ZYSE050201")) {
                    intent.putExtra("ZYSE050201", value);
                } else if (key.equals("ZYSE050301")) {
                    intent.putExtra("ZYSE050301", value);
                } else if (key.equals("ZYSE050501")) {
                    intent.putExtra("ZYSE050501", value);
                } else if (key.equals("ZYSE090401")) {
                    intent.putExtra("ZYSE090401", value);
                } else if (key.equals("ZYSE090301")) {
                    intent.putExtra("ZYSE090301", value);
                } else if (key.equals("ZYSE091501")) {
                    intent.putExtra("ZYSE091501", value);
                } else if (key.equals("ZYSE030501")) {
                    intent.putExtra("ZYSE030501", value);
                }
            }

            // Day of year of the response date, or 0 when unknown. Only receivers holding the
            // named permission get this broadcast.
            intent.putExtra("time", serverDay);
            context.sendBroadcast(
                    intent, "com.zhuoyi.security_center.net.permission");

        } catch (JSONException e) {
            SC_Log.logE(TAG + e.toString());
        }

    }

    /**
     * Reads the whole body with 10 s connect and 25 s read timeouts and decodes it in the given
     * charset. Returns null on any exception or when the body is exactly "zero".
     */
    public static String getResultFromURL(String url, String encode,
            Context context) {
        InputStream is = null;
        BufferedInputStream bis = null;
        ByteArrayBuffer baf = null;
        String result = null;

        try {
            URL myURL = new URL(url);
            URLConnection ucon = myURL.openConnection();
            ucon.setConnectTimeout(10000);
            ucon.setReadTimeout(25000);

            is = ucon.getInputStream();
            // Recorded before the body is read, so a later read failure still updates serverDay.
            serverDay = getDayOfYear(ucon.getDate());
            bis = new BufferedInputStream(is);
            baf = new ByteArrayBuffer(1024);
            int current = 0;
            // Reads one byte at a time from the buffered stream; the byte buffer grows past its
            // initial 1024 bytes as needed.
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            result = EncodingUtils.getString(baf.toByteArray(), encode);

            if (result != null && result.equals("zero")) {
                result = null;
            }

            baf.clear();
            bis.close();
            is.close();
        } catch (Exception e) {
            SC_Log.logE(TAG + e.toString());
        } finally {
            // Closes whatever was opened, which also covers the exception path.
            try {
                if (baf != null) {
                    baf.clear();
                }

                if (bis != null) {
                    bis.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }



    /**
     *
     * 获取一年中的第几天，时间为0时返回0.
     */
    public static int getDayOfYear(long millis) {
        int ret = 0;

        // URLConnection.getDate gives 0 when there is no Date header, and that maps to 0 here
        // instead of a day in 1970. Other values give 1 to 366 in the default time zone.
        if (millis == 0) {
            return ret;
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            ret = c.get(Calendar.DAY_OF_YEAR);
        }

        return ret;
    }

    /**
     * Runs the request and decryption on a worker thread, then parsing and the broadcast on the
     * main thread. It uses the enclosing instance's getRequestUrl and parseJson.
     */
    class getResultFromNet extends AsyncTask<Object, Object, String> {
        Context context;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Object... params) {
            // Kept in a field because onPostExecute only receives the result but still needs the
            // context.
            context = (Context) params[0];

            String value = getResultFromURL(getRequestUrl(context, "koobee"), "UTF-8", context);
            value = EncoderAndDecoder.decrypt(value);

            return value;
        }

        @Override
        protected void onPostExecute(String json) {
            SC_Log.logD(TAG +" result from net data : " + json);
            if (!TextUtils.isEmpty(json)) {
                // result stays 0 when the field is absent or the text is not JSON, so only an
                // explicit -2 stops parsing.
                int result = 0;
                try {
                    result = new JSONObject(json).getInt("result");
                } catch (JSONException e) {
                    SC_Log.logE(TAG + e.toString());
                }
                if (result != -2) {
                    parseJson(json, context);
                }
            }

        }
    }
}
