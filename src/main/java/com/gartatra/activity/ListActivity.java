/*
 * Single-choice picker that returns the chosen row to its caller through setResult. The flag
 * extra, 1 by default, picks the rows: for 1, ten remind options with ware_flag pre-checked; for
 * any other value, five repeat options built from the startdate extra with repeat_flag
 * pre-checked. A tap ends the screen at once, returning remind_id for flag 1, or id and text
 * otherwise.
 */
package com.gartatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gartatra.R;
import com.gartatra.utils.CommonUtil;
import com.gartatra.utils.SharedPreferencesUtils;

/**
 * 单选列表：flag 1 选提醒方式（返回remind_id），flag 2 选重复方式（返回id和text）
 */
public class ListActivity extends Activity implements AdapterView.OnItemClickListener {
    private int flag;
    private String[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Intent intent = getIntent();
        flag = intent.getIntExtra("flag", 1);
        int checked;
        if (flag == 1) {
            items = new String[]{getString(R.string.event_remind_none), getString(R.string.event_remind_happen),
                    getString(R.string.event_remind_fiveMinuteBefore), getString(R.string.event_remind_fifteenMinuteBefore),
                    getString(R.string.event_remind_thirtyMinuteBefore), getString(R.string.event_remind_oneHourBefore),
                    getString(R.string.event_remind_twoHourBefore), getString(R.string.event_remind_oneDayBefore),
                    getString(R.string.event_remind_twoDayBefore), getString(R.string.event_remind_oneWeekBefore)};
            checked = intent.getIntExtra("ware_flag", 0);
        } else {
            String startdate = intent.getStringExtra("startdate");
            // The stored language setting, or -1 if none was saved, is handed to the weekday name;
            // the cast expects the stored value to be an Integer.
            int languageFlag = (Integer) SharedPreferencesUtils.getParam(this, "language", -1);
            // d[0] is appended to the monthly row and d[1] to the yearly row.
            String[] d = CommonUtil.interceptmd(startdate);
            // Row order fixes the returned id: 0 through 4 in the order listed here.
            items = new String[]{"一次性活动", "每天", "每周(" + CommonUtil.getWeekOfDate(CommonUtil.timeInMillis(startdate), languageFlag) + ")", "每月" + d[0], "每年" + d[1]};
            checked = intent.getIntExtra("repeat_flag", 0);
        }
        ListView listView = findViewById(R.id.lv_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The pre-checked index is the same position a click returns, so reopening with the last
        // result shows the same row chosen.
        listView.setItemChecked(checked, true);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        if (flag == 1) {
            intent.putExtra("remind_id", position);
        } else {
            intent.putExtra("id", position);
            // items[position] is the label as shown, so the caller gets the weekday or date suffix
            // as well as the index.
            intent.putExtra("text", items[position]);
        }
        setResult(RESULT_OK, intent);
        // finish follows setResult right away, so one tap both chooses and closes.
        finish();
    }
}
