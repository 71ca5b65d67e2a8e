/*
 * Shows a grid for the current month with a list area under it, and keeps the grid's adapter and
 * the last clicked cell in static fields that outlive this view. onCreateView builds a new
 * CalendarAdapter for today's year and month, clears the remembered click and hands grid clicks to
 * a CalendarItemOnclickListener. onResume replays the remembered click through that same listener.
 */
package com.gartatra;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.gartatra.calendar.activity.CalendarAdapter;
import com.gartatra.calendar.listener.CalendarItemOnclickListener;

import java.util.Calendar;

/**
 * 月历: 当月的格子, 点击某天列出那天的活动
 */
public class FragmentCalendar extends Fragment {
    /**
     * Static and replaced on each onCreateView, so it refers to the adapter of the most recent
     * view.
     */
    public static CalendarAdapter calV;
    public static View previousOnclickDateView;
    /**
     * 上次点击的格子: 位置, 日, 当月第一天是星期几
     */
    public static int[] previousOnclickDateViewPosition = new int[3];
    private GridView gridView;
    private CalendarItemOnclickListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_calendar, container, false);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based while the adapter takes 1 to 12, so January gives 0 + 1 =
        // 1.
        int month = c.get(Calendar.MONTH) + 1;
        ((TextView) view.findViewById(R.id.tv_month)).setText(year + "年" + month + "月");
        calV = new CalendarAdapter(getActivity(), year, month);
        // Reset here so onResume does not replay a click on a cell from an earlier view.
        previousOnclickDateView = null;
        previousOnclickDateViewPosition = new int[3];
        gridView = view.findViewById(R.id.gridview);
        gridView.setAdapter(calV);
        listener = new CalendarItemOnclickListener(getActivity(), getActivity());
        gridView.setOnItemClickListener(listener);
        RecyclerView rvToDoList = view.findViewById(R.id.rv_todo);
        rvToDoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    /**
     * 回到这里时重新列出所选那天的活动
     */
    @Override
    public void onResume() {
        super.onResume();
        if (previousOnclickDateView != null) {
            // The position is taken from slot 0 of the saved array, and 0 is passed as the id.
            listener.onItemClick(gridView, previousOnclickDateView, previousOnclickDateViewPosition[0], 0);
        }
    }
}
