/*
 * Records analytics events as one-line JSON strings and appends them to a per-device file on
 * external storage. A lazily created singleton owns a background HandlerThread: the setBuryAcId*
 * builders assemble an event only when a particular package is installed, sendMsg queues it, and
 * writeFile runs later on that thread. A newly created file first gets a device-profile line from
 * assignmentCP, then one event per line. getInstance must be called with a Context before other
 * use, because that first call captures the application context, probes for the package and
 * removes an old directory. The same handler also carries a delayed self-kill message, armed by
 * DelayKillSecurityCenterAdd and cancelled by DelayKillSecurityCenterRemove, with a stored hash
 * code deciding which caller may arm it.
 */
package com.tallalix.sc.common.buried.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;

import com.tallalix.sc.common.logs.BS_Log;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BS_WriteToSdcard {

    /**
     * Set only on the first getInstance call; writeFile, getVersionNumber and isHasCalData all
     * dereference it, so they need that call to have happened.
     */
    private Context mCtx = null;

    private MyHandler mHandler = null;
    /**
     * Both message codes share one handler, so writes and the delayed kill run on the same
     * background thread in queue order.
     */
    private final int MSG_WRITE_JSON = 50;
    private final int MSG_EXIT_SECURITY_CENTER = 51;

    /**
     * Lazily filled cache of "versionName_versionCode", written into each event's "v" field.
     */
    private String version = null;
    private String xm = "001002";
    /**
     * -1 means no caller has claimed ownership yet; the first hash checked through isHashCodeOK is
     * stored, and DelayKillSecurityCenterRemove overwrites it.
     */
    private int HASHCODE = -1;
    /**
     * Set once in isHasCalData; while false, every setBuryAcId* call drops its event without
     * queuing anything.
     */
    private boolean hasCalDataPN = false;
    private String CALCDATA = "com.tallalix.statisticaldata";

    /**
     * The thread is started here and never quit, so its looper lives as long as the process, and
     * every handler message runs off the caller's thread.
     */
    private BS_WriteToSdcard() {
        HandlerThread ht = new HandlerThread(" [buried] ", Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        mHandler = new MyHandler(ht.getLooper());
    }

    /**
     * Holder idiom: the instance is built on first access to this class, and JVM class
     * initialization creates exactly one even with concurrent callers.
     */
    private static class BS_WriteToSdcardHolder {
        private static BS_WriteToSdcard bs_writeSd = new BS_WriteToSdcard();
    }

    /**
     * Only the call that finds mCtx null runs the setup; contexts passed on later calls are
     * ignored.
     */
    public static BS_WriteToSdcard getInstance(Context ctx) {
        BS_WriteToSdcard bs_writeSd = BS_WriteToSdcardHolder.bs_writeSd;
        if (bs_writeSd.mCtx == null) {
            bs_writeSd.mCtx = ctx.getApplicationContext();
            bs_writeSd.isHasCalData();
            bs_writeSd.deleteOldDir();
        }
        return bs_writeSd;
    }

    /**
     * Schedules the process kill one second out only if the hash matches the owner, or claims
     * ownership when none is set. Example: HASHCODE is -1, Add(7) stores 7 and schedules; a later
     * Add(9) schedules nothing.
     */
    public void DelayKillSecurityCenterAdd(int hashCode){
        BS_Log.logII("DelayKillSecurityCenterAdd  1. pid = " + Process.myPid()
                + ", HASHCODE = " + HASHCODE + ", hasCode = " + hashCode);
        if(isHashCodeOK(hashCode)){
            BS_Log.logII("DelayKillSecurityCenterAdd  2. pid = " + Process.myPid()
                    + ", HASHCODE = " + HASHCODE + ", hasCode = " + hashCode);
            mHandler.sendEmptyMessageDelayed(MSG_EXIT_SECURITY_CENTER, 1000);
        }
    }

    /**
     * Unconditionally makes the caller's hash the owner and cancels any pending kill, so the next
     * Add must pass this same hash to arm it again.
     */
    public void DelayKillSecurityCenterRemove(int hashCode){
        BS_Log.logII("DelayKillSecurityCenterRemove3. pid = " + Process.myPid()
                + ", HASHCODE = " + HASHCODE + ", hasCode = " + hashCode);
        HASHCODE = hashCode;
        mHandler.removeMessages(MSG_EXIT_SECURITY_CENTER);
    }

    /**
     * Has a side effect: when unset it stores the given hash and returns true. Passing -1 itself
     * leaves the field unclaimed.
     */
    public boolean isHashCodeOK(int hashCode){
        boolean state = true;
        if(HASHCODE == -1){
            HASHCODE = hashCode;
        }else if(HASHCODE != hashCode){
            state = false;
        }
        return state;
    }

    /**
     * Messages are handled one at a time on the single background looper, so appends from
     * different callers never interleave within the file.
     */
    void sendMsg(String msg) {
        Message message = mHandler.obtainMessage(MSG_WRITE_JSON, msg);
        message.sendToTarget();
    }

    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WRITE_JSON: {
                    // String.valueOf turns a null obj into the text "null", which would then be
                    // written as a line.
                    String json = String.valueOf(msg.obj);
                    BS_Log.logI(Thread.currentThread().toString() + " write:" + json);
                    writeFile(json);
                }
                break;
                case MSG_EXIT_SECURITY_CENTER:
                    BS_Log.logII("It's my kill security center 4. pid = " + Process.myPid());
                    // Kills the current process, including this handler's own thread.
                    Process.killProcess(Process.myPid());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Evaluated once when the singleton is constructed.
     */
    private String OldPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.security/User_improvement/businessCode";

    /**
     * Deletes only plain files inside the directory; File.delete on the directory itself fails
     * while any subdirectory remains, leaving it in place.
     */
    private void deleteOldDir() {
        BS_Log.logI( "delete old file2 "  + OldPath );
        File file = new File(OldPath);
        if (file != null && file.isDirectory()) {
            File[] mFiles = file.listFiles();
            if (mFiles != null) {
                BS_Log.logI("delete old file2 " );                   
                int j = mFiles.length;
                for (int m = 0; m < j; m++) {
                    if (!mFiles[m].isDirectory()) {
                        mFiles[m].delete();
                        BS_Log.logI("delete old file3 ");
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * A NameNotFoundException is only logged, leaving hasCalDataPN false so all events are
     * dropped.
     */
    private void isHasCalData() {
        PackageInfo packInfo = null;
        try {
            packInfo = mCtx.getPackageManager().getPackageInfo(CALCDATA, 0);
        } catch (PackageManager.NameNotFoundException e) {
            BS_Log.logE("isHasCalData e=" + e.toString());
        }
        if (packInfo != null && !TextUtils.isEmpty(packInfo.packageName)) {
            BS_Log.logI("isHasCalData packageName=" + packInfo.packageName);
            hasCalDataPN = true;
        }
        BS_Log.logI("isHasCalData =" + hasCalDataPN);
    }

    @SuppressWarnings("deprecation")
    private long getAvailableBytesByPath(){
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long size = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            size = stat.getAvailableBytes();
        } else {
            @SuppressWarnings("deprecation")
            long blockSize = stat.getBlockSize();
            @SuppressWarnings("deprecation")
            long availableBlocks = stat.getAvailableBlocks();
            size = availableBlocks * blockSize;
        }
        return size;

    }
    /**
     * New files are named uuid_ plus a 14-digit local timestamp, but if any file in the folder
     * already starts with the uuid, that name is reused so one device keeps appending to one file.
     * Nothing is written unless storage is mounted and more than 50 MiB is free.
     */
    public void writeFile(String json) {
        String uuid = BS_CPUtils.getInstance().getDeviceUUID(mCtx);
        String name = uuid + "_" + formatTime();
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        boolean createOk = true;
        BS_Log.logI("writeFile-> sdCardExist = " + sdCardExist);
        long size = getAvailableBytesByPath();
        // 50*1024*1024 is 52,428,800 bytes, well inside int range.
        if (sdCardExist&& size> 50*1024*1024) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + BS_Utils.saveFile;
            File filepath = new File(path);
            if (!filepath.exists()) {
                filepath.mkdirs();
            }
            // Reuse an existing file of this device if there is one
            if (filepath.isDirectory()) {
                File[] mFiles = filepath.listFiles();
                if (mFiles != null && mFiles.length > 0) {
                    int j = mFiles.length;
                    for (int m = 0; m < j; m++) {
                        if (!mFiles[m].isDirectory()) {
                            if (mFiles[m].getName().startsWith(uuid)) {
                                name = mFiles[m].getName();
                                break;
                            }
                        }

                    }
                }
            }

            File file1 = new File(path, name);
            // True only when this call created the file, so the profile header goes in exactly
            // once per file.
            boolean isFirst = false;
            if (!file1.exists()) {
                try {
                    file1.createNewFile();
                    isFirst = true;
                } catch (Exception e) {
                    // If creation throws, the event is dropped rather than written elsewhere.
                    createOk = false;
                    e.printStackTrace();
                }
            }
            if (createOk) {
                writeCountlyToSdcard(file1.getAbsolutePath(), json, isFirst);
            }
        }
    }

    public void writeCountlyToSdcard(String path, String json, boolean isFirst) {
        String content = "";
        // A new file gets the profile JSON line before the first event; later calls add just the
        // event line.
        if (isFirst)
            content = assignmentCP(mCtx) + "\n" + json + "\n";
        else
            content = json + "\n";
        BS_Log.logI(",content = " + content);
        try {
            // Encodes with the platform default charset, so the mapped length is the byte count,
            // not the character count.
            byte[] by = content.getBytes();
            RandomAccessFile rdaf = new RandomAccessFile(path, "rw");
            FileChannel fc = rdaf.getChannel();
            // Append by mapping the region just past the current end of the file
            MappedByteBuffer out = fc.map(FileChannel.MapMode.READ_WRITE, fc.size(), by.length);
            // Mapping a READ_WRITE region past the end grows the file to size plus by.length, so
            // put fills exactly the new tail; force flushes it to storage before the channel
            // closes.
            out.put(by);
            out.force();
            out.flip();
            fc.close();
            rdaf.close();
        } catch (Exception e) {
            // Any I/O failure only logs, so the event is lost and the caller is never told.
            BS_Log.logE("test err:" + e.toString());
        }
    }

    /**
     * Returns false for a null argument, when the file already exists (createNewFile returns
     * false), or on IOException.
     */
    public boolean createFile(File path, String name) {
        boolean create = false;
        if (path == null || name == null) {
            return create;
        }
        File temFile;
        try {
            temFile = new File(path, name);
            create = temFile.createNewFile();
            BS_Log.logI(" create file create=" + create + ",file = " + path);
        } catch (IOException e) {
            create = false;
            BS_Log.logE(" writeFile false->err:" + e.toString());
        }

        return create;
    }

    public String formatTime() {
        long times = System.currentTimeMillis();
        // A new formatter per call uses the default locale and time zone, producing a 14-digit
        // yyyyMMddHHmmss string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date(times));
    }

    /**
     * Gathers device details into a BS_CP and serializes it with Gson; map keys "imei", "imsi" and
     * "mac" that are absent give null fields, which Gson omits by default.
     */
    public String assignmentCP(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        BS_CPUtils cpUtils = BS_CPUtils.getInstance();
        BS_CP cp = new BS_CP();
        cp.setAND(cpUtils.getAND());
        map = cpUtils.getMacIMEI(context);
        BS_Log.logI("map=" + map);
        cp.setIE(map.get("imei"));
        cp.setIS(map.get("imsi"));
        cp.setMac(map.get("mac"));
        cp.setLbs(cpUtils.getLBS(context));
        cp.setLCD(cpUtils.getLCD(context));
        cp.setMD(cpUtils.getMD());
        cp.setMF(cpUtils.getMF());
        cp.setNet_t(cpUtils.getCurrentNetType(context));
        cp.setPT(cpUtils.getPT());
        cp.setRAM(cpUtils.getRAM(context));
        cp.setROM(cpUtils.getROM());
        cp.setUuid(cpUtils.getDeviceUUID(mCtx));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(cp);
        BS_Log.logI("cp->jsonStr=" + jsonStr);
        return jsonStr;
    }

    /**
     * Caches the result after the first lookup, so later calls skip the PackageManager.
     */
    public String getVersionNumber() {
        if (version == null) {
            PackageManager packageManager = mCtx.getPackageManager();
            PackageInfo packInfo = null;
            try {
                packInfo = packageManager.getPackageInfo(mCtx.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            version = packInfo.versionName + "_" + packInfo.versionCode;
            BS_Log.logI("versionname=" + version);
        }
        return version;
    }

    /**
     * Builds flat JSON by concatenation: numbers unquoted, strings quoted. Example: extra=3,
     * s_dt=1000, e_dt=2000, p=1 gives
     * {"ac_id":3,"xm":"001002","v":"<version>","s_dt":1000,"e_dt":2000,"p":1}.
     */
    public void setBuryAcId12(int extra, long s_dt, long e_dt, int p) {
        if (hasCalDataPN) {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("\"ac_id\":" + extra + ",");
            sb.append("\"xm\":\"" + xm + "\",");
            sb.append("\"v\":\"" + getVersionNumber() + "\",");
            sb.append("\"s_dt\":" + s_dt + ",");
            sb.append("\"e_dt\":" + e_dt + ",");
            sb.append("\"p\":" + p);
            sb.append("}");
            BS_Log.logI("setBuryAcId12->sb.toString()=" + sb.toString());
            sendMsg(sb.toString());
        }
    }

    /**
     * Fixed ac_id 5 with extra as the quoted ch2_id; s_dt is the current time in milliseconds when
     * the event is built, not when it is written.
     */
    public void setBuryAcId5(String extra) {
        if (hasCalDataPN) {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("\"ac_id\":5,");
            sb.append("\"xm\":\"" + xm + "\",");
            sb.append("\"v\":\"" + getVersionNumber() + "\",");
            sb.append("\"ch2_id\":\"" + extra + "\",");
            sb.append("\"s_dt\":" + System.currentTimeMillis());
            sb.append("}");
            BS_Log.logI("setBuryAcId5->sb.toString()=" + sb.toString());
            sendMsg(sb.toString());
        }
    }

    /**
     * Same shape as the ac_id 5 event, but extra goes into op_id and ac_id is 6.
     */
    public void setBuryAcId6(String extra) {
        if (hasCalDataPN) {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("\"ac_id\":6,");
            sb.append("\"xm\":\"" + xm + "\",");
            sb.append("\"v\":\"" + getVersionNumber() + "\",");
            sb.append("\"op_id\":\"" + extra + "\",");
            sb.append("\"s_dt\":" + System.currentTimeMillis());
            sb.append("}");
            BS_Log.logI("setBuryAcId6->sb.toString()=" + sb.toString());
            sendMsg(sb.toString());
        }
    }

    /**
     * st_id is quoted as a string while st is written as a bare number.
     */
    public void setBuryAcId7(String st_id, int st) {
        if (hasCalDataPN) {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("\"ac_id\":7,");
            sb.append("\"xm\":\"" + xm + "\",");
            sb.append("\"v\":\"" + getVersionNumber() + "\",");
            sb.append("\"st_id\":\"" + st_id + "\",");
            sb.append("\"st\":" + st + ",");
            sb.append("\"s_dt\":" + System.currentTimeMillis());
            sb.append("}");
            BS_Log.logI("setBuryAcId6->sb.toString()=" + sb.toString());
            sendMsg(sb.toString());
        }
    }
}
