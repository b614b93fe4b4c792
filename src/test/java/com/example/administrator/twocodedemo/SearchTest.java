package com.example.administrator.twocodedemo;

import static com.example.administrator.twocodedemo.InStoreTest.clickText;
import static com.example.administrator.twocodedemo.InStoreTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        FragmentActivity bill = openBill(user);
        View v = search(bill, "会员名", "王女");
        assertEquals("搜索结果为1条，当前显示1条", ((TextView) v.findViewById(R.id.allcount)).getText().toString());
        waitFor(() -> clickText(v, "王女士"));
        assertEquals("王女士/100002", ((TextView) bill.findViewById(R.id.storeperson)).getText().toString());
    }

    /** From the board's 开单 to the bill screen. */
    @SuppressWarnings("unchecked")
    static FragmentActivity openBill(String user) {
        Activity main = loginAndOpenMain(user, "123456");
        click(main.getWindow().getDecorView(), R.id.bill);
        Intent next = shadowOf(main).getNextStartedActivity();
        return (FragmentActivity) Robolectric.buildActivity((Class<? extends Activity>) classOf(next), next).setup().get();
    }

    /** Opens 选择会员 on the bill screen, types the key in the given mode and answers the dialog's view once results show. */
    static View search(FragmentActivity bill, String mode, String key) {
        click(bill.getWindow().getDecorView(), R.id.selectperson);
        View v = dialog(bill, "SearchDialog");
        click(v, R.id.frspinner);
        clickText(v, mode);
        ((EditText) v.findViewById(R.id.searchcustomer)).setText(key);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> v.findViewById(R.id.allcount).isShown());
        return v;
    }
}
