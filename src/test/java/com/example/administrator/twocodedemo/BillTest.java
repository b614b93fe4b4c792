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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import formal.db.StoreDBHelper;

public class BillTest extends AppTestBase {
    @Test
    public void grayBillWithProductAndCardIsCheckedOut() throws Exception {
        ActivityController<? extends FragmentActivity> bill = openBill("gray", R.id.bill);
        pickMember(bill.get());
        addFromDialog(bill.get(), R.id.productbtn);
        // the row's "+"
        ((ViewGroup) rowOf(root(bill.get()), R.id.list, 0).findViewById(R.id.amount)).getChildAt(2).performClick();
        assertEquals("396.0", text(bill.get(), R.id.orderprice));
        addFromDialog(bill.get(), R.id.rechargebtn);
        assertEquals("1396.0", text(bill.get(), R.id.orderprice));
        FragmentActivity detail = submitBill(bill);
        waitFor(() -> text(detail, R.id.membercount).equals("79.20"));
        click(root(detail), R.id.selectcoupons);
        tapRow(root(detail), R.id.couponslist, 1);
        addFromPicker(detail, R.id.paymode, "PayDialog", 0);
        addFromPicker(detail, R.id.salesman, "SaleDialog", 1);
        assertEquals("￥0.00", text(detail, R.id.rightshouldpay));
        click(root(detail), R.id.submit);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> "开单数据提交完成".equals(latestToast()));
        assertTrue(detail.isFinishing());
        bill.restart();
        assertTrue(bill.get().isFinishing());

