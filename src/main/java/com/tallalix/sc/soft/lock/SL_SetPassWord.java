/*
 * Collects a numeric password twice through on-screen keys and saves it once both entries agree.
 * onClick edits the text field for the digit and back keys and passes the typed text to onOk,
 * which clears the field and advances a two-step state held in mFirst: null means the first entry
 * is expected, non-null means the confirmation. A mismatch resets to the first step, and a match
 * is written to the sl_password preferences before the activity finishes.
 */
package com.tallalix.sc.soft.lock;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvetra.securitycenter.R;

/**
 * The soft lock's set-password screen: a password is entered on the number keys, then entered
 * again; an empty or mismatched entry shows its message, a matching one is stored and the screen
 * closes.
 */
public class SL_SetPassWord extends Activity implements View.OnClickListener {

    /**
     * File and key under which the confirmed password is stored.
     */
    public static final String PREFS_NAME = "sl_password";
    public static final String PASSWORD = "password";

    private static final int[] NUM_KEYS = {R.id.sl_num0, R.id.sl_num1, R.id.sl_num2, R.id.sl_num3,
            R.id.sl_num4, R.id.sl_num5, R.id.sl_num6, R.id.sl_num7, R.id.sl_num8, R.id.sl_num9};

    private EditText mPwd;
    /** The first entry, while the second is being typed. */
    private String mFirst = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_layout_privacy_digital_psw_enter);
        mPwd = (EditText) findViewById(R.id.sl_et_lockview_pwd);
        // Every digit key shares this listener; onClick tells them apart from back and OK by id.
        for (int id : NUM_KEYS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.sl_num_back).setOnClickListener(this);
        findViewById(R.id.sl_ok_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String text = mPwd.getText().toString();
        if (id == R.id.sl_num_back) {
            if (text.length() > 0) {
                mPwd.setText(text.substring(0, text.length() - 1));
            }
        } else if (id == R.id.sl_ok_button) {
            onOk(text);
        } else {
            // Any other id is a digit key: the button's own label is appended, so the label
            // decides which digit is entered.
            mPwd.append(((Button) v).getText());
        }
    }

    private void onOk(String text) {
        // The field is cleared on every OK, so the hint set below shows in it.
        mPwd.setText("");
        // An empty entry leaves mFirst as it is, so an empty confirmation keeps the first entry
        // pending.
        if (TextUtils.isEmpty(text)) {
            mPwd.setHint(R.string.sl_enter_psw_16_empty);
        } else if (mFirst == null) {
            mFirst = text;
            mPwd.setHint(R.string.sl_enter_psw_16_again);
        } else if (!mFirst.equals(text)) {
            // A mismatch discards the first entry too, so the user starts again from the first
            // step.
            mFirst = null;
            mPwd.setHint(R.string.sl_enter_psw_16_again_error);
        } else {
            // commit writes synchronously, so the password is on disk before the screen closes.
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(PASSWORD, text).commit();
            finish();
        }
    }
}
