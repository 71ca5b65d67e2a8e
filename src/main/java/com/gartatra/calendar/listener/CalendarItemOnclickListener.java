/*
 * Handles taps on the calendar grid. It moves the highlight using the static selection state
 * shared through FragmentCalendar (calV, previousOnclickDateView and
 * previousOnclickDateViewPosition), then records the tapped cell as the new selection. It loads
 * the Events whose start_day matches the tapped date into eventslist and puts a fresh
 * RecyclerAdapter on the activity's rv_todo list. That adapter reads eventslist and typeColor when
 * it binds rows, and tapping a row opens CalendarActivity with that event's fields.
 */
package com.gartatra.calendar.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatra.CalendarActivity;
import com.gartatra.FragmentCalendar;
import com.gartatra.R;
import com.gartatra.calendar.activity.SpecialCalendar;
import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Events;
import com.gartatra.utils.ColorUtil;
import com.gartatra.utils.CommonUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 日历控件监听类
 */
public class CalendarItemOnclickListener implements AdapterView.OnItemClickListener {
    private Context context;
    private Activity activity;
    Date now = new Date();
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
    /**
     * Today's date, formatted once when the listener is built, with the month unpadded and the day
     * two digits wide; it is compared against the previous selection's day string to detect the
     * today cell.
     */
    private String ymd = sdf.format(now);
    /**
     * Replaced on every tap; the adapter reads it directly, so its size and order drive the list.
     */
    private List<Events> eventslist = new ArrayList<Events>();
    private RecyclerView rvToDoList;
    private RecyclerAdapter recyclerAdapter;
    /**
     * Filled by ColorUtil.setTypeColor; the adapter reads the keys "1", "2" and "3" and parses
     * each value as an int colour.
     */
    private HashMap typeColor = new HashMap();