        JSONObject order = lastOrder();
        assertEquals("23", order.getString("Type"));
        assertEquals("张小姐(1)", order.getString("MemberName"));
        assertEquals(1266.80, order.getDouble("PayableAmount"), 0.001);
        assertEquals("1", order.getString("CouponId"));
        assertEquals(2, order.getJSONArray("Commissions").length());
        JSONArray lines = order.getJSONArray("Lines");
        // the card first, bought with its gift: 1000 + 200
        assertEquals("5", lines.getJSONObject(0).getString("ProductId"));
        assertEquals(1200, lines.getJSONObject(0).getDouble("Times"), 0);
        assertEquals("1", lines.getJSONObject(1).getString("ProductId"));
        assertEquals(2, lines.getJSONObject(1).getDouble("Times"), 0);
    }

    @Test
    public void formalExperienceWithPointsIsCheckedOut() throws Exception {
        ActivityController<? extends FragmentActivity> bill = openBill("formal", R.id.experience);
        pickMember(bill.get());
        click(root(bill.get()), R.id.centeradd);
        View d = dialog(bill.get(), "ProductDialog");
        rowOf(d, R.id.swipe_target, 0);
        RecyclerView list = d.findViewById(R.id.swipe_target);
        RecyclerView.Adapter<?> projects = list.getAdapter();
        click(d, R.id.product);
        waitFor(() -> list.getAdapter() != projects);
        tapRow(d, R.id.swipe_target, 0);
        click(d, R.id.confirm);
        addFromDialog(bill.get(), R.id.rechargebtn);
        assertEquals("1320.0", text(bill.get(), R.id.orderprice));
        FragmentActivity detail = submitBill(bill);
        waitFor(() -> text(detail, R.id.membercount).equals("32.00"));
        // the formal rule: points × DeductionRate (0.01)
        ((EditText) detail.findViewById(R.id.discountprice)).setText("100");
        assertEquals("1.00", text(detail, R.id.scorecount));
        addFromPicker(detail, R.id.paymode, "PayDialog", 1);
        JSONObject member = server.store().members().get(0);
        double points = member.getDouble("Points");
        click(root(detail), R.id.submit);
        waitFor(() -> "开单数据提交完成".equals(latestToast()));
        bill.restart();
        assertTrue(bill.get().isFinishing());

        JSONObject order = lastOrder();
        assertEquals("21", order.getString("Type"));
        assertEquals(1287, order.getDouble("PayableAmount"), 0.001);
        assertEquals(100, order.getDouble("Scoring"), 0);
        assertEquals("2", order.getJSONArray("Payments").getJSONObject(0).getString("PayMode"));
        assertEquals("201", order.getJSONArray("Commissions").getJSONObject(0).getString("EmployeeId"));
        assertEquals("5", order.getJSONArray("Lines").getJSONObject(0).getString("ProductId"));
        assertEquals("3", order.getJSONArray("Lines").getJSONObject(1).getString("ProductId"));
        assertEquals(points - 100, member.getDouble("Points"), 0);
    }

    @Test
    public void billAsksForMemberThenStore() {
        Activity main = loginAndOpenMain("brand", "123456");
        StoreDBHelper stores = new StoreDBHelper(main);
        waitFor(() -> stores.getStoreList(main).size() == 2);
        click(root(main), R.id.bill);
        ActivityController<? extends FragmentActivity> bill = next(main);
        click(root(bill.get()), R.id.submit);
        assertEquals("请选择会员", latestToast());
        pickMember(bill.get());
        click(root(bill.get()), R.id.submit);
        assertEquals("请选择门店", latestToast());
        click(root(bill.get()), R.id.selectstore);
        tapRow(root(bill.get()), R.id.storeList, 0);
        assertEquals("旗舰店", text(bill.get(), R.id.restore));
        click(root(bill.get()), R.id.submit);
        assertEquals("1", shadowOf(bill.get()).getNextStartedActivity().getStringExtra("storeId"));
    }

    @Test
    public void grayCheckoutRefusesUntilAllIsPaidAndShared() {
        ActivityController<? extends FragmentActivity> bill = openBill("gray", R.id.bill);
        pickMember(bill.get());
        FragmentActivity empty = submitBill(bill);
        click(root(empty), R.id.submit);
        assertEquals("请添加产品", latestToast());
        click(root(empty), R.id.back);
        bill.restart().resume();
        addFromDialog(bill.get(), R.id.productbtn);
        FragmentActivity detail = submitBill(bill);
        waitFor(() -> text(detail, R.id.membercount).equals("39.60"));
        click(root(detail), R.id.submit);
        assertEquals("还有余款未支付", latestToast());
        addFromPicker(detail, R.id.paymode, "PayDialog", 0);
        View pay = detail.findViewById(R.id.selectpay), sale = detail.findViewById(R.id.selectsale);
        ((EditText) pay.findViewById(R.id.paymoney)).setText("200");
        click(root(detail), R.id.submit);
        assertEquals("支付方式的总金额大于或小于应付金额", latestToast());
        click(sale, R.id.payclear);
        click(root(detail), R.id.submit);
        assertEquals("请添加员工", latestToast());
    }

    private FragmentActivity submitBill(ActivityController<? extends FragmentActivity> bill) {
        click(root(bill.get()), R.id.submit);
        bill.pause().stop();
        return next(bill.get()).get();
    }

    private ActivityController<? extends FragmentActivity> openBill(String user, int button) {
        Activity main = loginAndOpenMain(user, "123456");
        click(main.getWindow().getDecorView(), button);
        return next(main);
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends FragmentActivity> next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends FragmentActivity> c =
                Robolectric.buildActivity((Class<? extends FragmentActivity>) classOf(next), next).setup();
        return c;
    }

    private static void pickMember(FragmentActivity bill) {
        click(root(bill), R.id.selectperson);
        View d = dialog(bill, "SearchDialog");
        ((EditText) d.findViewById(R.id.searchcustomer)).setText("13800000001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        tapRow(d, R.id.paylist, 0);
    }

    /** Opens the product or card tab's ProductDialog, ticks the first row and confirms. */
    private static void addFromDialog(FragmentActivity bill, int tab) {
        click(root(bill), tab);
        click(root(bill), R.id.centeradd);
        View d = dialog(bill, "ProductDialog");
        tapRow(d, R.id.swipe_target, 0);
        click(d, R.id.confirm);
    }

    private static void addFromPicker(FragmentActivity detail, int button, String tag, int row) {
        click(root(detail), button);
        View d = dialog(detail, tag);
        tapRow(d, R.id.list, row);
        click(d, R.id.confirm);
    }

    private static View dialog(FragmentActivity a, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static void tapRow(View root, int list, int row) {
        rowOf(root, list, row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowOf(View root, int list, int row) {
        RecyclerView rv = root.findViewById(list);
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rv.findViewHolderForAdapterPosition(row);
        }).itemView;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JSONObject lastOrder() {
        List<JSONObject> orders = server.store().orders();
        return orders.get(orders.size() - 1);
    }
}
