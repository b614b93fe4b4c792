/*
 * Robolectric tests for the consume screen in the formal and gray trees. Most tests enter through
 * open, which adds an arrived reservation copied from the store's first one, logs in, taps that
 * reservation on the board, opens the screen from its dialog and waits for ten item rows. Items
 * are then selected, the card-service and beautician dialogs are worked, and submit taps submit,
 * waits for the toast and pauses and stops the screen. Member changes are posted as sticky Member
 * events on the default EventBus, so screens are stopped to leave the bus. The server store is
 * counted before a submit to find the record sent, and several tests stop the server to check the
 * network-failure toast.
 */
package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import de.greenrobot.event.EventBus;

import formal.bean.ConsumeHeader;
import formal.bean.Member;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ConsumeTest extends AppTestBase {

    @Test
    public void formalRecordsTwoItemsWithBeautician() throws Exception {
        // Each test passes its own reservation id and start time, so each adds a reservation of
        // its own.
        consume("formal", "8001", "16:00");
    }

    @Test
    public void grayRecordsTwoItemsWithBeautician() throws Exception {
        consume("gray", "8002", "17:00");
    }

    @Test
    public void grayRefusesSubmitWithoutMemberOrItems() {
        // With no member and no items chosen, submit is refused with this toast.
        submit(openFromMain("gray", R.id.consume), "请选择服务人员和护理项目");
    }

    @Test
    public void formalRefusesSubmitWithoutStore() {
        // The brandformal user has no store chosen, so this toast comes first.
        submit(openFromMain("brandformal", R.id.consume), "请选择门店");
    }

    @Test
    public void formalCardMoneyStaysWithItsRowAfterADelete() throws Exception {
        cardMoney("formal", "8003", "16:00");
    }

    @Test
    public void grayCardMoneyStaysWithItsRowAfterADelete() throws Exception {
        cardMoney("gray", "8004", "17:00");
    }

    @Test
    public void optionalPackageAddsARowPerChoiceInBothTrees() throws Exception {
        String[][] trees = {{"formal", "8005", "16:00"}, {"gray", "8006", "17:00"}};
        // Order 1's first line is the package; its TimesConsumed is checked after both trees have
        // run.
        JSONObject pack = server.store().orders().get(1).getJSONArray("Lines").getJSONObject(0);
        for (String[] tree : trees) {
            ActivityController<? extends FragmentActivity> screenCtl = open(tree[0], tree[1], tree[2]);
            FragmentActivity c = screenCtl.get();
            // 套餐可选: its one service is a choice between two, each added as a row with the booking's beautician
            row(c.findViewById(R.id.productList), "任选护理").findViewById(R.id.select).performClick();
            RecyclerView chosen = c.findViewById(R.id.list);
            assertEquals(2, chosen.getAdapter().getItemCount());
            // The count before the submit indexes the record that this submit sent.
            int before = server.store().consumes().size();
            submit(screenCtl, "消耗数据提交完成");
            JSONArray lines = server.store().consumes().get(before).getJSONArray("Lines");
            // line with Worth gives each line's name, worth and first beautician.
            assertEquals("面部深层清洁 1 李美, 肩颈舒缓护理 1 李美", line(lines.getJSONObject(0), "Worth") + ", " + line(lines.getJSONObject(1), "Worth"));
        }
        // Two rows in each of the two runs add up to 4.
        assertEquals(4, pack.getDouble("TimesConsumed"), 0);
    }

    @Test
    public void formalRefusesSubmitWithoutMemberAndTellsNetworkFailures() {
        // No member has been posted yet, so submit is refused.
        FragmentActivity c = openFromMain("formal", R.id.consume).get();
        click(root(c), R.id.submit);
        assertEquals("请选择服务人员和护理项目", latestToast());
        // A sticky Member loads that member's items, ten rows for member 1.
        EventBus.getDefault().postSticky(new Member("1", "100001", "张小姐", "2"));
        RecyclerView items = c.findViewById(R.id.productList);
        waitFor(() -> items.getAdapter().getItemCount() == 10);
        // the submit, then another member's data, with the server gone
        server.stop();
        click(root(c), R.id.submit);
        waitFor(() -> "网络连接失败".equals(latestToast()));
        // Cleared so that the second wait needs a fresh toast from the member load.
        ShadowToast.reset();
        EventBus.getDefault().postSticky(new Member("2", "100002", "王女士", "1"));
        waitFor(() -> "网络连接失败".equals(latestToast()));
    }

    @Test
    public void formalListsChangeOnTheMainThreadAndTheCategoryTabGoesBackToProjects() throws Exception {
        FragmentActivity c = open("formal", "8007", "16:00").get();
        RecyclerView items = c.findViewById(R.id.productList), chosen = c.findViewById(R.id.list);
        row(items, "面部深层清洁").findViewById(R.id.select).performClick();
        // 王女士's answer is in, held from the main thread: the lists shown are still 张小姐's
        answerHeld(() -> EventBus.getDefault().postSticky(new Member("2", "100002", "王女士", "1")));
        assertEquals(10, items.getAdapter().getItemCount());
        assertEquals(1, chosen.getAdapter().getItemCount());
        // Once the main thread runs, member 2's lists replace them: no items, and the chosen list
        // is cleared too.
        idleFor(100);
        assertEquals(0, items.getAdapter().getItemCount());
        assertEquals(0, chosen.getAdapter().getItemCount());
        // 张小姐 again while the 套餐 sub-tab shows: back on 项目, a row adds its own item
        click(root(c), R.id.categoryshow);
        click(root(c), R.id.meal);
        EventBus.getDefault().postSticky(new Member("1", "100001", "张小姐", "2"));
        row(c.findViewById(R.id.categorylist), "面部深层清洁").findViewById(R.id.select).performClick();
        assertEquals("面部深层清洁", text(row(chosen, 0), R.id.name));
    }

    @Test
    public void formalTypedWagesStayWithTheirBeauticiansWhenRowViewsAreReused() throws Exception {
        FragmentActivity c = open("formal", "8008", "16:00").get();
        RecyclerView chosen = c.findViewById(R.id.list);
        row(c.findViewById(R.id.productList), "面部深层清洁").findViewById(R.id.select).performClick();
        row(chosen, 0).findViewById(R.id.addbea).performClick();
        View beauticians = dialog(c, "BeaDialog");
        RecyclerView found = beauticians.findViewById(R.id.beaList), picked = beauticians.findViewById(R.id.selectBeaList);
        // Names repeat so that the same beautician is picked twice; row i gets the wage i + 1.
        String[] names = {"李美", "王丽", "张婷", "李美", "王丽", "张婷"};
        for (int i = 0; i < names.length; i++) {
            row(found, names[i]).findViewById(R.id.select).performClick();
            ((EditText) row(picked, i).findViewById(R.id.money)).setText(String.valueOf(i + 1));
        }
        // shown one row high, then whole again, as when scrolled: row views are bound to other beauticians
        int height = row(picked, 0).getHeight();
        // Measured one row high, so only one row view is bound; asking for row 5 scrolls and
        // rebinds the reused views to other beauticians.
        picked.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        picked.layout(0, 0, 1000, height);
        row(picked, 5);
        click(beauticians, R.id.confirm);
        // Each pick shows as name:wage followed by a comma, in the order picked.
        assertEquals("李美:1,王丽:2,张婷:3,李美:4,王丽:5,张婷:6,", text(row(chosen, 0), R.id.bea));
    }

    @Test
    public void grayBeauticianListOpensEmptyBeforeAMember() {
        // Opened from the main screen with no member, the beautician list has nothing to show.
        FragmentActivity c = openFromMain("gray", R.id.consume).get();
        click(root(c), R.id.selectperson);
        View beauticians = dialog(c, "BeaDialog");
        assertEquals(0, ((RecyclerView) beauticians.findViewById(R.id.beaList)).getAdapter().getItemCount());
    }

    @Test
    public void grayAnotherMembersListsComeOnTheMainThreadAndALostSubmitIsTold() throws Exception {
        ActivityController<? extends FragmentActivity> screenCtl = open("gray", "8007", "17:00");
        FragmentActivity c = screenCtl.get();
        RecyclerView items = c.findViewById(R.id.productList), chosen = c.findViewById(R.id.list);
        // projectList is read from the private field so that its size can be checked with the
        // lists.
        List<?> projects = ReflectionHelpers.getField(c, "projectList");
        int projectRows = projects.size();
        row(items, "面部深层清洁").findViewById(R.id.select).performClick();
        // her answer is in and the main thread has not run yet: the lists are still 张小姐's
        answerHeld(() -> EventBus.getDefault().postSticky(new Member("2", "100002", "王女士", "1")));
        // Immediately after the held post, the lists still hold 10 items, 1 chosen row and the
        // same number of projects.
        assertEquals(Arrays.asList(10, 1, projectRows), Arrays.asList(items.getAdapter().getItemCount(), chosen.getAdapter().getItemCount(), projects.size()));
        waitFor(() -> items.getAdapter().getItemCount() == 0);
        assertEquals(Arrays.asList(0, 0), Arrays.asList(chosen.getAdapter().getItemCount(), projects.size()));
        // back to 张小姐, an item chosen and 提交 with the server gone
        EventBus.getDefault().postSticky(new Member("1", "100001", "张小姐", "2"));
        waitFor(() -> items.getAdapter().getItemCount() == 10);
        row(items, "面部深层清洁").findViewById(R.id.select).performClick();
        // Counted before the submit so that nothing stored can be shown afterwards.
        int consumes = server.store().consumes().size();
        server.stop();
        click(root(c), R.id.submit);
        waitFor(() -> "网络连接失败".equals(latestToast()));
        // A lost submit leaves the screen open.
        assertTrue(!c.isFinishing());
        assertEquals(consumes, server.store().consumes().size());
        // Stopped so that this screen leaves the shared event bus.
        screenCtl.pause().stop();
    }

    @Test
    public void grayCategoryTabGoesBackToProjectsOnNewDataAndALostLoadIsTold() throws Exception {
        FragmentActivity c = open("gray", "8009", "17:00").get();
        // 张小姐 again while the 套餐 sub-tab shows: back on 项目, a row adds its own item
        click(root(c), R.id.categoryshow);
        click(root(c), R.id.meal);
        EventBus.getDefault().postSticky(new Member("1", "100001", "张小姐", "2"));
        // her lists are shown already: the new answer is in once 项目 shows again
        waitFor(() -> c.findViewById(R.id.projectre).getVisibility() == View.VISIBLE);
        row(c.findViewById(R.id.categorylist), "面部深层清洁").findViewById(R.id.select).performClick();
        assertEquals("面部深层清洁", text(row(c.findViewById(R.id.list), 0), R.id.name));
        // another member's data with the server gone
        server.stop();
        EventBus.getDefault().postSticky(new Member("2", "100002", "王女士", "1"));
        waitFor(() -> "网络连接失败".equals(latestToast()));
    }

    @Test
    public void grayRowsReusedWhileScrollingShowTheirOwnDebtAndWages() throws Exception {
        // 张小姐's first order is not paid in full
        server.store().orders().get(0).put("PayableAmount", 500);
        ActivityController<? extends FragmentActivity> screenCtl = open("gray", "8008", "17:00");
        FragmentActivity c = screenCtl.get();
        RecyclerView items = c.findViewById(R.id.productList);
        assertEquals("(欠款500.00)", text(row(items, 0), R.id.debt));
        // Searches headerList from index 1 for the next header, which belongs to the second order.
        int second = 1;
        while (!((ConsumeHeader) ((List<?>) ReflectionHelpers.getField(c, "headerList")).get(second)).isHeader) {
            second++;
        }
        // scrolled a row at a time, the first order's header row comes back for the second order
        assertEquals("", text(scrollTo(items, second), R.id.debt));
        // five beauticians for one item, each wage typed, then their list scrolled
        row(items, "面部深层清洁").findViewById(R.id.select).performClick();
        // The chosen list shows the item just selected at row 0.
        RecyclerView chosen = c.findViewById(R.id.list);
        row(chosen, 0).findViewById(R.id.addbea).performClick();
        View beauticians = dialog(c, "BeaDialog");
        RecyclerView picked = beauticians.findViewById(R.id.selectBeaList);
        // The same beautician is picked five times, and row i gets the wage "5" + i, so 50 to 54.
        for (int i = 0; i < 5; i++) {
            row(beauticians.findViewById(R.id.beaList), "王丽").findViewById(R.id.select).performClick();
            ((EditText) row(picked, i).findViewById(R.id.money)).setText("5" + i);
        }
        // Scrolling to the last row makes earlier row views get reused.
        scrollTo(picked, 4);
        click(beauticians, R.id.confirm);
        assertEquals("王丽:50,王丽:51,王丽:52,王丽:53,王丽:54,", text(row(chosen, 0), R.id.bea));
        screenCtl.pause().stop();
    }

    /** Lays the list out one row tall and scrolls it down until the row at position shows: rows scrolled off are reused. */
    private static View scrollTo(RecyclerView list, int position) {
        // Measured exactly 1000×40, so only about one row fits. The list then scrolls 20px at a
        // time until a holder for the position exists; a position past the end never appears, and
        // the loop never ends.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 40);
        while (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollBy(0, 20);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Reservation board → the member's arrived reservation → 消耗, once her items show. */
    private static ActivityController<? extends FragmentActivity> open(String user, String reveId, String start) throws Exception {
        // 张小姐's reservation today, already arrived (到店)
        server.store().reservations().add(new JSONObject(server.store().reservations().get(0).toString())
                .put("Id", reveId).put("Status", 9).put("StartTime", start).put("EndTime", start.replace(":00", ":30")));
        // The reservation added above is a copy made through toString, so the first one stays
        // unchanged. Its status is 9, and its end is the start with ":00" turned to ":30", so
        // 16:00 gives 16:30.
        Activity main = loginAndOpenMain(user, "123456");
        // The board row is the view with id ll whose reve_id tag equals this reservation's id,
        // waited for until the board has loaded.
        waitFor(() -> find(root(main), v -> v.getId() == R.id.ll && reveId.equals(String.valueOf(v.getTag(R.id.reve_id))))).performClick();
        click(root(latestDialogWith(R.id.consume)), R.id.consume);
        // openNext builds the activity that the consume button started.
        ActivityController<? extends FragmentActivity> screenCtl = openNext(main);
        RecyclerView items = screenCtl.get().findViewById(R.id.productList);
        waitFor(() -> items.getAdapter().getItemCount() == 10);
        return screenCtl;
    }

    /** Three rows from the stored-value card, money 101, 202, 303, the first deleted: the others keep their money. */
    private void cardMoney(String user, String reveId, String start) throws Exception {
        // Each pass selects the card again, picks a service in ConsumeDialog, confirms, and types
        // 101 × (i + 1) into row i.
        ActivityController<? extends FragmentActivity> screenCtl = open(user, reveId, start);
        FragmentActivity c = screenCtl.get();
        RecyclerView items = c.findViewById(R.id.productList), chosen = c.findViewById(R.id.list);
        String[] names = {"面部深层清洁", "肩颈舒缓护理", "面部深层清洁"};
        for (int i = 0; i < names.length; i++) {
            row(items, "千元储值卡").findViewById(R.id.select).performClick();
            View nursing = dialog(c, "ConsumeDialog");
            row(nursing.findViewById(R.id.swipe_target), names[i]).performClick();
            click(nursing, R.id.confirm);
            ((EditText) row(chosen, i).findViewById(R.id.money)).setText(String.valueOf(101 * (i + 1)));
        }
        // Deleting row 0 must leave the other rows with 202 and 303, not shift the money between
        // rows.
        click(row(chosen, 0), R.id.delete);
        // The card is order 0's third line; its TimesConsumed is read before the submit.
        JSONObject card = server.store().orders().get(0).getJSONArray("Lines").getJSONObject(2);
        double used = card.getDouble("TimesConsumed");
        int before = server.store().consumes().size();
        submit(screenCtl, "消耗数据提交完成");
        JSONArray lines = server.store().consumes().get(before).getJSONArray("Lines");
        assertEquals("肩颈舒缓护理 202, 面部深层清洁 303", lines.getJSONObject(0).getString("Name") + " " + lines.getJSONObject(0).getString("Worth")
                + ", " + lines.getJSONObject(1).getString("Name") + " " + lines.getJSONObject(1).getString("Worth"));
        // The two remaining rows add 202 + 303 = 505.
        assertEquals(used + 505, card.getDouble("TimesConsumed"), 0.001);
    }

    /** From 消耗: a package service and a plain item, one given 王丽. */
    private void consume(String user, String reveId, String start) throws Exception {
        ActivityController<? extends FragmentActivity> screenCtl = open(user, reveId, start);
        FragmentActivity c = screenCtl.get();
        RecyclerView items = c.findViewById(R.id.productList);
        // another member from the search (J9's sticky Member) replaces the lists instead of adding to them
        EventBus.getDefault().postSticky(new Member("2", "100002", "王女士", "1"));
        waitFor(() -> items.getAdapter().getItemCount() == 0);
        EventBus.getDefault().postSticky(new Member("1", "100001", "张小姐", "2"));
        waitFor(() -> items.getAdapter().getItemCount() == 10);
        row(items, "面部深层清洁").findViewById(R.id.select).performClick();
        // The package opens ConsumeDialog to pick which of its services to consume.
        row(items, "焕颜护理套餐").findViewById(R.id.select).performClick();
        View nursing = dialog(c, "ConsumeDialog");
        row(nursing.findViewById(R.id.swipe_target), "肩颈舒缓护理").performClick();
        click(nursing, R.id.confirm);
        RecyclerView chosen = c.findViewById(R.id.list);
        row(chosen, "肩颈舒缓护理").findViewById(R.id.addbea).performClick();
        View beauticians = dialog(c, "BeaDialog");
        row(beauticians.findViewById(R.id.beaList), "王丽").findViewById(R.id.select).performClick();
        click(beauticians, R.id.confirm);
        // The chosen row lists its one beautician as name:wage, with a trailing comma.
        assertEquals("王丽:40,", text(row(chosen, "肩颈舒缓护理"), R.id.bea));
        ((EditText) c.findViewById(R.id.mark)).setText("补水");
        int before = server.store().consumes().size();
        submit(screenCtl, "消耗数据提交完成");
        assertTrue(c.isFinishing());
        JSONObject sent = server.store().consumes().get(before);
        // The record carries the member id, the typed remark and a Reservations array holding this
        // reservation's id.
        assertEquals("1 补水 [\"" + reveId + "\"]", sent.getString("MemberId") + " " + sent.getString("Remark") + " " + sent.get("Reservations"));
        JSONArray lines = sent.getJSONArray("Lines");
        // line here reads HuLiIntervalDays: the plain item comes first and the package service
        // second.
        assertEquals("面部深层清洁 7 李美", line(lines.getJSONObject(0)));
        assertEquals("肩颈舒缓护理 10 王丽", line(lines.getJSONObject(1)));
    }

    /** Taps 提交 and waits for the toast, then stops the screen as the system would: it leaves the shared event bus. */
    private static void submit(ActivityController<? extends FragmentActivity> screen, String toast) {
        // Stopping the screen afterwards, as the system would, takes it off the shared event bus.
        click(root(screen.get()), R.id.submit);
        waitFor(() -> toast.equals(latestToast()));
        screen.pause().stop();
    }

    private static String line(JSONObject l) throws Exception {
        return line(l, "HuLiIntervalDays");
    }

    /** The line's name, the field given and its first beautician. */
    private static String line(JSONObject l, String field) throws Exception {
        // Only the first entry of Beauticians is read, so a missing or empty array makes this
        // throw.
        return l.getString("Name") + " " + l.getString(field) + " "
                + l.getJSONArray("Beauticians").getJSONObject(0).getString("BeauticianName");
    }

    /** The card's services dialog: rows change on the main thread, only the latest text's answer shows, the list stays, a failure is told. */
    @Test
    public void grayNursingSearchShowsTheLatestTextOnly() throws Exception {
        FragmentActivity c = open("gray", "8007", "17:00").get();
        row(c.findViewById(R.id.productList), "千元储值卡").findViewById(R.id.select).performClick();
        View nursing = dialog(c, "ConsumeDialog");
        RecyclerView list = nursing.findViewById(R.id.swipe_target);
        SearchView search = nursing.findViewById(R.id.searchview);
        // Asking for this row makes sure the full service list shows before any search.
        row(list, "肩颈舒缓护理");
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        // Setting the query while the answer is held empties the list at once; the answer for "面"
        // then leaves one row.
        answerHeld(() -> search.setQuery("面", false));
        assertEquals(0, adapter.getItemCount());
        waitFor(() -> adapter.getItemCount() == 1);
        // typed on, and back, while the answers for 肩颈 and 面部 are on their way
        synchronized (server.store()) {
            search.setQuery("肩颈", false);
            search.setQuery("面部", false);
            search.setQuery("肩颈", false);
        }
        row(list, "肩颈舒缓护理");
        waitFor(() -> true);
        // Only the answer for the latest text, 肩颈, counts, leaving one row.
        assertEquals(1, adapter.getItemCount());
        // The same adapter and layout manager remain, so the list was updated in place.
        assertSame(adapter, list.getAdapter());
        assertSame(layout, list.getLayoutManager());
        // With the server stopped, the next query fails with the network toast.
        server.stop();
        search.setQuery("护理", false);
        waitFor(() -> "网络连接失败".equals(latestToast()));
    }
}
