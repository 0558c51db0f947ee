/*
 * Lets the user correct the recorded mobile-data total for this month on one SIM, send an SMS, or
 * open the dialer with a typed number. onCreate reads the SIM from ACTIVE_SIM_ID. setupView then
 * fills the edit box with the stored month total in megabytes (1048576 bytes each) and wires the
 * listeners. AdjustTextWatcher keeps the typed value under a limit and to two decimals. On
 * confirm, onClick converts the value back to bytes, rejects totals below today's usage, and
 * writes it through NWM_DBTableDAO. It then sends service command 6100 and returns RESULT_OK. The
 * SMS path hands its record to the service with command 6101 instead.
 */
package com.tallalix.sc.network.monitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.common.buried.utils.BS_WriteToSdcard;
import com.tallalix.sc.common.utils.C_SC_Service_Communication;
import com.tallalix.sc.network.monitor.config.NWM_GlobalConfig;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_DBUtils;
import com.tallalix.sc.network.monitor.database.NWM_TrafficModel;
import com.tallalix.sc.network.monitor.utils.NWM_PhoneInfoUtils;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import java.text.DecimalFormat;

@SuppressWarnings("deprecation")
public class NWM_ShowManualAdjustDialog extends C_GlobalActivity implements
        View.OnClickListener {
    public final static String SHOW_ACTION = "com.tallalix.sc.network.monitor.nwm_show_manual_adjust_dialog";
    public final static String ACTIVE_SIM_ID = "active_sim_id";
    /**
     * Assigned in onCreate and cleared in onDestroy, so other code reading it sees null once the
     * dialog is gone.
     */
    public static NWM_ShowManualAdjustDialog mInstance;
    private Button mLeftButton;
    private ImageButton mDialogClose;
    private EditText mEditValue;
    private Button mSmsButton;
    private Button mCallButton;
    private View mEditSmsLayout;
    private View mEditCallLayout;
    private Button mSmsActionButton;
    private Button mCallActionButton;
    private EditText mSmsNumberEdit;
    private EditText mSmsContentEdit;
    private EditText mCallNumberEdit;
    private int mActiveSim;
    private String mSimInfo;
    private Toast mToast;
    /**
     * mMonthUsed is the value used to fill the box. mValue holds the same figure as the fallback
     * written when the typed text cannot be parsed.
     */
    private long mMonthUsed;
    private long mValue;
    private TextView mSmsSendText;

    /**
     * Obtained in onCreate; onClick records event "0203" on it after each successful adjustment.
     */
    BS_WriteToSdcard mBS_WriteToSdcard = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        Intent mIntent = getIntent();
        // Defaults to SIM1_INDEX when the extra is missing.
        mActiveSim = mIntent.getIntExtra(ACTIVE_SIM_ID,
                NWM_GlobalConfig.SIM1_INDEX);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.nwm_manualadjustdialog);
        mBS_WriteToSdcard = BS_WriteToSdcard.getInstance(NWM_ShowManualAdjustDialog.this);
        setupView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    private void setupView() {

        mEditCallLayout = findViewById(R.id.nwm_adjust_edit_call_layout);
        mEditSmsLayout = findViewById(R.id.nwm_adjust_edit_sms_layout);
        mEditValue = (EditText) findViewById(R.id.nwm_manual_adjust_edit);
        mSmsButton = (Button) findViewById(R.id.nwm_manual_adjust_sms_query_button);
        mCallButton = (Button) findViewById(R.id.nwm_manual_adjust_call_query_button);
        mLeftButton = (Button) findViewById(R.id.nwm_manual_adjust_pre_button);
        mSmsActionButton = (Button) findViewById(R.id.nwm_manual_adjust_sms_button);
        mCallActionButton = (Button) findViewById(R.id.nwm_manual_adjust_call_button);
        mDialogClose = (ImageButton) findViewById(R.id.nwm_setting_dialog_close_close);
        mSmsSendText = (TextView) findViewById(R.id.nwm_manual_adjust_sending_sms);
        mSmsSendText.setVisibility(View.INVISIBLE);
        mSmsNumberEdit = (EditText) findViewById(R.id.nwm_manual_adjust_edit_smsnumber);
        mSmsContentEdit = (EditText) findViewById(R.id.nwm_manual_adjust_edit_smscontent);
        mCallNumberEdit = (EditText) findViewById(R.id.nwm_manual_adjust_edit_callnumber);

        // Every ContentTextWatcher callback is empty, so these watchers change nothing; the hint
        // handling comes from the focus listener below.
        mSmsNumberEdit.addTextChangedListener(new ContentTextWatcher());
        mSmsContentEdit.addTextChangedListener(new ContentTextWatcher());
        mCallNumberEdit.addTextChangedListener(new ContentTextWatcher());
        mSmsNumberEdit
                .setOnFocusChangeListener(onFocusAutoClearHintListener);
        mSmsContentEdit
                .setOnFocusChangeListener(onFocusAutoClearHintListener);
        mCallNumberEdit
                .setOnFocusChangeListener(onFocusAutoClearHintListener);

        // readThisMonthUsed also sets mValue as a side effect. A total of 0 leaves the box empty.
        mMonthUsed = readThisMonthUsed();
        if (mMonthUsed > 0) {
            // The first string is always replaced by one of the two branches. Example: 1572864
            // bytes is not a whole number of megabytes, so DecimalFormat gives "1.50". 2097152
            // bytes divides evenly and shows as "2" through integer division.
            String title = mMonthUsed / (float) 1048576 + "";
            if (mMonthUsed % 1048576 == 0) {
                title = mMonthUsed / 1048576 + "";
            } else {
                DecimalFormat df = new DecimalFormat("0.00");
                title = df.format(mMonthUsed / (float) 1048576);
            }
            // DecimalFormat uses the default locale's decimal separator, which can be a comma. It
            // is turned into a dot because the watcher and onClick parse with Double.parseDouble.
            title = title.replaceAll(",", ".");
            mEditValue.setText(title);
            mEditValue.setSelection(mEditValue.length());
        }
        // The watcher is attached after setText, so the stored value is not checked against the
        // typing rules.
        mEditValue.addTextChangedListener(new AdjustTextWatcher());
        mSmsButton.setOnClickListener(this);
        mCallButton.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        mSmsActionButton.setOnClickListener(this);
        mCallActionButton.setOnClickListener(this);
        mDialogClose.setOnClickListener(this);
        findViewById(R.id.nwm_manual_adjust_layout_imageview).setVisibility(View.GONE);
        findViewById(R.id.nwm_manual_adjust_layout).setVisibility(View.GONE);
    }

    /**
     * Looks up the "mobile" traffic row by the active SIM's serial number. A missing row, or a SIM
     * index other than SIM1 or SIM2, gives 0. The result is also stored in mValue, which onClick
     * falls back to if the typed text cannot be parsed.
     */
    private long readThisMonthUsed() {
        NWM_TrafficModel mModel = null;
        long monthUsed = 0;
        if (mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
            mModel = NWM_DBTableDAO.getDao(this).getTrafficTypeAndIdntify(
                    NWM_Utils.getSim1SerialNumber(NWM_ShowManualAdjustDialog.this), "mobile");
            if (mModel != null) {
                monthUsed = mModel.getUsed();
            } else {
                monthUsed = 0;
            }
        } else if (mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
            mModel = NWM_DBTableDAO.getDao(this).getTrafficTypeAndIdntify(
                    NWM_Utils.getSim2SerialNumber(NWM_ShowManualAdjustDialog.this), "mobile");
            if (mModel != null) {
                monthUsed = mModel.getUsed();
            } else {
                monthUsed = 0;
            }
        }
        mValue = monthUsed;
        return mValue;
    }

    /**
     * Same lookup as readThisMonthUsed, but it returns the day figure and leaves mValue alone;
     * onClick uses it only as the lower bound.
     */
    private long readThisDayUsed() {
        NWM_TrafficModel mModel = null;
        long mDayUsed = 0;
        if (mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
            mModel = NWM_DBTableDAO.getDao(this).getTrafficTypeAndIdntify(
                    NWM_Utils.getSim1SerialNumber(NWM_ShowManualAdjustDialog.this), "mobile");
            if (mModel != null) {
                mDayUsed = mModel.getDayUsed();
            } else {
                mDayUsed = 0;
            }
        } else if (mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
            mModel = NWM_DBTableDAO.getDao(this).getTrafficTypeAndIdntify(
                    NWM_Utils.getSim2SerialNumber(NWM_ShowManualAdjustDialog.this), "mobile");
            if (mModel != null) {
                mDayUsed = mModel.getDayUsed();
            } else {
                mDayUsed = 0;
            }
        }
        return mDayUsed;
    }

    /**
     * Writes value, in bytes, as the month total stamped with the current date. For an
     * unrecognised SIM index it returns early, so nothing is written and no service command is
     * sent.
     */
    private void writeThisMonthUsed(long value) {
        if (mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
            NWM_DBTableDAO.getDao(this).adjustTraffic(
                    NWM_Utils.getSim1SerialNumber(NWM_ShowManualAdjustDialog.this), value, "mobile",
                    NWM_DBUtils.getCurrentDate());
        } else if (mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
            NWM_DBTableDAO.getDao(this).adjustTraffic(
                    NWM_Utils.getSim2SerialNumber(NWM_ShowManualAdjustDialog.this), value, "mobile",
                    NWM_DBUtils.getCurrentDate());
        } else {
            return;
        }

        // Service command 6100, carrying the SIM index, is sent only after the database write has
        // been issued.
        Intent cmdIntent = C_SC_Service_Communication
                .getServiceIntent(6100);
        cmdIntent.putExtra("simid", mActiveSim);
        C_SC_Service_Communication.startServiceForIntent(this, cmdIntent);
    }

    /**
     * Works in two steps: onTextChanged decides whether the last edit broke a rule and sets
     * mEditDel, and afterTextChanged then removes the character just before the cursor.
     */
    public class AdjustTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Reset on every change so a rejection never carries over. The deletion in
            // afterTextChanged fires this method again, which rechecks the shorter text.
            mEditDel = false;
            CharSequence temp = s.toString().replaceAll(",", ".");
            if (temp == null || temp.length() <= 0)
                return;
            int index = temp.toString().indexOf(".");
            // The value may not exceed 1048576, and at most two digits may follow the dot.
            // Example: in "12.345" the dot is at 2 and the length is 6, and 6 - 2 = 4 > 3, so the
            // last typed digit is removed.
            if (index == -1) {
                if (Double.parseDouble(temp.toString()) > 1048576) {
                    mEditDel = true;
                }
            } else if (index >= 6) {
                if (start < index) {
                    if (Double.parseDouble(temp.toString()) > 1048576) {
                        mEditDel = true;
                    }
                } else {
                    if (temp.length() - index > 3) {
                        mEditDel = true;
                    }
                }
            } else {
                if (temp.length() - index > 3) {
                    mEditDel = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Assumes the rejected character sits just before the cursor, as it does when the
            // character was just typed.
            if (mEditDel) {
                int index = mEditValue.getSelectionStart();
                s.delete(index - 1, index);
            }

        }
    }

    public class ContentTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Shared between onTextChanged and afterTextChanged of AdjustTextWatcher.
     */
    private boolean mEditDel;

    /**
     * Shows the call panel and moves the pressed background and highlight colour onto the call
     * button. showEditSmsNumberLayout is its mirror.
     */
    public void showEditPhoneNumberLayout() {
        mEditSmsLayout.setVisibility(View.GONE);
        mEditCallLayout.setVisibility(View.VISIBLE);
        mSmsButton.setBackgroundResource(R.drawable.nwm_setting_dialog_button_normal);
        mCallButton.setBackgroundResource(R.drawable.nwm_setting_dialog_button_press);
        mSmsButton.setTextColor(getResources().getColor(
                R.color.nwm_blue_grey_text_color));
        mCallButton.setTextColor(getResources().getColor(
                R.color.nwm_light_blue_text_color));
    }

    public void showEditSmsNumberLayout() {
        mEditSmsLayout.setVisibility(View.VISIBLE);
        mEditCallLayout.setVisibility(View.GONE);
        mCallButton.setBackgroundResource(R.drawable.nwm_setting_dialog_button_normal);
        mSmsButton.setBackgroundResource(R.drawable.nwm_setting_dialog_button_press);
        mCallButton.setTextColor(getResources().getColor(
                R.color.nwm_blue_grey_text_color));
        mSmsButton.setTextColor(getResources().getColor(
                R.color.nwm_light_blue_text_color));
        // The sending label is hidden each time the SMS panel opens; it appears only after a send.
        mSmsSendText.setVisibility(View.INVISIBLE);
    }

    public void showToast(String text, int duration) {
        Toast.makeText(getBaseContext(), text, duration).show();
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = getIntent();
        int id = v.getId();
        if (id == R.id.nwm_manual_adjust_sms_query_button) {
            showEditSmsNumberLayout();
        } else if (id == R.id.nwm_manual_adjust_call_query_button) {
            showEditPhoneNumberLayout();
        } else if (id == R.id.nwm_manual_adjust_pre_button) {
            // The normalised text is written back into the field, which also runs
            // AdjustTextWatcher on it.
            String temp = mEditValue.getText().toString()
                    .replaceAll(",", ".");
            mEditValue.setText(temp);
            // An empty box or a lone dot leaves the dialog open with no change and no message.
            if (temp.length() == 0 || temp.equals(".")) {
                return;
            }
            long adjustValue = 0;
            try {
                long mDayUsed = readThisDayUsed();
                // Converts megabytes to bytes; the cast truncates toward zero.
                adjustValue = (long) (Double.parseDouble(temp) * 1048576);

                // 10485.76 is 1048576 / 100, one hundredth of a megabyte. Example: with today's
                // usage at 5242880, the entry "4.99" gives 5232394, and 5232394 + 10485.76 =
                // 5242879.76 < 5242880, so it is rejected. "5" gives 5242880 and passes.
                if (adjustValue + 10485.76 < mDayUsed) {
                    // A single Toast is reused, so repeated rejections update one message instead
                    // of queueing several.
                    if (mToast == null) {
                        mToast = Toast
                                .makeText(
                                        this,
                                        getString(R.string.nwm_please_reset_monthused_text),
                                        Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(getString(R.string.nwm_please_reset_monthused_text));
                    }
                    mToast.show();
                    return;
                }
            } catch (Exception e) {
                // If parsing fails, for example on "1..2", which the watcher lets through, the
                // month total read during setup is written back unchanged.
                adjustValue = mValue;
            }
            if (mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
                // write the adjusted month usage to db
                if (NWM_Utils.getSim1Insert(this)) {
                    writeThisMonthUsed(adjustValue);
                    mBS_WriteToSdcard.setBuryAcId6("0203");
                    // The launching intent goes back as result data with "ischange" true and its
                    // action cleared. The caller can tell this apart from the RESULT_CANCELED
                    // close below.
                    mIntent.putExtra("ischange", true);
                    mIntent.setAction(null);
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    // When the SIM check fails, the value is not written and the dialog stays
                    // open.
                    Toast.makeText(this,
                            getString(R.string.nwm_sim1_invalid_text),
                            Toast.LENGTH_LONG).show();
                }
            } else if (mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
                // write the adjusted month usage to db
                if (NWM_Utils.getSim2Insert(this)) {
                    writeThisMonthUsed(adjustValue);
                    mBS_WriteToSdcard.setBuryAcId6("0203");
                    mIntent.putExtra("ischange", true);
                    mIntent.setAction(null);
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    Toast.makeText(this,
                            getString(R.string.nwm_sim2_invalid_text),
                            Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this,
                        getString(R.string.nwm_sim_state_donot_know_text),
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nwm_setting_dialog_close_close) {
            mIntent.setAction(null);
            setResult(RESULT_CANCELED, mIntent);
            finish();
        } else if (id == R.id.nwm_manual_adjust_call_button) {
            // Empty input only shows a toast; the dialog stays open.
            if (mCallNumberEdit.getText().toString().length() == 0) {
                Toast.makeText(
                        this,
                        getString(R.string.nwm_please_confirm_content_text),
                        Toast.LENGTH_SHORT).show();
            } else {
                startCallAction();
            }
        } else if (id == R.id.nwm_manual_adjust_sms_button) {
            if (mSmsNumberEdit.getText().toString().length() == 0
                    || mSmsContentEdit.getText().toString().length() == 0) {
                Toast.makeText(
                        this,
                        getString(R.string.nwm_please_confirm_content_text),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The sending label is shown just before startSmsAction finishes the dialog.
                mSmsSendText.setVisibility(View.VISIBLE);
                startSmsAction();
            }
        }
    }

    private void startSmsAction() {
        String number = mSmsNumberEdit.getText().toString();
        String content = mSmsContentEdit.getText().toString();
        NWM_PhoneInfoUtils.sendMessageById(number, content, mActiveSim);
        long startTime = System.currentTimeMillis();
        // The record is the SIM index, the number and the send time in milliseconds, separated by
        // single spaces. The same string is stored with setAutoAdjustActiveData and passed to the
        // service as the "sms" extra of command 6101.
        String smsInfo = mActiveSim + " " + number + " " + startTime;
        NWM_Utils.setAutoAdjustActiveData(this, smsInfo);
        Intent cmdIntent = C_SC_Service_Communication
                .getServiceIntent(6101);
        cmdIntent.putExtra("sms", smsInfo);
        C_SC_Service_Communication.startServiceForIntent(this, cmdIntent);
        finish();
    }

    private void startCallAction() {
        String number = mCallNumberEdit.getText().toString();
        Intent intent = new Intent();
        if (NWM_PhoneInfoUtils.judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_MTK) {
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel://" + number));
            intent.putExtra("simId", mActiveSim);
        } else {
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One shared listener hides an EditText's hint while it has focus. The hint is kept in the
     * view's tag on focus gain and restored from it on focus loss. So each attached view must be
     * an EditText with a hint, and its tag must not be used for anything else.
     */
    public static View.OnFocusChangeListener onFocusAutoClearHintListener
            = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText textView = (EditText) v;
            String hint;
            if (hasFocus) {
                hint = textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
            } else {
                hint = textView.getTag().toString();
                textView.setHint(hint);
            }
        }
    };
}
