/*
 * Keeps per-network lists of blocked app uids in shared preferences and pushes them to the system
 * as firewall rules. Each list is a comma-separated uid string, one for wifi and one for mobile.
 * getApps turns these lists into a cached array of AppInfo whose selected flags mean "allowed",
 * and saveRules writes the unselected uids back. Rules reach the platform through
 * NetworkPolicyManager, found by reflection, when NWM_PhoneInfoUtils.isSupportNetworkManger() is
 * above 1, and otherwise as a string command over the NWM_ClientConnect singleton.
 * initFireWallRule clears each network type and reapplies its stored list, while SetRuleMobile and
 * applicationRemoved edit the lists one uid at a time.
 */
package com.tallalix.sc.network.monitor.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.tallalix.sc.network.monitor.commuincate.NWM_ClientConnect;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class NWM_FireWallUtil {

    public static final String PREFS_NAME = "FireWallPrefs";// 流量防火墙
    /**
     * Both lists are stored as decimal uids joined by commas, such as "10023,10050", and an empty
     * string means nothing is blocked on that network.
     */
    private static String PREF_MOBILE_UIDS = "MobileUidsPrefs";// 禁止联网的uid
    private static String PREF_WIFI_UIDS = "WifiUidsPrefs";// 禁止联网的uid

    /**
     * Process-wide cache that getApps fills once and then returns unchanged. Only reloadApps
     * refreshes its mobile flags and flow values, and nothing here clears it.
     */
    public static AppInfo[] applications = null;

    public final static String TAG = "NWM_FireWallUtil";

    /**
     * Lowest uid that getApps will list; packages running under a smaller uid are skipped.
     */
    public static final int USER_UID = 10000;

    /**
     * Values of the forbidden argument sent with a rule: 0 lifts a block and 1 applies it.
     */
    public static final int OP_ALLOW = 0;
    public static final int OP_FORBIDDEN = 1;
    /**
     * First element of a socket command; every command array ends with ENDFLAG.
     */
    public static final String SET_CMD_STR = "set";
    public static final String CLEAN_SET_STR = "clean";
    private static final String ENDFLAG = "finish";

    private static final String ACTION_CHANGE_POLICY = "com.zhuoyi.security.lite.CHANGEPOLICY";

    /**
     * Network type codes, passed as the reflected setRule or cleanRule argument and, as decimal
     * text, inside socket commands.
     */
    public static final int WIFI_TYPE = 1;// wlan
    public static final int MOBILE_TYPE = 0;// 移动网络

    /**
     * Reassigned to the NWM_ClientConnect singleton before every socket command.
     */
    private static NWM_ClientConnect client;
    private static String REFLECT_CLASS = "android.net.NetworkPolicyManager";

    public static final int SPECIAL_UID_ANY = -10;// all Uid
    public static final int SPECIAL_UID_KERNEL = -11;// kernel Uid

    /**
     * One row per uid: every package sharing that uid adds its label to names. selected_wifi and
     * selected_mobile are true when the uid is absent from the stored blocked list, which means
     * network use is allowed. flowvalue holds the uid's mobile traffic as read from NWM_Utils.
     */
    public static final class AppInfo {
        public int uid;
        public String[] names;
        public boolean selected_wifi;
        public boolean selected_mobile;
        public long flowvalue;

        public ApplicationInfo appinfo;
        public Drawable cached_icon;
        public boolean icon_loaded;
        public boolean firstseem;
        public String tostr;

        public AppInfo() {

        }

        /**
         * Used for single-package rows; appinfo, the icon and flowvalue stay at their defaults.
         */
        public AppInfo(int uid, String name, boolean selected_wifi, boolean selected_mobile) {
            this.uid = uid;
            this.names = new String[] {name};
            this.selected_wifi = selected_wifi;
            this.selected_mobile = selected_mobile;
        }

        @Override
        public String toString() {
            if (tostr == null) {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < names.length; i++) {
                    if (i != 0) {
                        s.append(", ");
                    }
                    s.append(names[i]);
                }
                s.append("\n");
                tostr = s.toString();
            }
            return tostr;
        }
    }

    /**
     * Rebuilds both blocked lists from the app rows: each uid whose selected flag is false is
     * written, in array order. Because getApps returns the cache, this saves whatever flags
     * callers changed on those rows, and a stored uid with no row in the cache drops out of the
     * lists.
     */
    public static void saveRules(Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        final AppInfo[] apps = getApps(ctx);
        final StringBuilder newuids_wifi = new StringBuilder();
        final StringBuilder newuids_mobile = new StringBuilder();
        for (int i = 0; i < apps.length; i++) {
            if (!apps[i].selected_wifi) {
                // A comma goes before every uid except the first, so uids 10023 and 10050 give
                // "10023,10050".
                if (newuids_wifi.length() != 0) {
                    newuids_wifi.append(',');
                }
                newuids_wifi.append(apps[i].uid);
            }
            if (!apps[i].selected_mobile) {
                if (newuids_mobile.length() != 0) {
                    newuids_mobile.append(',');
                }
                newuids_mobile.append(apps[i].uid);
            }
        }

        final Editor edit = prefs.edit();
        edit.putString(PREF_WIFI_UIDS, newuids_wifi.toString());
        edit.putString(PREF_MOBILE_UIDS, newuids_mobile.toString());
        // commit writes synchronously, so a following setRules or initFireWallRule in this process
        // reads the new lists.
        edit.commit();
    }

    /**
     * Sends each non-empty stored list as one block command. Earlier rules are not cleared first,
     * unlike in initFireWallRule.
     */
    public static void setRules(Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        final String savedUids_wifi = prefs.getString(NWM_FireWallUtil.PREF_WIFI_UIDS, "");
        final String savedUids_mobile = prefs.getString(NWM_FireWallUtil.PREF_MOBILE_UIDS, "");
        if (savedUids_wifi.length() > 0) {
            sendSocketSetRule(ctx, SET_CMD_STR, WIFI_TYPE, OP_FORBIDDEN, savedUids_wifi);
        }
        if (savedUids_mobile.length() > 0) {
            sendSocketSetRule(ctx, SET_CMD_STR, MOBILE_TYPE, OP_FORBIDDEN, savedUids_mobile);
        }
    }

    /**
     * With no cache yet this is just getApps. Otherwise the cached rows are kept, and only their
     * mobile traffic and selected_mobile are refreshed from the stored mobile list. selected_wifi
     * and the set of apps stay as they were first loaded.
     */
    public static AppInfo[] reloadApps(Context ctx) {
        if (applications == null) {
            return getApps(ctx);
        } else {
            final SharedPreferences prefs = ctx.getSharedPreferences(NWM_FireWallUtil.PREFS_NAME, Context.MODE_MULTI_PROCESS);
            final String savedUids_mobile = prefs.getString(NWM_FireWallUtil.PREF_MOBILE_UIDS, "");
            int[] selected_mobile = new int[0];
            if (savedUids_mobile.length() > 0) {
                final StringTokenizer tok = new StringTokenizer(savedUids_mobile, ",");
                // StringTokenizer skips empty pieces, so "10023,,10050" yields two tokens and an
                // array of length 2.
                selected_mobile = new int[tok.countTokens()];
                for (int j = 0; j < selected_mobile.length; j++) {
                    final String uid = tok.nextToken();
                    if (!uid.equals("")) {
                        try {
                            selected_mobile[j] = Integer.parseInt(uid);
                        } catch (final Exception e) {
                            // An unparsable token becomes -1, which matches no row because only
                            // uids of 10000 and above are listed.
                            selected_mobile[j] = -1;
                        }
                    }
                }
                // binarySearch needs ascending order: "10050,10023" becomes [10023, 10050].
                Arrays.sort(selected_mobile);
            }

            for (int i = 0; i < applications.length; i++) {
                if (applications[i] != null) {
                    applications[i].flowvalue = NWM_Utils.getMobileUidFlowValue(ctx, applications[i].uid);
                    // A non-negative search index means the uid is listed and therefore blocked.
                    // Uid 10050, found at index 1, gives selected_mobile false, while 10077
                    // returns a negative index and stays allowed.
                    applications[i].selected_mobile = Arrays.binarySearch(selected_mobile, applications[i].uid) < 0;
                }
            }

            return applications;
        }
    }

    /**
     * True once the cache exists, which is exactly when reloadApps takes its refresh path instead
     * of a full load.
     */
    public static boolean getApplicationsNeedRelload() {
        return applications != null;
    }

    /**
     * Loads both lists, then walks every installed application and keeps those that are not system
     * or updated-system apps, have a uid of 10000 or more, hold INTERNET and are not among the
     * excluded package names. The kept apps are grouped by uid. The result is cached in
     * applications and returned on every later call.
     */
    public static AppInfo[] getApps(Context ctx) {
        if (applications != null) {
            return applications;
        }
        final SharedPreferences prefs = ctx.getSharedPreferences(NWM_FireWallUtil.PREFS_NAME, Context.MODE_MULTI_PROCESS);
        final String savedUids_wifi = prefs.getString(NWM_FireWallUtil.PREF_WIFI_UIDS, "");
        final String savedUids_mobile = prefs.getString(NWM_FireWallUtil.PREF_MOBILE_UIDS, "");
        int[] selected_wifi = new int[0];
        int[] selected_mobile = new int[0];
        if (savedUids_wifi.length() > 0) {
            final StringTokenizer tok = new StringTokenizer(savedUids_wifi, ",");
            selected_wifi = new int[tok.countTokens()];
            for (int i = 0; i < selected_wifi.length; i++) {
                final String uid = tok.nextToken();
                if (!uid.equals("")) {
                    try {
                        selected_wifi[i] = Integer.parseInt(uid);
                    } catch (final Exception e) {
                        selected_wifi[i] = -1;
                    }
                }
            }
            Arrays.sort(selected_wifi);
        }
        if (savedUids_mobile.length() > 0) {
            final StringTokenizer tok = new StringTokenizer(savedUids_mobile, ",");
            selected_mobile = new int[tok.countTokens()];
            for (int i = 0; i < selected_mobile.length; i++) {
                final String uid = tok.nextToken();
                if (!uid.equals("")) {
                    try {
                        selected_mobile[i] = Integer.parseInt(uid);
                    } catch (final Exception e) {
                        selected_mobile[i] = -1;
                    }
                }
            }
            Arrays.sort(selected_mobile);
        }

        try {
            final PackageManager pkgmanager = ctx.getPackageManager();
            // Flags 0 asks for the basic ApplicationInfo of every installed package.
            final List<ApplicationInfo> installed = pkgmanager.getInstalledApplications(0);
            final HashMap<Integer, AppInfo> map = new HashMap<Integer, AppInfo>();
            ApplicationInfo apinfo;
            String cachekey;
            String name;
            AppInfo app;
            String[] newnames;

            boolean changed = false;
            Editor edit = null;
            boolean firstseem;
            for (final Iterator<ApplicationInfo> i = installed.iterator(); i.hasNext();) {
                apinfo = i.next();
                firstseem = false;
                // A uid already in the map skips the permission check, so a later package sharing
                // that uid joins the row even without INTERNET of its own.
                app = map.get(apinfo.uid);
                if ((apinfo.uid >= USER_UID) &&
                        (app != null || pkgmanager.checkPermission(Manifest.permission.INTERNET,
                        apinfo.packageName) == PackageManager.PERMISSION_GRANTED) &&
                        (apinfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 &&
                        (apinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                        !apinfo.packageName.contains("com.zhuoyi.security.lite") &&
                        !apinfo.packageName.contains("com.zhuoyi.security.service") &&
                        !apinfo.packageName.contains("com.tallalix.lockscreen") &&
                        !apinfo.packageName.contains("com.tydtech.theme") && !apinfo.packageName.contains("com.tallalix.theme")) {
                    // Labels are cached in the same preferences under "cache.label." plus the
                    // package name. A missing entry marks the app as first seen and queues its
                    // label, and all new labels are committed once, after the loop.
                    cachekey = "cache.label." + apinfo.packageName;
                    name = prefs.getString(cachekey, "");
                    if (name.length() == 0) {
                        name = pkgmanager.getApplicationLabel(apinfo).toString();
                        if (edit == null) {
                            edit = prefs.edit();
                        }
                        edit.putString(cachekey, name);
                        changed = true;
                        firstseem = true;
                    }

                    if (app == null) {
                        app = new AppInfo();
                        app.uid = apinfo.uid;
                        app.names = new String[] {name};
                        app.appinfo = apinfo;
                        // 流量
                        app.flowvalue = NWM_Utils.getMobileUidFlowValue(ctx, apinfo.uid);
                        map.put(apinfo.uid, app);
                    } else {
                        // For a shared uid the array grows by one and the new label is appended,
                        // so names keeps the order of the installed list.
                        newnames = new String[app.names.length + 1];
                        System.arraycopy(app.names, 0, newnames, 0, app.names.length);
                        newnames[app.names.length] = name;
                        app.names = newnames;
                    }

                    // The icon and firstseem are overwritten for each package, so a shared-uid row
                    // ends with the values of the last matching package.
                    app.cached_icon = apinfo.loadIcon(pkgmanager);
                    app.firstseem = firstseem;
                    // A row is allowed unless its uid appears in the sorted blocked list, and a
                    // row already marked allowed stays allowed.
                    app.selected_wifi = app.selected_wifi || Arrays.binarySearch(selected_wifi, app.uid) < 0;
                    app.selected_mobile = app.selected_mobile || Arrays.binarySearch(selected_mobile, app.uid) < 0;
                }
            }
            if (changed) {
                edit.commit();
            }
            // Only reached when the whole walk succeeded. If anything above throws, the exception
            // is dropped and the method returns null, because applications was null on entry.
            applications = map.values().toArray(new AppInfo[map.size()]);
        } catch (final Exception e) {
        }
        return applications;
    }

    /**
     * Applies one rule for networktype. On the platform path it calls from(ctx) and then
     * setRule(type, forbidden, uidstr), printing any failure. Otherwise it opens a connection,
     * sends the command array and closes the connection. uidstr may hold one uid or a whole comma
     * list.
     */
    public static void sendSocketSetRule(Context ctx, String cmd, int networktype, int forbidden,
            String uidstr) {
        if (NWM_PhoneInfoUtils.isSupportNetworkManger() > 1) {
            // the rule is applied through NetworkPolicyManager, looked up by reflection
            try {
                final Class<?> networkManagerService = Class.forName(REFLECT_CLASS);
                final Method fromMethod = networkManagerService.getMethod("from", Context.class);
                final Object policyManager = fromMethod.invoke(fromMethod, ctx);

                final Method setRuleMethod =
                        networkManagerService.getMethod("setRule", int.class, int.class, String.class);
                setRuleMethod.invoke(policyManager, networktype, forbidden, uidstr);
            } catch (final Exception e) {
                e.printStackTrace();
            }

        } else {
            client = NWM_ClientConnect.getInstance();
            // Blocking uids 10023 and 10050 on mobile sends {"set", "0", "1", "10023,10050",
            // "finish"}.
            final String[] data = new String[] {cmd, Integer.toString(networktype), Integer.toString(forbidden),
                    uidstr, ENDFLAG};
            client.connect();
            client.send(data);
            client.close();
        }
    }

    /**
     * Drops a removed uid from both stored lists and lifts its block on each network where it was
     * listed. Negative uids are ignored. Matching is by whole token, so removing 1005 leaves 10050
     * in place.
     */
    public static void applicationRemoved(Context ctx, int uid) {
        if (uid >= 0) {
            final SharedPreferences prefs = ctx.getSharedPreferences(NWM_FireWallUtil.PREFS_NAME, Context.MODE_MULTI_PROCESS);
            final Editor editor = prefs.edit();
            final String savedUids_wifi = prefs.getString(PREF_WIFI_UIDS, "");
            final String savedUids_mobile = prefs.getString(PREF_MOBILE_UIDS, "");
            final String uid_str = uid + "";
            String token;
            StringBuilder newuids;
            StringTokenizer tok;
            // changed is shared by both lists, so once the wifi list has changed, the mobile list
            // is rewritten too, even when it held no match. The single commit at the end saves
            // both lists.
            boolean changed = false;
            if (savedUids_wifi.length() > 0) {
                newuids = new StringBuilder();
                tok = new StringTokenizer(savedUids_wifi, ",");
                while (tok.hasMoreTokens()) {
                    token = tok.nextToken();
                    // Every equal token is removed, and each one triggers its own allow command.
                    if (uid_str.equals(token)) {
                        // The removed uid is unblocked on the network before it is dropped from
                        // the stored list.
                        sendSocketSetRule(ctx, SET_CMD_STR, WIFI_TYPE, OP_ALLOW, uid_str);
                        changed = true;
                    } else {
                        if (newuids.length() > 0) {
                            newuids.append(',');
                        }
                        newuids.append(token);
                    }
                }
                if (changed) {
                    editor.putString(PREF_WIFI_UIDS, newuids.toString());
                }
            }
            if (savedUids_mobile.length() > 0) {
                newuids = new StringBuilder();
                tok = new StringTokenizer(savedUids_mobile, ",");
                while (tok.hasMoreTokens()) {
                    token = tok.nextToken();
                    if (uid_str.equals(token)) {
                        sendSocketSetRule(ctx, SET_CMD_STR, MOBILE_TYPE, OP_ALLOW, uid_str);
                        changed = true;
                    } else {
                        if (newuids.length() > 0) {
                            newuids.append(',');
                        }
                        newuids.append(token);
                    }
                }
                if (changed) {
                    editor.putString(PREF_MOBILE_UIDS, newuids.toString());
                }
            }
            if (changed) {
                editor.commit();
            }
        }
    }

    // clears all rules of the given network type
    public static void resetFireWallRule(Context ctx, int networktype) {
        // The platform path calls cleanRule(networktype). The socket path sends {"clean", type,
        // "finish"}.
        if (NWM_PhoneInfoUtils.isSupportNetworkManger() > 1) {
            try {
                final Class<?> networkManagerService = Class.forName(REFLECT_CLASS);
                final Method fromMethod = networkManagerService.getMethod("from", Context.class);
                final Object policyManager = fromMethod.invoke(fromMethod, ctx);

                final Method cleanRuleMethod =
                        networkManagerService.getMethod("cleanRule", int.class);
                cleanRuleMethod.invoke(policyManager, networktype);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            client = NWM_ClientConnect.getInstance();
            final String[] data = new String[] {CLEAN_SET_STR, Integer.toString(networktype), ENDFLAG};
            client.connect();
            client.send(data);
            client.close();
        }
    }

    /**
     * Blocks every uid in ruleStr, a comma list in the stored format, on one network type. Unlike
     * in sendSocketSetRule, the forbidden value here is always 1.
     */
    public static void setFireWallRule(Context ctx, int networktype, String ruleStr) {
        if (NWM_PhoneInfoUtils.isSupportNetworkManger() > 1) {
            try {
                final Class<?> networkManagerService = Class.forName(REFLECT_CLASS);
                final Method fromMethod = networkManagerService.getMethod("from", Context.class);
                final Object policyManager = fromMethod.invoke(fromMethod, ctx);

                final Method setRuleMethod =
                        networkManagerService.getMethod("setRule", int.class, int.class, String.class);
                setRuleMethod.invoke(policyManager, networktype, OP_FORBIDDEN, ruleStr);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            client = NWM_ClientConnect.getInstance();
            final String[] data = new String[] {SET_CMD_STR, Integer.toString(networktype),
                    Integer.toString(OP_FORBIDDEN), ruleStr, ENDFLAG};
            client.connect();
            client.send(data);
            client.close();
        }
    }

    /**
     * Brings the system rules in line with the stored lists. For mobile and then wifi, every rule
     * of that type is cleared, and the stored list is reapplied if it is non-empty, so an empty
     * list leaves that network with no rules.
     */
    public static void initFireWallRule(Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        prefs.edit();

        final String savedUids_mobile = prefs.getString(PREF_MOBILE_UIDS, "");
        final String savedUids_wifi = prefs.getString(PREF_WIFI_UIDS, "");
        NWM_LogUtil.Logd(TAG, "initFireWallRule");
        if (savedUids_mobile.length() > 0) {
            resetFireWallRule(ctx, MOBILE_TYPE);
            setFireWallRule(ctx, MOBILE_TYPE, savedUids_mobile);
        } else {
            resetFireWallRule(ctx, MOBILE_TYPE);
        }

        if (savedUids_wifi.length() > 0) {
            resetFireWallRule(ctx, WIFI_TYPE);
            setFireWallRule(ctx, WIFI_TYPE, savedUids_wifi);
        } else {
            resetFireWallRule(ctx, WIFI_TYPE);
        }

    }

    /**
     * Blocks or unblocks one mobile uid, updating the stored list first and then the system rule.
     * With "10023,10050" saved, uidstr "1005" and forbidden 1, the padded list does not contain
     * ",1005,", so the list becomes "10023,10050,1005" and a block is sent. The same call with
     * "10050" does nothing, because that uid is already listed.
     */
    public static void SetRuleMobile(Context ctx, int forbidden, String uidstr) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        final Editor editor = prefs.edit();

        final String savedUids_mobile = prefs.getString(PREF_MOBILE_UIDS, "");
        // The list is searched for uidstr as one whole entry. Unblocking (forbidden 0) only runs
        // when uidstr is found, and blocking (forbidden 1) only when it is not; any other
        // forbidden value does nothing.
        if (("," + savedUids_mobile + ",").contains("," + uidstr + ",")) {
            if (forbidden == OP_ALLOW) {
                // 解禁
                String token;
                StringBuilder newuids;
                StringTokenizer tok;
                // Every token equal to uidstr is dropped, and the list is committed before the
                // allow rule is sent.
                boolean changed = false;
                if (savedUids_mobile.length() > 0) {
                    newuids = new StringBuilder();
                    tok = new StringTokenizer(savedUids_mobile, ",");
                    while (tok.hasMoreTokens()) {
                        token = tok.nextToken();
                        if (uidstr.equals(token)) {
                            changed = true;
                        } else {
                            if (newuids.length() > 0) {
                                newuids.append(',');
                            }
                            newuids.append(token);
                        }
                    }
                    if (changed) {
                        editor.putString(PREF_MOBILE_UIDS, newuids.toString());
                        editor.commit();
                    }
                }
                // The rule is sent with forbidden, which is 0 in this branch.
                if (NWM_PhoneInfoUtils.isSupportNetworkManger() > 1) {
                    try {
                        final Class<?> networkManagerService = Class.forName(REFLECT_CLASS);
                        final Method fromMethod = networkManagerService.getMethod("from", Context.class);
                        final Object policyManager = fromMethod.invoke(fromMethod, ctx);

                        final Method setRuleMethod =
                                networkManagerService.getMethod("setRule", int.class, int.class, String.class);
                        setRuleMethod.invoke(policyManager, MOBILE_TYPE, forbidden, uidstr);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    client = NWM_ClientConnect.getInstance();
                    final String[] data = new String[] {SET_CMD_STR, Integer.toString(MOBILE_TYPE),
                            Integer.toString(forbidden), uidstr, ENDFLAG};
                    client.connect();
                    client.send(data);
                    client.close();
                }
            }
        } else {
            if (forbidden == OP_FORBIDDEN) {
                // 禁止
                String savedUids_mobile_new = "";
                if (savedUids_mobile.length() > 0) {
                    savedUids_mobile_new += savedUids_mobile;
                    savedUids_mobile_new += ",";
                }
                savedUids_mobile_new += uidstr;
                editor.putString(PREF_MOBILE_UIDS, savedUids_mobile_new);
                editor.commit();

                if (NWM_PhoneInfoUtils.isSupportNetworkManger() > 1) {
                    try {
                        final Class<?> networkManagerService = Class.forName(REFLECT_CLASS);
                        final Method fromMethod = networkManagerService.getMethod("from", Context.class);
                        final Object policyManager = fromMethod.invoke(fromMethod, ctx);

                        final Method setRuleMethod =
                                networkManagerService.getMethod("setRule", int.class, int.class, String.class);
                        setRuleMethod.invoke(policyManager, MOBILE_TYPE, forbidden, uidstr);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    client = NWM_ClientConnect.getInstance();
                    final String[] data = new String[] {SET_CMD_STR, Integer.toString(MOBILE_TYPE),
                            Integer.toString(forbidden), uidstr, ENDFLAG};
                    client.connect();
                    client.send(data);
                    client.close();
                }
            }
        }
    }

    /**
     * Returns the raw stored mobile list, or an empty string when nothing is blocked.
     */
    public static String GetRuleMobile(Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        return prefs.getString(PREF_MOBILE_UIDS, "");
    }

    /**
     * Returns the stored blocked wifi uids.
     */
    public static String GetRuleWlan(Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        return prefs.getString(PREF_WIFI_UIDS, "");
    }

}
