package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class SearchTest extends AppTestBase {

    @Test
    public void formalBillPicksMemberByName() {
        pick("formal");
    }

    @Test
    public void grayBillPicksMemberByName() {
        pick("gray");
    }

    /**
     * Keys typed 300 ms apart search once, for the last text; the rows reach the shown list on the main thread only; a
     * refused search answered after the dialog closed finds no screen to tell.
     */
    @Test
    public void graySearchWaitsForTheLastKeyAndAnswersOnTheMainThread() {
        FragmentActivity bill = openFromMain("gray", R.id.bill).get();
        View v = searchMembers(bill, "会员名", "张");
        RecyclerView list = v.findViewById(R.id.paylist);
        EditText box = v.findViewById(R.id.searchcustomer);
        // 王, 王女, 王女士 typed 300 ms apart: one search, 800 ms after the last key
        int before = waitFor(() -> server.answered() >= 0 ? server.answered() : null);
        synchronized (server.store()) {
            for (String text : new String[]{"王", "王女", "王女士"}) {
                box.setText(text);
                idleFor(300);
            }
            idleFor(1000);
        }
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("王女士", text(row(list, 0), R.id.name));
        assertEquals(before + 1, (int) waitFor(() -> server.answered() >= 0 ? server.answered() : null));
        // a new search empties the list; its rows wait for the main thread
        answerHeld(() -> {
            box.setText("张小");
            idleFor(800);
        });
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("张小姐", text(row(list, 0), R.id.name));
        // a blank search is refused, and the answer comes after the dialog is closed
        int answered = waitFor(() -> server.answered() >= 0 ? server.answered() : null);
        synchronized (server.store()) {
            box.setText(" ");
            idleFor(800);
            click(v, R.id.back);
        }
        waitFor(() -> server.answered() > answered);
        waitFor(() -> shadowOf(Looper.getMainLooper()).isIdle());
        assertNull(bill.getSupportFragmentManager().findFragmentByTag("SearchDialog"));
    }

    @Test
    public void formalSearchFailureIsTold() {
        searchFailure("formal");
    }

    @Test
    public void graySearchFailureIsTold() {
        searchFailure("gray");
    }

    /** A search the network lost is told. */
    private void searchFailure(String user) {
        FragmentActivity bill = openFromMain(user, R.id.bill).get();
        View v = searchMembers(bill, "会员名", "王女");
        server.stop();
        ((EditText) v.findViewById(R.id.searchcustomer)).setText("张");
        idleFor(800);
        waitFor(() -> "网络连接失败".equals(latestToast()));
    }

    private void pick(String user) {
        FragmentActivity bill = openFromMain(user, R.id.bill).get();
        View v = searchMembers(bill, "会员名", "王女");
        assertEquals("搜索结果为1条，当前显示1条", text(v, R.id.allcount));
        waitFor(() -> clickText(v, "王女士"));
        assertEquals("王女士/100002", text(root(bill), R.id.storeperson));
    }

    @Test
    public void formalSearchesOncePerPauseAndFillsTheListOnTheMainThread() {
        FragmentActivity bill = openFromMain("formal", R.id.bill).get();
        View v = searchMembers(bill, "会员名", "王女");
        Fragment dialog = bill.getSupportFragmentManager().findFragmentByTag("SearchDialog");
        List<?> shown = ReflectionHelpers.getField(dialog, "mDatas");
        RecyclerView list = v.findViewById(R.id.paylist);
        EditText key = v.findViewById(R.id.searchcustomer);
        // a tap on the listed 王女士 once a new search has emptied the list picks nobody
        View old = row(list, 0);
        synchronized (server.store()) {
            key.setText("张");
            idleFor(800);
            old.performClick();
        }
        waitFor(() -> "张小姐".equals(text(row(list, 0), R.id.name)));
        assertTrue(dialog.isAdded());
        // the answer waits for the main thread: until it runs, the list holds what is shown
        held(dialog, "recyclerHandler", 33333, () -> {
            key.setText("王女");
            idleFor(800);
        });
        assertEquals(0, shown.size() + list.getAdapter().getItemCount());
        waitFor(() -> shown.size() == 1);
        // typed within the pause, 王女士 is searched once
        int before = waitFor(() -> server.answered() < 0 ? null : server.answered());
        key.setText("王");
        idleFor(300);
        key.setText("王女");
        idleFor(300);
        key.setText("王女士");
        idleFor(900);
        waitFor(() -> "搜索结果为1条，当前显示1条".equals(text(v, R.id.allcount)) && shown.size() == 1);
        assertEquals(before + 1, server.answered());
        // closed while a refused search waits: its message has no screen left to show on
        synchronized (server.store()) {
            key.setText(" ");
            idleFor(900);
            click(v, R.id.back);
        }
        held(dialog, "toastHandler", 222222, () -> { });
        idleFor(100);
    }
}
