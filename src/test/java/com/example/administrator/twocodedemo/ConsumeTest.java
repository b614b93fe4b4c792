package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import formal.bean.Member;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


public class ConsumeTest extends AppTestBase {

    @Test
    public void formalRecordsTwoItemsWithBeautician() throws Exception {
        consume("formal", "8001", "16:00", formal.twocodedemo.ConsumeActivity.class);
    }

    @Test
    public void grayRecordsTwoItemsWithBeautician() throws Exception {
        consume("gray", "8002", "17:00", ConsumeActivity.class);
    }

    @Test
    public void grayRefusesSubmitWithoutMemberOrItems() {
        Activity main = loginAndOpenMain("gray", "123456");
        click(main.getWindow().getDecorView(), R.id.consume);
        submit(open(main, ConsumeActivity.class), "请选择服务人员和护理项目");
    }

    @Test
    public void formalRefusesSubmitWithoutStore() {
        Activity main = loginAndOpenMain("brandformal", "123456");
        click(main.getWindow().getDecorView(), R.id.consume);
        submit(open(main, formal.twocodedemo.ConsumeActivity.class), "请选择门店");
    }

    /** Reservation board → the member's arrived reservation → 消耗: a package service and a plain item, one given 王丽. */
    private void consume(String user, String reveId, String start, Class<? extends FragmentActivity> screen) throws Exception {
        // 张小姐's reservation today, already arrived (到店)
        server.store().reservations().add(new JSONObject(server.store().reservations().get(0).toString())
                .put("Id", reveId).put("Status", 9).put("StartTime", start).put("EndTime", start.replace(":00", ":30")));
        Activity main = loginAndOpenMain(user, "123456");
        waitFor(() -> find(main.getWindow().getDecorView(), R.id.ll, reveId)).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().<View>findViewById(R.id.consume)).performClick();
        ActivityController<? extends FragmentActivity> screenCtl = open(main, screen);
        FragmentActivity c = screenCtl.get();
        RecyclerView items = c.findViewById(R.id.productList);
        waitFor(() -> items.getAdapter().getItemCount() == 7);
        // another member from the search (J9's sticky Member) replaces the lists instead of adding to them
        EventBus.getDefault().postSticky(new Member("2", "100002", "王女士", "1"));
        waitFor(() -> items.getAdapter().getItemCount() == 0);
        EventBus.getDefault().postSticky(new Member("1", "100001", "张小姐", "2"));
        waitFor(() -> items.getAdapter().getItemCount() == 7);
        row(items, "面部深层清洁").findViewById(R.id.select).performClick();
        row(items, "焕颜护理套餐").findViewById(R.id.select).performClick();
        DialogFragment nursing = waitFor(() -> (DialogFragment) c.getSupportFragmentManager().findFragmentByTag("ConsumeDialog"));
        waitFor(() -> row(nursing.getView().findViewById(R.id.swipe_target), "肩颈舒缓护理")).performClick();
        click(nursing.getView(), R.id.confirm);
        RecyclerView chosen = c.findViewById(R.id.list);
        row(chosen, "肩颈舒缓护理").findViewById(R.id.addbea).performClick();
        DialogFragment beas = waitFor(() -> (DialogFragment) c.getSupportFragmentManager().findFragmentByTag("BeaDialog"));
        row(beas.getView().findViewById(R.id.beaList), "王丽").findViewById(R.id.select).performClick();
        click(beas.getView(), R.id.confirm);
        assertEquals("王丽:40,", ((TextView) row(chosen, "肩颈舒缓护理").findViewById(R.id.bea)).getText().toString());
        ((EditText) c.findViewById(R.id.mark)).setText("补水");
        int before = server.store().consumes().size();
        submit(screenCtl, "消耗数据提交完成");
        assertTrue(c.isFinishing());
        JSONObject sent = server.store().consumes().get(before);
        assertEquals("1 补水 [\"" + reveId + "\"]", sent.getString("MemberId") + " " + sent.getString("Remark") + " " + sent.get("Reservations"));
        JSONArray lines = sent.getJSONArray("Lines");
        assertEquals("面部深层清洁 7 李美", line(lines.getJSONObject(0)));
        assertEquals("肩颈舒缓护理 10 王丽", line(lines.getJSONObject(1)));
    }

    private static ActivityController<? extends FragmentActivity> open(Activity main, Class<? extends FragmentActivity> screen) {
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Taps 提交 and waits for the toast, then stops the screen as the system would: it leaves the shared event bus. */
    private static void submit(ActivityController<? extends FragmentActivity> screen, String toast) {
        click(screen.get().getWindow().getDecorView(), R.id.submit);
        waitFor(() -> toast.equals(latestToast()));
        screen.pause().stop();
    }

    private static String line(JSONObject l) throws Exception {
        return l.getString("Name") + " " + l.getString("HuLiIntervalDays") + " "
                + l.getJSONArray("Beauticians").getJSONObject(0).getString("BeauticianName");
    }

    /** The view with this id whose reve_id tag is tag or, for id 0, the text view showing tag. */
    private static View find(View v, int id, String tag) {
        if (id == 0 ? v instanceof TextView && ((TextView) v).getText().toString().contains(tag)
                : v.getId() == id && tag.equals(String.valueOf(v.getTag(R.id.reve_id)))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), id, tag);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), 0, text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
