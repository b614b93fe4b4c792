package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import formal.db.StoreDBHelper;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The reservation board (first tab) of both main screens, each job as a user runs it. */
public class ReservationBoardTest extends AppTestBase {
    private static final String[] USERS = {"gray", "formal"};
    /** The day these tests book on (a few days ahead, so every slot is free and in the future). */
    private static final LocalDate DAY = LocalDate.now().plusDays(5);

    private FragmentActivity main;
    private Fragment home;
    /** First hour this tree's test books at on DAY, so the two trees never share a slot. */
    private int hour;

    @Test
    public void boardShowsTheDayWithItsPanels() throws Exception {
        for (String user : USERS) {
            open(user);
            LocalDate day = DAY.plusDays(1);
            showDay(day);
            book("1", day, hour);
            click(home.getView(), R.id.refresh);
            await(() -> "张小姐".equals(text(hour, 0)));
            JSONObject table = server.store().bookingTable(params("date", day.toString()));
            click(home.getView(), R.id.storesituation);
            assertEquals(table.getString("ReseravteNum"), shown(R.id.revenum));
            click(home.getView(), R.id.resttoday);
            assertEquals(table.getString("EmployeeNoWork"), shown(R.id.rest));
            assertEquals(table.getString("EmployeeNoWorkNum"), label(home.getView(), R.id.resttodaycount));
            click(home.getView(), R.id.user_desc);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            StoreDBHelper stores = new StoreDBHelper(main);
            await(() -> stores.getStoreList(main).size() == 2);
        }
    }