    public CalendarItemOnclickListener(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    private static final String TAG = CalendarItemOnclickListener.class.getCanonicalName();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the day of the previously selected position (slot 0), because the array is only
        // updated further down.
        String scheduleDay = FragmentCalendar.calV.
                getDateByClickItem(FragmentCalendar.previousOnclickDateViewPosition[0]).getDayString();

        FragmentCalendar.calV.setCheckedBackground(view, R.drawable.calendar_clike_bj);//每次点击设置指定颜色

        // When the old selection was today's cell, tapping the same position again keeps the click
        // background; tapping elsewhere resets the old view to the plain calendar background.
        if (scheduleDay.equals(ymd)) {
            if (FragmentCalendar.previousOnclickDateViewPosition[0] == position) {
                FragmentCalendar.calV.setCheckedBackground(view, R.drawable.calendar_clike_bj);
            } else {
                FragmentCalendar.calV.setCheckedBackground(FragmentCalendar.previousOnclickDateView, R.drawable.calendar_background);
            }
        } else {
            // For any other day, restyling happens only if there was a previous view and it is not
            // the one just tapped.
            if (FragmentCalendar.previousOnclickDateView != null && FragmentCalendar.previousOnclickDateView != view) {
                int day = FragmentCalendar.calV.getDateByClickItem(position).getDay();
                int year = FragmentCalendar.calV.getShowYear();
                int month = FragmentCalendar.calV.getShowMonth();
                SpecialCalendar sc = new SpecialCalendar();
                //每次点击恢复之前位置的样式
                FragmentCalendar.calV.recoverStyle(FragmentCalendar.previousOnclickDateView, FragmentCalendar.previousOnclickDateViewPosition);
                // The array takes the tapped cell's values only after recoverStyle has had the old
                // view's.
                FragmentCalendar.previousOnclickDateViewPosition[0] = position;
                FragmentCalendar.previousOnclickDateViewPosition[1] = day;
                FragmentCalendar.previousOnclickDateViewPosition[2] = sc.getWeekdayOfMonth(year, month);
            }
        }
        // From here on, the tapped cell becomes the selection whichever branch ran. Slot 0 holds
        // the grid position, slot 1 the day of month, and slot 2 SpecialCalendar's weekday value
        // for the shown year and month.
        FragmentCalendar.previousOnclickDateView = view;
        int day = FragmentCalendar.calV.getDateByClickItem(position).getDay();
        int year = FragmentCalendar.calV.getShowYear();
        int month = FragmentCalendar.calV.getShowMonth();
        SpecialCalendar sc = new SpecialCalendar();
        FragmentCalendar.previousOnclickDateViewPosition[0] = position;
        FragmentCalendar.previousOnclickDateViewPosition[1] = day;
        FragmentCalendar.previousOnclickDateViewPosition[2] = sc.getWeekdayOfMonth(year, month);
        // 列出点击那天的活动(同步回来的日期是 yyyy-MM-dd)
        String dayString = FragmentCalendar.calV.getDateByClickItem(position).getDayString();
        try {
            // Matches both the grid's own day string and its yyyy-MM-dd form, so a month shown as
            // "3" also finds rows stored with "03".
            eventslist = DatabaseHelper.getHelper(context).getDao(Events.class).queryBuilder().where()
                    .in("start_day", dayString, CommonUtil.StringPattern(dayString, "yyyy-M-dd", "yyyy-MM-dd")).query();
        } catch (SQLException e) {
            // On a failed query eventslist keeps the previous tap's results, and the list below
            // shows those.
            e.printStackTrace();
        }
        // Must run before the adapter binds rows, since onBindViewHolder parses colours out of
        // this map.
        ColorUtil.setTypeColor(typeColor, context);
        rvToDoList = activity.findViewById(R.id.rv_todo);
        // A new adapter on each tap makes the list rebind from the freshly queried eventslist.
        recyclerAdapter = new RecyclerAdapter();
        rvToDoList.setAdapter(recyclerAdapter);
    }

    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).
                    inflate(R.layout.item_calendar, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Captured as final so the row's click handler sends this row's event even after the
            // view is recycled.
            final Events events = eventslist.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The bundle is nested under the "event" extra; "remind" carries the repeat
                    // flag, not a separate reminder field.
                    bundle.putInt("id", events.getID());
                    bundle.putString("title", events.getTitle());
                    bundle.putString("startday", events.getStart_day());
                    bundle.putString("starttime", events.getStart_time());
                    bundle.putString("endday", events.getEnd_day());
                    bundle.putString("endtime", events.getEnd_time());
                    bundle.putInt("remind", events.getRepeat_flg());
                    activity.startActivity(new Intent(activity, CalendarActivity.class).putExtra("event", bundle));
                }
            });
            holder.tv_time.setText(eventslist.get(position).getStart_time());
            holder.tv_content.setText(eventslist.get(position).getTitle());
            // Event types 0, 1 and 2 use colour keys "1", "2" and "3", tinting the marker
            // background with MULTIPLY; other types leave the background as it was.
            if (eventslist.get(position).getEvent_type() == 0) {
                holder.ll_sign.getBackground().setColorFilter(Integer.parseInt(typeColor.get("1").toString()), PorterDuff.Mode.MULTIPLY);
            }
            if (eventslist.get(position).getEvent_type() == 1) {
                holder.ll_sign.getBackground().setColorFilter(Integer.parseInt(typeColor.get("2").toString()), PorterDuff.Mode.MULTIPLY);
            }
            if (eventslist.get(position).getEvent_type() == 2) {
                holder.ll_sign.getBackground().setColorFilter(Integer.parseInt(typeColor.get("3").toString()), PorterDuff.Mode.MULTIPLY);
            }
        }

        @Override
        public int getItemCount() {
            return eventslist.size();
        }

        /**
         * Caches the time, title and colour-marker views of one item_calendar row.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_time, tv_content;
            LinearLayout ll_sign;

            public MyViewHolder(View view) {
                super(view);
                tv_time = view.findViewById(R.id.tv_time);
                tv_content = view.findViewById(R.id.tv_content);
                ll_sign = view.findViewById(R.id.ll_sign);
            }
        }
    }
}
