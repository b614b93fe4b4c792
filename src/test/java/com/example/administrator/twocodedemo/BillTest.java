/*
 * End-to-end tests of the bill and experience screens and the checkout screen they open, for the
 * gray, formal and brand logins. A test picks a member, adds products or cards through
 * ProductDialog, and moves to checkout with submitBill. It then fills pay modes, staff, coupons
 * and points, and checks the toasts, the amounts shown and the order the server stored. Other
 * tests stop the server, or hold its lock on server.store(), to check failure toasts and pickers
 * opened before their data. They also check that ProductDialog keeps only the answer for the text
 * and tab last shown.
 */
package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SearchView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import formal.db.StoreDBHelper;

public class BillTest extends AppTestBase {
    @Test
    public void grayBillWithProductAndCardIsCheckedOut() throws Exception {
        ActivityController<? extends FragmentActivity> bill = openFromMain("gray", R.id.bill);
        click(root(bill.get()), R.id.selectperson);
        pickMember(bill.get());
        addFromDialog(bill.get(), R.id.productbtn);
        // the row's "+"
        ((ViewGroup) row(bill.get().findViewById(R.id.list), 0).findViewById(R.id.amount)).getChildAt(2).performClick();
        // The "+" raised the product to two, so the total is 2 × 198.0 = 396.0; the stored line
        // below has Times 2.
        assertEquals("396.0", text(root(bill.get()), R.id.orderprice));
        addFromDialog(bill.get(), R.id.rechargebtn);
        // The card adds 1000.0: 396.0 + 1000.0 = 1396.0.
        assertEquals("1396.0", text(root(bill.get()), R.id.orderprice));
        FragmentActivity detail = submitBill(bill);
        // This figure shows only once the checkout's data has come from the server, so waiting for
        // it waits for that load.
        waitFor(() -> text(root(detail), R.id.membercount).equals("79.20"));
        click(root(detail), R.id.selectcoupons);
        // The second coupon row is the one stored as CouponId 1.
        tapRow(detail.findViewById(R.id.couponslist), 1);
        addFromPicker(detail, R.id.paymode, "PayDialog", 0);
        addFromPicker(detail, R.id.salesman, "SaleDialog", 1);
        // With the coupon and the chosen pay mode, nothing is left to pay.
        assertEquals("￥0.00", text(root(detail), R.id.rightshouldpay));
        click(root(detail), R.id.submit);
        // Submitting asks for confirmation in a SweetAlert dialog; its confirm button sends the
        // order.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> "开单数据提交完成".equals(latestToast()));
        assertTrue(detail.isFinishing());
        // Restarting the bill screen after a completed checkout makes it finish too.
        bill.restart();
        assertTrue(bill.get().isFinishing());

        JSONObject order = last(server.store().orders());
        // Type tells the screens apart: 23 for this bill, 21 for the experience checkout below.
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
        ActivityController<? extends FragmentActivity> bill = openFromMain("formal", R.id.experience);
        click(root(bill.get()), R.id.selectperson);
        pickMember(bill.get());
        click(root(bill.get()), R.id.centeradd);
        View d = dialog(bill.get(), "ProductDialog");
        RecyclerView list = d.findViewById(R.id.swipe_target);
        // Waits for the first tab's rows before switching to the product tab; after 保湿面霜 shows,
        // that tab's first row is ticked.
        row(list, 0);
        click(d, R.id.product);
        row(list, "保湿面霜");
        tapRow(list, 0);
        click(d, R.id.confirm);
        addFromDialog(bill.get(), R.id.rechargebtn);
        // The card's 1000 plus the product's 320 gives 1320.0.
        assertEquals("1320.0", text(root(bill.get()), R.id.orderprice));
        // the order time keeps the hour and minute picked
        click(root(bill.get()), R.id.selectordertime);
        // These are the picker's number wheels in drawing order. As the " 09:30" check shows, the
        // fourth and fifth hold hour and minute.
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> wheels = views(root(picker), v -> v instanceof NumberPicker);
        ((NumberPicker) wheels.get(3)).setValue(9);
        ((NumberPicker) wheels.get(4)).setValue(30);
        clickText(root(picker), "确定");
        assertTrue(text(root(bill.get()), R.id.ordertime).endsWith(" 09:30"));
        FragmentActivity detail = submitBill(bill);
        waitFor(() -> text(root(detail), R.id.membercount).equals("32.00"));
        // points begun with a decimal point are none yet
        ((EditText) detail.findViewById(R.id.discountprice)).setText(".");
        // A lone "." counts as no points.
        assertEquals("0.00", text(root(detail), R.id.scorecount));
        // the formal rule: points × DeductionRate (0.01)
        ((EditText) detail.findViewById(R.id.discountprice)).setText("100");
        // 100 points × 0.01 = 1.00.
        assertEquals("1.00", text(root(detail), R.id.scorecount));
        addFromPicker(detail, R.id.paymode, "PayDialog", 1);
        // The member object is read before submitting and again at the end. The last check needs
        // the server to change this same object.
        JSONObject member = server.store().members().get(0);
        double points = member.getDouble("Points");
        click(root(detail), R.id.submit);
        waitFor(() -> "开单数据提交完成".equals(latestToast()));
        bill.restart();
        assertTrue(bill.get().isFinishing());

        JSONObject order = last(server.store().orders());
        assertEquals("21", order.getString("Type"));
        assertEquals(1287, order.getDouble("PayableAmount"), 0.001);
        assertEquals(100, order.getDouble("Scoring"), 0);
        assertEquals("2", order.getJSONArray("Payments").getJSONObject(0).getString("PayMode"));
        // The second staff row is employee 201.
        assertEquals("201", order.getJSONArray("Commissions").getJSONObject(0).getString("EmployeeId"));
        assertEquals("5", order.getJSONArray("Lines").getJSONObject(0).getString("ProductId"));
        // the card bought with its gift: 1000 + 200
        assertEquals(1200, order.getJSONArray("Lines").getJSONObject(0).getDouble("Times"), 0);
        assertEquals("3", order.getJSONArray("Lines").getJSONObject(1).getString("ProductId"));
        // The 100 points used are taken off the member's balance.
        assertEquals(points - 100, member.getDouble("Points"), 0);
    }

