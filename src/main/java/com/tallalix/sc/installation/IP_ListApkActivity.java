/*
 * Shows APK files, obtained from IP_InstallApkUtils, as an expandable list with up to two groups
 * keyed "install" and "uninstall". Rows can be installed or updated one at a time, or selected in
 * a batch mode and deleted together. onResume starts IP_AsyncTaskLoadDataSource, which builds a
 * map from group key to APK list off the UI thread. Its onPostExecute then rebuilds mGroupList,
 * which IP_MyApkListAdapter reads together with map. The batch button flips batchDelete,
 * preselects rows and slides the bottom bar in or out through IP_UpdateUI. The delete button runs
 * addToDelete, which trims the groups, deletes the files and reports through removeFinish.
 */
package com.tallalix.sc.installation;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalix.sc.common.logs.IP_Log;
import com.tallalix.sc.common.utils.C_C_Util;
import com.tallalix.sc.common.view.C_Toast;
import com.tallalix.sc.installation.utils.IP_InstallApkInfo;
import com.tallalix.sc.installation.utils.IP_InstallApkUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * The activity is its own group, child, click and scroll listener, and findId registers it on the
 * list and the buttons.
 */
public class IP_ListApkActivity extends Activity implements ExpandableListView.OnGroupClickListener, View.OnClickListener, ExpandableListView.OnChildClickListener, AbsListView.OnScrollListener {

    public static int BATCH_INIT = 0;

    public static int BATCH_CLICK = 1;

    public static int BATCH_CANCEL = 2;

    /**
     * Set to this in findId, and used wherever a Context is needed, including the dialogs.
     */
    private Context mContext;

    /**
     * Stays null until findId runs, which is why onResume checks it before loading.
     */
    private IP_InstallApkUtils installUtils;

    private ExpandableListView ip_list_apk;

    private IP_MyApkListAdapter myAdapter;

    private Button ip_list_apk_delete_all_btn, ip_list_apk_batch_delete_btn;

    private ImageView ip_list_apk_left_icon;

    private LinearLayout ip_list_apk_ll;

    private TextView ip_list_txt_empty;

    private ArrayList<IP_GroupInfo> mGroupList = new ArrayList<IP_GroupInfo>();

    /**
     * Holds the latest load result, keyed "install" or "uninstall". It is replaced in
     * onPostExecute and trimmed in place by addToDelete.
     */
    HashMap<String, ArrayList<IP_InstallApkInfo>> map = new HashMap<String, ArrayList<IP_InstallApkInfo>>();

    /**
     * Rows picked in the "install" group. It is cleared before each load and set to null in
     * onDestroy, so setDeleteState checks it for null.
     */
    private Set<IP_InstallApkInfo> mSelectList = new HashSet<IP_InstallApkInfo>();

    /**
     * Rows picked in the "uninstall" group. It is cleared in onPostExecute and set to null in
     * onDestroy.
     */
    private Set<IP_InstallApkInfo> mSelectListUn = new HashSet<IP_InstallApkInfo>();

    /**
     * True while the list shows checkboxes for picking rows to delete. getChildView, onChildClick
     * and onResume all branch on it.
     */
    private boolean batchDelete = false;

    private ProgressDialog loadingDialog;

    /**
     * Set between onPause and onResume. While it is true, addToDelete skips the file deletions.
     */
    private boolean onPause = false;

    /**
     * At most one load runs at a time. onResume starts a new task only when this is null or has
     * FINISHED.
     */
    IP_AsyncTaskLoadDataSource asyncTaskLoadDataSource = null;

    private IP_UpdateUI updateUI = null;

    /**
     * True while the list is being dragged or flung. getChildView then skips the pending
     * updateAdapter step.
     */
    public boolean isScroll = false;

    // true once storage access is available and the list may be loaded
    public boolean storageGranted = false;

    /**
     * Each getChildView call reassigns this holder, so it only ever refers to the row currently
     * being bound.
     */
    ChildrenViewHolder childHolder = null;

    GroupViewHolder groupHolder = null;

    /**
     * Points at updateUI only while a mode change is pending, and is null otherwise. The next
     * qualifying row bound in getChildView, or selectCbxAnimation's end, sets it back to null.
     */
    UpdateUIMainThreadAdapter updateAdapter = null;

    /**
     * Filled by addToDelete with group sizes taken before any removal, then used to work out the
     * new group counts.
     */
    int residueUninstall = 0;

    int residueInstall = 0;

    /**
     * Bytes deleted during one addToDelete run, shown in the toast. removeFinish resets it to 0 so
     * the next run starts from zero.
     */
    long size = 0;

    boolean deleteState = false;

    private ProgressDialog delete_dialog = null;

    /**
     * Request code that onRequestPermissionsResult matches against the answer to
     * checkUsePermission.
     */
    private final int MY_PERMISSION_READ_EXTERNAL_STORAGE = 10001;

    /**
     * Ad view that is hidden while batch mode is on and shown again when it ends.
     */
    NativeExpressAdView mAdview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 23+ storage access must be granted at runtime before storageGranted allows loading.
        // Below that it is granted at install.
        if(C_C_Util.isAndroidSdk_api_23_plus()){
            checkUsePermission();
        } else {
            storageGranted = true;
        }

