/*
 * Home screen that hosts the calendar and classify fragments, two buttons that open the event and
 * memo screens, and a list of memo titles. onResume reloads every memo row from the database and
 * lists their titles in the same order, so a list position is also an index into memoList.
 * onItemClick relies on that match to pack the chosen memo into a Bundle for CheatActivity.
 */
package com.gartatra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Memo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页: 月历, 分类列表, 备忘列表, 添加活动和备忘
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lvMemo;
    private List<Memo> memoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fragments are added only on a fresh start; after re-creation the fragment manager
        // restores them itself, and adding them again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_calendar, new FragmentCalendar())
                    .add(R.id.fl_classify, new FragmentClassifyList())
                    .commit();
        }
        findViewById(R.id.btn_add_event).setOnClickListener(this);
        findViewById(R.id.btn_add_memo).setOnClickListener(this);
        lvMemo = findViewById(R.id.lv_memo);
        lvMemo.setOnItemClickListener(this);
    }

    /**
     * 从活动和备忘画面回来时刷新备忘列表
     */
    @Override
    protected void onResume() {
        super.onResume();
        // If the query throws, memoList keeps its earlier contents (empty on the first resume),
        // and the list is built from those.
        try {
            memoList = DatabaseHelper.getHelper(this).getDao(Memo.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Titles are added in list order so that row N of the ListView matches memoList.get(N).
        List<String> titles = new ArrayList<>();
        for (Memo memo : memoList) {
            titles.add(memo.getMemo_title());
        }
        lvMemo.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_event:
                startActivity(new Intent(this, CalendarActivity.class));
                break;
            case R.id.btn_add_memo:
                startActivity(new Intent(this, CheatActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Memo memo = memoList.get(position);
        Bundle bundle = new Bundle();
        // The ID goes in as a String under memoId while the flags go in as ints, so the receiver
        // must read each key with the matching type.
        bundle.putString("memoId", String.valueOf(memo.getID()));
        bundle.putString("memoTitle", memo.getMemo_title());
        bundle.putInt("doneflag", memo.getMemo_done_flg());
        bundle.putInt("severid", memo.getMemo_sever_id());
        bundle.putInt("severflg", memo.getMemo_sever_flg());
        // All fields travel inside one Bundle stored under the extra key memo, not as separate
        // extras.
        startActivity(new Intent(this, CheatActivity.class).putExtra("memo", bundle));
    }
}
