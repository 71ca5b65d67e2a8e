/*
 * A dialog-style Activity for picking a month, day, hour and half-hour slot. It reads a "time"
 * timestamp and a "title" from its Intent; initData must run before initWheelView, because the
 * wheels are placed from longTime, currenthh, currentmm and title. Moving the month or day wheel
 * rebuilds the header with the date and its weekday; moving any wheel enlarges the selected label
 * through setTimeSize. On OK it returns "day" from GetTimeUtil.changeYMDTime and "time" as
 * hour:minute through setResult, while Cancel simply finishes.
 */
package com.gartatra.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatra.R;
import com.gartatra.utils.CommonUtil;
import com.gartatra.utils.GetTimeUtil;
import com.gartatra.utils.SharedPreferencesUtils;
import com.gartatra.wheelview.OnWheelChangedListener;
import com.gartatra.wheelview.WheelView;
import com.gartatra.wheelview.adapter.CalendarTextAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 事件选择dialog
 */
public class DataChooseDialog extends Activity implements View.OnClickListener {
    /**
     * 时
     */
    private WheelView wl_hour;
    /**
     * 分
     */
    private WheelView wl_min;

    private TextView tv_title;
    private TextView tv_ok, tv_cancel;

    /**
     * 月
     */
    private WheelView wl_month;

    private WheelView wl_day;

    private List<String> mList;

    private List<String> dList;

    private List<String> asList2;
    private List<String> asList;

    private CalendarTextAdapter monthAdapter;
    private CalendarTextAdapter dayAdapter;
    private CalendarTextAdapter minAdapter;
    private CalendarTextAdapter hourAdapter;

    /**
     * Overwritten in initData with the "year" and "moth" extras, so these sized arrays only stand
     * until then.
     */
    private String[] ymdData = new String[1095];
    private String[] mdData = new String[1095];

    private RelativeLayout rl_main;

    /**
     * Index i is month i+1, which is why the month listener passes newValue directly as a
     * zero-based month.
     */
    String[] month_str = {"1月", "2月", "3月", "4月", "5月", "6月",
            "7月", "8月", "9月", "10月", "11月", "12月"};
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday comes first, as in the Japanese list
     * below.
     */
    String[] week_str = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    String[] JpWeek_str = {"日曜日", "月曜日", "火曜日", "水曜日", "木曜日", "金曜日", "土曜日",};
    String[] xiaoshi_start = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12",
            "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    /**
     * Alternating 00/30 entries, so indexOf returns 0 for "00" and 1 for "30"; the minute wheel
     * therefore starts on one of the first two items.
     */
    String[] fenzhong_start = {"00", "30", "00", "30", "00", "30"};
    String lastweek = "周一";

    /**
     * 字体的最大字号
     */
    private int maxTextSize = 30;
    /**
     * 字体的最小字号
     */
    private int minTextSize = 16;

    private String currentWeek;
    String dateTime;
    String currenthh;
    String currentmm;
    /**
     * 年
     */
    int curYear;
    /**
     * 月
     */
    int curMonth;
    /**
     * 日
     */
    int curDate;
    /**
     * 传回来的时间戳
     */
    private long longTime;
    /**
     * 最后传回去的时间
     */
    private String value;
    /**
     * 点击标题
     */
    private String title;


