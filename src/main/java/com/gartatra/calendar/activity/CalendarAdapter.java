/*
 * Feeds a 42-cell month grid, six weeks of seven days, for one year and month. The constructor
 * works out startPosition, the weekday of day 1 with Sunday as 0, and daysOfMonth. A cell's date
 * is day 1 shifted by position minus startPosition, so cells before startPosition show the
 * previous month and cells after getEndPosition show the next. getView colours those outside cells
 * gray, today red and all other days black.
 */
package com.gartatra.calendar.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartatra.R;

import java.util.Calendar;

/**
 * 月视图的格子: 六周 42 格, 前后空格显示上月和下月的日期
 */
public class CalendarAdapter extends BaseAdapter {
    private Context context;
    private int showYear;
    private int showMonth;
    /**
     * Index of the cell that holds day 1; 0 when the month starts on a Sunday.
     */
    private int startPosition;
    private int daysOfMonth;
    /**
     * Captured once when the adapter is built and used only to mark today in red.
     */
    private Calendar today = Calendar.getInstance();

    public CalendarAdapter(Context context, int year, int month) {
        this.context = context;
        this.showYear = year;
        this.showMonth = month;
        startPosition = new SpecialCalendar().getWeekdayOfMonth(year, month);
        Calendar cal = Calendar.getInstance();
        // clear drops the current time of day so only the set date counts; month - 1 converts to
        // Calendar's zero-based month.
        cal.clear();
        cal.set(year, month - 1, 1);
        // getActualMaximum gives the month's real length, such as 28 or 29 for February depending
        // on the year.
        daysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int getCount() {
        // 42 cells always fit a month: 31 days starting on Saturday (startPosition 6) end at cell
        // 6 + 31 - 1 = 36.
        return 42;
    }

    @Override
    public Object getItem(int position) {
        return getDateByClickItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarItemViewHolder holder;
        // Cells are recycled, and the holder saves the findViewById lookup when a view is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
            holder = new CalendarItemViewHolder();
            holder.tvDay = convertView.findViewById(R.id.tv_calendar_day);
            convertView.setTag(holder);
        } else {
            holder = (CalendarItemViewHolder) convertView.getTag();
        }
        CalendarDate date = getDateByClickItem(position);
        holder.tvDay.setText(String.valueOf(date.getDay()));
        // The outside-month check comes first, so a neighbouring-month cell stays gray even when
        // it is today's date.
        if (position < startPosition || position > getEndPosition()) {
            holder.tvDay.setTextColor(Color.GRAY);
        } else if (date.isDay(today)) {
            holder.tvDay.setTextColor(Color.RED);
        } else {
            holder.tvDay.setTextColor(Color.BLACK);
        }
        // The background is set on every bind, so a recycled cell drops any checked background it
        // had at another position.
        convertView.setBackgroundResource(R.drawable.calendar_background);
        return convertView;
    }

    public int getStartPositon() {
        return startPosition;
    }

    public int getEndPosition() {
        // Index of the month's last day, e.g. startPosition 3 with 30 days gives 32.
        return startPosition + daysOfMonth - 1;
    }

    /**
     * 格子对应的日期
     */
    public CalendarDate getDateByClickItem(int position) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(showYear, showMonth - 1, 1);
        // Calendar.add rolls across months and years: with startPosition 3, cell 0 is day 1 minus
        // 3 days, the 29th of a 31-day previous month.
        cal.add(Calendar.DATE, position - startPosition);
        return new CalendarDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    public void setCheckedBackground(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    /**
     * 恢复之前点击的格子的样式
     */
    public void recoverStyle(View view, int[] positionData) {
        view.setBackgroundResource(R.drawable.calendar_background);
    }

    public int getShowYear() {
        return showYear;
    }

    public int getShowMonth() {
        return showMonth;
    }

    public static class CalendarItemViewHolder {
        TextView tvDay;
    }

    public static class CalendarDate {
        private int year, month, day;

        CalendarDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getDay() {
            return day;
        }

        /**
         * "yyyy-M-dd", as the events' start_day is stored
         */
        public String getDayString() {
            // Only the day is zero-padded: month 3, day 5 gives Y-3-05, while day 15 gives Y-3-15.
            return year + "-" + month + "-" + (day < 10 ? "0" + day : String.valueOf(day));
        }

        boolean isDay(Calendar cal) {
            // One is added to Calendar.MONTH because the stored month is 1-based.
            return cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == month && cal.get(Calendar.DAY_OF_MONTH) == day;
        }
    }
}
