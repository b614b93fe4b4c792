package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

public class SignTest extends AppTestBase {

    @Test
    public void formalSignsAConsumption() throws Exception {
        signs("formal");
    }

    @Test
    public void graySignsAConsumption() throws Exception {
        signs("gray");
    }

    @Test
    public void emptyPadIsRefusedInBothTrees() throws Exception {
        String id = consume();
        for (String user : new String[]{"formal", "gray"}) {
            View sign = openSign(user);
            draw(sign);
            click(sign, R.id.clear);
            ShadowToast.reset();
            click(sign, R.id.confirm);
            assertEquals("您没有签名~", latestToast());
        }
        assertFalse(server.store().signatures().containsKey(id));
    }

    /** 刷新's records and the first record's items reach their shown lists on the main thread only. */
    @Test
    public void grayListsChangeOnTheMainThread() throws Exception {
        consume();
        FragmentActivity main = loginAndOpenMain("gray", "123456");
        click(root(main), R.id.btn_sign);
        Fragment f = waitFor(() -> fragment(main, fragment.SignFragment.class));
        View sign = waitFor(f::getView);
        waitFor(() -> sign.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        RecyclerView list = sign.findViewById(R.id.list);
        List<Object> items = ReflectionHelpers.getField(f, "mDetailDatas");
        List<Object> shownItems = new ArrayList<>(items);
        assertEquals(1, list.getAdapter().getItemCount());
        // a second record, then 刷新: the one row shown stays until the main thread takes both
        consume();
        answerHeld(() -> sign.findViewById(R.id.refresh).performClick());
        assertEquals(1, list.getAdapter().getItemCount());
        // the main thread takes the two records and asks for the first one's items
        answerHeld(() -> { });
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(shownItems, items);
        waitFor(() -> items.size() == 1 && items.get(0) != shownItems.get(0));
    }

    /** The main screen closes while a signature and a record's detail are on their way: the answers find no screen and are let go. */
    @Test
    public void graySignatureAfterLeavingIsLetGo() throws Exception {
        String id = consume();
        ActivityController<? extends FragmentActivity> main = openNext(tapLogin("gray", "123456"));
        click(root(main.get()), R.id.btn_sign);
        View sign = waitFor(() -> fragment(main.get(), fragment.SignFragment.class).getView());
        waitFor(() -> sign.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        draw(sign);
        View record = row((RecyclerView) sign.findViewById(R.id.list), 0);
        synchronized (server.store()) {
            click(sign, R.id.confirm);
            record.performClick();
            main.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> server.store().signatures().containsKey(id));
        waitFor(() -> server.answered() >= 0);
    }

    /** Three unsigned records, newest first: the second row's is signed, then the list shows and highlights the first. */
    private void signs(String user) throws Exception {
        consume();
        String id = consume();
        consume();
        View sign = openSign(user);
        RecyclerView list = sign.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        tapRow(list, 1);
        waitFor(() -> row(list, 1).isSelected());
        assertEquals("/*******0001", text(sign, R.id.tel));
        draw(sign);
        click(sign, R.id.confirm);
        waitFor(() -> "亲，谢谢您的签名".equals(latestToast()));
        byte[] png = server.store().signatures().get(id);
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(true, false), Arrays.asList(row(list, 0).isSelected(), row(list, 1).isSelected()));
    }

    /** A consumption for 张小姐 (member 1, store 1), posted as the consume screen does; answers its id. */
    private static String consume() throws Exception {
        String line = server.store().orders().get(0).getJSONArray("Lines").getJSONObject(2).getString("Id");
        FormBody body = new FormBody.Builder().add("BrandId", "1").add("Id", "").add("MemberId", "1").add("StoreId", "1")
                .add("Status", "5").add("Date0", "2024-05-01 10:00").add("wm_consume_nursing[0].OrderProductId", line)
                .add("wm_consume_nursing[0].Worth1", "1").build();
        String reply = new OkHttpClient().newCall(new Request.Builder()
                .url(server.url() + "/api/pad/Consume/PostConsume?loginUserId=301&loginUserName=formal").post(body).build())
                .execute().body().string();
        return new JSONObject(reply).getString("ConsumeId");
    }

    /** Logs in, taps the 签名 tab and waits for the first record's detail; answers the tab's view. */
    private static View openSign(String user) {
        boolean gray = user.equals("gray");
        FragmentActivity main = loginAndOpenMain(user, "123456");
        click(root(main), gray ? R.id.btn_sign : R.id.formal_tab_sign);
        View sign = waitFor(() -> fragment(main, gray ? fragment.SignFragment.class : formal.fragment.SignFragment.class).getView());
        waitFor(() -> sign.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        return sign;
    }

    private static void draw(View sign) {
        View pad = sign.findViewById(R.id.pathview);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    @Test
    public void formalListsReplacedOnTheMainThreadAndLeftWhileUploading() throws Exception {
        String id = consume();
        ActivityController<? extends FragmentActivity> controller = openNext(tapLogin("formal", "123456"));
        FragmentActivity main = controller.get();
        click(root(main), R.id.formal_tab_sign);
        Fragment fragment = fragment(main, formal.fragment.SignFragment.class);
        View sign = fragment.getView();
        RecyclerView list = sign.findViewById(R.id.list);
        waitFor(() -> sign.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        // each answer waits for the main thread: until it runs, the lists hold what is shown, also
        // when the record was signed on another pad and the list comes back empty
        server.store().postSignature(Map.of("consumeid", id, "img", "AAAA"));
        held(fragment, "noOrderHandler", 555555, () -> sign.findViewById(R.id.refresh).performClick());
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> sign.findViewById(R.id.imageLayout).isShown());
        assertEquals(0, list.getAdapter().getItemCount());
        consume();
        consume();
        held(fragment, "myHandler", 11111, () -> sign.findViewById(R.id.refresh).performClick());
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 2 && sign.findViewById(R.id.scrollview).isShown());
        List<?> details = ReflectionHelpers.getField(fragment, "mDetailDatas");
        Object item = details.get(0);
        held(fragment, "projectHandler", 444444, () -> row(list, 1).performClick());
        assertSame(item, details.get(0));
        waitFor(() -> details.get(0) != item);
        // leaving the screen while the signature uploads and a record's detail loads
        draw(sign);
        View record = row(list, 0);
        synchronized (server.store()) {
            click(sign, R.id.confirm);
            record.performClick();
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> server.store().signatures().size() == 2);
        // the upload's callback runs on its own thread a moment after the answer
        Thread.sleep(300);
    }
}