    @Test
    public void formalCheckoutWithoutTheServer() {
        ActivityController<? extends FragmentActivity> bill = openFromMain("formal", R.id.bill);
        click(root(bill.get()), R.id.selectperson);
        pickMember(bill.get());
        addFromDialog(bill.get(), R.id.productbtn);
        // The server stops after the product is added, so loading the checkout's data fails.
        server.stop();
        FragmentActivity detail = submitBill(bill);
        waitFor(() -> "网络连接失败".equals(latestToast()));
        // no pay modes or staff came: the pickers open empty
        click(root(detail), R.id.paymode);
        click(dialog(detail, "PayDialog"), R.id.cancel);
        click(root(detail), R.id.salesman);
        click(dialog(detail, "SaleDialog"), R.id.cancel);
        // Clearing toasts makes the next wait see only a toast raised by the submit.
        ShadowToast.reset();
        click(root(detail), R.id.submit);
        waitFor(() -> "网络连接失败".equals(latestToast()));
        // The failed submit leaves the checkout open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void grayPointsAreTrimmedToTheRateAndTakenOff() throws Exception {
        ActivityController<? extends FragmentActivity> bill = openFromMain("gray", R.id.bill);
        click(root(bill.get()), R.id.selectperson);
        pickMember(bill.get());
        addFromDialog(bill.get(), R.id.productbtn);
        FragmentActivity detail = submitBill(bill);
        waitFor(() -> text(root(detail), R.id.membercount).equals("39.60"));
        // the gray rule: points / DeductionRate (100 points a yuan), trimmed to whole multiples
        EditText points = detail.findViewById(R.id.discountprice);
        // At the gray rate, 100 points are 1.00, taken off the 158.40 due: 157.40.
        points.setText("100");
        assertEquals(1.00, Double.parseDouble(text(root(detail), R.id.scorecount)), 0.001);
        assertEquals("￥157.40", text(root(detail), R.id.leftshouldpay));
        // 250 is cut to the multiple of 100 below it and the box is rewritten as "200.0"; that
        // gives 2.00 off and 156.40 due.
        points.setText("250");
        assertEquals("200.0", points.getText().toString());
        assertEquals("2.00", text(root(detail), R.id.scorecount));
        assertEquals("￥156.40", text(root(detail), R.id.leftshouldpay));
        addFromPicker(detail, R.id.paymode, "PayDialog", 0);
        click(root(detail), R.id.submit);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> "开单数据提交完成".equals(latestToast()));

