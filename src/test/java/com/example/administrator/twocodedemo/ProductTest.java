package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import formal.twocodedemo.ViewPagerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductTest extends AppTestBase {

    @Test
    public void formalShowsTwoMenusAndOpensPicture() {
        browse("formal", R.id.formal_tab_product, formal.fragment.ProductFragment.class);
    }

    @Test
    public void grayShowsTwoMenusAndOpensPicture() {
        browse("gray", R.id.btn_product, fragment.ProductFragment.class);
    }

    private void browse(String user, int tab, Class<? extends Fragment> cls) {
        FragmentActivity main = loginAndOpenMain(user, "123456");
        View tabView = waitFor(() -> fragment(main, cls).getView());
        RecyclerView menu = tabView.findViewById(R.id.list);
        RecyclerView right = tabView.findViewById(R.id.rightlist);
        waitFor(() -> menu.getChildCount() == 3);
        click(root(main), tab);
        // the first entry is selected: its product with its two pictures
        View row = waitFor(() -> right.getChildAt(0));
        assertEquals("面部护理", text(tabView, R.id.textview_title));
        assertEquals("面部深层清洁", text(row, R.id.totaltitle));
        assertEquals("蒸汽导入，补水舒缓", text(row, R.id.secondtitle));
        waitFor(() -> shown(row, R.id.firstimage) && shown(row, R.id.secondimage));
        assertNull(((ImageView) row.findViewById(R.id.thirdimage)).getDrawable());
        // the row's details in the pager; the second picture opens the viewer at that picture
        row.performClick();
        ViewPager pager = tabView.findViewById(R.id.viewPager);
        waitFor(() -> pager.getChildCount() == 2);
        pager.setCurrentItem(1, false);
        ((ViewGroup) pager.getChildAt(1)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        String files = server.url() + "/files/pad/";
        assertEquals(Arrays.asList(files + "11.png", files + "12.png"), intent.getSerializableExtra("mList"));
        Activity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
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
        assertEquals(Arrays.asList(true, false), Arrays.asList(menu.getChildAt(0).isSelected(), menu.getChildAt(1).isSelected()));
        right.getChildAt(0).performClick();
        waitFor(() -> pager.getChildCount() == 2);
        click(tabView, R.id.back);
        waitFor(() -> right.isShown() && right.getChildCount() > 0);
        assertEquals("面部护理", text(tabView, R.id.textview_title));
        assertEquals("面部深层清洁", text(right.getChildAt(0), R.id.totaltitle));
    }

    /** Picasso hands its pictures to the main thread in batches, 200 ms apart on the clock: waitFor moves it on. */
    private static boolean shown(View root, int id) {
        return ((ImageView) (id == 0 ? root : root.findViewById(id))).getDrawable() != null;
    }
}
