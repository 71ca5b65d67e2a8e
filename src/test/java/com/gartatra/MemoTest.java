/*
 * Tests CheatActivity as the memo editor: with no extra it adds a memo, and with a "memo" bundle
 * holding memoId and memoTitle it edits that memo. Results are read straight from the Memo table
 * through its DAO, and the database is reset after each test.
 */
package com.gartatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Memo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10 and 11: add a memo and edit it in CheatActivity, stored locally (upload 0).
 */
@RunWith(RobolectricTestRunner.class)
public class MemoTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private static List<Memo> memos() throws Exception {
        // Returns every stored memo through the ORMLite DAO.
        return DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getDao(Memo.class).queryForAll();
    }

    @Test
    public void addThenEditTheSameMemo() throws Exception {
        CheatActivity add = Robolectric.buildActivity(CheatActivity.class).setup().get();
        // Without a "memo" extra the screen opens in add mode, titled "新建备忘".
        assertEquals("新建备忘", ((TextView) add.findViewById(R.id.text_memo_title)).getText().toString());
        ((EditText) add.findViewById(R.id.cheatEdt)).setText("买牛奶");
        add.findViewById(R.id.doneTv).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Done saves one row, finishes the screen and returns RESULT_OK.
        assertEquals(1, memos().size());
        Memo memo = memos().get(0);
        assertEquals("买牛奶", memo.getMemo_title());

        Bundle bundle = new Bundle();
        // Builds the same keys that MainActivityTest reads from the memo list's intent.
        bundle.putString("memoId", String.valueOf(memo.getID()));
        bundle.putString("memoTitle", memo.getMemo_title());
        CheatActivity edit = Robolectric.buildActivity(CheatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheatActivity.class).putExtra("memo", bundle)).setup().get();
        EditText text = edit.findViewById(R.id.cheatEdt);
        assertEquals("买牛奶", text.getText().toString());
        text.setText("买两瓶牛奶");
        edit.findViewById(R.id.doneTv).performClick();
        assertTrue(edit.isFinishing());
        // Still one row after the edit: saving in edit mode changes the existing memo rather than
        // adding a second.
        assertEquals(1, memos().size());
        assertEquals("买两瓶牛奶", memos().get(0).getMemo_title());
    }

    @Test
    public void emptyMemoIsRefused() throws Exception {
        CheatActivity add = Robolectric.buildActivity(CheatActivity.class).setup().get();
        // Tapping done with empty text shows the memoname toast, stores nothing and keeps the
        // screen open.
        add.findViewById(R.id.doneTv).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.memoname), ShadowToast.getTextOfLatestToast());
        assertEquals(0, memos().size());
        assertTrue(!add.isFinishing());
    }
}
