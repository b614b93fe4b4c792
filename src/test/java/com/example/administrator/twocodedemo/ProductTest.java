/*
 * Robolectric tests of the product tab for the gray and formal screens. The tab has a three-entry
 * menu on the left, the selected entry's products on the right with up to three pictures each, a
 * pager of a product's details and a full-screen picture viewer. Several tests read the fragment's
 * private lists through ReflectionHelpers to check that they change only when an answer is
 * handled, not while it is held back. Others edit the test server's store JSON under its lock to
 * give an empty menu or a product with no pictures, or destroy the main activity while an answer
 * is pending.
 */
package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import formal.bean.Product;
import formal.bean.RightProduct;
import formal.bean.RightProductItem;
import formal.twocodedemo.ViewPagerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class ProductTest extends AppTestBase {

    @Test
    public void formalShowsTwoMenusAndOpensPicture() {
        browse("formal", R.id.formal_tab_product, formal.fragment.ProductFragment.class);
    }

    @Test
    public void grayShowsTwoMenusAndOpensPicture() {
        browse("gray", R.id.btn_product, fragment.ProductFragment.class);
    }

    /**
     * The gray and formal screens use different ProductFragment classes but the same view ids, so
     * one walk-through serves both.
     */
    private void browse(String user, int tab, Class<? extends Fragment> cls) {
        FragmentActivity main = loginAndOpenMain(user, "123456");
        View tabView = waitFor(() -> fragment(main, cls).getView());
        RecyclerView menu = tabView.findViewById(R.id.list);
        RecyclerView right = tabView.findViewById(R.id.rightlist);
        // The menu fills before its tab is tapped, and three entries are expected.
        waitFor(() -> menu.getChildCount() == 3);
        click(root(main), tab);
        // the first entry is selected: its product with its two pictures
        View row = waitFor(() -> right.getChildAt(0));
        assertEquals("面部护理", text(tabView, R.id.textview_title));
        assertEquals("面部深层清洁", text(row, R.id.totaltitle));
        assertEquals("蒸汽导入，补水舒缓", text(row, R.id.secondtitle));
        waitFor(() -> shown(row, R.id.firstimage) && shown(row, R.id.secondimage));
        // This product has two pictures, so the third slot stays empty.
        assertNull(((ImageView) row.findViewById(R.id.thirdimage)).getDrawable());
        // the row's details in the pager; the second picture opens the viewer at that picture
        row.performClick();
        ViewPager pager = tabView.findViewById(R.id.viewPager);
        waitFor(() -> pager.getChildCount() == 2);
        // Jumps to the second page without animation, then taps the first view in the pager's
        // second child.
        pager.setCurrentItem(1, false);
        ((ViewGroup) pager.getChildAt(1)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The viewer gets both picture addresses, built from the server url, e.g.
        // <url>/files/pad/11.png, and must open at index 1.
        String files = server.url() + "/files/pad/";
        assertEquals(Arrays.asList(files + "11.png", files + "12.png"), intent.getSerializableExtra("mList"));
        Activity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        // The viewer's pager is the first child of its content view, and each of its pages must be
        // an ImageView with a picture.
        ViewPager pages = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pages.getCurrentItem());
        waitFor(() -> pages.getChildCount() == 2 && shown(pages.getChildAt(0), 0) && shown(pages.getChildAt(1), 0));
        // the second menu entry's product
        menu.getChildAt(1).performClick();
        waitFor(() -> "肩颈舒缓护理".equals(text(right.getChildAt(0), R.id.totaltitle)));
        assertEquals("身体护理", text(tabView, R.id.textview_title));
        waitFor(() -> shown(right.getChildAt(0), R.id.firstimage));
        // 刷新 shows the first entry again: its row is highlighted, and the back arrow returns to it
        click(tabView, R.id.refresh);
        waitFor(() -> "面部深层清洁".equals(text(right.getChildAt(0), R.id.totaltitle)));
        assertEquals("面部护理", text(tabView, R.id.textview_title));
        // After 刷新 only the first menu row is selected.
        assertEquals(Arrays.asList(true, false), Arrays.asList(menu.getChildAt(0).isSelected(), menu.getChildAt(1).isSelected()));
        right.getChildAt(0).performClick();
        waitFor(() -> pager.getChildCount() == 2);
        click(tabView, R.id.back);
        waitFor(() -> right.isShown() && right.getChildCount() > 0);
        assertEquals("面部护理", text(tabView, R.id.textview_title));
        assertEquals("面部深层清洁", text(right.getChildAt(0), R.id.totaltitle));
    }

    /** 刷新's menu, a menu entry's products and a product's pictures reach their shown lists on the main thread only. */
    @Test
    public void grayListsChangeOnTheMainThread() {
        FragmentActivity main = loginAndOpenMain("gray", "123456");
        Fragment product = waitFor(() -> fragment(main, fragment.ProductFragment.class));
        View tabView = waitFor(product::getView);
        RecyclerView menu = tabView.findViewById(R.id.list);
        RecyclerView right = tabView.findViewById(R.id.rightlist);
        waitFor(() -> right.getChildCount() > 0 && shown(right.getChildAt(0), R.id.secondimage));
        // The private fields are read once, and later checks look at these same list objects, so
        // they see changes made in place but not a field that is given a new list.
        List<Object> entries = ReflectionHelpers.getField(product, "mProductList");
        List<RightProduct> groups = ReflectionHelpers.getField(product, "mRightProductList");
        List<Object> pictures = ReflectionHelpers.getField(product, "mRightSelectProductList");
        // The copy and the first shown group are compared by identity below to tell when the
        // answer's objects have replaced them.
        List<Object> shownEntries = new ArrayList<>(entries);
        Object shownGroup = groups.get(0);
        // 刷新: the menu keeps the entries shown until the main thread takes the answer's
        answerHeld(() -> tabView.findViewById(R.id.refresh).performClick());
        // Right after the held tap the menu list still equals the copy.
        assertEquals(shownEntries, entries);
        waitFor(() -> entries.get(0) != shownEntries.get(0) && groups.get(0) != shownGroup
                && right.getChildCount() > 0 && shown(right.getChildAt(0), R.id.secondimage));
        // 身体护理: the products shown stay until then, as do a product's pictures (none yet)
        answerHeld(() -> menu.getChildAt(1).performClick());
        assertEquals("面部深层清洁", groups.get(0).getTitle());
        waitFor(() -> "肩颈舒缓护理".equals(text(right.getChildAt(0), R.id.totaltitle)) && shown(right.getChildAt(0), R.id.firstimage));
        answerHeld(() -> right.getChildAt(0).performClick());
        // The pictures list is still empty right after the held tap, and it holds one picture once
        // the answer is handled.
        assertEquals(0, pictures.size());
        ViewPager pager = tabView.findViewById(R.id.viewPager);
        waitFor(() -> pictures.size() == 1 && pager.getChildCount() == 1);
    }

    /** 产品 after an empty first menu, then a product with no pictures (保湿面霜): it shows none of another's, and no tap throws. */
    @Test
    public void grayEmptyMenuAndPicturelessProduct() throws Exception {
        // The store's brand and product JSON are taken through reflection, and the current
        // ProductTypes array is kept to be put back.
        JSONObject brand = ReflectionHelpers.getField(server.store(), "brand");
        JSONArray types = brand.getJSONArray("ProductTypes");
        List<JSONObject> products = ReflectionHelpers.getField(server.store(), "products");
        // Under the store's lock the brand gets no product types and the third product gets no
        // pictures.
        synchronized (server.store()) {
            brand.put("ProductTypes", new JSONArray());
            products.get(2).put("Pictures", new JSONArray());
        }
        FragmentActivity main = loginAndOpenMain("gray", "123456");
        View tabView = waitFor(() -> fragment(main, fragment.ProductFragment.class).getView());
        RecyclerView menu = tabView.findViewById(R.id.list);
        RecyclerView right = tabView.findViewById(R.id.rightlist);
        click(root(main), R.id.btn_product);
        waitFor(() -> server.answered() >= 0);
        // With no types, the menu adapter has no items.
        assertEquals(0, menu.getAdapter().getItemCount());
        // the bus logs what its subscriber (reloadData) throws
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.type == Log.ERROR));
        synchronized (server.store()) {
            // The types are put back so that 刷新 can fill the menu again.
            brand.put("ProductTypes", types);
        }
        click(tabView, R.id.refresh);
        waitFor(() -> menu.getChildCount() == 3 && right.getChildCount() > 0 && "温和洁面，深层清洁毛孔".equals(text(right.getChildAt(0), R.id.firsttitle)));
        menu.getChildAt(2).performClick();
        // The lambda yields null until the first row shows 保湿面霜, and then yields the row itself.
        View row = waitFor(() -> right.getChildCount() > 0 && "保湿面霜".equals(text(right.getChildAt(0), R.id.totaltitle)) ? right.getChildAt(0) : null);
        // its row shows none of the last product's pictures
        assertEquals("", text(row, R.id.firsttitle));
        // its 更多 and the row itself: there is no picture to open
        click(row, R.id.more);
        row.performClick();
        waitFor(() -> server.answered() >= 0);
        // The right list must still be visible after both taps.
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    /** The main screen closes while a product's pictures are on the way: the answer finds no screen and is let go. */
    @Test
    public void grayPicturesAfterLeavingAreLetGo() {
        // The controller is kept so the test can pause, stop and destroy the main activity itself.
        ActivityController<? extends FragmentActivity> main = openNext(tapLogin("gray", "123456"));
        View tabView = waitFor(() -> fragment(main.get(), fragment.ProductFragment.class).getView());
        RecyclerView right = tabView.findViewById(R.id.rightlist);
        View row = waitFor(() -> right.getChildCount() > 0 && shown(right.getChildAt(0), R.id.secondimage) ? right.getChildAt(0) : null);
        // before is the server's answered() value before the tap, and the later wait needs it to
        // grow.
        int before = waitFor(() -> server.answered() >= 0 ? server.answered() : null);
        // While the store's lock is held, the row is tapped, the activity destroyed and the main
        // looper drained, so that the pictures request is answered only after the screen is gone.
        synchronized (server.store()) {
            row.performClick();
            main.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> server.answered() > before);
        // Beyond reaching an idle main looper, the test has no assertion of its own.
        waitFor(() -> shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Picasso hands its pictures to the main thread in batches, 200 ms apart on the clock: waitFor moves it on. */
    private static boolean shown(View root, int id) {
        // An id of 0 means root itself is the ImageView; otherwise the view with that id is looked
        // up and cast.
        return ((ImageView) (id == 0 ? root : root.findViewById(id))).getDrawable() != null;
    }

    @Test
    public void formalListsAreReplacedOnTheMainThread() {
        FragmentActivity main = loginAndOpenMain("formal", "123456");
        Fragment product = fragment(main, formal.fragment.ProductFragment.class);
        View tabView = waitFor(() -> product.getView());
        RecyclerView menu = tabView.findViewById(R.id.list);
        RecyclerView right = tabView.findViewById(R.id.rightlist);
        ViewPager pager = tabView.findViewById(R.id.viewPager);
        waitFor(() -> menu.getChildCount() == 3);
        click(root(main), R.id.formal_tab_product);
        waitFor(() -> right.getChildCount() > 0 && shown(right.getChildAt(0), R.id.firstimage) && shown(right.getChildAt(0), R.id.secondimage));
        List<Product> menuList = ReflectionHelpers.getField(product, "mProductList");
        List<RightProduct> rightList = ReflectionHelpers.getField(product, "mRightProductList");
        List<RightProductItem> pictures = ReflectionHelpers.getField(product, "mRightSelectProductList");
        // each answer waits for the main thread: until it runs, the lists hold what is shown
        Product first = menuList.get(0);
        // held is given the fragment's handler field name and a message code along with the tap.
        held(product, "myHandler", 11111, () -> tabView.findViewById(R.id.refresh).performClick());
        // This compares identity, not equality: the first entry must still be the same object.
        assertSame(first, menuList.get(0));
        waitFor(() -> menuList.get(0) != first && right.getChildCount() > 0);
        right.getChildAt(0).performClick();
        waitFor(() -> pager.getChildCount() == 2);
        click(tabView, R.id.back);
        waitFor(() -> right.isShown() && right.getChildCount() > 0);
        held(product, "myRightHandler", 333333, () -> menu.getChildAt(1).performClick());
        // The right list still holds the first entry's product until its handler runs.
        assertEquals("面部深层清洁", rightList.get(0).getTitle());
        waitFor(() -> "肩颈舒缓护理".equals(text(right.getChildAt(0), R.id.totaltitle)) && shown(right.getChildAt(0), R.id.firstimage));
        held(product, "myRightSelectHandler", 666666, () -> right.getChildAt(0).performClick());
        // Before the answer, pictures still holds the earlier product's two pictures, 11 and 12,
        // and afterwards a single one, 21.
        assertEquals(Arrays.asList("11", "12"), Arrays.asList(pictures.get(0).getPadinfoId(), pictures.get(1).getPadinfoId()));
        waitFor(() -> pager.getChildCount() == 1);
        assertEquals("21", pictures.get(0).getPadinfoId());
    }

    @Test
    public void formalProductWithoutPicturesAndLeavingWhileADetailLoads() throws Exception {
        List<JSONObject> products = ReflectionHelpers.getField(server.store(), "products");
        // The third product is given no pictures before login.
        products.get(2).put("Pictures", new JSONArray());
        ActivityController<? extends FragmentActivity> controller = openNext(tapLogin("formal", "123456"));
        FragmentActivity main = controller.get();
        click(root(main), R.id.formal_tab_product);
        View tabView = fragment(main, formal.fragment.ProductFragment.class).getView();
        RecyclerView menu = tabView.findViewById(R.id.list);
        RecyclerView right = tabView.findViewById(R.id.rightlist);
        waitFor(() -> right.getChildCount() > 0 && "温和洁面，深层清洁毛孔".equals(text(right.getChildAt(0), R.id.firsttitle)));
        // 保湿面霜 has no pictures: its row shows none of another's, and a tap on it or 更多 opens nothing
        menu.getChildAt(2).performClick();
        waitFor(() -> "保湿面霜".equals(text(right.getChildAt(0), R.id.totaltitle)));
        // An empty first title shows that the row kept nothing from the product shown before it.
        assertEquals("", text(right.getChildAt(0), R.id.firsttitle));
        right.getChildAt(0).performClick();
        click(right.getChildAt(0), R.id.more);
        // After the taps and a 500 ms idle, the list must still be shown.
        idleFor(500);
        assertTrue(right.isShown());
        // leaving the screen while a detail loads
        menu.getChildAt(0).performClick();
        waitFor(() -> "面部深层清洁".equals(text(right.getChildAt(0), R.id.totaltitle)) && shown(right.getChildAt(0), R.id.secondimage));
        Fragment product = fragment(main, formal.fragment.ProductFragment.class);
        // The row is tapped and the activity destroyed while the store's lock is held, so that the
        // detail's answer comes after the screen is gone.
        synchronized (server.store()) {
            right.getChildAt(0).performClick();
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A held call with a no-op action on the select handler is followed by a short idle, and
        // no assertion follows, so the test checks only that nothing throws.
        held(product, "myRightSelectHandler", 666666, () -> { });
        idleFor(100);
    }
}
