package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import formal.db.StoreDBHelper;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The reservation board (first tab) of both main screens, each job as a user runs it. */
public class ReservationBoardTest extends AppTestBase {
    private static final String[] USERS = {"gray", "formal"};
    /** The day these tests book on (a few days ahead, so every slot is free and in the future). */
    private static final LocalDate DAY = LocalDate.now().plusDays(5);
    /** A Monday ahead, when 王丽 rests. */
    private static final LocalDate MONDAY = LocalDate.now().plusDays(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));

    private FragmentActivity main;
    private Fragment home;
    /** First hour this tree's test books at on DAY, so the two trees never share a slot. */
    private int hour;

    @Test
    public void boardShowsTheDayWithItsPanels() throws Exception {
        for (String user : USERS) {
            open(user);
            showDay(MONDAY);
            book("1", MONDAY, hour);
            click(home.getView(), R.id.refresh);
            waitFor(() -> "张小姐".equals(cellText(hour, 0)));
            click(home.getView(), R.id.storesituation);
            // the gray pass booked the day's first reservation, the formal pass its second
            assertEquals(user.equals("gray") ? "1" : "2", text(root(ShadowDialog.getLatestDialog()), R.id.revenum));
            click(home.getView(), R.id.resttoday);
            assertEquals("王丽", text(root(ShadowDialog.getLatestDialog()), R.id.rest));
            assertEquals("1", text(home.getView(), R.id.resttodaycount));
            click(home.getView(), R.id.user_desc);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            StoreDBHelper stores = new StoreDBHelper(main);
            waitFor(() -> stores.getStoreList(main).size() == 2);
        }
    }

    @Test
    public void longPressFreeCellBooksThePickedPerson() throws Exception {
        for (String user : USERS) {
            open(user);
            showDay(DAY);
            cell(hour, 0).performLongClick();
            Dialog add = ShadowDialog.getLatestDialog();
            assertEquals("新建预约", text(root(add), R.id.title));
            pickPerson(add, "王女士");
            assertEquals("王女士/100002", text(root(add), R.id.storeperson));
            tap(add, R.id.timelengthselectli, R.id.slecttimelength, 1);
            tap(add, R.id.starttimeselectli, R.id.selecttime, 2 * (hour + 1 - 9));
            click(root(add), R.id.savereve);
            waitFor(() -> "王女士".equals(cellText(hour + 1, 0)));
            JSONObject r = last(server.store().reservations());
            assertEquals("2", r.getString("MemberId"));
            assertEquals(DAY.toString(), r.getString("Date"));
            assertEquals(time(hour + 1, 0) + "-" + time(hour + 2, 0), r.getString("StartTime") + "-" + r.getString("EndTime"));
            assertTrue(!add.isShowing());
        }
    }

    @Test
    public void tapBookedCellShowsDetailAndItsActions() throws Exception {
        for (String user : USERS) {
            open(user);
            book("2", DAY, hour + 2);
            showDay(DAY);
            Dialog detail = openDetail(hour + 2);
            assertEquals("王女士", text(root(detail), R.id.nickname));
            assertEquals("已确认", text(root(detail), R.id.allstate));
            assertEquals(DAY + " " + time(hour + 2, 0) + "-" + time(hour + 3, 0), text(root(detail), R.id.readtime));
            for (int id : new int[]{R.id.updatereve, R.id.deletereve, R.id.instore, R.id.consume}) {
                assertEquals(View.VISIBLE, detail.findViewById(id).getVisibility());
            }
            // a confirmed booking is consumed only after arrival; the toolbar's 消耗 is not tied to it
            click(root(detail), R.id.consume);
            assertEquals("请将此预约执行到店动作", latestToast());
            click(root(detail), R.id.closereve);
            assertTrue(!detail.isShowing());
            click(home.getView(), R.id.consume);
            assertEquals("ConsumeActivity", classOf(shadowOf(main).getNextStartedActivity()).getSimpleName());
        }
    }

    @Test
    public void editMovesTheBookingOnTheBoard() throws Exception {
        for (String user : USERS) {
            open(user);
            String id = book("1", DAY, hour + 3);
            showDay(DAY);
            Dialog detail = openDetail(hour + 3);
            click(root(detail), R.id.updatereve);
            Dialog edit = ShadowDialog.getLatestDialog();
            assertEquals("修改预约", text(root(edit), R.id.title));
            tap(edit, R.id.starttimeselectli, R.id.selecttime, 2 * (hour + 4 - 9));
            click(root(edit), R.id.savereve);
            waitFor(() -> "张小姐".equals(cellText(hour + 4, 0)));
            assertEquals("", cellText(hour + 3, 0));
            JSONObject r = reservation(id);
            assertEquals(time(hour + 4, 0) + "-" + time(hour + 5, 0), r.getString("StartTime") + "-" + r.getString("EndTime"));
            assertTrue(!edit.isShowing() && !detail.isShowing());
        }
    }

    @Test
    public void cancelWithReasonClearsTheCell() throws Exception {
        for (String user : USERS) {
            open(user);
            String id = book("1", DAY, hour + 5);
            showDay(DAY);
            openDetail(hour + 5);
            click(root(ShadowDialog.getLatestDialog()), R.id.deletereve);
            Dialog cancel = ShadowDialog.getLatestDialog();
            ((EditText) cancel.findViewById(R.id.reason)).setText("临时有事");
            click(root(cancel), R.id.confirm);
            waitFor(() -> "".equals(cellText(hour + 5, 0)) && free(hour + 5));
            assertEquals(30, reservation(id).getInt("Status"));
            assertEquals("临时有事", reservation(id).getString("CancelReason"));
        }
    }

    @Test
    public void logOutOpensLoginWithTheFormFilled() {
        for (String user : USERS) {
            open(user);
            click(home.getView(), R.id.loginout);
            click(root(ShadowDialog.getLatestDialog()), R.id.confirm);
            View login = root(openNext(main).get());
            assertEquals(user, text(login, R.id.username));
            // the password is kept only as the MD5 the login sends, which 登录 sends as it is
            assertEquals(ValidatyLoginActivity.md5("123456"), text(login, R.id.password));
            assertEquals("", main.getSharedPreferences("ftpFileUrl", 0).getString("loginUserName", null));
        }
    }

    @Test
    public void createRefusesMissingPersonPastSlotAndLengthWithoutStart() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // the shop's clock reads 14:xx, so the board has past and free slots today
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            for (String user : USERS) {
                // a detail looked at before lends no member to a new booking
                int past = user.equals("gray") ? 12 : 13;
                book("1", LocalDate.now(), past);
                open(user);
                click(root(openDetail(past)), R.id.closereve);
                freeCell().performLongClick();
                Dialog add = ShadowDialog.getLatestDialog();
                click(root(add), R.id.savereve);
                assertEquals("请选择预约人", latestToast());
                tap(add, R.id.starttimeselectli, R.id.selecttime, 0);
                assertEquals("已过当前时间不能预约", latestToast());
                // a save clears the start; the dialog closes a moment after the answer
                pickPerson(add, "王女士");
                click(root(add), R.id.timelengthselectli);
                View shortest = row((RecyclerView) add.findViewById(R.id.slecttimelength), 0);
                int count = server.store().reservations().size();
                add.findViewById(R.id.savereve).performClick();
                waitFor(() -> server.store().reservations().size() > count && !shadowOf(Looper.getMainLooper()).isIdle(), false);
                assertTrue(add.isShowing());
                shortest.performClick();
                assertEquals("请先选择预约开始时间", latestToast());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * 已到 with a first adviser and beautician for the new customer 王女士, then a booking for 张小姐: hers names neither;
     * the first save's answer empties the staff lists on the main thread.
     */
    @Test
    public void grayNextBookingCarriesNoEarlierFirstStaff() throws Exception {
        nextBookingCarriesNoEarlierFirstStaff("gray");
    }

    @Test
    public void formalNextBookingCarriesNoEarlierFirstStaff() throws Exception {
        nextBookingCarriesNoEarlierFirstStaff("formal");
    }

    private void nextBookingCarriesNoEarlierFirstStaff(String user) throws Exception {
        open(user);
        showDay(DAY);
        cell(hour, 0).performLongClick();
        Dialog add = ShadowDialog.getLatestDialog();
        pickPerson(add, "王女士");
        click(root(add), R.id.instore);
        tap(add, R.id.firstadvselectli, R.id.firstadvList, 0);
        tap(add, R.id.firstbeaselectli, R.id.firstbeaList, 0);
        List<?> beas = ReflectionHelpers.getField(home, "mBeaDatas");
        int staff = beas.size();
        answerHeld(() -> add.findViewById(R.id.savereve).performClick());
        assertEquals(staff, beas.size());
        waitFor(() -> "王女士".equals(cellText(hour, 0)));
        assertEquals(0, beas.size());
        cell(hour + 2, 0).performLongClick();
        Dialog next = ShadowDialog.getLatestDialog();
        pickPerson(next, "张小姐");
        click(root(next), R.id.savereve);
        waitFor(() -> "张小姐".equals(cellText(hour + 2, 0)));
        assertEquals("201/101", server.store().members().get(1).getString("FirstAdviser") + "/"
                + server.store().members().get(1).getString("FirstBeautician"));
        assertEquals("", server.store().members().get(0).optString("FirstBeautician"));
    }

    /** Logs in as user and waits for the board's first table. */
    private void open(String user) {
        main = loginAndOpenMain(user, "123456");
        home = fragment(main, user.equals("gray") ? fragment.HomeFragment.class : formal.fragment.HomeFragment.class);
        hour = user.equals("gray") ? 9 : 15;
        waitFor(() -> cell(9, 0));
    }

    /** Picks the day in the board's date picker and waits for its table. */
    private void showDay(LocalDate day) {
        View old = cell(9, 0);
        click(home.getView(), R.id.selecttime);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !old.isAttachedToWindow() && cell(9, 0) != null);
    }

    private Dialog openDetail(int h) {
        cell(h, 0).performClick();
        return latestDialogWith(R.id.closereve);
    }

    /** Chooses 预约人 in the member search as a user does: by name, the first hit. */
    private void pickPerson(Dialog add, String name) {
        click(root(add), R.id.selectperson);
        View search = dialog(main, "SearchDialog");
        click(search, R.id.spinnername);
        ((EditText) search.findViewById(R.id.searchcustomer)).setText(name);
        row((RecyclerView) search.findViewById(R.id.paylist), 0).performClick();
    }

    /** Opens a dialog's row and taps an entry of its list. */
    private static void tap(Dialog d, int row, int list, int position) {
        click(root(d), row);
        row((RecyclerView) d.findViewById(list), position).performClick();
    }

    /** The board's cell of 李美 (the first column) at h:m; null before a table shows it. */
    private View cell(int h, int m) {
        return last(views(home.getView(), v -> v.getId() == R.id.ll && "李美".equals(v.getTag(R.id.reve_emp_name))
                && time(h, m).equals(v.getTag(R.id.reve_time))));
    }

    private boolean free(int h) {
        return "true".equals(String.valueOf(cell(h, 0).getTag(R.id.reve_iscan)));
    }

    private View freeCell() {
        int h = 15;
        while (!free(h)) {
            h++;
        }
        return cell(h, 0);
    }

    private String cellText(int h, int m) {
        return text(cell(h, m), R.id.content);
    }

    private static String time(int h, int m) {
        return LocalTime.of(h, m).toString();
    }

    /** Books 李美 for an hour straight in the stand-in, as another desk would. */
    private static String book(String member, LocalDate day, int h) throws Exception {
        return server.store().saveReservation(Map.of("brandid", "1", "storeid", "1", "date0", day.toString(), "memberid", member,
                "employeeid", "101", "starttime", time(h, 0), "endtime", time(h + 1, 0)), false).getString("ReservationId");
    }

    private static JSONObject reservation(String id) throws Exception {
        for (JSONObject r : server.store().reservations()) {
            if (r.getString("Id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void formalDoorFollowsTheStaffTableReplacedOnTheMainThreadAndLeftWhileLoading() throws Exception {
        doorTableAndLeaving("formal");
    }

    @Test
    public void grayDoorFollowsTheStaffTableReplacedOnTheMainThreadAndLeftWhileLoading() throws Exception {
        doorTableAndLeaving("gray");
    }

    private void doorTableAndLeaving(String user) throws Exception {
        ActivityController<? extends FragmentActivity> controller = openNext(tapLogin(user, "123456"));
        main = controller.get();
        home = fragment(main, user.equals("gray") ? fragment.HomeFragment.class : formal.fragment.HomeFragment.class);
        hour = 15;
        waitFor(() -> cell(9, 0));
        showDay(DAY);
        // 李美 serves at home: once the day's staff have come, the first new booking offers 上门
        synchronized (server.store()) {
            cell(hour, 0).performLongClick();
        }
        // the staff answer waits for the main thread: until it runs, the dialog's lists hold none
        List<?> beas = ReflectionHelpers.getField(home, "mBeaDatas");
        List<?> advs = ReflectionHelpers.getField(home, "mAdvDatas");
        held(home, "employeeHandler", 444444, () -> { });
        assertEquals(0, beas.size() + advs.size());
        Dialog add = ShadowDialog.getLatestDialog();
        waitFor(() -> add.findViewById(R.id.door).isEnabled() && advs.size() == 1);
        assertEquals("李美", ((formal.bean.Beautician) beas.get(0)).getbName());
        click(root(add), R.id.cancalreve);
        // the table's answer waits for the main thread: until it runs, the shown rows are the old ones
        book("1", DAY, hour);
        List<List<String>> rows = ReflectionHelpers.getField(home, "contentData1");
        held(home, "myHandler", 11111, () -> home.getView().findViewById(R.id.refresh).performClick());
        assertEquals("", rows.get(2 * (hour - 9)).get(1));
        waitFor(() -> "张小姐".equals(cellText(hour, 0)));
        assertEquals("张小姐", rows.get(2 * (hour - 9)).get(1));
        // leaving the screen while the table loads
        synchronized (server.store()) {
            click(home.getView(), R.id.refresh);
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        held(home, "myHandler", 11111, () -> { });
        idleFor(100);
    }
}