        // A window feature must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ip_list_apk_activity);
        // findId looks views up by id, so it must run after setContentView has inflated the
        // layout.
        findId();

        updateUI = new IP_UpdateUI();

        mAdview = (NativeExpressAdView) findViewById(R.id.install_package_adView);
        mAdview.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPause = true;
        // Any loading dialog is dismissed when the activity leaves the foreground. The task itself
        // keeps running.
        LoadingDialogHide();

    }

    @Override
    protected void onResume() {
        super.onResume();
        onPause = false;
        // With no storage access, or before findId, nothing is loaded and the screen is left as it
        // is.
        if(storageGranted && installUtils != null){
            // Clears installUtils.pakageinfos before each load, so the new task does not start
            // from what the previous pass left there.
            installUtils.pakageinfos = null;
            // The first resume finds no task and creates one. Each start uses a fresh cached
            // thread pool.
            if (asyncTaskLoadDataSource == null) {
                asyncTaskLoadDataSource = new IP_AsyncTaskLoadDataSource();
                asyncTaskLoadDataSource.executeOnExecutor(Executors.newCachedThreadPool());
            }

            // A finished task cannot be run again, so a new one is built. A task still running is
            // left to finish.
            if (asyncTaskLoadDataSource != null && asyncTaskLoadDataSource.getStatus() == AsyncTask.Status.FINISHED) {
                asyncTaskLoadDataSource = new IP_AsyncTaskLoadDataSource();
                asyncTaskLoadDataSource.executeOnExecutor(Executors.newCachedThreadPool());
            }

            // Puts the batch button label back in line with batchDelete, which survives pause and
            // resume.
            if (batchDelete) {
                ip_list_apk_batch_delete_btn.setText(this.getResources().getString(R.string.ip_list_apk_batch_delete_btn_cancel_string));
            } else {
                ip_list_apk_batch_delete_btn.setText(this.getResources().getString(R.string.ip_list_apk_batch_delete_btn_string));
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running is cancelled first, so its onPostExecute does not run on the
        // selection sets nulled below.
        if (asyncTaskLoadDataSource != null) {
            asyncTaskLoadDataSource.cancel(true);
        }
        if (mSelectList != null) {
            mSelectList.clear();
            mSelectList = null;
        }

        if (mSelectListUn != null) {
            mSelectListUn.clear();
            mSelectListUn = null;
        }

        // Both dialogs are dismissed if showing and then dropped, so no dialog window outlives the
        // activity.
        if (delete_dialog != null) {
            if (delete_dialog.isShowing()) {
                hideDeletingDialog();
            }
            delete_dialog = null;
        }

        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                LoadingDialogHide();
            }
            loadingDialog = null;
        }

        // The data lists are only emptied, not nulled, since adapter callbacks read map and
        // mGroupList without null checks.
        if (map != null) {
            map.clear();
        }

        if (mGroupList != null) {
            mGroupList.clear();
        }
    }

    /**
     * Looks up the views and wires listeners. It also sets mContext and installUtils, which the
     * load path depends on.
     */
    void findId() {
        mContext = this;
        installUtils = IP_InstallApkUtils.getInstance(mContext);

        ip_list_apk = (ExpandableListView) findViewById(R.id.ip_eplist_view);
        ip_list_apk.setOnGroupClickListener(this);
        ip_list_apk.setOnChildClickListener(this);
        ip_list_apk.setOnScrollListener(this);

        ip_list_apk_delete_all_btn = (Button) findViewById(R.id.ip_list_apk_delete_all_btn);
        ip_list_apk_left_icon = (ImageView) findViewById(R.id.ip_list_apk_left_icon);
        ip_list_apk_delete_all_btn.setOnClickListener(this);
        ip_list_apk_left_icon.setOnClickListener(this);

        ip_list_apk_batch_delete_btn = (Button) findViewById(R.id.ip_list_apk_batch_delete_btn);
        ip_list_apk_batch_delete_btn.setOnClickListener(this);
        // The batch button starts hidden. setListState reveals it once a load produces at least
        // one group.
        ip_list_apk_batch_delete_btn.setVisibility(View.GONE);
        ip_list_apk_ll = (LinearLayout) findViewById(R.id.ip_list_apk_ll);

        ip_list_txt_empty = (TextView) findViewById(R.id.ip_list_txt_empty);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the group click, so the groups expanded in onPostExecute cannot
        // be collapsed.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Outside batch mode a row tap does nothing here; rows then act only through their install
        // button.
        if (batchDelete) {
            IP_Log.logI("onChildClick->groupPosition = " + groupPosition + "\t childPosition = " + childPosition + "\t batchDelete = " + batchDelete);
            boolean state = false;
            // The group key picks both the map list and the selection set. For example, a tap on
            // child 2 of the "uninstall" group toggles map.get("uninstall").get(2) in
            // mSelectListUn.
            if (mGroupList.get(groupPosition).getGroupKey().equals("install")) {
                List<IP_InstallApkInfo> mDataList = map.get("install");
                IP_InstallApkInfo info = mDataList.get(childPosition);
                state = setSelectItem(info, mSelectList);
            } else if (mGroupList.get(groupPosition).getGroupKey().equals("uninstall")) {
                List<IP_InstallApkInfo> mDataList = map.get("uninstall");
                IP_InstallApkInfo info = mDataList.get(childPosition);
                state = setSelectItem(info, mSelectListUn);
            }
            IP_Log.logII("onChildClick mSelectList=" + mSelectList);
            IP_Log.logII("onChildClick mSelectListUn=" + mSelectListUn);

            // Setting the checkbox fires its change listener from getChildView. That listener
            // repeats the same add or remove, which the Set absorbs.
            CheckBox cbx = (CheckBox) v.findViewById(R.id.ip_list_item_children_cbx_selected);
            cbx.setChecked(state);

            // Keeps the delete button enabled only while something is selected.
            if (mGroupList.size() > 0) {
                setDeleteState(ip_list_apk_delete_all_btn);
            }

        }

        // Returning false leaves the click unconsumed by this listener.
        return false;
    }

    /**
     * Enables btn when either selection set has an entry and disables it otherwise. Sets already
     * nulled by onDestroy count as empty.
     */
    private void setDeleteState(Button btn) {
        if ((mSelectList != null && mSelectList.size() > 0) || (mSelectListUn != null && mSelectListUn.size() > 0)) {
            if (!btn.isEnabled()) {
                btn.setEnabled(true);
            }
        } else {
            btn.setEnabled(false);
        }
    }

    /**
     * Flips membership: an absent info is added and marked selected, a present one is removed and
     * unmarked. Returns the new selected state for the checkbox.
     */
    private boolean setSelectItem(IP_InstallApkInfo info, Set<IP_InstallApkInfo> mList) {
        boolean state = false;
        if (!mList.contains(info)) {
            state = true;
        } else {
            state = false;
        }

        if (state) {// selected
            info.setState(true);
            mList.add(info);
        } else {
            info.setState(false);
            mList.remove(info);
        }

        return state;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Deletion runs straight away on this thread between showing and hiding the dialog, and
        // the button is disabled afterwards.
        if (id == R.id.ip_list_apk_delete_all_btn) {
            showDeletingDialog();
            addToDelete(mContext);
            ip_list_apk_delete_all_btn.setEnabled(false);
        } else if (id == R.id.ip_list_apk_batch_delete_btn) {

            // Entering batch mode hides the ad as INVISIBLE, so its space stays reserved, and
            // preselects rows through setDefaultChecked.
            if (!batchDelete) {
                mAdview.setVisibility(View.INVISIBLE);
                ip_list_apk_batch_delete_btn.setText(this.getResources().getString(R.string.ip_list_apk_batch_delete_btn_cancel_string));
                batchDelete = true;
                setDefaultChecked(map);
            } else {
                ip_list_apk_batch_delete_btn.setText(this.getResources().getString(R.string.ip_list_apk_batch_delete_btn_string));
                batchDelete = false;
                mAdview.setVisibility(View.VISIBLE);

            }
            // Marking the change as pending lets the next qualifying row bound in getChildView get
            // its checkbox or button adjusted. Then the bottom bar slides in or out.
            updateAdapter=updateUI;
            updateUI.updateUIMainThread(batchDelete);
        } else if (id == R.id.ip_list_apk_left_icon) {
            finish();
        }
    }

    /**
     * On entering batch mode, starts with every "install" row selected and every "uninstall" row
     * unselected. Both sets are emptied first so no earlier pick remains.
     */
    private void setDefaultChecked(HashMap<String, ArrayList<IP_InstallApkInfo>> data) {
        if (data != null) {
            mSelectList.clear();
            mSelectListUn.clear();
            int installLenght = data.get("install").size();
            int uninstallLenght = data.get("uninstall").size();
            // Only groups present in mGroupList are visited, so a key with no rows is skipped even
            // though its size was read above.
            for (int i = 0; i < mGroupList.size(); i++) {
                String key = mGroupList.get(i).getGroupKey();
                if (key.equals("install")) {
                    for (int j = 0; j < installLenght; j++) {
                        IP_InstallApkInfo info = map.get(key).get(j);
                        info.setState(true);
                        mSelectList.add(info);
                    }

                } else if (key.equals("uninstall")) {
                    // Unselected rows are only marked false and not added, so mSelectListUn stays
                    // empty after the clear above.
                    for (int z = 0; z < uninstallLenght; z++) {
                        map.get(key).get(z).setState(false);
                    }
                }

            }
            setDeleteState(ip_list_apk_delete_all_btn);
            IP_Log.logII("setDefaultChecked mSelectList= " + mSelectList + "  mSelectListUn=" + mSelectListUn);

        }
    }

    /**
     * Slides v vertically by offset pixels over 500 ms. Entering goes from offset down to its
     * resting place, leaving goes from rest to offset. For example, with offset 120, entering
     * starts 120 px below and ends at 0.
     */
    public void deleteBtnAnimation(int offset, final boolean enter, final View v) {
        TranslateAnimation translate = null;
        // The view is made visible and enabled before entering, so it is seen during the slide.
        if (enter) {
            v.setVisibility(View.VISIBLE);
            v.setEnabled(true);
            translate = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, offset, Animation.ABSOLUTE, 0f);
        } else {
            translate = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, offset);
        }

        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only after the leave slide finishes is the view hidden and disabled, so it stays
                // visible while moving out.
                if (!enter) {
                    v.setVisibility(View.GONE);
                    v.setEnabled(false);
                }
            }
        });

        translate.setDuration(500);
        // fillAfter keeps the final translation once the animation ends instead of snapping back.
        translate.setFillAfter(true);
        v.startAnimation(translate);
    }

    /**
     * Slides v horizontally over 500 ms. Entering moves it from 0 to offset and then hides it;
     * leaving shows it, moves it from offset back to 0 and then enables it.
     */
    public void installBtnAnimation(int offset, final boolean enter, final View v, final View cbx) {
        // Clears any unfinished slide on this view so the new one starts from its layout position.
        v.clearAnimation();
        TranslateAnimation translate_install = null;
        if (enter) {
            translate_install = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                    offset, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        } else {
            v.setVisibility(View.VISIBLE);
            translate_install = new TranslateAnimation(Animation.ABSOLUTE, offset,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);

        }
        translate_install.setDuration(500);
        translate_install.setFillAfter(true);
        translate_install.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (enter) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setEnabled(true);
                }
            }
        });

        v.startAnimation(translate_install);

    }

    /**
     * Slides v horizontally over 500 ms. Entering shows it and moves it from offset to 0; leaving
     * moves it from 0 to offset and then hides it.
     */
    public void selectCbxAnimation(int offset, final boolean enter, final View v, final View btn) {
        v.clearAnimation();
        TranslateAnimation translate_cbx = null;
        if (enter) {
            v.setVisibility(View.VISIBLE);
            translate_cbx = new TranslateAnimation(Animation.ABSOLUTE, offset, Animation.ABSOLUTE,
                    0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        } else {
            translate_cbx = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                    offset, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        }
        translate_cbx.setDuration(500);
        translate_cbx.setFillAfter(true);
        translate_cbx.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!enter) {
                    v.setVisibility(View.GONE);
                }
                // On either direction the pending mode change is cleared once the slide ends.
                updateAdapter = null;
            }
        });

        v.startAnimation(translate_cbx);

    }

    /**
     * Deletes every selected APK and trims the groups to match. Group counts are computed from
     * selection sizes before any file is touched, then the files are deleted and removed from map,
     * and removeFinish reports.
     */
    private synchronized void addToDelete(Context context) {
        deleteState = false;
        // Sizes are read before removal. With 5 "install" rows of which 2 are selected, the
        // install group count becomes 5 - 2 = 3.
        residueInstall = map.get("install").size();
        int countIn = mSelectList.size();
        residueUninstall = map.get("uninstall").size();
        int countUn = mSelectListUn.size();
        int apkCount = countIn + countUn;
        // Groups are walked from the last index down, so removing one does not shift the indexes
        // still to be visited.
        int lenght = mGroupList.size() - 1;

        for (int z = lenght; z >= 0; z--) {
            if (mGroupList.get(z).getGroupKey().equals("install")) {
                // A group whose rows are all selected is dropped. For example, 1 "uninstall" row
                // with 1 selected gives 1 - 1 = 0, and that group is removed.
                if (residueInstall - countIn == 0) {
                    mGroupList.remove(z);
                } else {
                    mGroupList.get(z).setItemCount(residueInstall - countIn);
                }
            } else if (mGroupList.get(z).getGroupKey().equals("uninstall")) {
                if (residueUninstall - countUn == 0) {
                    mGroupList.remove(z);
                } else {
                    mGroupList.get(z).setItemCount(residueUninstall - countUn);
                }
            }

        }

        // A copy is iterated because map's list, rather than the set, is changed during the loop.
        List<IP_InstallApkInfo> listIn = new ArrayList<IP_InstallApkInfo>(mSelectList);
        if (listIn.size() > 0) {
            for (int j = countIn - 1; j >= 0; j--) {
                // While paused, a row is skipped: no file is deleted, no size is added, and the
                // row stays in map.
                if (!onPause) {
                    IP_InstallApkInfo info = listIn.get(j);
                    String dataInstall = info.getData();
                    if (!TextUtils.isEmpty(dataInstall)) {
                        installUtils.deleteApkFile(mContext, dataInstall);
                        // Only rows that have a non-empty data path add their size to the total
                        // and leave the list.
                        size += info.getSize();
                        map.get("install").remove(info);
                    }
                }
                // The set is emptied when the loop reaches its last index, index 0, whether or not
                // rows were deleted.
                if (j == 0) {
                    mSelectList.clear();
                }
            }
        }

        List<IP_InstallApkInfo> listUn = new ArrayList<IP_InstallApkInfo>(mSelectListUn);
        if (listUn.size() > 0) {
            for (int i = countUn - 1; i >= 0; i--) {
                if (!onPause) {
                    IP_InstallApkInfo info_uninstall = listUn.get(i);
                    String data = info_uninstall.getData();
                    if (!TextUtils.isEmpty(data)) {
                        installUtils.deleteApkFile(mContext, data);
                        size += info_uninstall.getSize();
                        map.get("uninstall").remove(info_uninstall);
                    }
                }
                if (i == 0) {
                    mSelectListUn.clear();
                }
            }
        }

        // apkCount was taken before the loops, so it is the number of rows that were selected.
        removeFinish(apkCount);

    }

    /**
     * Closes the deleting dialog, refreshes the delete button and shows a toast with the count and
     * the total freed, which Formatter.formatFileSize turns into readable units.
     */
    private void removeFinish(int count) {
        hideDeletingDialog();
        setDeleteState(ip_list_apk_delete_all_btn);
        C_Toast.show(mContext, this.getResources().getString(R.string.ip_list_apk_delete_succeed_apk_string)+ " " + count + " apks , " + Formatter.formatFileSize(mContext, size) + " " + this.getResources().getString(R.string.ip_list_apk_delete_succeed_rubbish_string), Toast.LENGTH_SHORT);
        setListState(mGroupList);
        // With no groups left, the bottom bar slides out.
        if(mGroupList.size()<=0){
            updateUI.updateUIMainThread(false);
        }

        // size is reset before the adapter refresh, so the next delete run counts from zero.
        size = 0;
        myAdapter.notifyDataSetChanged();

    }

    /**
     * An empty group list shows the empty text and hides and disables the batch button. Any other
     * list shows the list and the button.
     */
    private void setListState(ArrayList<IP_GroupInfo> mList) {
        if (mList.size() <= 0) {
            ip_list_apk.setVisibility(View.GONE);
            ip_list_txt_empty.setVisibility(View.VISIBLE);
            ip_list_apk_batch_delete_btn.setEnabled(false);
            ip_list_apk_batch_delete_btn.setVisibility(View.GONE);
        } else {
            ip_list_txt_empty.setVisibility(View.GONE);
            ip_list_apk.setVisibility(View.VISIBLE);
            ip_list_apk_batch_delete_btn.setEnabled(true);
            ip_list_apk_batch_delete_btn.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The dialog is built once and reused on each later call. Neither the back key nor an outside
     * tap cancels it, so it stays up until hideDeletingDialog.
     */
    private void showDeletingDialog() {
        if (delete_dialog == null) {

            delete_dialog = new ProgressDialog(mContext, R.style.ip_loading_progress_dialog_style);
            delete_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            delete_dialog.setMessage(this.getResources().getString(R.string.ip_prodialog_message));
            delete_dialog.setCancelable(false);
            delete_dialog.setCanceledOnTouchOutside(false);
            Window window = delete_dialog.getWindow();
            // A 0.2 dim amount only slightly darkens the screen behind the dialog.
            window.getAttributes().dimAmount = 0.2f;
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        delete_dialog.show();
    }

    private void hideDeletingDialog() {
        if (delete_dialog != null) {
            delete_dialog.dismiss();
        }
    }

    /**
     * Built on first use and reused. It is not cancelable, so it stays until LoadingDialogHide
     * runs in onPostExecute, onPause or onDestroy.
     */
    private void LoadingDialogShow() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(mContext);
            loadingDialog.setMessage(this.getResources().getString(R.string.c_my_common_loading));
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    private void LoadingDialogHide() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Loads the APK map on a pool thread and applies it on the UI thread. onPreExecute and
     * onPostExecute run on the UI thread, doInBackground off it.
     */
    class IP_AsyncTaskLoadDataSource extends AsyncTask<Void, Void, HashMap<String, ArrayList<IP_InstallApkInfo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialogShow();
        }

        @Override
        protected HashMap<String, ArrayList<IP_InstallApkInfo>> doInBackground(Void... params) {
            // The set is emptied before it is handed to returnApkList2 along with the context.
            mSelectList.clear();
            return installUtils.returnApkList2(mContext, mSelectList);
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList<IP_InstallApkInfo>> result) {
            LoadingDialogHide();
            // map is replaced wholesale; the earlier map object is no longer referenced here.
            map = result;
            mSelectListUn.clear();
            IP_Log.logI("IP_AsyncTaskLoadDataSource->map = " + result);
            int installLenght = 0;
            // A missing key counts as zero rows, so no group is made for it.
            if ( map.get("install") != null) {
                installLenght = map.get("install").size();
            }
            int uninstallLenght = 0;
            if (map.get("uninstall") != null) {
                uninstallLenght = map.get("uninstall").size();
            }
            IP_Log.logI("installLenght= " + installLenght);
            IP_Log.logI("uninstallLenght= " + uninstallLenght);
            // Groups are rebuilt in a fixed order, "install" first then "uninstall", and only for
            // keys with at least one row.
            mGroupList.clear();
            if (installLenght > 0) {
                IP_GroupInfo info = new IP_GroupInfo();
                info.setGroupName(IP_ListApkActivity.this.getResources().getString(R.string.ip_list_apk_group_installed_string));
                info.setItemCount(installLenght);
                info.setGroupKey("install");
                mGroupList.add(info);
            }
            if (uninstallLenght > 0) {
                IP_GroupInfo infoUn = new IP_GroupInfo();
                infoUn.setGroupName(IP_ListApkActivity.this.getResources().getString(R.string.ip_list_apk_group_uninstall_string));
                infoUn.setGroupKey("uninstall");
                infoUn.setItemCount(uninstallLenght);
                mGroupList.add(infoUn);
            }

            IP_Log.logI("onPostExecute->mGroupList.count = " + mGroupList.size());
            setListState(mGroupList);
            // The adapter is created and attached on the first load. Later loads only notify it,
            // since it reads mGroupList and map directly.
            if (myAdapter == null) {
                myAdapter = new IP_MyApkListAdapter();
                ip_list_apk.setAdapter(myAdapter);
            } else {
                myAdapter.notifyDataSetChanged();
            }
            // Every group is expanded. Since onGroupClick consumes clicks, they stay expanded.
            if(mGroupList.size()>0){
                for (int i = 0; i < mGroupList.size(); i++) {
                    ip_list_apk.expandGroup(i);
                }
                setDeleteState(ip_list_apk_delete_all_btn);
                // The bar and rows are brought in line with the current batchDelete, so a reload
                // during batch mode keeps that mode.
                updateAdapter = updateUI;
                updateUI.updateUIMainThread(batchDelete);
            }


        }

    }

    /**
     * One list group: the label shown in its header, the row count shown as "(n)", and the key
     * used to look up its rows in map.
     */
    class IP_GroupInfo {
        public String groupName;
        public int itemCount;
        public String groupKey;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public int getItemCount() {
            return itemCount;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }

        public String getGroupKey() {
            return groupKey;
        }

        public void setGroupKey(String groupKey) {
            this.groupKey = groupKey;
        }

        @Override
        public String toString() {
            return "IP_GroupInfo [groupName=" + groupName + ", itemCount=" + itemCount + ", groupKey=" + groupKey + "]";
        }

    }

    /**
     * Dragging and flinging both count as scrolling; only idle clears the flag.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            isScroll = false;
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            isScroll = true;
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            isScroll = true;
        }
        IP_Log.logI("onScrollStateChanged->scrollState = " + scrollState + "\t isScroll = " + isScroll);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Backs the list with mGroupList for groups and map for rows. Each group position is turned
     * into a key, and the key is used to index map.
     */
    class IP_MyApkListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String key = mGroupList.get(groupPosition).getGroupKey();
            return map.get(key).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are the row's position within its group.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            IP_Log.logI("getChildView -> groupPosition = " + groupPosition + "\t updateAdapter = " + updateAdapter + "\t batchDelete = " + batchDelete + "\t isScroll = " + isScroll);
            // The row data comes from map through the group's key. With groups [install,
            // uninstall], group 1 child 0 is map.get("uninstall").get(0).
            final String key = mGroupList.get(groupPosition).getGroupKey();
            final IP_InstallApkInfo info = map.get(key).get(childPosition);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ip_list_item_children, null);
                childHolder = new ChildrenViewHolder();
                childHolder.ip_list_item_childre_txt_name = (TextView) convertView.findViewById(R.id.ip_list_item_childre_txt_name);
                childHolder.ip_list_item_children_text_size = (TextView) convertView.findViewById(R.id.ip_list_item_children_text_size);
                childHolder.ip_list_item_children_txt_version = (TextView) convertView.findViewById(R.id.ip_list_item_children_txt_version);
                childHolder.ip_list_item_children_icon = (ImageView) convertView.findViewById(R.id.ip_list_item_children_icon);
                childHolder.ip_list_item_children_cbx_selected = (CheckBox) convertView.findViewById(R.id.ip_list_item_children_cbx_selected);
                childHolder.ip_list_item_children_btn_install = (Button) convertView.findViewById(R.id.ip_list_item_children_btn_install);
                childHolder.ip_list_item_children_rl_size = (RelativeLayout) convertView.findViewById(R.id.ip_list_item_children_rl_size);

                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildrenViewHolder) convertView.getTag();
            }
            childHolder.ip_list_item_childre_txt_name.setText(info.getTitle());
            childHolder.ip_list_item_children_icon.setImageDrawable(info.getDrawable());
            childHolder.ip_list_item_children_text_size.setText(Formatter.formatFileSize(mContext, info.getSize()));
            childHolder.ip_list_item_children_txt_version.setText(info.getVersion());

            // The button label and style follow the row type: UNINSTALLED shows install,
            // INSTALTLLED_LOW shows update.
            if (info.getType() == IP_InstallApkUtils.UNINSTALLED) {
                childHolder.ip_list_item_children_btn_install.setText(IP_ListApkActivity.this.getResources().getString(R.string.ip_list_apk_version_install_string));
                childHolder.ip_list_item_children_btn_install.setTextColor(IP_ListApkActivity.this.getResources().getColor(R.color.ip_list_item_children_btn_install_color));
                childHolder.ip_list_item_children_btn_install.setBackgroundDrawable(IP_ListApkActivity.this.getResources().getDrawable(R.drawable.ip_btn_install_selector));

            } else if (info.getType() == IP_InstallApkUtils.INSTALTLLED_LOW) {
                childHolder.ip_list_item_children_btn_install.setText(IP_ListApkActivity.this.getResources().getString(R.string.ip_list_apk_version_update_string));
                childHolder.ip_list_item_children_btn_install.setTextColor(IP_ListApkActivity.this.getResources().getColor(R.color.ip_list_update_text_white));
                childHolder.ip_list_item_children_btn_install.setBackgroundDrawable(IP_ListApkActivity.this.getResources().getDrawable(R.drawable.ip_btn_update_selector));

            }

            // In batch mode, rows of both groups show the size line and an enabled checkbox, and
            // hide and disable the install button.
            if (batchDelete && key.equals("install")) {
                childHolder.ip_list_item_children_rl_size.setVisibility(View.VISIBLE);
                childHolder.ip_list_item_children_cbx_selected.setVisibility(View.VISIBLE);
                childHolder.ip_list_item_children_btn_install.setVisibility(View.GONE);
                childHolder.ip_list_item_children_btn_install.setEnabled(false);
                childHolder.ip_list_item_children_cbx_selected.setEnabled(true);

            }
            if (batchDelete && key.equals("uninstall")) {
                childHolder.ip_list_item_children_rl_size.setVisibility(View.VISIBLE);
                childHolder.ip_list_item_children_cbx_selected.setVisibility(View.VISIBLE);
                childHolder.ip_list_item_children_btn_install.setVisibility(View.GONE);
                childHolder.ip_list_item_children_btn_install.setEnabled(false);
                childHolder.ip_list_item_children_cbx_selected.setEnabled(true);
            }
            // Outside batch mode, "install" rows hide the size line, checkbox and button.
            if (!batchDelete && key.equals("install")) {
                childHolder.ip_list_item_children_rl_size.setVisibility(View.GONE);
                childHolder.ip_list_item_children_cbx_selected.setVisibility(View.GONE);
                childHolder.ip_list_item_children_btn_install.setVisibility(View.GONE);
                childHolder.ip_list_item_children_cbx_selected.setEnabled(false);
            }
            // Outside batch mode, "uninstall" rows show the size line and an enabled install
            // button, and hide the checkbox.
            if (!batchDelete && key.equals("uninstall")) {
                childHolder.ip_list_item_children_rl_size.setVisibility(View.VISIBLE);
                childHolder.ip_list_item_children_btn_install.setVisibility(View.VISIBLE);
                childHolder.ip_list_item_children_cbx_selected.setVisibility(View.GONE);
                childHolder.ip_list_item_children_btn_install.setEnabled(true);
                childHolder.ip_list_item_children_cbx_selected.setEnabled(false);
            }

            // Only for a non-"install" row bound while a mode change is pending and the list is
            // idle. Called from the UI thread, it nulls updateAdapter right away, so only that
            // first row gets it.
            if (updateAdapter != null && !isScroll && !key.equals("install")) {
                updateAdapter.updateUIMainThreadAdapter(batchDelete, childHolder.ip_list_item_children_cbx_selected, childHolder.ip_list_item_children_btn_install,
                        childHolder.ip_list_item_children_rl_size);
            } else {
                // Any other row drops leftover slide animations, so recycled views do not keep an
                // offset.
                childHolder.ip_list_item_children_cbx_selected.clearAnimation();
                childHolder.ip_list_item_children_btn_install.clearAnimation();

            }
            if (childHolder.ip_list_item_children_cbx_selected.getVisibility() == View.GONE) {
                childHolder.ip_list_item_children_cbx_selected.setOnCheckedChangeListener(null);
            }
            if (childHolder.ip_list_item_children_btn_install.getVisibility() == View.GONE) {
                childHolder.ip_list_item_children_btn_install.setOnClickListener(null);
            }
            // A new listener is attached before setChecked below. Any change that call causes then
            // updates this row's info and set, not those of the row the recycled view showed
            // before.
            childHolder.ip_list_item_children_cbx_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (key.equals("install")) {
                        if (isChecked) {
                            info.setState(true);
                            mSelectList.add(info);
                        } else {
                            info.setState(false);
                            mSelectList.remove(info);
                        }
                    } else if (key.equals("uninstall")) {
                        if (isChecked) {
                            info.setState(true);
                            mSelectListUn.add(info);
                        } else {
                            info.setState(false);
                            mSelectListUn.remove(info);
                        }
                    }
                    IP_Log.logII("onCheckedChanged mSelectList=" + mSelectList);
                    IP_Log.logII("onCheckedChanged mSelectListUn=" + mSelectListUn);
                    if (mGroupList.size() > 0) {
                        setDeleteState(ip_list_apk_delete_all_btn);

                    }

                }
            });
            // The checkbox is synced to the row's stored state only when visible. Hidden
            // checkboxes keep whatever state they had.
            if (childHolder.ip_list_item_children_cbx_selected.getVisibility() == View.VISIBLE) {
                if (info.getState()) {
                    childHolder.ip_list_item_children_cbx_selected.setChecked(true);
                } else {
                    childHolder.ip_list_item_children_cbx_selected.setChecked(false);
                }

            }

            // The install button hands installUtils.submitInstall a task that calls
            // startToInstallApk with this row's path. Rows without a path do nothing.
            childHolder.ip_list_item_children_btn_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(info.getData())) {
                        installUtils.submitInstall(new Runnable() {
                            public void run() {
                                installUtils.startToInstallApk(IP_ListApkActivity.this, info.getData());
                            }
                        });
                    }
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The group key selects the list whose size is the child count.
            String key = mGroupList.get(groupPosition).getGroupKey();
            return map.get(key).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group object is its key string, not the IP_GroupInfo.
            return mGroupList.get(groupPosition).getGroupKey();
        }

        @Override
        public int getGroupCount() {
            return mGroupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are positions in mGroupList.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ip_list_item_group, null);
                groupHolder = new GroupViewHolder();
                groupHolder.ip_eplist_group_name = (TextView) convertView.findViewById(R.id.ip_eplist_group_name);
                groupHolder.ip_eplist_group_count = (TextView) convertView.findViewById(R.id.ip_eplist_group_count);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHolder) convertView.getTag();
            }
            groupHolder.ip_eplist_group_name.setText(mGroupList.get(groupPosition).getGroupName());
            // The header shows the stored count in parentheses, which addToDelete updates, for
            // example "(3)".
            groupHolder.ip_eplist_group_count.setText("(" + mGroupList.get(groupPosition).getItemCount() + ")");

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for onChildClick to receive row taps.
            return true;
        }

    }

    class GroupViewHolder {
        public TextView ip_eplist_group_name;
        public TextView ip_eplist_group_count;
    }

    class ChildrenViewHolder {
        public TextView ip_list_item_childre_txt_name;
        public TextView ip_list_item_children_text_size;
        public TextView ip_list_item_children_txt_version;
        public ImageView ip_list_item_children_icon;
        public CheckBox ip_list_item_children_cbx_selected;
        public Button ip_list_item_children_btn_install;
        public RelativeLayout ip_list_item_children_rl_size;
    }

    /**
     * One object fills both roles: it slides the bottom bar through updateUIMainThread, and
     * adjusts one row's widgets through updateUIMainThreadAdapter.
     */
    class IP_UpdateUI extends UpdateUIMainThread implements UpdateUIMainThreadAdapter {

        @Override
        void updateUIMainThread(final boolean state) {
            IP_ListApkActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bar's measured height is the slide offset, so it moves exactly out of
                    // view or into place.
                    int height = installUtils.measureView(mContext, ip_list_apk_ll, false);
                    deleteBtnAnimation(height, state, ip_list_apk_ll);
                    if (myAdapter != null) {
                        // Rows are rebuilt so getChildView applies the new batchDelete visibility.
                        myAdapter.notifyDataSetChanged();
                    }
                }
            });

        }

        @Override
        public void updateUIMainThreadAdapter(final boolean state, final CheckBox cbx, final Button btn, final RelativeLayout rl) {

            IP_ListApkActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Entering batch mode hides the row's install button; leaving it hides the
                    // checkbox and re-enables the button.
                    if (state) {
                        btn.setVisibility(View.GONE);

                    } else {
                        cbx.setVisibility(View.GONE);
                        btn.setEnabled(true);
                    }
                    // Clearing the field ends the pending mode change.
                    updateAdapter = null;
                }
            });
        }

    }

    /**
     * Contract for whatever slides the bottom bar in or out; IP_UpdateUI implements it.
     */
    abstract class UpdateUIMainThread {

        abstract void updateUIMainThread(boolean state);

    }

    /**
     * Contract for adjusting one row's checkbox, button and size line after a mode change.
     */
    interface UpdateUIMainThreadAdapter {

        public void updateUIMainThreadAdapter(boolean state, CheckBox cbx, Button btn, RelativeLayout rl);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each denied permission name is appended on its own line. Any denial shows a dialog whose
        // OK finishes the activity. Only a full grant sets storageGranted, and loading starts at the
        // next onResume.
        switch (requestCode) {
            case MY_PERMISSION_READ_EXTERNAL_STORAGE:
                String denied = "";
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied += "\n" + permissions[i];
                    }
                }
                if (!TextUtils.isEmpty(denied)) {
                    showDialog(denied);
                } else {
                    storageGranted = true;
                }
                break;
        }
        // Logged after every permission result, whatever the request code.
        IP_Log.logE("onRequestPermissionsResult->");
    }

    /**
     * The message is the permission text followed by the denied permission names, one per line. OK
     * closes the activity.
     */
    public void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setMessage(getString(R.string.ip_permissions_tv) + msg);
        builder.setPositiveButton(getString(R.string.ip_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. If it is missing, both read and write are requested
     * together, and the answer arrives in onRequestPermissionsResult with this request code.
     */
    @TargetApi(23)
    public void checkUsePermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                    .permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_READ_EXTERNAL_STORAGE);
        } else {
            storageGranted = true;
        }

    }

}