    @Test
    public void longPressFreeCellBooksThePickedPerson() throws Exception {
        for (String user : USERS) {
            open(user);
            showDay(DAY);
            cell(hour, 0).performLongClick();
            Dialog add = ShadowDialog.getLatestDialog();
            assertEquals("新建预约", label(add, R.id.title));
            pickPerson(add, "王女士");
            assertEquals("王女士/100002", label(add, R.id.storeperson));
            tap(add, R.id.timelengthselectli, R.id.slecttimelength, 1);
            tap(add, R.id.starttimeselectli, R.id.selecttime, 2 * (hour + 1 - 9));
            click(add.getWindow().getDecorView(), R.id.savereve);
            await(() -> "王女士".equals(text(hour + 1, 0)));
            JSONObject r = last();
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
            assertEquals("王女士", label(detail, R.id.nickname));
            assertEquals("已确认", label(detail, R.id.allstate));
            assertEquals(DAY + " " + time(hour + 2, 0) + "-" + time(hour + 3, 0), label(detail, R.id.readtime));
            for (int id : new int[]{R.id.updatereve, R.id.deletereve, R.id.instore, R.id.consume}) {
                assertEquals(View.VISIBLE, detail.findViewById(id).getVisibility());
            }
            // a confirmed booking is consumed only after arrival; the toolbar's 消耗 is not tied to it
            click(detail.getWindow().getDecorView(), R.id.consume);
            assertEquals("请将此预约执行到店动作", latestToast());
            click(detail.getWindow().getDecorView(), R.id.closereve);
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
            click(detail.getWindow().getDecorView(), R.id.updatereve);
            Dialog edit = ShadowDialog.getLatestDialog();
            assertEquals("修改预约", label(edit, R.id.title));
            tap(edit, R.id.starttimeselectli, R.id.selecttime, 2 * (hour + 4 - 9));
            click(edit.getWindow().getDecorView(), R.id.savereve);
            await(() -> "张小姐".equals(text(hour + 4, 0)));
            assertEquals("", text(hour + 3, 0));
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
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.deletereve);
            Dialog cancel = ShadowDialog.getLatestDialog();
            ((EditText) cancel.findViewById(R.id.reason)).setText("临时有事");
            click(cancel.getWindow().getDecorView(), R.id.confirm);
            await(() -> "".equals(text(hour + 5, 0)) && free(hour + 5));
            assertEquals(30, reservation(id).getInt("Status"));
            assertEquals("临时有事", reservation(id).getString("CancelReason"));
        }
    }

    @Test
    public void logOutOpensLoginWithTheFormFilled() {
        for (String user : USERS) {
            open(user);
            click(home.getView(), R.id.loginout);
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.confirm);
            Intent next = shadowOf(main).getNextStartedActivity();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            assertEquals(user, ((EditText) login.findViewById(R.id.username)).getText().toString());
            assertEquals("123456", ((EditText) login.findViewById(R.id.password)).getText().toString());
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
                click(openDetail(past).getWindow().getDecorView(), R.id.closereve);
                freeCell().performLongClick();
                Dialog add = ShadowDialog.getLatestDialog();
                click(add.getWindow().getDecorView(), R.id.savereve);
                assertEquals("请选择预约人", latestToast());
                tap(add, R.id.starttimeselectli, R.id.selecttime, 0);
                assertEquals("已过当前时间不能预约", latestToast());
                // a save clears the start; the dialog closes a moment after the answer
                pickPerson(add, "王女士");
                click(add.getWindow().getDecorView(), R.id.timelengthselectli);
                RecyclerView lengths = (RecyclerView) add.findViewById(R.id.slecttimelength);
                View shortest = await(() -> lengths.findViewHolderForAdapterPosition(0)).itemView;
                int count = server.store().reservations().size();
                add.findViewById(R.id.savereve).performClick();
                waitUntil(() -> server.store().reservations().size() > count && !shadowOf(Looper.getMainLooper()).isIdle());
                assertTrue(add.isShowing());
                shortest.performClick();
                assertEquals("请先选择预约开始时间", latestToast());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Logs in as user and waits for the board's first table. */
    private void open(String user) {
        main = (FragmentActivity) loginAndOpenMain(user, "123456");
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("HomeFragment")) {
                home = f;
            }
        }
        hour = user.equals("gray") ? 9 : 15;
        await(() -> cell(9, 0));
    }

    /** Picks the day in the board's date picker and waits for its table. */
    private void showDay(LocalDate day) {
        View old = cell(9, 0);
        click(home.getView(), R.id.selecttime);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !old.isAttachedToWindow() && cell(9, 0) != null);
    }

    private Dialog openDetail(int h) {
        cell(h, 0).performClick();
        return await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.closereve) != null ? ShadowDialog.getLatestDialog() : null);
    }

    /** Chooses 预约人 in the member search as a user does: by name, the first hit. */
    private void pickPerson(Dialog add, String name) {
        click(add.getWindow().getDecorView(), R.id.selectperson);
        View search = await(() -> ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SearchDialog")).getView());
        click(search, R.id.spinnername);
        ((EditText) search.findViewById(R.id.searchcustomer)).setText(name);
        RecyclerView hits = (RecyclerView) search.findViewById(R.id.paylist);
        await(() -> hits.findViewHolderForAdapterPosition(0)).itemView.performClick();
    }

    /** Opens a dialog's row and taps an entry of its list. */
    private static void tap(Dialog d, int row, int list, int position) {
        click(d.getWindow().getDecorView(), row);
        RecyclerView rv = (RecyclerView) d.findViewById(list);
        await(() -> rv.findViewHolderForAdapterPosition(position)).itemView.performClick();
    }

    /** The board's cell of 李美 (the first column) at h:m; null before a table shows it. */
    private View cell(int h, int m) {
        return find(home.getView(), time(h, m));
    }

    private static View find(View v, String time) {
        View found = v.getId() == R.id.ll && "李美".equals(v.getTag(R.id.reve_emp_name)) && time.equals(v.getTag(R.id.reve_time)) ? v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = find(((ViewGroup) v).getChildAt(i), time);
            found = c != null ? c : found;
        }
        return found;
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

    private String text(int h, int m) {
        return ((TextView) cell(h, m).findViewById(R.id.content)).getText().toString();
    }

    private static String shown(int id) {
        return label(ShadowDialog.getLatestDialog(), id);
    }

    private static String label(Dialog d, int id) {
        return label(d.getWindow().getDecorView(), id);
    }

    private static String label(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String time(int h, int m) {
        return LocalTime.of(h, m).toString();
    }

    /** Books 李美 for an hour straight in the stand-in, as another desk would. */
    private static String book(String member, LocalDate day, int h) throws Exception {
        Map<String, String> p = params("date0", day.toString());
        p.put("memberid", member);
        p.put("employeeid", "101");
        p.put("starttime", time(h, 0));
        p.put("endtime", time(h + 1, 0));
        return server.store().saveReservation(p, false).getString("ReservationId");
    }

    private static Map<String, String> params(String key, String value) {
        Map<String, String> p = new HashMap<>();
        p.put("brandid", "1");
        p.put("storeid", "1");
        p.put(key, value);
        return p;
    }

    private static JSONObject reservation(String id) throws Exception {
        for (JSONObject r : server.store().reservations()) {
            if (r.getString("Id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    private static JSONObject last() {
        return server.store().reservations().get(server.store().reservations().size() - 1);
    }

    /** waitFor, letting the main looper's clock run on (delayed posts, the search's pause). */
    private static <T> T await(Supplier<T> condition) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.get();
        });
    }

    /** Waits without running the main looper. */
    private static void waitUntil(Supplier<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.get()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.yield();
        }
    }
}
