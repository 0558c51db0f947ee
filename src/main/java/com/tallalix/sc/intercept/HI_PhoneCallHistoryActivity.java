/*
 * Shows up to the 100 newest call log entries, grouped into rows by the adapter, lets the user
 * tick rows, and returns the ticked numbers to the caller as a String array under RESULT_SELECT. A
 * CursorLoader feeds the adapter, while the two ContentObservers only set a refresh flag that
 * updateView reads after each load. A loading dialog is shown on create and dismissed by
 * mFreshHandler messages, which also reveal the list and update the empty-state text. Selection is
 * kept twice: an id-to-checked map that bindView reads to restore checkboxes, and the list of
 * numbers that the OK button returns.
 */
package com.tallalix.sc.intercept;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.widget.GroupingListAdapter;
import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberUtil;
import com.tallalix.sc.common.view.C_LoadingDialog;
import com.tallalix.sc.common.view.C_TitleBar;
import com.tallalix.sc.common.view.C_Toast;
import com.tallalix.sc.intercept.adpater.HI_CallLogsGroupBuilder;
import com.tallalix.sc.intercept.utils.HI_Utils;
import com.tallalix.sc.intercept.utils.HI_Utils_Local;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HI_PhoneCallHistoryActivity extends C_GlobalActivity implements View.OnClickListener, C_TitleBar.CallBack {
    /**
     * Extra key under which the selected numbers go back to the caller together with RESULT_OK.
     */
    public static final String RESULT_SELECT = "com.zhuoyi.security.lite.pickcalllogsresult";
    /**
     * Message codes for mFreshHandler; both codes end the loading state in the same way.
     */
    private static final int LOAD_DATA_FINISH = 0x28;
    private static final int LOAD_UPDATE_DATA = 0x29;

    private CallLogsLoaderListener m_CallLogsCallback = new CallLogsLoaderListener();
    private CallLogsContentObserver mCallLogsObserver;
    private ContactsContentObserver mContactsObserver;

    /**
     * Either observer sets this on any change; only updateView reads and clears it, so a change
     * takes effect only when the loader delivers its next cursor.
     */
    private boolean mRefreshDataRequired = false;
    private HI_CallLogsGroupAdapter m_calllogsadapter;
    /**
     * Holds numbers in tap order. The same number can appear more than once if several rows with
     * that number are ticked, and unticking one row removes a single occurrence.
     */
    private List<String> calllognumbers = new ArrayList<String>();

    private ListView m_calllogslist;
    private C_TitleBar hi_records_title_id;
    private C_LoadingDialog mAlertDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.hi_calllogs_main);
        // hi_tv_null must be bound before hideMyDialog can run, since CheckListVewIsNull uses it.
        hi_tv_null = (TextView) findViewById(R.id.hi_tv_null);
        showMyDialog();
        // The map must exist before the loader delivers a cursor, because bindView reads and
        // writes it for every row.
        selected = new HashMap<Long, Boolean>();

        // register ContentObserver
        mCallLogsObserver = new CallLogsContentObserver(new Handler());
        // The call log observer passes false, so only that exact URI notifies. The contacts
        // observer passes true, so changes to any single contact also mark the data stale, since
        // shown names come from contacts.
        getContentResolver()
                .registerContentObserver(CallLog.Calls.CONTENT_URI, false, mCallLogsObserver);
        mContactsObserver = new ContactsContentObserver(new Handler());
        getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, mContactsObserver);

        // Loader id 1. The cursor arrives later in onLoadFinished, not during this call.
        getLoaderManager().initLoader(1, null, m_CallLogsCallback);

        m_calllogslist = (ListView) findViewById(R.id.hi_calllogs_list);
        m_calllogslist.setVisibility(View.INVISIBLE);
        m_calllogsadapter = new HI_CallLogsGroupAdapter(this);
        m_calllogslist.setAdapter(m_calllogsadapter);
        m_calllogslist.setOnItemClickListener(listListener);

        hi_records_title_id = (C_TitleBar) findViewById(R.id.hi_records_title_id);
        hi_records_title_id.setOnCallBack(this);
        findViewById(R.id.hi_calllog_button_ok).setOnClickListener(this);

        // calllognumbers is always empty at this point, so the OK button starts with the disabled
        // background.
        if (calllognumbers.size() == 0) {
            findViewById(R.id.hi_calllog_button_ok).setBackgroundResource(R.drawable.hi_blacknumber_menu_add_disable_button);
        } else {
            findViewById(R.id.hi_calllog_button_ok).setBackgroundResource(R.drawable.hi_blacknumber_menu_add_button);
        }
        m_calllogslist.setVisibility(View.INVISIBLE);
        // Hides the dialog and shows the list after one second, whether or not the loader has
        // finished.
        mFreshHandler.postDelayed(FreshRunnable, 1000);
    }

    /**
     * Both codes dismiss the dialog, which also refreshes the empty-state text, and then make the
     * list visible.
     */
    private Handler mFreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_UPDATE_DATA:
                    hideMyDialog();
                    m_calllogslist.setVisibility(View.VISIBLE);
                    break;
                case LOAD_DATA_FINISH:
                    hideMyDialog();
                    m_calllogslist.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Posted once from onCreate with a one-second delay.
     */
    Runnable FreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFreshHandler != null) {
                Message msg = new Message();
                msg.what = LOAD_DATA_FINISH;
                mFreshHandler.sendMessage(msg);
            }
        }
    };

    /**
     * click any item, toggle its selection and update the selected numbers
     */
    AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            boolean isChecked = false;
            // The adapter item is cast to a Cursor, and the number and _ID are read from its
            // current row.
            Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
            String phonenumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            CheckBox mSelect = (CheckBox) view.findViewById(R.id.hi_select_checkbox);

            // A row with an empty number can't be selected. A toast is shown instead, and neither
            // the map nor the list changes.
            if (!TextUtils.isEmpty(phonenumber)) {
                // The map is keyed by the call log row _ID, not by the number, so two rows for the
                // same number keep separate checkbox states.
                long key = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
                isChecked = (!mSelect.isChecked());
                mSelect.setChecked(isChecked);
                selected.put(key, isChecked);
                if (isChecked) {
                    calllognumbers.add(phonenumber);
                } else {
                    if (calllognumbers.contains(phonenumber)) {
                        calllognumbers.remove(phonenumber);
                    }
                }
                HI_Utils.Logd("onItemClick() key = " + key + ",isChecked = " + isChecked + ",phonenumber = " + phonenumber);
            } else {
                C_Toast.show(HI_PhoneCallHistoryActivity.this, getResources().getString(R.string.hi_callhistory_unacquire_number_toast_string),
                        false, Toast.LENGTH_SHORT);
            }
            // The button background shows whether any number is selected; onClick also ignores
            // taps while the list is empty.
            if (calllognumbers.size() == 0) {
                findViewById(R.id.hi_calllog_button_ok).setBackgroundResource(R.drawable.hi_blacknumber_menu_add_disable_button);
            } else {
                findViewById(R.id.hi_calllog_button_ok).setBackgroundResource(R.drawable.hi_blacknumber_menu_add_button);
            }

        }
    };

    /**
     * Reuses an existing dialog. hideMyDialog sets the field to null, so each show after a hide
     * creates a new dialog.
     */
    private void showMyDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = new C_LoadingDialog(this);
        }
        mAlertDialog.show();
    }

    private HashMap<Long, Boolean> selected = null;
    private TextView hi_tv_null = null;


    /**
     * Every path that ends loading comes through here, so the empty-state text is rechecked after
     * each load.
     */
    private void hideMyDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        CheckListVewIsNull();
    }

    /**
     * The empty-state text shows when the adapter is missing or has no rows, for example a count
     * of 0 after loading an empty call log.
     */
    void CheckListVewIsNull() {
        if (m_calllogsadapter != null && m_calllogsadapter.getCount() > 0) {
            hi_tv_null.setVisibility(View.GONE);
        } else {
            hi_tv_null.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after every load but acts only if an observer set the flag. It then shows the dialog
     * again and schedules LOAD_UPDATE_DATA one second later to close it. On the first load the
     * flag is false, so only FreshRunnable closes the initial dialog.
     */
    public void updateView() {
        if (mRefreshDataRequired) {
            showMyDialog();
            m_calllogslist.setVisibility(View.VISIBLE);
            m_calllogsadapter.notifyDataSetChanged();
            mFreshHandler.sendMessageDelayed(
                    mFreshHandler.obtainMessage(LOAD_UPDATE_DATA), 1 * 1000);
            mRefreshDataRequired = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both observers registered in onCreate.
        getContentResolver().unregisterContentObserver(mCallLogsObserver);
        getContentResolver().unregisterContentObserver(mContactsObserver);
        selected.clear();
        selected = null;
        calllognumbers.clear();
        calllognumbers = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_CANCELED and no numbers.
        super.onBackPressed();
        Intent cancelIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, cancelIntent);
        finish();
    }

    /**
     * Copies the selected numbers in tap order. With no selection it returns null, not an empty
     * array; after ticking two rows with different numbers it returns a two-element array.
     */
    public String[] getArraySelectCallNumber() {
        String[] numbers;
        int count = calllognumbers.size();
        if (count == 0) {
            return null;
        }
        numbers = new String[count];
        for (int i = 0; i < calllognumbers.size(); i++) {
            numbers[i] = calllognumbers.get(i);
        }
        return numbers;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // With nothing selected the tap does nothing. Otherwise the numbers are returned with
            // RESULT_OK and the activity closes.
            case R.id.hi_calllog_button_ok:
                if (calllognumbers.size() == 0) {
                    return;
                } else {
                    Intent retIntent = new Intent();
                    retIntent.putExtra(RESULT_SELECT, getArraySelectCallNumber());
                    setResult(Activity.RESULT_OK, retIntent);
                    finish();
                }
                break;
        }
    }

    private class CallLogsLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Uses a null projection, so all columns are loaded. The sort string adds "limit 100"
            // after "date desc", which asks for at most the 100 newest calls.
            return new CursorLoader(HI_PhoneCallHistoryActivity.this,
                    CallLog.Calls.CONTENT_URI, null, null, null, "date desc limit 100");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Hands the new cursor to the adapter, which regroups it; updateView then handles any
            // pending observer refresh.
            m_calllogsadapter.changeCursor(cursor);
            updateView();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Detaches the cursor from the adapter when the loader resets, so the list stops
            // reading it.
            m_calllogsadapter.changeCursor(null);
        }

    }

    /**
     * Starts no reload itself; the CursorLoader watches its own cursor and delivers fresh data,
     * and this flag only makes updateView reshow the dialog.
     */
    private class CallLogsContentObserver extends ContentObserver {
        public CallLogsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            mRefreshDataRequired = true;
        }
    }

    private class ContactsContentObserver extends ContentObserver {
        public ContactsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            mRefreshDataRequired = true;
        }
    }

    /**
     * HI_CallLogsGroupBuilder decides the groups from the cursor and reports each one back through
     * addGroup. Group rows are inflated from hi_calllogs_list_item and bound like single rows,
     * with the group size passed in.
     */
    public class HI_CallLogsGroupAdapter extends GroupingListAdapter implements HI_CallLogsGroupBuilder.GroupCreator {
        private Context mContext;
        private final HI_CallLogsGroupBuilder mCallLogGroupBuilder;

        public HI_CallLogsGroupAdapter(Context context) {
            super(context);
            mContext = context;
            mCallLogGroupBuilder = new HI_CallLogsGroupBuilder(this);
        }

        @Override
        protected void addGroups(Cursor cursor) {
            mCallLogGroupBuilder.addGroups(cursor);
        }

        @Override
        public void addGroup(int cursorPosition, int size, boolean expanded) {
            super.addGroup(cursorPosition, size, expanded);
        }

        @Override
        protected View newStandAloneView(Context context, ViewGroup parent) {
            return null;
        }

        @Override
        protected void bindStandAloneView(View view, Context context, Cursor cursor) {
            bindView(view, cursor, 1);
        }

        @Override
        protected View newGroupView(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(
                    R.layout.hi_calllogs_list_item, parent, false);
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor,
                                     int groupSize, boolean expanded) {
            bindView(view, cursor, groupSize);
        }

        @Override
        protected View newChildView(Context context, ViewGroup parent) {
            return null;
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor) {
            bindView(view, cursor, 1);
        }

        /**
         * Fills one row. It shows the contact name with the number below it, or only the number
         * when no name is found, or a fixed unknown-number string when the number is empty.
         */
        private void bindView(View view, Cursor cursor, int groupSize) {
            if (cursor != null) {
                TextView name = (TextView) view.findViewById(R.id.hi_calllog_name);
                TextView number = (TextView) view.findViewById(R.id.hi_calllog_number);
                String phonenumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                if (TextUtils.isEmpty(phonenumber)) {
                    name.setVisibility(View.VISIBLE);
                    number.setVisibility(View.GONE);
                    name.setText(R.string.hi_calllog_unknow_phonenumber);
                } else {
                    String phonename = HI_BlackNumberUtil.getNameFromPhone(mContext, phonenumber);

                    if (!TextUtils.isEmpty(phonename)) {
                        name.setVisibility(View.VISIBLE);
                        name.setText(phonename);
                        number.setVisibility(View.VISIBLE);
                        number.setText(phonenumber);
                    } else {

                        number.setVisibility(View.GONE);
                        name.setVisibility(View.VISIBLE);
                        name.setText(phonenumber);
                    }
                }

                ImageView Type1 = (ImageView) view.findViewById(R.id.hi_calllog1_type);
                TextView count = (TextView) view.findViewById(R.id.hi_calllog_count);
                // A group of 3 calls shows "(3)". A single call hides the count but keeps the type
                // icon.
                if (groupSize > 1) {
                    count.setText("(" + groupSize + ")");
                    count.setVisibility(View.VISIBLE);
                    Type1.setVisibility(View.VISIBLE);
                } else if (groupSize == 1) {
                    count.setVisibility(View.GONE);
                    Type1.setVisibility(View.VISIBLE);
                }

                // The icon background follows the call type; any other type clears it with
                // resource 0.
                if (cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)) == CallLog.Calls.INCOMING_TYPE) {
                    Type1.setBackgroundResource(R.drawable.hi_calllog_in);
                } else if (cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)) == CallLog.Calls.OUTGOING_TYPE) {
                    Type1.setBackgroundResource(R.drawable.hi_calllog_out);
                } else if (cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)) == CallLog.Calls.MISSED_TYPE) {
                    Type1.setBackgroundResource(R.drawable.hi_calllog_miss);
                } else {
                    Type1.setBackgroundResource(0);
                }

                CheckBox checkBox = (CheckBox) view.findViewById(R.id.hi_select_checkbox);
                boolean state = false;
                // An id seen for the first time is stored as unchecked, so a row keeps its tick
                // when its view is rebound.
                long keyCall = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
                if (selected.containsKey(keyCall)) {
                    state = selected.get(keyCall);
                } else {
                    selected.put(keyCall, false);
                }
                checkBox.setChecked(state);
                HI_Utils.Logd("bindView() keyCall cursor = " + keyCall + ",state = " + state);
                TextView data = (TextView) view.findViewById(R.id.hi_calllog_duration);
                // DATE is read as text and parsed into epoch milliseconds before formatting.
                long date = Long.parseLong(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)));
                String time = HI_Utils_Local.toFormatDateTime(date, view.getContext());
                data.setText(time);

            }

        }

    }

    /**
     * Closes without calling setResult, so the caller gets the default cancelled result.
     */
    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onCenterClick() {
    }

    @Override
    public void onRightClick() {
    }

}
