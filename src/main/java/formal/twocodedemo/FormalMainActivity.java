/*
 * Hosts four pages in a ViewPager with a RadioGroup as the tab bar and keeps the two in step both
 * ways. A tap checks a radio button, which posts a sticky MessageEvent naming the tab and then
 * shows its page; a swipe selects the page, restyles the tabs and checks the matching button,
 * which fires the same tap path. From API level 23 it also asks for the camera permission at
 * start.
 */
package formal.twocodedemo;

import adapter.TabPageAdapter;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.administrator.twocodedemo.R;
import com.yanzhenjie.permission.AndPermission;

import de.greenrobot.event.EventBus;

import formal.bean.MessageEvent;
import formal.fragment.CodeFragment;
import formal.fragment.HomeFragment;
import formal.fragment.ProductFragment;
import formal.fragment.SignFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen of the formal release: four tabs (预约, 产品, 签名, 收款) over a ViewPager. Tapping a
 * tab posts a sticky MessageEvent that makes its fragment reload.
 */
public class FormalMainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    //图片未选中
    private int[] unselectedIconIds = new int[]{R.drawable.reve3, R.drawable.product, R.drawable.sign, R.drawable.code};
    //图片选中
    private int[] selectedIconIds = new int[]{R.drawable.reve_select, R.drawable.product_select, R.drawable.sign_select,
            R.drawable.code_select};
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    /**
     * List order fixes page positions 0 to 3, which must match the positions used in
     * onCheckedChanged and the order of the icon arrays and radio buttons.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formal_main);
        fragments.add(new HomeFragment());
        fragments.add(new ProductFragment());
        fragments.add(new SignFragment());
        fragments.add(new CodeFragment());
        mRadioGroup = (RadioGroup) findViewById(R.id.formal_tab_group);
        mViewPager = (ViewPager) findViewById(R.id.formal_view_pager);
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager(), fragments));
        mViewPager.addOnPageChangeListener(this);
        // With a limit of 4, every other page stays alive, so switching tabs keeps each fragment's
        // state instead of rebuilding it.
        mViewPager.setOffscreenPageLimit(fragments.size());
        // Styles the first tab as chosen at start; it does not check a radio button, so no event
        // is posted yet.
        selectPage(0);
        // Runtime permission requests exist from API 23; earlier versions grant at install. 103
        // identifies this request when the result comes back.
        if (Build.VERSION.SDK_INT >= 23) {
            //摄像头设置权限 (the 收款 tab scans pay codes)
            AndPermission.with(this).requestCode(103).permission(Manifest.permission.CAMERA).send();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to AndPermission so it can process the answer to the request sent in
        // onCreate.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Shows the page and marks its tab: selected icon and colour, the others unselected.
     */
    private void selectPage(int position) {
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            // Index i picks from both icon arrays, so the group must have no more than four
            // children.
            Drawable icon = getResources().getDrawable(i == position ? selectedIconIds[i] : unselectedIconIds[i]);
            // setCompoundDrawables uses the bounds as given, so they must be set first; 22dp on a
            // density-2 screen gives 44 by 44 pixels.
            icon.setBounds(0, 0, DensityUtil.dip2px(this, 22), DensityUtil.dip2px(this, 22));
            RadioButton child = (RadioButton) mRadioGroup.getChildAt(i);
            child.setCompoundDrawables(null, icon, null, null);//只放上面
            child.setTextColor(getResources().getColor(i == position ? R.color.tab_text_select : R.color.wechat_cotent));
        }
        // false jumps without the smooth scroll animation.
        mViewPager.setCurrentItem(position, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
        // A swipe checks its tab too, so tapping the tab checked before it changes the page again.
        ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checking a button through a swipe also lands here, so swipes post the same sticky events
        // as taps; checking the button already checked fires nothing.
        switch (checkedId) {
            case R.id.formal_tab_reve:
                EventBus.getDefault().postSticky(new MessageEvent("FormalMainActivity", "tabbrReve"));
                selectPage(0);
                break;
            case R.id.formal_tab_product:
                EventBus.getDefault().postSticky(new MessageEvent("FormalMainActivity", "tabbrProduct"));
                selectPage(1);
                break;
            case R.id.formal_tab_sign:
                EventBus.getDefault().postSticky(new MessageEvent("FormalMainActivity", "tabbrSign"));
                selectPage(2);
                break;
            // The code tab posts no event and only changes the page.
            case R.id.formal_tab_code:
                selectPage(3);
                break;
            default:
                break;
        }
    }
}
