/*
 * Drives the recharge screen of the gray, formal and brand users through Robolectric as a user
 * would: open it from the main screen, pick a member, choose pay modes and salesmen, type amounts
 * and submit. Each test then checks the toast, the recharges and member balances held by
 * server.store(). payAndSubmit and assertRecorded carry the shared success path, and
 * assertRecorded needs the balance read before the screen opened. On the gray screen the member is
 * picked on a second activity, so the recharge controller is paused and stopped around it and then
 * restarted and resumed.
 */
package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import formal.db.StoreDBHelper;

public class RechargeTest extends AppTestBase {

    @Test
    public void formalRechargeWithTwoPayModesAndASalesman() throws Exception {
        // Read before anything is submitted, so that assertRecorded can expect this balance plus
        // 550.
        double before = balance();
        FragmentActivity r = openFromMain("formal", R.id.recharge).get();
        click(root(r), R.id.selectperson);
        pickMember(r);
        payAndSubmit(r);
        assertRecorded(before, r);
    }

    @Test
    public void grayRechargeWithTwoPayModesAndASalesman() throws Exception {
        double before = balance();
        ActivityController<? extends FragmentActivity> rc = openFromMain("gray", R.id.recharge);
        FragmentActivity r = rc.get();
        click(root(r), R.id.selectperson);
        // Pausing, then stopping once the select screen exists, keeps the lifecycle order of a
        // real screen switch; restart and resume on 47 bring the recharge screen back.
        rc.pause();
        FragmentActivity select = openNext(r).get();
        rc.stop();
        pickMember(select);
        // Picking a member finishes the select screen, which is what hands control back to the
        // recharge screen.
        assertTrue(select.isFinishing());
        rc.restart().resume();
        payAndSubmit(r);
        assertRecorded(before, r);
    }

    @Test
    public void grayRechargeWithoutStoreIsRefused() {
        // Taken first, so the last line can prove that neither refused submit stored a recharge.
        int count = server.store().recharges().size();
        FragmentActivity r = openFromMain("brand", R.id.recharge).get();
        // before any member the pay list opens empty
        click(root(r), R.id.paymode);
        dialog(r, "PayDialog");
        click(root(r), R.id.submit);
        // The brand user must pick a store, so submit stops here before anything reaches the
        // server.
        assertEquals("请选择门店", latestToast());
        click(root(r), R.id.selectstore);
        assertEquals(View.VISIBLE, r.findViewById(R.id.storeList).getVisibility());
        tapRow(r.findViewById(R.id.storeList), 0);
        // Tapping row 0 of the store list writes that store's name into the restore field.
        assertEquals("旗舰店", text(root(r), R.id.restore));
        assertEquals(count, server.store().recharges().size());
    }

    @Test
    public void formalRechargeWithoutStoreIsRefusedUntilOneIsPicked() throws Exception {
        FragmentActivity main = loginAndOpenMain("brandformal", "123456");
        StoreDBHelper stores = new StoreDBHelper(main);
        // Waits until the store table holds both stores; without this the store list opened on 93
        // could still be empty.
        waitFor(() -> stores.getStoreList(main).size() == 2);
        click(root(main), R.id.recharge);
        FragmentActivity r = openNext(main).get();
        click(root(r), R.id.selectperson);
        View search = dialog(r, "SearchDialog");
        ((EditText) search.findViewById(R.id.searchcustomer)).setText("13900000002");
        // Gives the typed phone number's search time to return its hits before row 0 is tapped.
        idleFor(800);
        tapRow(search.findViewById(R.id.paylist), 0);
        // her pay modes have come (she has no adviser whose row would show it)
        waitFor(() -> ((JSONArray) ReflectionHelpers.getField(r, "payArray")).length() > 0);
        ((EditText) r.findViewById(R.id.reamount)).setText("200");
        click(root(r), R.id.paymode);
        View pay = dialog(r, "PayDialog");
        tapRow(pay.findViewById(R.id.list), 0);
        click(pay, R.id.confirm);
        // its amount begun with the decimal point while the amount's remainder is worked out
        typeRow(r.findViewById(R.id.selectpay), 0, ".");
        idleFor(500);
        typeRow(r.findViewById(R.id.selectpay), 0, "200");
        click(root(r), R.id.submit);
        assertEquals("请选择门店", latestToast());
        click(root(r), R.id.selectstore);
        assertEquals(View.VISIBLE, r.findViewById(R.id.storeList).getVisibility());
        // Row 1 is the second store, which the StoreId "2" checked on 100 depends on.
        tapRow(r.findViewById(R.id.storeList), 1);
        assertEquals("东城店", text(root(r), R.id.restore));
        click(root(r), R.id.submit);
        waitFor(() -> "充值数据提交完成".equals(latestToast()));
        JSONObject rec = last(server.store().recharges());
        // StoreId and MemberId are joined into one string so a single assertion shows both values.
        assertEquals("2 2", rec.getString("StoreId") + " " + rec.getString("MemberId"));
        // members().get(1) is the member found by 13900000002, and her balance now equals the 200
        // recharged.
        assertEquals(200, server.store().members().get(1).getDouble("Balance"), 0.001);
    }

