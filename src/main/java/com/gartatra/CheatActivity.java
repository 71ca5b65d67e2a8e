/*
 * Lets the user add a new memo or edit an existing one in the local tb_memo table, then may push
 * every local memo to a sync service and rebuild the table from the reply. onCreate reads the
 * optional "memo" bundle, builds the views and gets the ORMLite DAO; the done button checks the
 * text, then updates the row when memoId is non-empty or inserts a new one. The "upload"
 * preference picks between finishing at once and calling upload(). Both of upload's callbacks end
 * in exit(), which sets RESULT_OK with a "cheat" extra and finishes.
 */
package com.gartatra;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;
import com.gartatra.base.BaseVolleyActivity;
import com.gartatra.bean.Synchronize;
import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Memo;
import com.gartatra.dbdao.MemoDao;
import com.gartatra.utils.ProgressDialogUtil;
import com.gartatra.utils.SharedPreferencesUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheatActivity extends BaseVolleyActivity{

    private Button doneTv;
    private ImageView backIv;
    private RelativeLayout rl_back;
    private EditText editText;
    private TextView textMemoTitle;
    private Memo memo;
    /**
     * Empty or null means add mode; a non-empty value from the bundle makes initView prefill the
     * text and makes the done button update the row whose ID equals this string.
     */
    private String memoId = "";
    private String memoTitle = "";
    /**
     * Copied into the done flag of memos created by addMemo; stays 0 when no bundle is passed.
     */
    private int doneflg = 0;
    private String HistoryViewId;
    Calendar c0 = Calendar.getInstance(); //这里默认系统时间
    Calendar endC1 = Calendar.getInstance(); //这里默认系统时间
    /**
     * Update times are stored and sent as text in this pattern, on a 24-hour clock in the device's
     * default time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Stays null if getDao throws in onCreate; DoneClick, queryAll and the upload callback all use
     * it.
     */
    private Dao<Memo, Integer> memoDao;
    List<Memo> list = new ArrayList<>();
    private DatabaseHelper helper;
    private int severid;
    private int severflg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheat);
        c0.setTime(new Date(1970, 0, 1));
        // Created here so upload() can show it and both network callbacks can dismiss it.
        dialog = ProgressDialogUtil.createLoadingDialog(this);
        //传参
        Bundle baseInfo = getIntent().getBundleExtra("memo");
        // getInt yields 0 for missing keys, while get returns null for missing string keys, so
        // memoId can become null, hence the null checks later.
        if (baseInfo != null) {
            memoId = (String) baseInfo.get("memoId");
            memoTitle = (String) baseInfo.get("memoTitle");
            doneflg = baseInfo.getInt("doneflag");
            severid = baseInfo.getInt("severid");
            severflg = baseInfo.getInt("severflg");
        }
        // Must run after the bundle is read, because initView decides from memoId whether to
        // prefill the text and show the edit title.
        initView();
        // With a bundle but an empty memoId, neither this line nor initView sets the title, so the
        // layout's own text stays.
        if (baseInfo == null) {
            textMemoTitle.setText(getResources().getString(R.string.addcheat));
        }
        helper = DatabaseHelper.getHelper(CheatActivity.this);
        try {
            memoDao = this.helper.getDao(Memo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //初始化布局
    private void initView() {
        textMemoTitle = findViewById(R.id.text_memo_title);
        editText = findViewById(R.id.cheatEdt);
        doneTv = findViewById(R.id.doneTv);
        backIv = findViewById(R.id.BackImageIv);
        rl_back = findViewById(R.id.rl_back);
        // Three listener instances share one class that dispatches on the clicked view's id.
        doneTv.setOnClickListener(new listenActivity());
        backIv.setOnClickListener(new listenActivity());
        rl_back.setOnClickListener(new listenActivity());
        editText.setFocusable(true);
        editText.requestFocus();
        // Focus was just requested, so this normally passes true and the keyboard is toggled 500
        // ms later.
        onFocusChange(editText.isFocused());
        // Same test as in the done handler: both "" and null count as add mode.
        if (!"".equals(memoId) && memoId != null) {
            editText.setText(memoTitle);
            editText.setSelection(editText.length()); //将光标移至文字末尾
            textMemoTitle.setText(getResources().getString(R.string.editCheat));
        }
    }

    class listenActivity implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_back:
                    finish();
                    break;
                case R.id.BackImageIv:
                    finish();
                    break;
                case R.id.doneTv:
                    // On empty text, check() shows a toast and the screen stays open with nothing
                    // saved.
                    if(check()){
                        if (!"".equals(memoId) && memoId != null) {
                            DoneClick(CheatActivity.this,memoId);
                        } else {
                            addMemo(CheatActivity.this);
                        }
                        // Read with a default of 0, so unless the preference holds a non-zero
                        // value the save finishes without a network call.
                        int i = (int) SharedPreferencesUtils.getParam(CheatActivity.this, "upload", 0);
                        if(i == 0){
                            exit();
                        }else{
                            upload();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only rejects an empty string; text made of spaces passes, because TextUtils.isEmpty checks
     * just for null or length 0.
     */
    private boolean check(){
        Boolean resultFlag = true;
        String title = editText.getText().toString();
        if(TextUtils.isEmpty(title)){
            Toast.makeText(this,getResources().getString(R.string.memoname),Toast.LENGTH_SHORT).show();
            resultFlag = false;
        }
        return resultFlag;
    }
    /**
     * Inserts through the MemoDao wrapper (a local name that hides the memoDao field) with the
     * server id, server flag, memo_id and delete flag all set to 0.
     */
    private void addMemo(Context context) {
        memo = new Memo();
        memo.setMemo_title(editText.getText().toString());
        Date now = new Date();
        String date = format.format(now);
        memo.setMemo_update_time(date);
        memo.setMemo_done_flg(doneflg);
        memo.setMemo_sever_flg(0);
        memo.setMemo_sever_id(0);
        memo.setMemo_id(0);
        memo.setDelFlg(0);
        MemoDao memoDao = new MemoDao(this);
        memoDao.add(memo);
    }

    /**
     * Only memo_title and memo_update_time change in the row; the other columns keep their stored
     * values, which are then read back into the field memo.
     */
    private void DoneClick(Context context ,String memoId) {
        memo = new Memo();
        memo.setMemo_title(editText.getText().toString());
        Date now = new Date();
        String date = format.format(now);
        String sql = "UPDATE tb_memo SET memo_title=?, memo_update_time=? where ID=?";
        memo.setMemo_update_time(date);
        try {
            // memoId is bound as the third argument, matching the ID placeholder.
            memoDao.updateRaw(sql, editText.getText().toString(), date, memoId);
            // Reads back the saved row by its ID and copies its server id, server flag, done
            // flag, delete flag and memo_id.
            list = memoDao.queryBuilder().where().eq("ID",memoId).query();
            memo.setMemo_sever_id(list.get(0).getMemo_sever_id());
            memo.setMemo_sever_flg(list.get(0).getMemo_sever_flg());
            memo.setMemo_done_flg(list.get(0).getMemo_done_flg());
            memo.setDelFlg(list.get(0).getDelFlg());
            memo.setMemo_id(list.get(0).getMemo_id());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //显示或隐藏软键盘
    private void onFocusChange(final boolean hasFocus) {
        // The Runnable runs 500 ms later on the Handler of the calling thread's Looper;
        // toggleSoftInput toggles, so a keyboard already shown would be hidden.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    //显示软键盘
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }, 500);
    }

    Dialog dialog;

    /**
     * Builds {"userId": uid, "json": {"memo": [...]}} from every local row; with no rows "json" is
     * an empty object without a "memo" key.
     */
    private void upload() {
        dialog.show();
        String userId = SharedPreferencesUtils.getParam(this, "uid", "").toString();
        JSONObject saveDataAry = new JSONObject();
        List<Memo> memo = null;
        JSONObject json = new JSONObject();
        memo = queryAll();
        try {
            if (memo.size() > 0) {
                JSONArray jsonArr = new JSONArray();
                for (int x = 0; x < memo.size(); x++) {
                    JSONObject jsonObjArr = new JSONObject();
                    jsonObjArr.put("memo_id", memo.get(x).getMemo_id());
                    jsonObjArr.put("memo_title", memo.get(x).getMemo_title());
                    jsonObjArr.put("memo_sever_flg", memo.get(x).getMemo_sever_flg());
                    jsonObjArr.put("memo_sever_id", memo.get(x).getMemo_sever_id());
                    jsonObjArr.put("memo_done_flg", memo.get(x).getMemo_done_flg());
                    jsonObjArr.put("delFlg", memo.get(x).getDelFlg());
                    jsonObjArr.put("memo_update_time", memo.get(x).getMemo_update_time());
                    // The same update time is sent under both memo_update_time and updateTime.
                    jsonObjArr.put("updateTime", memo.get(x).getMemo_update_time());
                    jsonArr.put(jsonObjArr);
                }
                json.put("memo", jsonArr);
            }
            // The user id comes from the "uid" preference, "" if unset.
            saveDataAry.put("userId", userId);
            saveDataAry.put("json", json);
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
        }
        Map<String, String> para = new HashMap<>();
        // The whole payload goes as one form field named "json".
        para.put("json", saveDataAry.toString());
        doPost(Synchronize.class, "https://www.memo-sync.example/synchroInterface/sync", para, new Response.Listener<Synchronize>() {
            @Override
            public void onResponse(Synchronize bean) {
                // Only status 0 changes local data; any other status leaves tb_memo as it was and
                // still exits.
                if (bean.getStatus() == 0) {
                    try {
                        // All local rows are deleted first, then the server's list is inserted, so
                        // after success the table mirrors the reply, not the local edit.
                        memoDao.executeRaw("delete from tb_memo");
                    } catch (SQLException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                    if (bean.getMemo().size() > 0) {
                        for (int x = 0; x < bean.getMemo().size(); x++) {
                            // This local Memo hides both the field and the outer list variable.
                            Memo memo = new Memo();
                            memo.setMemo_id(bean.getMemo().get(x).getMemo_id());
                            memo.setMemo_title(bean.getMemo().get(x).getMemo_title());
                            memo.setMemo_update_time(bean.getMemo().get(x).getMemo_update_time());
                            memo.setMemo_sever_flg(bean.getMemo().get(x).getMemo_sever_flg());
                            memo.setMemo_sever_id(bean.getMemo().get(x).getMemo_sever_id());
                            memo.setMemo_done_flg(bean.getMemo().get(x).getMemo_done_flg());
                            memo.setDelFlg(bean.getMemo().get(x).getDelFlg());
                            // A failed insert is caught inside the loop, so the remaining memos
                            // are still inserted.
                            try {
                                memoDao.create(memo);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                dialog.dismiss();
                            }
                        }
                    }
                }
                dialog.dismiss();
                exit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the local save from the done button stays in place and the
                // screen closes the same way as on success.
                dialog.dismiss();
                exit();
            }
        });
    }

    private void exit() {
        Bundle bundle = new Bundle();
        //传递自定义的变量进行逻辑处理
        bundle.putInt("cheat", 1);
        //实例化Intend
        Intent intent = new Intent();
        //设置意图要跳转到的类
        intent.setClass(this, MainActivity.class);
        //把bundle内容放进意图并作为结果返回
        intent.putExtras(bundle);
        // The result reaches whichever activity started this one for a result; the MainActivity
        // class set on the intent does not route it.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns null rather than an empty list when the query throws.
     */
    public List<Memo> queryAll() {
        List<Memo> list = null;
        try {
            list = memoDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

}
