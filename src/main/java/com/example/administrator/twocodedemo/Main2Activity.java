/*
 * Main screen for gray-release logins, where five fragments in a ViewPager are paired by index
 * with the five RadioButtons of a bottom tab bar and with the two icon arrays. Swipes and tab taps
 * both end in selectPage, which repaints every tab unselected and then highlights the chosen one;
 * taps on the home, product and sign tabs also post sticky EventBus messages. At start it loads
 * the store saved by the last login, asks for the camera permission on Android 6.0 and later, and
 * publishes itself in a static field so the login flow can finish it.
 */
package com.example.administrator.twocodedemo;

import adapter.TabPageAdapter;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import formal.bean.MessageEvent;
import formal.bean.StoreInfo;
import formal.twocodedemo.DensityUtil;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import de.greenrobot.event.EventBus;

import fragment.CodeFragment;
import fragment.HomeFragment;
import fragment.ProductFragment;
import fragment.PunchFragment;
import fragment.SignFragment;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import utils.BaseDialog;

public class Main2Activity extends ValidatyLoginActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    //图片未选中
    private int[] unselectedIconIds = new int[]{R.drawable.reve3, R.drawable.product, R.drawable.sign, R.drawable.punch,
            R.drawable.code};
    //图片选中
    private int[] selectedIconIds = new int[]{R.drawable.reve_select, R.drawable.product_select, R.drawable.sign_select,
            R.drawable.punch_select, R.drawable.code_select};
    private SharedPreferences preferences;
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private List<StoreInfo> storeInfoList;
    private String brandId;
    private String storeId;
    private String myStore;
    private List<Fragment> fragments = new ArrayList<>();
    private String userName;
    private String password;
    private Button confirm;
    private int version;
    private TextView updateVersion;
    private TextView updateContent;
    private String versionNmae;
    private String versionContent;
    private RadioButton reve;
    private RadioButton product;
    private RadioButton sign;
    private RadioButton punch;
    private RadioButton code;
    /**
     * Set in onCreate; ValidatyLoginActivity finishes this instance when a login sends the user to
     * FormalMainActivity.
     */
    public static Main2Activity instance = null;
    /**
     * Starts true and is then set by the camera permission callbacks, false after a refusal.
     */
    private boolean openCamera;

    private BaseDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_main);
        instance = this;
        changeImageSize();  //改变图片大小
        init();
        initView();
        selectPage(0);
        openCamera = true;
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.M) {
            getCAMERAPremission();  //摄像头设置权限
        }
        // Expects the row that saveLoginInfo writes before this screen is started; that method
        // clears the table first, so index 0 is the last login's store. An empty table makes
        // get(0) throw IndexOutOfBoundsException.
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        brandId = storeInfoList.get(0).getBrandId();
        storeId = storeInfoList.get(0).getStoreId();
        myStore = storeInfoList.get(0).getStoreName();
    }

    //改变tabbar图片的大小
    private void changeImageSize() {
        reve = (RadioButton) findViewById(R.id.btn_reve);
        Drawable drawableFirst = getResources().getDrawable(R.drawable.reve_select);
        drawableFirst.setBounds(0, 0, 500, 500);//依次为左、上、右、下边界
        reve.setCompoundDrawables(null, drawableFirst, null, null);//只放上面
    }

    //摄像头读取权限
    public void getCAMERAPremission() {
        // Request code 103 links this request to getCAMERAYes and getReadCAMERANo, which are
        // reached through onRequestPermissionsResult below.
        AndPermission.with(this).requestCode(103).permission(Manifest.permission.CAMERA).send();
    }

    //判断六0以上操作权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionYes(103)
    private void getCAMERAYes() {
        openCamera = true;
    }

    @PermissionNo(103)
    private void getReadCAMERANo() {
        openCamera = false;
    }

    /**
     * The order here sets page indexes 0 to 4, and it must match the tab order that selectPage and
     * onCheckedChanged use.
     */
    protected void init() {
        Fragment homeFragment = new HomeFragment();
        Fragment productFragment = new ProductFragment();
        Fragment signFragment = new SignFragment();
        Fragment punchFragment = new PunchFragment();
        Fragment codeFragment = new CodeFragment();
        fragments.add(homeFragment);
        fragments.add(productFragment);
        fragments.add(signFragment);
        fragments.add(punchFragment);
        fragments.add(codeFragment);
    }

    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mRadioGroup.setOnCheckedChangeListener(this);
        TabPageAdapter tabPageAdapter = new TabPageAdapter(getSupportFragmentManager(), fragments);

        mViewPager.setAdapter(tabPageAdapter);

        mViewPager.setOnPageChangeListener(this);
        // A limit equal to the page count keeps all five fragments alive while the user switches
        // tabs, so none of them is rebuilt.
        mViewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * 设置选中的tab
     *
     * @param position
     */
    private void selectPage(int position) {
        //重置状态
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            // Child i takes unselectedIconIds[i], so the RadioGroup children, the icon arrays and
            // the fragments must share one order and the group must not hold more than five
            // children; each icon is sized by DensityUtil.dip2px(22) on both sides.
            Drawable gray = getResources().getDrawable(unselectedIconIds[i]);
            gray.setBounds(0, 0, DensityUtil.dip2px(this, 22), DensityUtil.dip2px(this, 22));
            RadioButton child = (RadioButton) mRadioGroup.getChildAt(i);
            child.setCompoundDrawables(null, gray, null, null);//只放上面
            child.setTextColor(getResources().getColor(R.color.wechat_cotent));
        }
        // Passing false skips the scroll animation; when the call comes from onPageSelected, the
        // pager is already on this page.
        mViewPager.setCurrentItem(position, false);
        // This is painted after the reset loop, so only the chosen tab keeps the selected icon and
        // text color.
        Drawable yellow = getResources().getDrawable(selectedIconIds[position]);
        yellow.setBounds(0, 0, DensityUtil.dip2px(this, 22), DensityUtil.dip2px(this, 22));
        RadioButton select = (RadioButton) mRadioGroup.getChildAt(position);
        select.setCompoundDrawables(null, yellow, null, null);//只放上面
        select.setTextColor(getResources().getColor(R.color.tab_text_select));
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
        // Tab ids map to pages as reve 0, product 1, sign 2, punch 3 and code 4. EventBus holds
        // sticky posts, so a subscriber that registers later still gets the last one; the punch
        // and code tabs post nothing.
        switch (checkedId) {
            case R.id.btn_product:
                EventBus.getDefault().postSticky(new MessageEvent("Main2Activity", "tabbrProduct"));
                selectPage(1);

                break;
            case R.id.btn_sign:
                EventBus.getDefault().postSticky(new MessageEvent("Main2Activity", "tabbrSign"));
                selectPage(2);
                break;
            case R.id.btn_punch:
                selectPage(3);
                break;
            case R.id.btn_code:
                selectPage(4);
                break;
            case R.id.btn_reve:
                selectPage(0);
                EventBus.getDefault().postSticky(new MessageEvent("Main2Activity", "tabbrReve"));
                break;
            default:
                break;
        }
    }
}
