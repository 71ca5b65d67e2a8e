/*
 * A vertical column of visibleItems TextViews from CalendarTextAdapter, with the current item in
 * the middle slot. Vertical drags step the current item through moveBy, which clamps or wraps it
 * and then calls setCurrentItem. setCurrentItem refills the slots through updateViews and notifies
 * the listeners when the index changed. Each setter refills at once, and no slots are filled until
 * an adapter is set.
 */
package com.gartatra.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gartatra.wheelview.adapter.CalendarTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖排显示当前项上下的若干项，上下拖动时每拖过一项的高度当前项移动一项，
 * 循环时首尾相接。
 */
public class WheelView extends LinearLayout {
    private CalendarTextAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    private boolean isCyclic;
    private float lastY;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        updateViews();
    }

    public void setViewAdapter(CalendarTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // The old adapter's views are dropped so they are not handed to the new adapter for reuse.
        removeAllViews();
        updateViews();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        updateViews();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前项，改变时通知监听
     */
    public void setCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        updateViews();
        if (old != currentItem) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * 用适配器重新填充显示的项，当前项在中间
     */
    private void updateViews() {
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Shrinking visibleItems trims the extra slots, and a larger value adds new slots in the
        // loop below.
        while (getChildCount() > visibleItems) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < visibleItems; i++) {
            // Slot i shows item currentItem - visibleItems/2 + i, wrapped into range and hidden
            // when it falls outside the list unless the wheel is cyclic. For example, current 0
            // with 5 slots and 12 items gives -2 to 2, shown as 10, 11, 0, 1, 2 with the first two
            // hidden. The adapter must hold at least one item.
            int index = currentItem - visibleItems / 2 + i;
            View child = getChildAt(i);
            View view = viewAdapter.getItem((index % count + count) % count, child, this);
            if (child == null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            view.setVisibility(isCyclic || (index >= 0 && index < count) ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each full item height dragged moves one item, and the remainder carries over.
                // For example, a wheel 500 px tall with 5 items gives 100 px per item, so an
                // upward drag of 250 px steps forward twice and keeps 50 px.
                int itemHeight = getHeight() / visibleItems;
                float delta = lastY - event.getY();
                while (itemHeight > 0 && Math.abs(delta) >= itemHeight) {
                    int step = delta > 0 ? 1 : -1;
                    moveBy(step);
                    lastY -= step * itemHeight;
                    delta = lastY - event.getY();
                }
                break;
        }
        return true;
    }

    /**
     * 当前项移动step项，不循环时停在首尾
     */
    private void moveBy(int step) {
        int count = viewAdapter.getItemsCount();
        int index = currentItem + step;
        if (isCyclic) {
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        setCurrentItem(index);
    }
}
