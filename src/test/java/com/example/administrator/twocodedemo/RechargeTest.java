package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RechargeTest extends AppTestBase {

    @Test
    public void formalRechargeWithTwoPayModesAndASalesman() throws Exception {
        double before = balance();
        FragmentActivity r = (FragmentActivity) open(loginAndOpenMain("formal", "123456"), R.id.recharge).setup().get();
        click(r, R.id.selectperson);
        pickMember(r);
        payAndSubmit(r);
        assertRecorded(before, r);
    }

    @Test
    public void grayRechargeWithTwoPayModesAndASalesman() throws Exception {
        double before = balance();
        ActivityController<? extends Activity> rc = open(loginAndOpenMain("gray", "123456"), R.id.recharge).setup();
        FragmentActivity r = (FragmentActivity) rc.get();
        click(r, R.id.selectperson);
        rc.pause();
        FragmentActivity select = (FragmentActivity) open(r, 0).setup().get();
        rc.stop();
        pickMember(select);
        assertTrue(select.isFinishing());
        rc.restart().resume();
        payAndSubmit(r);
        assertRecorded(before, r);
    }

    @Test
    public void grayRechargeWithoutStoreIsRefused() {
        int count = server.store().recharges().size();
        FragmentActivity r = (FragmentActivity) open(loginAndOpenMain("brand", "123456"), R.id.recharge).setup().get();
        // before any member the pay list opens empty
        click(r, R.id.paymode);
        waitFor(() -> dialog(r, "PayDialog"));
        click(r, R.id.submit);
        assertEquals("请选择门店", latestToast());
        click(r, R.id.selectstore);
        assertEquals(View.VISIBLE, r.findViewById(R.id.storeList).getVisibility());
        tapRow(r.findViewById(R.id.storeList), 0);
        assertEquals("旗舰店", text(r, R.id.restore));
        assertEquals(count, server.store().recharges().size());
    }

    /** Taps the button with this id (0: none) and answers the screen it starts. */
    private static ActivityController<? extends Activity> open(Activity from, int id) {
        if (id != 0) {
            waitFor(() -> (View) from.findViewById(id)).performClick();
        }
        Intent next = waitFor(() -> shadowOf(from).getNextStartedActivity());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) classOf(next);
        return Robolectric.buildActivity(cls, next);
    }

    /** Searches the member by phone in the open SearchDialog and taps the hit. */
    private static void pickMember(FragmentActivity host) {
        View v = waitFor(() -> dialog(host, "SearchDialog"));
        ((EditText) v.findViewById(R.id.searchcustomer)).setText("13800000001");
        idleFor(800);
        tapRow(v.findViewById(R.id.paylist), 0);
    }

    /** 500 in cash and WeChat, 50 gift, salesman 李美 added to the member's adviser, then 提交. */
    private static void payAndSubmit(FragmentActivity r) {
        RecyclerView sales = r.findViewById(R.id.selectsale);
        waitFor(() -> sales.getAdapter() != null && sales.getAdapter().getItemCount() == 1);
        ((EditText) r.findViewById(R.id.reamount)).setText("500");
        ((EditText) r.findViewById(R.id.regiftamount)).setText("50");
        idleFor(500);
        assertEquals("￥500.0", text(r, R.id.rightshouldpay));
        click(r, R.id.paymode);
        View pay = waitFor(() -> dialog(r, "PayDialog"));
        tapRow(pay.findViewById(R.id.list), 0);
        tapRow(pay.findViewById(R.id.list), 1);
        click(pay, R.id.confirm);
        RecyclerView pays = r.findViewById(R.id.selectpay);
        typeRow(pays, 0, "300");
        assertEquals("￥200.0", text(r, R.id.rightshouldpay));
        typeRow(pays, 1, "200");
        assertEquals("￥0.00", text(r, R.id.rightshouldpay));
        click(r, R.id.salesman);
        View sale = waitFor(() -> dialog(r, "SaleDialog"));
        tapRow(sale.findViewById(R.id.list), 0);
        click(sale, R.id.confirm);
        assertEquals(2, sales.getAdapter().getItemCount());
        click(r, R.id.submit);
    }

    private static void assertRecorded(double before, Activity r) throws Exception {
        waitFor(() -> "充值数据提交完成".equals(latestToast()));
        assertTrue(r.isFinishing());
        JSONObject rec = server.store().recharges().get(server.store().recharges().size() - 1);
        assertEquals(2, rec.getJSONArray("Payments").length());
        assertEquals("1", rec.getJSONArray("Payments").getJSONObject(0).getString("PayMode"));
        assertEquals(300, rec.getJSONArray("Payments").getJSONObject(0).getDouble("Amount"), 0);
        assertEquals("201", rec.getJSONArray("Commissions").getJSONObject(0).getString("EmployeeId"));
        assertEquals("101", rec.getJSONArray("Commissions").getJSONObject(1).getString("EmployeeId"));
        assertEquals(before + 550, balance(), 0.001);
    }

    private static double balance() throws Exception {
        return server.store().members().get(0).getDouble("Balance");
    }

    private static View dialog(FragmentActivity host, String tag) {
        DialogFragment d = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        return d == null ? null : d.getView();
    }

    private static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View row(RecyclerView list, int pos) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void tapRow(RecyclerView list, int pos) {
        row(list, pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void typeRow(RecyclerView list, int pos, String s) {
        ((EditText) row(list, pos).findViewById(R.id.paymoney)).setText(s);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
