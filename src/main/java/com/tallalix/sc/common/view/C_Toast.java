/*
 * Shows a toast with a custom layout that holds the message text and an optional left icon, using
 * the time argument as its duration. The three-argument form forwards with no icon.
 */
package com.tallalix.sc.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalix.sc.common.R;
import com.tallalix.sc.common.logs.C_Log;

public class C_Toast  {


    public static void show(final Context context , final String message ,
                            final int time ){
        show(context, message , false , time );
    }

    public static void show(final Context context , final String message ,
                            final boolean leftIcon , final int time ){

        C_Log.logD("context = " + context + "\t message=" + message );


        // A null context or message returns silently, after the log line above has already
        // recorded both values.
        if ( context == null || message == null ) { return; }

        // Both the inflation and the Toast use the application context rather than the passed one.
        View toastRoot = LayoutInflater.from( context.getApplicationContext())
                .inflate(R.layout.c_cleantask_mytoast, null);

        TextView ct_cleantask_toast_text = (TextView) toastRoot.findViewById(R.id.ct_cleantask_toast_text);

        ct_cleantask_toast_text.setText(message);

        ImageView ct_img_toast = (ImageView) toastRoot.findViewById(R.id.ct_cleantask_toast_img);
        if ( leftIcon ) {
            ct_img_toast.setVisibility( View.VISIBLE );
            ct_img_toast.setImageResource( R.drawable.c_img_toast );
        }else{
            ct_img_toast.setVisibility( View.GONE );
        }
        Toast toastStart = new Toast(context.getApplicationContext());
        // time goes to setDuration unchanged, so it is expected to be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toastStart.setDuration(time);
        toastStart.setView(toastRoot);
        toastStart.show();
    }
}
