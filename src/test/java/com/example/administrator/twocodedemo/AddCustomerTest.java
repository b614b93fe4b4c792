/*
 * Drives the new-customer dialog under Robolectric for the formal and gray logins. It opens the
 * dialog from the main screen, or from a bill-screen member search that found nobody. Each test
 * picks a first-level source, and sometimes a second-level entry, an employee or a member
 * introducer, then fills the form, taps confirm and reads the saved member back from the server's
 * store. Holding the lock on server.store() keeps the server from answering. That lets the tests
 * check that typing searches once per pause, that rows change only on the main thread, and that a
 * closed dialog ignores late answers and failures.
 */
package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddCustomerTest extends AppTestBase {

    @Test
    public void formalBoardAddsCustomerAfterInputChecks() throws Exception {
        FragmentActivity main = loginAndOpenMain("formal", "123456");
        click(root(main), R.id.customer);
        View v = dialog(main, "AddCustomerDialog");
        // Confirm on an empty form returns the first check's toast. The asserts that follow walk
        // the checks in order: source, member name, phone, then birthday format.
        assertEquals("请选择来源", confirm(v));
        source(v, "网络推广");
        // This pick opens a second dialog whose entries come from the server, so clickText is
        // retried until the entry is listed.
        waitFor(() -> clickText(dialog(main, "TwoLevelDialog"), "美团"));
        assertEquals("网络推广 美团", text(v, R.id.sourcetype));
        assertEquals("请输入会员名", confirm(v));
        type(v, R.id.writemembername, "赵女士");
        assertEquals("请输入手机号", confirm(v));
        type(v, R.id.writephone, "13600000009");
        type(v, R.id.writebrithday, "1990-1-1");
        // A birthday with dashes and one-digit parts is refused; the eight-digit form on the next
        // line passes.
        assertEquals("请检查生日的格式", confirm(v));
        type(v, R.id.writebrithday, "19900101");
        // Picking another source replaces the two-level pick: the saved member carries only the
        // employee introducer, with type 3, employee 101 and name 李美.
        source(v, "员工介绍");
        View e = dialog(main, "SearchEmployeeDialog");
        type(e, R.id.searchcustomer, "B001");
        waitFor(() -> clickText(e, "李美"));
        assertEquals("员工介绍 李美", text(v, R.id.sourcetype));
        // The returned toast is not used here; success shows only once the server has answered, so
        // it is waited for.
        confirm(v);
        waitFor(() -> "新增客户成功".equals(latestToast()));
        JSONObject m = last(server.store().members());
        assertEquals("赵女士 13600000009 19900101 3 101 李美", m.getString("Name") + " " + m.getString("Phone") + " "
                + m.getString("Birthday") + " " + m.getString("SourceType") + " " + m.getString("SourceData") + " " + m.getString("SourceName"));
        // A successful save dismisses the dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("AddCustomerDialog"));
    }

    @Test
    public void grayBillSearchAddsCustomerAndFindsIt() throws Exception {
        FragmentActivity bill = openFromMain("gray", R.id.bill).get();
        // No member has this phone, so the search dialog offers its add-customer button.
        View s = searchMembers(bill, "手机号码", "13500000007");
        click(s, R.id.addcustomer);
        View v = dialog(bill, "AddCustomerDialog");
        source(v, "会员介绍");
        View m = dialog(bill, "SearchMemberDialog");
        type(m, R.id.searchcustomer, "13800000001");
        waitFor(() -> clickText(m, "张小姐"));
        type(v, R.id.writemembername, "钱女士");
        // the phone that found no member is filled in
        assertEquals("13500000007", text(v, R.id.writephone));
        confirm(v);
        waitFor(() -> "新增客户成功".equals(latestToast()));
        JSONObject added = last(server.store().members());
        // A member introducer is saved as type 2, with the member's id 1 and her name.
        assertEquals("2 1 张小姐", added.getString("SourceType") + " " + added.getString("SourceData") + " " + added.getString("SourceName"));
        // The new customer becomes the bill's chosen member, shown as name/number using the number
        // the server gave it.
        assertEquals("钱女士/" + added.getString("No"), text(root(bill), R.id.storeperson));
        type(s, R.id.searchcustomer, "13500000007");
        waitFor(() -> "搜索结果为1条，当前显示1条".equals(text(s, R.id.allcount)));
    }

    @Test
    public void formalPlainSourceAfterAnIntroducerSendsNoIntroducer() throws Exception {
        plainSourceAfterIntroducer("formal");
    }

    @Test
    public void grayPlainSourceAfterAnIntroducerSendsNoIntroducer() throws Exception {
        plainSourceAfterIntroducer("gray");
    }

    /** 新增客户 → 员工介绍 王丽, then 自然客 → 钱女士 → 确定. */
    private static void plainSourceAfterIntroducer(String user) throws Exception {
        // Shared by both logins: going from an introducer back to a plain source must clear the
        // introducer, not only its label.
        FragmentActivity main = loginAndOpenMain(user, "123456");
        click(root(main), R.id.customer);
        View v = dialog(main, "AddCustomerDialog");
        source(v, "员工介绍");
        View e = dialog(main, "SearchEmployeeDialog");
        type(e, R.id.searchcustomer, "B002");
        waitFor(() -> clickText(e, "王丽"));
        source(v, "自然客");
        assertEquals("自然客", text(v, R.id.sourcetype));
        type(v, R.id.writemembername, "钱女士");
        type(v, R.id.writephone, "13733334444");
        confirm(v);
        waitFor(() -> "新增客户成功".equals(latestToast()));
        // The brackets make an empty SourceData and SourceName visible in the joined string; type
        // 1 is the plain source.
        JSONObject m = last(server.store().members());
        assertEquals("钱女士 1 [] []", m.getString("Name") + " " + m.getString("SourceType") + " ["
                + m.getString("SourceData") + "] [" + m.getString("SourceName") + "]");
    }

    /** 员工介绍: quick typing searches once; rows change on the main thread; closed before a failing search; a failure is told. */
    @Test
    public void formalEmployeeSearchOncePerPauseAndFailuresHandled() throws Exception {
        FragmentActivity main = loginAndOpenMain("formal", "123456");
        click(root(main), R.id.customer);
        View v = dialog(main, "AddCustomerDialog");
        source(v, "员工介绍");
        View e = dialog(main, "SearchEmployeeDialog");
        EditText box = e.findViewById(R.id.searchcustomer);
        RecyclerView list = e.findViewById(R.id.paylist);
        // Takes the server's answer count once it is positive and steady, so the one search that
        // follows can be counted against it.
        int before = quiet();
        // Three keystrokes 100 ms apart, each inside the 800 ms search delay, then a full second
        // pass. Only "B00" is searched, which matches three employees.
        box.setText("B");
        idleFor(100);
        box.setText("B0");
        idleFor(100);
        box.setText("B00");
        idleFor(1000);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(before + 1, server.answered());
        // the stand-in holds the answer until the search has gone out
        answerHeld(() -> {
            box.setText("B001");
            idleFor(800);
        });
        // The answer is in but the main thread has not run it, so the three old rows remain.
        assertEquals(3, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // the network is down; typed, then closed before the search goes out and fails
        server.stop();
        box.setText("B002");
        idleFor(400);
        click(e, R.id.back);
        idleFor(800);
        // Sleeps in 20 ms steps, for at most about ten seconds, while nothing is queued on the
        // main looper. A failure posted from another thread thus has time to arrive before the
        // check.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        idleFor(100);
        // The closed dialog must not report the failure.
        assertNotEquals("网络连接失败", latestToast());
        source(v, "员工介绍");
        type(dialog(main, "SearchEmployeeDialog"), R.id.searchcustomer, "B003");
        waitFor(() -> "网络连接失败".equals(latestToast()));
    }

    /** 会员介绍: quick typing searches once; rows change on the main thread; a failure is told and the rows stay. */
    @Test
    public void grayMemberSearchOncePerPauseAndFailureTold() throws Exception {
        FragmentActivity main = loginAndOpenMain("gray", "123456");
        click(root(main), R.id.customer);
        View v = dialog(main, "AddCustomerDialog");
        source(v, "会员介绍");
        View m = dialog(main, "SearchMemberDialog");
        EditText box = m.findViewById(R.id.searchcustomer);
        RecyclerView list = m.findViewById(R.id.paylist);
        int before = quiet();
        // "1" then "13" within the delay send one search, which matches two members; "138" later
        // narrows this to one.
        box.setText("1");
        idleFor(100);
        box.setText("13");
        idleFor(1000);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(before + 1, server.answered());
        answerHeld(() -> {
            box.setText("138");
            idleFor(800);
        });
        assertEquals(2, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        server.stop();
        type(m, R.id.searchcustomer, "139");
        waitFor(() -> "网络连接失败".equals(latestToast()));
        // The failed search leaves the last rows in place.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The sources fill on the main thread; a form closed before its second-level list or its save answers is left alone. */
    @Test
    public void graySourcesShowOnTheMainThreadAndAClosedFormIgnoresItsAnswers() throws Exception {
        FragmentActivity main = loginAndOpenMain("gray", "123456");
        // The form opens while the server is held; its source list answer has not yet run on the
        // main thread.
        answerHeld(() -> click(root(main), R.id.customer));
        View v = main.getSupportFragmentManager().findFragmentByTag("AddCustomerDialog").getView();
        RecyclerView sources = v.findViewById(R.id.sourcetypelist);
        assertEquals(0, sources.getAdapter().getItemCount());
        waitFor(() -> sources.getAdapter().getItemCount() == 5);
        // Under the lock, the second-level request this pick makes cannot be answered before the
        // form is cancelled.
        synchronized (server.store()) {
            // the stand-in is quiet until the pick asks for the second-level list
            source(v, "网络推广");
            click(v, R.id.customerdetailcancel);
        }
        // One settle-and-run round lets the late second-level answer reach the main thread.
        waitFor(() -> true);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TwoLevelDialog"));
        click(root(main), R.id.customer);
        v = dialog(main, "AddCustomerDialog");
        source(v, "自然客");
        type(v, R.id.writemembername, "孙女士");
        type(v, R.id.writephone, "13711112222");
        int members = server.store().members().size();
        synchronized (server.store()) {
            // The save goes out under the lock, and the form is cancelled before its answer.
            confirm(v);
            click(v, R.id.customerdetailcancel);
        }
        // The server still stores the member; only the closed form's reaction is dropped.
        waitFor(() -> server.store().members().size() == members + 1);
        idleFor(100);
        assertNotEquals("新增客户成功", latestToast());
    }

    /** With the network down: the second-level list, the save and the sources on opening each tell the user. */
    @Test
    public void formalNewCustomerNetworkFailuresAreTold() throws Exception {
        FragmentActivity main = loginAndOpenMain("formal", "123456");
        click(root(main), R.id.customer);
        View v = dialog(main, "AddCustomerDialog");
        source(v, "自然客");
        type(v, R.id.writemembername, "周女士");
        type(v, R.id.writephone, "13733335555");
        // The server stops after the form is filled, so each later request fails.
        server.stop();
        source(v, "网络推广");
        waitFor(() -> "网络连接失败".equals(latestToast()));
        // Counting toasts tells a new toast apart from an older one with the same text.
        int told = ShadowToast.shownToastCount();
        confirm(v);
        waitFor(() -> ShadowToast.shownToastCount() == told + 1 && "网络连接失败".equals(latestToast()));
        // A failed save leaves the form open.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("AddCustomerDialog"));
        click(v, R.id.customerdetailcancel);
        click(root(main), R.id.customer);
        // Reopening loads the sources again, which fails: a third toast.
        waitFor(() -> ShadowToast.shownToastCount() == told + 2 && "网络连接失败".equals(latestToast()));
    }

    /** The stand-in's answers so far, once it is quiet. */
    private static int quiet() {
        // runLooper is false, so nothing posted to the main thread runs while the count is read.
        return waitFor(() -> server.answered() > 0 ? server.answered() : null, false);
    }

    /** Opens the source list and picks the first-level source. */
    private static void source(View v, String name) {
        click(v, R.id.sourcetypeimage);
        // Retried until the source list holds a row with this name.
        waitFor(() -> clickText(v.findViewById(R.id.sourcetypelist), name));
    }

    /** Types the text and lets the 800 ms search delay pass. */
    private static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
        // A second passes, longer than the 800 ms search delay, so any search the text starts is
        // sent.
        idleFor(1000);
    }

    /** Taps 确定 a second after the last tap (it ignores double taps); answers the toast. */
    private static String confirm(View v) {
        idleFor(1000);
        click(v, R.id.customerdetailconfirm);
        // Returns the latest toast even when this tap raised none, so the text may come from an
        // earlier step.
        return latestToast();
    }
}