    @Test
    public void formalRechargeBeforeAMemberAndWithoutTheServer() {
        FragmentActivity r = openFromMain("formal", R.id.recharge).get();
        // before any member the pickers open empty
        click(root(r), R.id.paymode);
        click(dialog(r, "PayDialog"), R.id.cancel);
        click(root(r), R.id.salesman);
        click(dialog(r, "SaleDialog"), R.id.cancel);
        // an amount begun with its decimal point
        EditText amount = r.findViewById(R.id.reamount);
        amount.setText(".");
        idleFor(500);
        amount.setText(".5");
        idleFor(500);
        // The ".5" typed after a lone "." is read as 0.5, so the amount to pay shows as ￥0.5.
        assertEquals("￥0.5", text(root(r), R.id.rightshouldpay));
        click(root(r), R.id.submit);
        assertEquals("请选择会员", latestToast());
        // her base data, then the recharge, with the server gone
        View hit = searchHit(r, "13800000001");
        // The server stops after the hit is found but before it is tapped, so her detail request
        // fails and raises the network toast.
        server.stop();
        hit.performClick();
        waitFor(() -> "网络连接失败".equals(latestToast()));
        // Clearing the toasts stops the next wait from being met by the toast already shown.
        ShadowToast.reset();
        click(root(r), R.id.submit);
        waitFor(() -> "网络连接失败".equals(latestToast()));
    }

    @Test
    public void formalAnotherMembersAdviserTakesThePlaceOfTheFirstsOnTheMainThread() {
        FragmentActivity r = openFromMain("formal", R.id.recharge).get();
        RecyclerView sales = r.findViewById(R.id.selectsale);
        // 王女士, who has no adviser, and 李美 picked by hand
        searchHit(r, "13900000002").performClick();
        waitFor(() -> sales.getAdapter() != null);
        click(root(r), R.id.salesman);
        View sale = dialog(r, "SaleDialog");
        tapRow(sale.findViewById(R.id.list), 0);
        click(sale, R.id.confirm);
        // 张小姐's answer is in, held from the main thread: the list is untouched
        View hit = searchHit(r, "13800000001");
        // While her answer is held back, the adviser list still holds only the row of the
        // hand-picked salesman.
        answerHeld(hit::performClick);
        assertEquals(1, sales.getAdapter().getItemCount());
        // Idling lets the held answer run, and her adviser is added after the hand-picked row.
        idleFor(100);
        assertEquals("李美, 陈顾问", text(row(sales, 0), R.id.paytext) + ", " + text(row(sales, 1), R.id.paytext));
        // 王女士 again: 张小姐's adviser goes, 李美 stays
        searchHit(r, "13900000002").performClick();
        waitFor(() -> sales.getAdapter().getItemCount() == 1);
        assertEquals("李美", text(row(sales, 0), R.id.paytext));
    }

