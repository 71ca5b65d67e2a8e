/*
 * A ListView that measures its height from its content but caps it at the height passed to
 * setListViewHeight, once that value is non-negative.
 */
package com.gartatra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView：按内容测量高度，但不超过setListViewHeight给的最大高度（可放在其他列表里）
 */
public class MaxListView extends ListView {
    private int listViewHeight = -1;

    public MaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listViewHeight > -1) {
            // AT_MOST replaces the parent's spec, while the default of -1 keeps the parent's spec
            // unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