    /**
     * 格式化各种字符串
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
    /**
     * Used only by setTextviewSize, to turn "MM月dd日" cell text into "MM-dd" before comparing.
     */
    private SimpleDateFormat zrmatter = new SimpleDateFormat("MM月dd日");
    private SimpleDateFormat nyrmatter = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthMatter = new SimpleDateFormat("MM月");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.pop_item);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Stretches the window to the full display width; dimAmount 0 leaves whatever is behind it
        // undimmed.
        p.width = (int) (d.getWidth() * 1.0);
        p.alpha = 1.0f;
        p.dimAmount = 0f;
        getWindow().setAttributes(p);
        wl_month = findViewById(R.id.wl_month);
        wl_day = findViewById(R.id.wl_day);
        wl_hour = findViewById(R.id.wl_hour);
        wl_min = findViewById(R.id.wl_min);
        tv_title = findViewById(R.id.tv_001);
        tv_ok = findViewById(R.id.tv_ok);
        tv_cancel = findViewById(R.id.tv_cancel);

        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        // initData must come first, since initWheelView reads longTime, title, currenthh and
        // currentmm.
        initData();
        initWheelView();
    }

    private void initData() {
        // 1L works as the "no time given" sentinel.
        longTime = getIntent().getLongExtra("time", 1L);//传回来的时间戳
        // The caller must supply a title extra, because toString is called on the result.
        title = getIntent().getStringExtra("title").toString();//传回来的标题
        if (title.equals("结束时间")) {
            tv_title.setText(getResources().getString(R.string.end_time));
        }
        // With no timestamp, longTime becomes now and currenthh/currentmm stay unset until
        // initWheelView fills them from the current time.
        if (longTime == 1) {
            longTime = System.currentTimeMillis();
        } else {
            try {
                // Round-trips the stamp through a "yyyy-MM-dd HH:mm" string to get two-digit hour
                // and minute texts matching the wheel entries.
                Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").
                        parse(CommonUtil.stampToDate(longTime));
                currenthh = new SimpleDateFormat("HH").format(d.getTime());
                currentmm = new SimpleDateFormat("mm").format(d.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        ymdData = getIntent().getStringArrayExtra("year");
        mdData = getIntent().getStringArrayExtra("moth");
    }

    /**
     * 获取当月天数
     */
    private List<String> getDays(Date data) {
        List<String> result = new ArrayList<>();
        // One "n日" entry per day of the month, e.g. "1日" to "30日" for a thirty-day month.
        for (int i = 1; i <= GetTimeUtil.getDaysOfMonth(data); i++) {
            result.add(i + "日");
        }
        return result;
    }

    /**
     * init WheelViews
     */
    private void initWheelView() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(longTime);
        curYear = c.get(Calendar.YEAR);
        curMonth = c.get(Calendar.MONTH) + 1;
        curDate = c.get(Calendar.DATE);
        mList = Arrays.asList(month_str);

        dList = getDays(new Date(curYear, curMonth - 1, curDate));

        //设置星期
        long lg = getIntent().getLongExtra("time", 1L);
        int month_index;
        int day_index;
        // Wheel positions come from indexOf over the label lists, so GetTimeUtil's month and day
        // strings must equal the entries exactly.
        if (lg == 1L) {
            currentWeek = changeWheelWeek(GetTimeUtil.getYMDTime(System.currentTimeMillis()));
            month_index = mList.indexOf(GetTimeUtil.getMTime(System.currentTimeMillis()));
            day_index = dList.indexOf(GetTimeUtil.getDTime(System.currentTimeMillis()));
        } else {
            currentWeek = changeWheelWeek(GetTimeUtil.getYMDTime(lg));
            month_index = mList.indexOf(GetTimeUtil.getMTime(lg));
            day_index = dList.indexOf(GetTimeUtil.getDTime(lg));
        }
        // Header reads title, year with "年", month label, day label and weekday, e.g. title + "
        // 2000年3月5日周日" for a Sunday.
        tv_title.setText(title + " " + curYear + "年" + mList.get(month_index) + dList.get(day_index) + currentWeek);

        monthAdapter = new CalendarTextAdapter(this, mList, month_index, maxTextSize, minTextSize);
        wl_month.setVisibleItems(5);
        wl_month.setViewAdapter(monthAdapter);
        wl_month.setCyclic(true);
        monthAdapter.setLabel("");
        wl_month.setCurrentItem(month_index);

        //滑动改变时监听获取当前日历
        wl_month.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String month = mList.get(newValue);
                setTimeSize(month, monthAdapter);
                //根据当前被选中的月选中对应的日
                dList = getDays(new Date(curYear, newValue, 1));
                int day = Math.min(wl_day.getCurrentItem(), dList.size() - 1);
                dayAdapter = new CalendarTextAdapter(DataChooseDialog.this, dList, day, maxTextSize, minTextSize);
                dayAdapter.setLabel("");
                wl_day.setViewAdapter(dayAdapter);
                wl_day.setCurrentItem(day);
                // dateTime uses the same 年/月/日 text that GetTimeUtil.dayForWeek receives to
                // compute the weekday suffix.
                dateTime = curYear + "年" + mList.get(newValue) + dList.get(day);
                tv_title.setText(title + " " + dateTime + GetTimeUtil.dayForWeek(dateTime));
            }
        });

        dayAdapter = new CalendarTextAdapter(this, dList, day_index, maxTextSize, minTextSize);
        wl_day.setVisibleItems(5);
        wl_day.setViewAdapter(dayAdapter);
        wl_day.setCyclic(true);
        dayAdapter.setLabel("");
        wl_day.setCurrentItem(day_index);
        wl_day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Takes the month from the month wheel's current item, so the header stays
                // consistent when only the day changes.
                String day = dList.get(newValue);
                setTimeSize(day, dayAdapter);
                dateTime = curYear + "年" + mList.get(wl_month.getCurrentItem()) + dList.get(newValue);
                tv_title.setText(title + " " + dateTime + GetTimeUtil.dayForWeek(dateTime));

            }
        });

        //小时
        asList = Arrays.asList(xiaoshi_start);
        if (lg == 1L) {
            // "HH" yields "00" to "23", the exact entries of xiaoshi_start.
            currenthh = new SimpleDateFormat("HH").format(c.getTime());
        }
        int hour_index = asList.indexOf(currenthh);
        hourAdapter = new CalendarTextAdapter(this, asList, hour_index, maxTextSize, minTextSize);
        wl_hour.setVisibleItems(5);
        wl_hour.setViewAdapter(hourAdapter);
        wl_hour.setCyclic(true);
        hourAdapter.setLabel("  :");
        wl_hour.setCurrentItem(hour_index);
        //分钟
        asList2 = Arrays.asList(fenzhong_start);
        if (lg == 1L) {
            currentmm = new SimpleDateFormat("mm").format(c.getTime());
            Log.i("lg", "" + currentmm);
        }
        Log.i("q", "" + currentmm);
        // Rounds down to a half-hour slot: 29 becomes "00", 45 becomes "30".
        if (Integer.parseInt(currentmm) < 30) {
            currentmm = "00";
        } else {
            currentmm = "30";
        }
        int min_index = asList2.indexOf(currentmm);
        minAdapter = new CalendarTextAdapter(this, asList2, min_index, maxTextSize, minTextSize);
        wl_min.setViewAdapter(minAdapter);
        wl_min.setCyclic(true);
        minAdapter.setLabel("");
        wl_min.setCurrentItem(min_index);


        wl_hour.addChangingListener(new OnWheelChangedListener() {
            //改变时监听
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String hour = asList.get(newValue);
                // Appends the same "  :" label set on hourAdapter so the text can match the hour
                // cells.
                setTimeSize(hour + "  :", hourAdapter);
            }
        });
        wl_min.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String min = asList2.get(newValue);
                setTimeSize(min, minAdapter);
            }
        });
    }


    /**
     * Splits "y-m-d" at the first and last hyphen, so month and day may be one or two digits. A
     * "language" setting of 1 picks the Japanese name; the default -1 and any other value pick the
     * Chinese one.
     */
    private String changeWheelWeek(String value) {
        int year = Integer.parseInt(value.substring(0, value.indexOf("-")));
        int month = Integer.parseInt(value.substring(value.indexOf("-") + 1, value.lastIndexOf("-")));
        int day = Integer.parseInt(value.substring(value.lastIndexOf("-") + 1, value.length()));
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        if ((int) SharedPreferencesUtils.getParam(this, "language", -1) == 1) {
            lastweek = JpWeek_str[i - 1];
        } else {
            lastweek = week_str[i - 1];
        }
        return lastweek;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_ok:
                // Reads all four wheels only at confirm time, so the returned values are whatever
                // is shown when OK is pressed.
                int x = wl_hour.getCurrentItem();
                String xs = asList.get(x).toString();
                int f = wl_min.getCurrentItem();
                String fz = asList2.get(f);
                try {
                    value = GetTimeUtil.changeYMDTime(curYear + "年" +
                            mList.get(wl_month.getCurrentItem()) + dList.get(wl_day.getCurrentItem()));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                Intent intent = new Intent();
                intent.putExtra("day", value);
                // Result time is hour and minute joined by a colon, e.g. "09:30".
                intent.putExtra("time", xs + ":" + fz);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Parses each cell as "MM月dd日" and compares it in "MM-dd" form, so callers pass "MM-dd". A
     * cell that fails to parse is compared by its raw text instead.
     */
    public void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText = "";
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            try {
                currentText = textvew.getText().toString();
                Date da = zrmatter.parse(currentText);
                currentText = formatter.format(da);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxTextSize);
            } else {
                textvew.setTextSize(minTextSize);
            }
        }
    }

    /**
     * Compares raw cell text: exact matches get maxTextSize and every other cell gets minTextSize.
     */
    public void setTimeSize(String curriteItemText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxTextSize);
            } else {
                textvew.setTextSize(minTextSize);
            }
        }
    }
}
