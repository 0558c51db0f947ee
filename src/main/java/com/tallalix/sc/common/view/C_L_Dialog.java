/*
 * Activity shown as a dialog from the c_l_dialog layout, with setters that fill the title, message
 * and position texts and the two buttons' labels; both buttons send their clicks to this
 * activity's onClick.
 */
package com.tallalix.sc.common.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallalix.sc.common.R;

public class C_L_Dialog extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_l_dialog);
        findViewById(R.id.c_l_dialog_ok).setOnClickListener(this);
        findViewById(R.id.c_l_dialog_cancel).setOnClickListener(this);
    }
    /**
     * Each setter looks its view up in the content view, so it only works after onCreate has
     * called setContentView.
     */
    public void setTitle(String str){
        ((TextView)findViewById(R.id.c_l_tv_title)).setText(str);
    }
    public void setMessage(String str){
        ((TextView)findViewById(R.id.c_l_tv_message)).setText(str);
    }
    public void setPosition(String str){
        ((TextView)findViewById(R.id.c_l_tv_position)).setText(str);
    }
    public void setButtonWhite(String str){
        ((Button)findViewById(R.id.c_l_dialog_ok)).setText(str);
    }
    public void setButtonGreen(String str){
        ((Button)findViewById(R.id.c_l_dialog_cancel)).setText(str);
    }
    @Override
    public void onClick(View view) {

    }
}
