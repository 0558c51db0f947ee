package com.tallalix.sc.clean.task.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for the lists inside the cleaner's sliding panel.
 */
public class CT_StretchedListView extends ListView {

    public CT_StretchedListView(Context context) {
        super(context);
    }

    public CT_StretchedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