    /** Opens 选择会员 and looks the member up by phone; answers her row, not yet tapped. */
    private static View searchHit(FragmentActivity r, String phone) {
        click(root(r), R.id.selectperson);
        View search = dialog(r, "SearchDialog");
        ((EditText) search.findViewById(R.id.searchcustomer)).setText(phone);
        idleFor(800);
        // The row is returned untapped so that callers can stop the server or hold the answer
        // before clicking it.
        return row(search.findViewById(R.id.paylist), 0);
    }

    @Test
    public void grayRechargeTakesALoneDecimalPointAndAsksForAMember() {
        FragmentActivity r = openFromMain("gray", R.id.recharge).get();
        // a decimal amount begun with its point
        EditText amount = r.findViewById(R.id.reamount);
        amount.setText(".");
        // Unlike the formal test there is no idle between the two texts, so the gray screen must
        // accept the lone point at once.
        amount.setText(".5");
        assertEquals("￥0.5", text(root(r), R.id.rightshouldpay));
        click(root(r), R.id.submit);
        assertEquals("请选择会员", latestToast());
    }

    @Test
    public void grayAnotherMemberTakesTheAdviserRowAwayAndALostRechargeIsTold() throws Exception {
        ActivityController<? extends FragmentActivity> rc = openFromMain("gray", R.id.recharge);
        FragmentActivity r = rc.get();
        RecyclerView sales = r.findViewById(R.id.selectsale);
        pickFromSelectScreen(rc, "13800000001");
        waitFor(() -> sales.getAdapter() != null && sales.getAdapter().getItemCount() == 1);
        // 王女士 has no adviser: 张小姐's goes and none is added
        Object payModes = ReflectionHelpers.getField(r, "payArray");
        pickFromSelectScreen(rc, "13900000002");
        waitFor(() -> ReflectionHelpers.getField(r, "payArray") != payModes);
        idleFor(100);
        assertEquals(0, sales.getAdapter().getItemCount());
        ((EditText) r.findViewById(R.id.reamount)).setText("100");
        click(root(r), R.id.paymode);
        View pay = dialog(r, "PayDialog");
        tapRow(pay.findViewById(R.id.list), 0);
        click(pay, R.id.confirm);
        // a pay amount begun with its decimal point counts as nothing paid yet
        typeRow(r.findViewById(R.id.selectpay), 0, ".");
        // A lone "." in the pay row counts as 0, so the whole 100 is still owed.
        assertEquals("￥100.0", text(root(r), R.id.rightshouldpay));
        typeRow(r.findViewById(R.id.selectpay), 0, "100");
        int count = server.store().recharges().size();
        // 张小姐 again, her data lost on the way, then the recharge
        pickFromSelectScreen(rc, "13800000001", server::stop);
        waitFor(() -> "网络连接失败".equals(latestToast()));
        ShadowToast.reset();
        click(root(r), R.id.submit);
        waitFor(() -> "网络连接失败".equals(latestToast()));
        // The failed submit leaves the screen open and stores no recharge.
        assertTrue(!r.isFinishing());
        assertEquals(count, server.store().recharges().size());
    }

    /** Opens 选择会员's screen, looks the member up by phone and taps her; the recharge screen comes back. */
    private static void pickFromSelectScreen(ActivityController<? extends FragmentActivity> rc, String phone) {
        // An empty Runnable, so the plain pick does nothing before the tap.
        pickFromSelectScreen(rc, phone, () -> { });
    }

    /** As above, running beforeTap just before her row is tapped. */
    private static void pickFromSelectScreen(ActivityController<? extends FragmentActivity> rc, String phone, Runnable beforeTap) {
        click(root(rc.get()), R.id.selectperson);
        rc.pause();
        // The select screen is the activity the recharge screen has just started; it opens only
        // after the pause, as in a real switch.
        FragmentActivity select = openNext(rc.get()).get();
        rc.stop();
        View search = dialog(select, "SearchDialog");
        ((EditText) search.findViewById(R.id.searchcustomer)).setText(phone);
        idleFor(800);
        View hit = row(search.findViewById(R.id.paylist), 0);
        beforeTap.run();
        hit.performClick();
        // Draining the main looper lets the tap's posted work finish before the recharge screen
        // restarts and resumes.
        shadowOf(Looper.getMainLooper()).idle();
        rc.restart().resume();
    }

