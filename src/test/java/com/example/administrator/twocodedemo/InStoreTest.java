package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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
        FragmentActivity main = (FragmentActivity) loginAndOpenMain(user, "123456");
        View cell = waitFor(() -> openCell(main.getWindow().getDecorView()));
        JSONObject r = reservation(cell.getTag(R.id.reve_id));
        cell.performClick();
        View detail = waitFor(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.instore));
        detail.performClick();
        View v = dialog(main, "InStoreDialog");
        click(v, R.id.libeaselect);
        waitFor(() -> clickText(v, "李美"));
        click(v, R.id.litimeselect);
        waitFor(() -> clickText(v, end));
        clickText(v, start);
        assertEquals(start + "-" + end, ((TextView) v.findViewById(com.code.library.R.id.time)).getText().toString());
        click(v, R.id.save);
        waitFor(() -> "到店成功".equals(latestToast()));
        assertEquals("9 101 " + start + " " + end, r.getInt("Status") + " " + r.getString("EmployeeId") + " "
                + r.getString("StartTime") + " " + r.getString("EndTime"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("InStoreDialog"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the board is drawn anew
        waitFor(() -> !cell.isAttachedToWindow());
    }

    private static JSONObject reservation(Object id) {
        for (JSONObject r : server.store().reservations()) {
            if (r.optString("Id").equals(String.valueOf(id))) return r;
        }
        return null;
    }

    /** A booked cell whose reservation can still be checked in. */
    private static View openCell(View v) {
        JSONObject r = v.getId() == R.id.ll ? reservation(v.getTag(R.id.reve_id)) : null;
        if (r != null && (r.optInt("Status") == 1 || r.optInt("Status") == 3)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = openCell(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    /** The view of the dialog fragment once shown. */
    static View dialog(FragmentActivity a, String tag) {
        return waitFor(() -> {
            DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
            return d == null ? null : d.getView();
        });
    }

    /** Taps the nearest clickable view holding the text; false if none is shown. */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            v.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
