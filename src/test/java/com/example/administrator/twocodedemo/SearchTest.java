package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;

public class SearchTest extends AppTestBase {

    @Test
    public void formalBillPicksMemberByName() {
        pick("formal");
    }

    @Test
    public void grayBillPicksMemberByName() {
        pick("gray");
    }

    private void pick(String user) {
        FragmentActivity bill = openFromMain(user, R.id.bill).get();
        View v = searchMembers(bill, "会员名", "王女");
        assertEquals("搜索结果为1条，当前显示1条", text(v, R.id.allcount));
        waitFor(() -> clickText(v, "王女士"));
        assertEquals("王女士/100002", text(root(bill), R.id.storeperson));
    }
}
