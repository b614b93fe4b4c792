/*
 * Robolectric tests that check a reservation in through the 到店 dialog for a formal and a gray
 * login. Each then checks the server's reservation record, that the dialog is gone and that the
 * board is redrawn. Board cells are matched to store records by the id in their R.id.reve_id tag.
 * A further test covers a staff list that arrives late, closing the dialog before a save is
 * answered, and a stopped server.
 */
package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InStoreTest extends AppTestBase {

    @Test
    public void formalArrival() throws Exception {
        arrive("formal", "09:00", "09:30");
    }

    @Test
    public void grayArrival() throws Exception {
        arrive("gray", "09:30", "10:00");
    }

    /** Board → booked cell → 到店: picks 李美 and the range (end tapped first), saves. */
    private void arrive(String user, String start, String end) throws Exception {
        FragmentActivity main = loginAndOpenMain(user, "123456");
        // waitFor keeps looking until the board shows a cell whose tagged reservation can still be
        // checked in.
        View cell = waitFor(() -> find(root(main), v -> v.getId() == R.id.ll && canCheckIn(reservation(v.getTag(R.id.reve_id)))));
        // r is read again after the save, so the assertions below expect its fields to hold what
        // the save sent.
        JSONObject r = reservation(cell.getTag(R.id.reve_id));
        cell.performClick();
        click(root(latestDialogWith(R.id.instore)), R.id.instore);
        View v = dialog(main, "InStoreDialog");
        click(v, R.id.libeaselect);
        waitFor(() -> clickText(v, "李美"));
        click(v, R.id.litimeselect);
        // The end slot is tapped before the start, and the time field must still read start-end,
        // e.g. 09:00-09:30 for the formal run.
        waitFor(() -> clickText(v, end));
        clickText(v, start);
        assertEquals(start + "-" + end, text(v, R.id.time));
        click(v, R.id.save);
        waitFor(() -> "到店成功".equals(latestToast()));
        // One string compares status, employee id and both times at once, e.g. "9 101 09:00 09:30"
        // for the formal run.
        assertEquals("9 101 " + start + " " + end, r.getInt("Status") + " " + r.getString("EmployeeId") + " "
                + r.getString("StartTime") + " " + r.getString("EndTime"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("InStoreDialog"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the board is drawn anew
        waitFor(() -> !cell.isAttachedToWindow());
    }

    /** 到店: the staff fill on the main thread; closed before its arrival answers; with the network down, loading and saving tell the user and the dialog stays. */
    @Test
    public void formalArrivalClosedEarlyOrFailingIsHandled() throws Exception {
        FragmentActivity main = loginAndOpenMain("formal", "123456");
        View cell = waitFor(() -> find(root(main), v -> v.getId() == R.id.ll && canCheckIn(reservation(v.getTag(R.id.reve_id)))));
        JSONObject r = reservation(cell.getTag(R.id.reve_id));
        cell.performClick();
        View detail = root(latestDialogWith(R.id.instore));
        answerHeld(() -> click(detail, R.id.instore));
        View v = main.getSupportFragmentManager().findFragmentByTag("InStoreDialog").getView();
        RecyclerView beas = v.findViewById(R.id.beaList);
        assertEquals(0, beas.getAdapter().getItemCount());
        waitFor(() -> beas.getAdapter().getItemCount() > 0);
        // Save and back are both tapped while this thread holds the store's lock, so that the
        // dialog closes before the save is answered.
        synchronized (server.store()) {
            click(v, R.id.save);
            click(v, R.id.back);
        }
        // The status change shows the save still reached the server, and after a short idle no
        // success toast may have appeared.
        waitFor(() -> r.optInt("Status") == 9);
        idleFor(100);
        assertNotEquals("到店成功", latestToast());
        click(detail, R.id.closereve);
        waitFor(() -> find(root(main), x -> x.getId() == R.id.ll && canCheckIn(reservation(x.getTag(R.id.reve_id))))).performClick();
        View other = root(latestDialogWith(R.id.instore));
        server.stop();
        click(other, R.id.instore);
        waitFor(() -> "网络连接失败".equals(latestToast()));
        // The count makes the next wait need a new toast, since the last one already has the same
        // text.
        int told = ShadowToast.shownToastCount();
        click(dialog(main, "InStoreDialog"), R.id.save);
        waitFor(() -> ShadowToast.shownToastCount() == told + 1 && "网络连接失败".equals(latestToast()));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("InStoreDialog"));
    }

    /**
     * Ids are compared as strings because the tag is an Object, and null comes back when no record
     * matches.
     */
    private static JSONObject reservation(Object id) {
        for (JSONObject r : server.store().reservations()) {
            if (r.optString("Id").equals(String.valueOf(id))) return r;
        }
        return null;
    }

    /** A booked reservation that can still be checked in. */
    private static boolean canCheckIn(JSONObject r) {
        return r != null && (r.optInt("Status") == 1 || r.optInt("Status") == 3);
    }
}