        // The order keeps the 200 points used, and the member's balance ends at 300.
        assertEquals(200, last(server.store().orders()).getDouble("Scoring"), 0);
        assertEquals(300, server.store().members().get(0).getDouble("Points"), 0);
    }

    @Test
    public void billAsksForMemberThenStore() {
        // The brand login has two stores; the test waits until the local store table holds both.
        Activity main = loginAndOpenMain("brand", "123456");
        StoreDBHelper stores = new StoreDBHelper(main);
        waitFor(() -> stores.getStoreList(main).size() == 2);
        click(root(main), R.id.bill);
        ActivityController<? extends FragmentActivity> bill = openNext(main);
        // Submitting checks the member first, then the store.
        click(root(bill.get()), R.id.submit);
        assertEquals("请选择会员", latestToast());
        click(root(bill.get()), R.id.selectperson);
        pickMember(bill.get());
        click(root(bill.get()), R.id.submit);
        assertEquals("请选择门店", latestToast());
        click(root(bill.get()), R.id.selectstore);
        tapRow(bill.get().findViewById(R.id.storeList), 0);
        assertEquals("旗舰店", text(root(bill.get()), R.id.restore));
        click(root(bill.get()), R.id.submit);
        // The first store, 旗舰店, is passed on as storeId "1".
        assertEquals("1", shadowOf(bill.get()).getNextStartedActivity().getStringExtra("storeId"));
    }

    @Test
    public void grayCheckoutRefusesUntilAllIsPaidAndShared() {
        ActivityController<? extends FragmentActivity> bill = openFromMain("gray", R.id.bill);
        click(root(bill.get()), R.id.selectperson);
        pickMember(bill.get());
        // A checkout with no products refuses to submit.
        FragmentActivity empty = submitBill(bill);
        click(root(empty), R.id.submit);
        assertEquals("请添加产品", latestToast());
        click(root(empty), R.id.back);
        // Back from the checkout, the bill screen is restarted and resumed so a product can be
        // added.
        bill.restart().resume();
        addFromDialog(bill.get(), R.id.productbtn);
        FragmentActivity detail = submitBill(bill);
        waitFor(() -> text(root(detail), R.id.membercount).equals("39.60"));
        click(root(detail), R.id.submit);
        assertEquals("还有余款未支付", latestToast());
        addFromPicker(detail, R.id.paymode, "PayDialog", 0);
        View pay = detail.findViewById(R.id.selectpay), sale = detail.findViewById(R.id.selectsale);
        ((EditText) pay.findViewById(R.id.paymoney)).setText("200");
        click(root(detail), R.id.submit);
        assertEquals("支付方式的总金额大于或小于应付金额", latestToast());
        // With the staff entry cleared, the staff toast shows even though the paid amount still
        // differs.
        click(sale, R.id.payclear);
        click(root(detail), R.id.submit);
        assertEquals("请添加员工", latestToast());
    }

    @Test
    public void grayCheckoutPickersOpenBeforeItsDataAndALostOrderIsTold() throws Exception {
        ActivityController<? extends FragmentActivity> bill = openFromMain("gray", R.id.bill);
        click(root(bill.get()), R.id.selectperson);
        pickMember(bill.get());
        addFromDialog(bill.get(), R.id.productbtn);
        click(root(bill.get()), R.id.submit);
        // The bill is paused and stopped as if the checkout covered it. The checkout is built by
        // hand below, so that it can start under the lock.
        bill.pause().stop();
        Intent next = waitFor(() -> shadowOf(bill.get()).getNextStartedActivity());
        final FragmentActivity detail;
        // 添加 under pay modes and staff tapped while the checkout's data is still on its way
        synchronized (server.store()) {
            detail = Robolectric.buildActivity(BillDetailActivity.class, next).setup().get();
            click(root(detail), R.id.paymode);
            click(root(detail), R.id.salesman);
        }
        for (String tag : new String[]{"PayDialog", "SaleDialog"}) {
            View d = dialog(detail, tag);
            assertEquals(0, ((RecyclerView) d.findViewById(R.id.list)).getChildCount());
            click(d, R.id.cancel);
        }
        // Once the lock is released, the data arrives.
        waitFor(() -> text(root(detail), R.id.membercount).equals("39.60"));
        // points and a pay amount begun with their decimal point count as nothing yet
        ((EditText) detail.findViewById(R.id.discountprice)).setText(".");
        assertEquals("0.00", text(root(detail), R.id.scorecount));
        addFromPicker(detail, R.id.paymode, "PayDialog", 0);
        EditText paid = detail.findViewById(R.id.selectpay).findViewById(R.id.paymoney);
        paid.setText(".");
        // A pay amount of "." counts as nothing paid, so all 158.40 is still due.
        assertEquals("￥158.40", text(root(detail), R.id.rightshouldpay));
        paid.setText("158.40");
        int orders = server.store().orders().size();
        // The server stops before the submit: the failure is told, the checkout stays open and no
        // order is stored.
        server.stop();
        click(root(detail), R.id.submit);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> "网络连接失败".equals(latestToast()));
        assertTrue(!detail.isFinishing());
        assertEquals(orders, server.store().orders().size());
    }

    @Test
    public void grayCheckoutDataLostIsTold() {
        ActivityController<? extends FragmentActivity> bill = openFromMain("gray", R.id.bill);
        click(root(bill.get()), R.id.selectperson);
        pickMember(bill.get());
        addFromDialog(bill.get(), R.id.productbtn);
        // Stopping before the checkout opens makes its data load fail, and that failure is told.
        server.stop();
        submitBill(bill);
        waitFor(() -> "网络连接失败".equals(latestToast()));
    }

    @Test
    public void grayProductDialogShowsOnlyTheAnswerForTheTextAndTabShown() {
        ActivityController<? extends FragmentActivity> bill = openFromMain("gray", R.id.bill);
        click(root(bill.get()), R.id.productbtn);
        click(root(bill.get()), R.id.centeradd);
        View d = dialog(bill.get(), "ProductDialog");
        RecyclerView list = d.findViewById(R.id.swipe_target);
        // The first tab holds two rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        SearchView search = d.findViewById(R.id.searchview);
        // two texts typed, then two tabs tapped, then 套餐 again, 产品 and back to 套餐, each while the answer
        // before it is on its way
        Runnable[] quickInputs = {
                () -> { search.setQuery("面部", false); search.setQuery("肩颈", false); },
                () -> { click(d, R.id.product); click(d, R.id.meal); },
                () -> { click(d, R.id.meal); click(d, R.id.product); click(d, R.id.meal); }};
        // Each search text and each tab tap sends its own request: two, two and three.
        int[] requests = {2, 2, 3};
        // Only the answer for the last text or tab may remain shown.
        String[][] shown = {{"肩颈舒缓护理"}, {"焕颜护理套餐", "自选护理套餐"}, {"焕颜护理套餐", "自选护理套餐"}};
        Fragment productDialog = bill.get().getSupportFragmentManager().findFragmentByTag("ProductDialog");
        for (int i = 0; i < quickInputs.length; i++) {
            int answered = server.answered();
            int rowsLeft;
            // The inputs run while the server cannot answer; rowsLeft is what the dialog's three
            // lists hold right after them.
            synchronized (server.store()) {
                quickInputs[i].run();
                rowsLeft = rows(productDialog);
            }
            // both answers are in and the main thread has not run yet: the lists are as the input left them
            int sent = requests[i];
            // Waits, with the main looper held, until all answers are in and queued for the main
            // thread.
            waitFor(() -> server.answered() >= answered + sent && !shadowOf(Looper.getMainLooper()).isIdle(), false);
            // Answers change the lists only on the main thread.
            assertEquals(rowsLeft, rows(productDialog));
            // Running the main looper applies the answers, and only the last input's rows show.
            idleFor(100);
            assertEquals(shown[i].length, list.getAdapter().getItemCount());
            for (String name : shown[i]) {
                row(list, name);
            }
        }
        // a text typed, then the dialog closed before its answer comes
        int answered = server.answered();
        // The search is answered after the dialog is gone. An uncaught exception from that late
        // answer would fail the test in AppTestBase's after-step.
        synchronized (server.store()) {
            search.setQuery("护理", false);
            click(d, R.id.cancel);
        }
        waitFor(() -> server.answered() > answered);
        assertEquals(null, bill.get().getSupportFragmentManager().findFragmentByTag("ProductDialog"));
    }

    /** 开单 → 添加: nothing found clears the rows shown, the list stays through the answers, a failure is told. */
    @Test
    public void grayProductDialogShowsAnEmptyAnswerKeepsItsListAndTellsAFailure() {
        ActivityController<? extends FragmentActivity> bill = openFromMain("gray", R.id.bill);
        click(root(bill.get()), R.id.productbtn);
        click(root(bill.get()), R.id.centeradd);
        View d = dialog(bill.get(), "ProductDialog");
        RecyclerView list = d.findViewById(R.id.swipe_target);
        SearchView search = d.findViewById(R.id.searchview);
        row(list, "肩颈舒缓护理");
        // Kept so the test can check later that answers reuse the same adapter and layout manager.
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        search.setQuery("无此项", false);
        // An answer with nothing found empties the list.
        waitFor(() -> list.getChildCount() == 0);
        search.setQuery("面", false);
        row(list, "面部深层清洁");
        assertSame(adapter, list.getAdapter());
        assertSame(layout, list.getLayoutManager());
        server.stop();
        search.setQuery("霜", false);
        waitFor(() -> "网络连接失败".equals(latestToast()));
    }

    /** The rows in the dialog's project, product and package lists. */
    private static int rows(Fragment productDialog) {
        int n = 0;
        for (String name : new String[]{"projectList", "productList", "mealList"}) {
            // Reads the dialog's private lists by reflection and adds up their sizes.
            n += ((List<?>) ReflectionHelpers.getField(productDialog, name)).size();
        }
        return n;
    }

    private FragmentActivity submitBill(ActivityController<? extends FragmentActivity> bill) {
        click(root(bill.get()), R.id.submit);
        // Pausing and stopping mirror the checkout covering the bill; openNext then builds the
        // activity the bill started.
        bill.pause().stop();
        return openNext(bill.get()).get();
    }

    /** Opens the product or card tab's ProductDialog, ticks the first row and confirms. */
    private static void addFromDialog(FragmentActivity bill, int tab) {
        click(root(bill), tab);
        // centeradd opens ProductDialog for the tab just chosen.
        click(root(bill), R.id.centeradd);
        View d = dialog(bill, "ProductDialog");
        tapRow(d.findViewById(R.id.swipe_target), 0);
        click(d, R.id.confirm);
    }

    /**
     * Opens the pay-mode or staff picker with the button, ticks the given row and confirms.
     */
    private static void addFromPicker(FragmentActivity detail, int button, String tag, int row) {
        click(root(detail), button);
        View d = dialog(detail, tag);
        tapRow(d.findViewById(R.id.list), row);
        click(d, R.id.confirm);
    }

    /** 体验 → 添加: nothing found clears the rows shown, rows change on the main thread, a tab left is not shown, the list stays, a failure is told. */
    @Test
    public void formalProductDialogShowsTheCurrentTabAndTextOnly() throws Exception {
        ActivityController<? extends FragmentActivity> bill = openFromMain("formal", R.id.experience);
        click(root(bill.get()), R.id.centeradd);
        View d = dialog(bill.get(), "ProductDialog");
        RecyclerView list = d.findViewById(R.id.swipe_target);
        SearchView search = d.findViewById(R.id.searchview);
        row(list, "肩颈舒缓护理");
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        search.setQuery("无此项", false);
        waitFor(() -> list.getChildCount() == 0);
        // The answer is held until it waits for the main thread, so the list is still empty; then
        // the one match shows.
        answerHeld(() -> search.setQuery("面", false));
        assertEquals(0, adapter.getItemCount());
        waitFor(() -> adapter.getItemCount() == 1);
        // 项目 again, 产品 and at once back to 项目, while each answer is on its way
        synchronized (server.store()) {
            click(d, R.id.project);
            click(d, R.id.product);
            click(d, R.id.project);
        }
        row(list, "肩颈舒缓护理");
        // One more round lets any late answer through; the project tab still holds its two rows.
        waitFor(() -> true);
        assertEquals(2, adapter.getItemCount());
        // The list keeps its adapter and layout manager through every answer.
        assertSame(adapter, list.getAdapter());
        assertSame(layout, list.getLayoutManager());
        server.stop();
        search.setQuery("霜", false);
        waitFor(() -> "网络连接失败".equals(latestToast()));
    }
}
