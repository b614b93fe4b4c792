/*
 * Robolectric tests of the two main screens. The gray login opens Main2Activity with five tabs and
 * the formal login opens FormalMainActivity with four, and each tab tap selects its page. A swipe
 * to the sign page checks its tab, so the reservation tab still leads back.
 */
package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import formal.twocodedemo.FormalMainActivity;

import java.util.List;

import org.junit.Test;

public class MainScreensTest extends AppTestBase {

    @Test
    public void grayLoginOpensMain2ActivityWithFiveTabsEachShowingItsPage() {
        Activity main = loginAndOpenMain("gray", "123456");
        assertTrue(main instanceof Main2Activity);
        assertTabsShowTheirPages(main, R.id.radioGroup, R.id.viewPager, 5);
    }

    @Test
    public void formalLoginOpensFormalMainWithFourTabsEachShowingItsPage() {
        Activity main = loginAndOpenMain("formal", "123456");
        assertTrue(main instanceof FormalMainActivity);
        assertTabsShowTheirPages(main, R.id.formal_tab_group, R.id.formal_view_pager, 4);
    }

    @Test
    public void graySwipeChecksItsTabSoTheTabBeforeItLeadsBack() {
        swipeThenTapTheTabBefore("gray", R.id.radioGroup, R.id.viewPager, R.id.btn_sign, R.id.btn_reve);
    }

    @Test
    public void formalSwipeChecksItsTabSoTheTabBeforeItLeadsBack() {
        swipeThenTapTheTabBefore("formal", R.id.formal_tab_group, R.id.formal_view_pager, R.id.formal_tab_sign, R.id.formal_tab_reve);
    }

    /** A swipe to 签名 checks its tab; then a tap on 预约, the tab checked before it, leads back. */
    private static void swipeThenTapTheTabBefore(String user, int tabsId, int pagerId, int signTab, int reveTab) {
        Activity main = loginAndOpenMain(user, "123456");
        RadioGroup tabs = main.findViewById(tabsId);
        ViewPager pager = main.findViewById(pagerId);
        // Page 2 is the sign page, and the idle lets the pager and its change listener settle
        // before the checked tab is read.
        pager.setCurrentItem(2);
        idleFor(1000);
        assertEquals(signTab, tabs.getCheckedRadioButtonId());
        click(tabs, reveTab);
        // The reservation tab is page 0.
        assertEquals(0, pager.getCurrentItem());
    }

    private static void assertTabsShowTheirPages(Activity main, int tabsId, int pagerId, int count) {
        RadioGroup tabs = main.findViewById(tabsId);
        ViewPager pager = main.findViewById(pagerId);
        assertEquals(count, tabs.getChildCount());
        List<Fragment> pages = ((FragmentActivity) main).getSupportFragmentManager().getFragments();
        // Tapping from the last tab down to the first moves the pager each time and ends on page
        // 0.
        for (int i = count - 1; i >= 0; i--) {
            click(tabs, tabs.getChildAt(i).getId());
            assertEquals(i, pager.getCurrentItem());
        }
        // After the taps there must be one fragment per tab, and every fragment's view must be
        // shown, not only the current page's.
        assertEquals(count, pages.size());
        for (Fragment page : pages) {
            assertTrue(page.getView() != null && page.getView().isShown());
        }
    }
}
