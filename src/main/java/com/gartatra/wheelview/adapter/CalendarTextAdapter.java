/*
 * Supplies the TextViews that WheelView shows. getItem creates a view or reuses the one passed in,
 * then sets its text to the list entry plus label. It sets the size in sp by whether index equals
 * the currentItem fixed at construction. Every created view is kept in a list that getTestViews
 * returns.
 */
package com.gartatra.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮的文字适配器：每个显示的项是一个TextView，文字是列表项加上label，
 * 当前项用最大字号，其余用最小字号。
 */
public class CalendarTextAdapter {
    private Context context;
    private List<String> list;
    private int currentItem;
    private int maxTextSize;
    private int minTextSize;
    private String label = "";
    /**
     * 适配器生成的所有TextView
     */
    private ArrayList<View> arrayList = new ArrayList<>();

    public CalendarTextAdapter(Context context, List<String> list, int currentItem, int maxTextSize, int minTextSize) {
        this.context = context;
        this.list = list;
        this.currentItem = currentItem;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    /**
     * 设置加在每项文字后的标签
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public int getItemsCount() {
        return list.size();
    }

    /**
     * 取得第index项的View；convertView不为空时重用它
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // convertView must be a TextView, and index must lie in 0 to size-1, which WheelView
        // ensures by wrapping.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            // The padding is in pixels, 4 above and 4 below.
            textView.setPadding(0, 4, 0, 4);
            arrayList.add(textView);
        }
        textView.setText(list.get(index) + label);
        textView.setTextSize(index == currentItem ? maxTextSize : minTextSize);
        return textView;
    }

    public ArrayList<View> getTestViews() {
        return arrayList;
    }
}