    /** 500 in cash and WeChat, 50 gift, salesmen 李美 and 王丽 added to the member's adviser, who is then removed, then 提交. */
    private static void payAndSubmit(FragmentActivity r) {
        RecyclerView sales = r.findViewById(R.id.selectsale);
        // Waits for the member's adviser row, so the salesman list starts with one row and the
        // count on 252 is 3.
        waitFor(() -> sales.getAdapter() != null && sales.getAdapter().getItemCount() == 1);
        ((EditText) r.findViewById(R.id.reamount)).setText("500");
        ((EditText) r.findViewById(R.id.regiftamount)).setText("50");
        idleFor(500);
        // The 50 gift is not owed, so the amount to pay is 500, not 550.
        assertEquals("￥500.0", text(root(r), R.id.rightshouldpay));
        click(root(r), R.id.paymode);
        View pay = dialog(r, "PayDialog");
        tapRow(pay.findViewById(R.id.list), 0);
        tapRow(pay.findViewById(R.id.list), 1);
        click(pay, R.id.confirm);
        RecyclerView pays = r.findViewById(R.id.selectpay);
        typeRow(pays, 0, "300");
        // 500 minus the 300 typed into the first pay row leaves ￥200.0; the second row's 200
        // brings it to ￥0.00.
        assertEquals("￥200.0", text(root(r), R.id.rightshouldpay));
        typeRow(pays, 1, "200");
        assertEquals("￥0.00", text(root(r), R.id.rightshouldpay));
        click(root(r), R.id.salesman);
        View sale = dialog(r, "SaleDialog");
        tapRow(sale.findViewById(R.id.list), 0);
        tapRow(sale.findViewById(R.id.list), 1);
        click(sale, R.id.confirm);
        assertEquals(3, sales.getAdapter().getItemCount());
        // rates typed, then the adviser's row removed: the rows below keep the rates typed into them
        typeRow(sales, 0, "20");
        typeRow(sales, 1, "50");
        typeRow(sales, 2, "30");
        // Removing row 0 drops the adviser typed with 20, and the 50 and 30 left are the rates
        // assertRecorded expects.
        click(row(sales, 0), R.id.payclear);
        assertEquals(2, sales.getAdapter().getItemCount());
        click(root(r), R.id.submit);
    }

    private static void assertRecorded(double before, Activity r) throws Exception {
        waitFor(() -> "充值数据提交完成".equals(latestToast()));
        // A successful recharge finishes the screen.
        assertTrue(r.isFinishing());
        JSONObject rec = last(server.store().recharges());
        assertEquals(2, rec.getJSONArray("Payments").length());
        // The first payment comes from the first pay mode tapped, with the 300 typed into its row.
        assertEquals("1", rec.getJSONArray("Payments").getJSONObject(0).getString("PayMode"));
        assertEquals(300, rec.getJSONArray("Payments").getJSONObject(0).getDouble("Amount"), 0);
        JSONArray commissions = rec.getJSONArray("Commissions");
        assertEquals("101 50.0, 102 30.0", commissions.getJSONObject(0).getString("EmployeeId") + " " + commissions.getJSONObject(0).getDouble("Rate")
                + ", " + commissions.getJSONObject(1).getString("EmployeeId") + " " + commissions.getJSONObject(1).getDouble("Rate"));
        // 500 recharged plus the 50 gift.
        assertEquals(before + 550, balance(), 0.001);
    }

    private static double balance() throws Exception {
        // Member 0 is the one picked in the success tests, found by 13800000001.
        return server.store().members().get(0).getDouble("Balance");
    }

    private static void typeRow(RecyclerView list, int pos, String s) {
        ((EditText) row(list, pos).findViewById(R.id.paymoney)).setText(s);
        // Idling after each edit lets the main-thread work the edit posts run before totals or
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
