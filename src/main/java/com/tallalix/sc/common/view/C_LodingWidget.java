/*
 * Loading indicator that inflates c_loading into itself and spins its picture view with the
 * c_round_loading animation. The animation starts in onFinishInflate, and a back key press stops
 * it and hands both image views to the C_GC_Util release helpers.
 */
package com.tallalix.sc.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallalix.sc.common.R;
import com.tallalix.sc.common.utils.C_GC_Util;

public class C_LodingWidget extends LinearLayout {
    Animation anim = null;
    ImageView iv = null;
    ImageView iv_funnel = null;

    /**
     * This constructor skips inflation, so iv stays null and neither onFinishInflate nor onKeyDown
     * touches any views.
     */
    public C_LodingWidget(final Context context) {
        super(context);
    }

    public C_LodingWidget(final Context context, final AttributeSet attrs ) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View myView = mInflater.inflate(R.layout.c_loading, null);
        // In the layout editor the inflated view is never added and no animation is loaded,
        // leaving iv null.
        if (isInEditMode()) { return; }


        anim = AnimationUtils.loadAnimation( context, R.anim.c_round_loading);



        iv = (ImageView) myView.findViewById(R.id.c_loading_iv_pic);
        iv_funnel = (ImageView) myView.findViewById(R.id.c_loading_iv_funnel);
        addView(myView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        // iv is null in edit mode or after the one-argument constructor, so only a fully built
        // widget starts animating.
        if ( iv != null ){
            iv.startAnimation( anim );
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            if ( iv != null ) {
                iv.clearAnimation();
                C_GC_Util.releaseViewMemory( iv_funnel );
                C_GC_Util.releaseImageViewMemory( iv , true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
