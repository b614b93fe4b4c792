/*
 * Builds and submits an order for products passed in through the launching Intent. onCreate wires
 * the views, then loginData, fromData and billData run in that order: the first two fill the
 * brand, store, member and product fields that billData's base-data request needs. The response
 * comes back on billDataHandler, which adds the member discount, coupons, point-deduction settings
 * and default staff. shouldPay (total minus member discount, points and coupon) and
 * allCountPayMoney (sum of the entered pay amounts) are shared by caleLeftPrice, calePrice, the
 * coupon click handler and the submit check. Pay modes and staff arrive as sticky EventBus lists
 * and MessageEvents while the activity is started, and postBillData posts the form and finishes on
 * success.
 */
package com.example.administrator.twocodedemo;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.CouponsAdapter;
import formal.adapter.SelectPayModeAdapter;
import formal.adapter.SelectProductDetailAdapter;
import formal.adapter.SelectSalesManAdapter;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import formal.bean.BillProduct;
import formal.bean.Coupons;
import formal.bean.MessageEvent;
import formal.bean.Nursing;
import formal.bean.PayMode;
import formal.bean.SalesMan;
import formal.bean.StoreInfo;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import formal.dialog.PayDialog;
import formal.dialog.SaleDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import utils.BaseDialog;
import utils.BigDecimalUtils;
import utils.OkHttpUtils;

/**
 * Main-thread screen state. Every field is read and written from UI callbacks or the main-thread
 * Handlers below, never from the OkHttp callback threads directly.
 */
public class BillDetailActivity extends FragmentActivity {
    ImageView iconSelectCoupons;

    private TextView payModeDefault, saleManDefault;

    private TextView totalPrice;
    private EditText discountPrice;
    private TextView memberCount;
    TextView scoreCount;
    private LinearLayout llScoreCount, selectCoupons;
    Button cancel, confirm;
    RecyclerView couponsRecyclerview;
    private RecyclerView payRecyclerView, saleRecyclerView;
    private CouponsAdapter couponsAdapter;
    private SelectPayModeAdapter payAdapter;
    private SelectSalesManAdapter saleAdapter;
    private TextView leftShouldPay, rightShouldpPay, coupons;
    private SelectProductDetailAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The ids come from the Intent, the SharedPreferences store and the first StoreInfo row.
     * brandId, storeId, memberId and reveId must be set before billData builds its URL.
     */
    private String reveId, memberId, memberName, mark, type, storeId, brandId, storeName, userId, userName, orderTime, validatyTime, selectCouponsId, selectCouponsType;

    /**
     * Points needed for one unit of money, set from DeductionRate only when the base data has
     * IsOpenDeduction. The points watcher divides by it, so at rate 10, 30 points deduct 3.0.
     */
    double deductionRate;
    /**
     * Sum of price × count over the selected products, built once in fromData and never reduced.
     * Discounts are subtracted only into shouldPay.
     */
    private float allPrice;

    /**
     * Product list from the Intent extra. Each element is cast to BillProduct when prices,
     * discounts and the order form are built.
     */
    private List selectList;
    private List<Coupons> couponsList;
    private List<StoreInfo> storeInfoList;
    private List<PayMode> selectPayList;
    List<SalesMan> selectSaleList;
    /**
     * Money of the coupon currently applied, or 0 when none or a placeholder entry is chosen. It
     * is subtracted once inside shouldPay.
     */
    private Float selectCouponsMoney;
    /**
     * Running member discount summed from Discount1 in the base data. It is shown in memberCount,
     * and caleLeftPrice reads it back from that text.
     */
    private double allMemberCount;
    /**
     * allPrice minus member discount, points money and coupon. It can go negative, and only the
     * shown text is clamped to 0.00.
     */
    private double shouldPay;

    private ImageView back;
    /**
     * Whether the coupon list is expanded. It selects the arrow animation direction in the toggle
     * listener and is reset by couponsClose.
     */
    boolean icCouponsSelect;
    private Button submit;
    /**
     * Sum of the entered pay amounts, rebuilt from zero on every calePrice call. The submit check
     * compares it with shouldPay.
     */
    private double allCountPayMoney;

    private Boolean isClickPay;
    BaseDialog dialog;


    /**
     * Raw lists from the base-data response. They are empty until that response arrives, and they
     * are posted sticky to the pay and staff dialogs.
     */
    private JSONArray payArray = new JSONArray(), saleArray = new JSONArray();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        leftShouldPay = (TextView) findViewById(R.id.leftshouldpay);
        rightShouldpPay = (TextView) findViewById(R.id.rightshouldpay);
        // The lists must exist before payModeDefault and saleManDefault run below, because both
        // read their sizes.
        couponsList = new ArrayList<>();
        selectPayList = new ArrayList<>();
        selectSaleList = new ArrayList<>();
        payRecyclerView = (RecyclerView) findViewById(R.id.selectpay);
        saleRecyclerView = (RecyclerView) findViewById(R.id.selectsale);
        // Start every amount at zero so the totals in fromData and the handler accumulate from a
        // clean state.
        allCountPayMoney = 0;
        shouldPay = 0;
        allPrice = 0;
        selectCouponsMoney = 0f;
        allMemberCount = 0;
        selectCouponsId = "";
        selectCouponsType = "";
        totalPrice = (TextView) findViewById(R.id.totalprice);
        memberCount = (TextView) findViewById(R.id.membercount);
        scoreCount = (TextView) findViewById(R.id.scorecount);
        llScoreCount = (LinearLayout) findViewById(R.id.llscorecount);
        selectCoupons = (LinearLayout) findViewById(R.id.selectcoupons);
        payModeDefault = (TextView) findViewById(R.id.paymodedefault);
        saleManDefault = (TextView) findViewById(R.id.salemanfault);
        // Both lists are empty here, so the placeholder texts show and the RecyclerViews stay
        // hidden until entries arrive.
        payModeDefault();
        saleManDefault();
        iconSelectCoupons = (ImageView) findViewById(R.id.iconselectcoupons);
        // The first click rotates the arrow 0→180 and shows the coupon list. The next click
        // rotates it 180→360 and hides the list, so the arrow returns to its original look.
        selectCoupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!icCouponsSelect) {
                    ObjectAnimator.ofFloat(iconSelectCoupons, View.ROTATION, 0f, 180f).setDuration(500).start();
                    icCouponsSelect = true;
                    couponsRecyclerview.setVisibility(View.VISIBLE);
                } else {
                    couponsRecyclerview.setVisibility(View.GONE);
                    ObjectAnimator.ofFloat(iconSelectCoupons, View.ROTATION, 180f, 360f).setDuration(500).start();
                    icCouponsSelect = false;
                }
            }
        });
        discountPrice = (EditText) findViewById(R.id.discountprice);
        discountPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone decimal point counts as no points yet.
                if (!discountPrice.getText().toString().isEmpty() && !discountPrice.getText().toString().equals(".")) {
                    // Points beyond a whole multiple of the rate. For example, 25 at rate 10
                    // leaves 5, while 1.5 at rate 10 leaves 1.5 and is trimmed to 0.0.
                    double scoreRemainder = (Double.parseDouble(discountPrice.getText().toString())) % deductionRate;// 过多部分
                    // An exact multiple converts straight to money, e.g. 30 points at rate 10 show
                    // 3.0 in scoreCount.
                    if (scoreRemainder == 0) {
                        double discountMoney = (Double.parseDouble(discountPrice.getText().toString()) / deductionRate);
                        scoreCount.setText(String.valueOf(discountMoney));
                    } else {
                        // Trims the entry down to a multiple of the rate. Setting the text runs
                        // this watcher again with the trimmed value, e.g. 25 points at rate 10
                        // become 20.0, which deduct 2.00.
                        discountPrice.setText(String.valueOf(Double.parseDouble(discountPrice.getText().toString()) - Double.parseDouble(String.format("%.2f", scoreRemainder))));
                        // setText puts the cursor at the start, so move it back to the end for
                        // continued typing. By this point the nested watcher run has already
                        // handled the trimmed text.
                        discountPrice.setSelection(discountPrice.getText().length());
                        String availableCount = String.format("%.2f", Double.parseDouble(discountPrice.getText().toString()) / deductionRate);
                        scoreCount.setText(String.valueOf(availableCount));
                    }
                    // Both branches recompute shouldPay from the new scoreCount text, and an empty
                    // or "." entry counts as 0.00 points money.
                    caleLeftPrice();
                } else {
                    scoreCount.setText("0.00");
                    caleLeftPrice();
                }
                // This activity's own clear() subscriber receives this event and runs calePrice.
                // That reapplies the entered pay amounts to the remaining figure that
                // caleLeftPrice just reset to the full shouldPay.
                EventBus.getDefault().postSticky(new MessageEvent("edittextChange", ""));
            }
        });
        coupons = (TextView) findViewById(R.id.coupons);
        // The coupon adapter must exist before the base-data handler calls notifyDataSetChanged on
        // it. loginData and fromData must run before billData, because the request URL uses
        // brandId, storeId, memberId and reveId.
        initBtn();
        setCouponsRecyclerview();
        loginData();
        fromData();
        billData();
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission requires, in order: products, nothing left to pay, at least one
                // staff entry, and pay amounts equal to shouldPay.
                if (selectList.size() > 0) {
                    // The remaining text reads 0.00 either when calePrice finds the pay amounts
                    // cover shouldPay or when caleLeftPrice clamps a non-positive shouldPay. The ￥
                    // sign is stripped so both forms match.
                    if (rightShouldpPay.getText().toString().replace("￥", "").equals("0.00")) {
                        if (selectSaleList.size() > 0) {
                            // Allows half a cent of rounding, e.g. payments totalling 161.996 pass
                            // against shouldPay 162.00 but 161.99 does not. Overpayment is
                            // rejected the same way.
                            if (Math.abs(allCountPayMoney - shouldPay) < 0.005) {
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(BillDetailActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("是否要保存订单数据？")
                                        .setCancelText("取消")
                                        .setConfirmText("确定")
                                        .showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.cancel();
                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                // Blocking progress dialog for the save. It cannot
                                                // be dismissed by touch or back, and the delayed
                                                // Runnable below closes it after 3 seconds whatever
                                                // the request result.
                                                final SweetAlertDialog sweetAlertDialog2 = new SweetAlertDialog(BillDetailActivity.this, SweetAlertDialog.PROGRESS_TYPE)
                                                        .setTitleText("确认保存订单数据...")
                                                        .setTitleText(null);
                                                sweetAlertDialog2.setCanceledOnTouchOutside(false);
                                                sweetAlertDialog2.setCancelable(false);
                                                sweetAlertDialog2.show();
                                                postBillData();
                                                orderTime = getCurrentDate("yyyy-MM-dd HH:mm");
                                                // A success response finishes the activity through
                                                // billHandler, and a failure only shows a toast.
                                                // Either way the progress dialog goes away on this
                                                // timer.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sweetAlertDialog2.cancel();
                                                    }
                                                }, 3 * 1000);
                                            }
                                        });
                                sweetAlertDialog.show();
                                sweetAlertDialog.setCancelable(false);
                            } else {
                                Toast.makeText(getApplicationContext(), "支付方式的总金额大于或小于应付金额", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "请添加员工", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "还有余款未支付", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请添加产品", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the pay list when it has entries and the placeholder text otherwise. Call it after
     * every add or remove on selectPayList.
     */
    public void payModeDefault() {
        if (selectPayList.size() > 0) {
            payRecyclerView.setVisibility(View.VISIBLE);
            payModeDefault.setVisibility(View.GONE);
        } else {
            payRecyclerView.setVisibility(View.GONE);
            payModeDefault.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle as payModeDefault, for the staff list and its placeholder.
     */
    public void saleManDefault() {
        if (selectSaleList.size() > 0) {
            saleRecyclerView.setVisibility(View.VISIBLE);
            saleManDefault.setVisibility(View.GONE);
        } else {
            saleRecyclerView.setVisibility(View.GONE);
            saleManDefault.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds shouldPay from allPrice and the member-discount and points texts, with an empty
     * text counting as 0. Both totals show the full shouldPay, ignoring entered payments until
     * calePrice runs.
     */
    public void caleLeftPrice() {
        Float memberCountPrice = memberCount.getText().toString().isEmpty() ? 0 : Float.parseFloat(memberCount.getText().toString());
        Float scoreCountPrice = scoreCount.getText().toString().isEmpty() ? 0 : Float.parseFloat(scoreCount.getText().toString());
        // Example: allPrice 200, member 30.00, points money 2.00 and coupon 6 give 162, shown as
        // ￥162.00.
        shouldPay = allPrice - memberCountPrice - scoreCountPrice - selectCouponsMoney;
        // A non-positive result shows 0.00 without the ￥ sign, but shouldPay keeps the negative
        // value for later arithmetic.
        if (shouldPay > 0) {
            leftShouldPay.setText(String.format("￥%.2f", shouldPay));
            rightShouldpPay.setText(String.format("￥%.2f", shouldPay));
        } else {
            leftShouldPay.setText("0.00");
            rightShouldpPay.setText("0.00");
        }
    }

    /**
     * The coupon list starts hidden and is filled later by the base-data handler, which appends to
     * couponsList and notifies this adapter.
     */
    public void setCouponsRecyclerview() {
        couponsRecyclerview = (RecyclerView) findViewById(R.id.couponslist);
        couponsRecyclerview.setVisibility(View.GONE);
        couponsRecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        couponsRecyclerview.setAdapter(couponsAdapter = new CouponsAdapter(getApplicationContext()));
        couponsAdapter.setData(couponsList);
        couponsAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object o) {
                // The chosen entry's id and type are stored for the order form even when the entry
                // is a placeholder with empty values.
                coupons.setText(couponsList.get(position).getCouponsName());
                selectCouponsId = couponsList.get(position).getCouponsId();
                selectCouponsType = couponsList.get(position).getCouponsType();
                // Placeholder entries carry no money, so choosing one gives back the applied
                // coupon. For example, shouldPay 156 with a coupon of 6 becomes 162.
                if (couponsList.get(position).getCouponsName().equals("请选择优惠券") || couponsList.get(position).getCouponsName().equals("暂无可用优惠券")) {
                    shouldPay = shouldPay + selectCouponsMoney;
                    leftShouldPay.setText(String.format("%.2f", shouldPay));
                    rightShouldpPay.setText(String.format("%.2f", shouldPay));
                    selectCouponsMoney = 0f;
                } else {
                    // give back the previously selected coupon before applying the new one
                    Float previousCouponsMoney = selectCouponsMoney;
                    selectCouponsMoney = Float.parseFloat(couponsList.get(position).getCouponsMoney());
                    // Swapping coupons gives back the old one and takes the new one, e.g. 162 + 6
                    // − 10 = 158. These texts are written without the ￥ sign.
                    shouldPay = shouldPay + previousCouponsMoney - selectCouponsMoney;
                    leftShouldPay.setText(String.format("%.2f", shouldPay));
                    rightShouldpPay.setText(String.format("%.2f", shouldPay));
                }
                couponsClose();
            }
        });
    }

    /**
     * Collapses the list after a choice without animating. The arrow is set straight to the closed
     * angle.
     */
    public void couponsClose() {
        couponsRecyclerview.setVisibility(View.GONE);
        // 360 looks the same as 0 and matches the end angle of the closing animation in the toggle
        // listener.
        iconSelectCoupons.setRotation(360f);
        icCouponsSelect = false;
    }

    /**
     * Reads the order context from the launching Intent and computes allPrice. It must run before
     * billData, whose URL and discount loop depend on these fields.
     */
    public void fromData() {
        reveId = getIntent().getStringExtra("reveId");
        orderTime = getIntent().getStringExtra("orderTime");
        validatyTime = getIntent().getStringExtra("validatyTime");
        memberId = getIntent().getStringExtra("memberId");
        memberName = getIntent().getStringExtra("memberName");
        mark = getIntent().getStringExtra("mark");
        type = getIntent().getStringExtra("type");
        storeId = getIntent().getStringExtra("storeId");
        // An empty remark is sent to the server as 无备注.
        if (mark.isEmpty()) {
            mark = "无备注";
        }
        selectList = new ArrayList<BillProduct>();
        selectList = getIntent().getStringArrayListExtra("list");
        recyclerView = (RecyclerView) findViewById(R.id.detaillist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new SelectProductDetailAdapter(this));
        adapter.setData(selectList);
        // Count is parsed as an integer and price as a float. For example, a price of 99.5 with
        // count 2 adds 199.0.
        for (int i = 0; i < selectList.size(); i++) {
            BillProduct billProduct = (BillProduct) selectList.get(i);
            allPrice = Float.parseFloat(billProduct.getPrice()) * Integer.parseInt(billProduct.getCount()) + allPrice;
        }
        // All three totals start at the undiscounted sum, and the base-data handler later lowers
        // them through caleLeftPrice.
        totalPrice.setText(String.format("%.2f", allPrice));
        leftShouldPay.setText(String.format("%.2f", allPrice));
        rightShouldpPay.setText(String.format("%.2f", allPrice));
    }

    /**
     * The first StoreInfo row gives the brand and store name, which are used in both request URLs.
     * The login user id and name come from the "ftpFileUrl" preferences, with "" when missing.
     */
    public void loginData() {
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        brandId = storeInfoList.get(0).getBrandId();
        storeName = storeInfoList.get(0).getStoreName();
        SharedPreferences sp = getSharedPreferences("ftpFileUrl", MODE_PRIVATE);
        userId = sp.getString("loginUserId", "");
        userName = sp.getString("loginUserName", "");
    }

    /**
     * Builds the two add buttons from an icon-font glyph plus text. Each button opens its dialog
     * and posts the matching raw array from the base data as a sticky event.
     */
    public void initBtn() {
        Typeface payIconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        TextView pay = (TextView) findViewById(R.id.paymode);
        String payStr = "<font color='#ff7aa6'>&#xe660; </font><font color='#333333'>添加</font>";
        // Html.fromHtml turns the font tags into coloured spans, and the typeface set next renders
        // the glyph from the bundled icon font.
        pay.setText(Html.fromHtml(payStr));
        pay.setTypeface(payIconfont);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickPay = true;
                PayDialog fragment = new PayDialog();
                fragment.show(getSupportFragmentManager(), "PayDialog");
                // The dialog reads this sticky array. Until base data arrives it is empty.
                EventBus.getDefault().postSticky(payArray);
            }
        });
        Typeface saleIconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        TextView sale = (TextView) findViewById(R.id.salesman);
        String saleStr = "<font color='#ff7aa6'>&#xe660; </font><font color='#333333'>添加</font>";
        sale.setText(Html.fromHtml(saleStr));
        sale.setTypeface(saleIconfont);
        sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickPay = false;
                SaleDialog fragment = new SaleDialog();
                fragment.show(getSupportFragmentManager(), "SaleDialog");
                EventBus.getDefault().postSticky(saleArray);
            }
        });
    }

    /**
     * The subscription is tied to the started state, so the sticky lists and messages below are
     * delivered only while the screen is visible.
     */
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Removing every sticky event from the default bus keeps earlier pay lists, staff lists and
     * messages from being replayed on the next start.
     */
    public void onStop() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    /**
     * A result code of 88 for request 99 replaces only memberId. Other member fields and the
     * already loaded base data are left unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99:
                if (resultCode == 88) {
                    Bundle b = data.getExtras();
                    memberId = b.getString("memberId");
                }
        }
    }

    /**
     * Each PayMode in a posted list is appended to selectPayList and each SalesMan to
     * selectSaleList, and other element types are skipped. The adapters are recreated and rebound
     * with the whole list each time.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void selectPayAndSalesData(List payModeList) throws JSONException {
        for (int i = 0; i < payModeList.size(); i++) {
            Object object = payModeList.get(i);
            if (object instanceof PayMode) {
                payRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                payRecyclerView.setAdapter(payAdapter = new SelectPayModeAdapter(this));
                selectPayList.add((PayMode) object);
                payModeDefault();
                payAdapter.setData(selectPayList);
                // A single pay mode posted as the first one is prefilled with the full amount. For
                // example, shouldPay 162 sets its amount to "162.00" and shows ￥0.00 remaining.
                if (payModeList.size()==1&&selectPayList.size()==1){
                    ((PayMode) object).setPayMoney(String.format("%.2f", shouldPay));
                    rightShouldpPay.setText("￥0.00");
                }
            } else if (object instanceof SalesMan) {
                saleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                saleRecyclerView.setAdapter(saleAdapter = new SelectSalesManAdapter(this));
                selectSaleList.add((SalesMan) object);
                saleManDefault();
                saleAdapter.setData(selectSaleList);
            }
        }
    }

    /**
     * MessageEvent carries a command in name and, for the clear commands, a list index as a string
     * in password. Names other than the three handled here are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void clear(MessageEvent messageEvent) throws JSONException {
        if (messageEvent.name.equals("saleClear")) {
            // Removes the staff entry at the posted index. An index outside the list throws here.
            selectSaleList.remove(selectSaleList.get(Integer.parseInt(messageEvent.password)));
            saleManDefault();
            saleAdapter.notifyDataSetChanged();
        } else if (messageEvent.name.equals("payClear")) {
            selectPayList.remove(selectPayList.get(Integer.parseInt(messageEvent.password)));
            payModeDefault();
            payAdapter.notifyDataSetChanged();
            calePrice();
        } else if (messageEvent.name.equals("edittextChange")) {
            calePrice();
        }
    }

    /**
     * Remaining = shouldPay minus all entered amounts, and an empty amount or a lone decimal point
     * counts as 0. Example: shouldPay 162 with 100 and "" leaves ¥62.00.
     */
    public void calePrice() {
        allCountPayMoney = 0;
        if (selectPayList.size() > 0) {
            for (int i = 0; i < selectPayList.size(); i++) {
                PayMode payMode = selectPayList.get(i);
                // A blank or lone-point amount adds 0, so Double.valueOf is only handed text that
                // has digits.
                if (payMode.getPayMoney().equals("") || payMode.getPayMoney().equals(".")) {
                    allCountPayMoney = BigDecimalUtils.add(0d, allCountPayMoney);
                } else {
                    allCountPayMoney = BigDecimalUtils.add(Double.valueOf(payMode.getPayMoney()), allCountPayMoney);
                }

            }
        }
        // A remaining amount of zero or less, meaning paid in full or overpaid, shows ￥0.00. The
        // submit check then compares allCountPayMoney with shouldPay directly.
        Double remainingPay = BigDecimalUtils.sub(shouldPay, allCountPayMoney);
        if (remainingPay > 0) {
            rightShouldpPay.setText("￥" + String.format("%.2f", remainingPay));
        } else {
            rightShouldpPay.setText("￥0.00");
        }

    }

    /**
     * Created on the main thread, so handleMessage runs there. OkHttp callbacks hand the parsed
     * response over through a Message instead of touching views.
     */
    private Handler billDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The base-data response object, sent only by billData's onResponse.
                case 666666:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        // When IsSuccess is false, the pay and staff arrays, default staff and
                        // point deduction are skipped. The member discount and coupons below are
                        // still read.
                        if (jsonObject.getBoolean("IsSuccess")) {
                            payArray = jsonObject.getJSONArray("PayTypes");
                            saleArray = jsonObject.getJSONArray("EmpList");
                            JSONArray commition = jsonObject.getJSONArray("CommitionList");
                            // Commission entries become preselected staff with their server Rate,
                            // so submit can pass the staff check without opening the staff dialog.
                            if (commition.length() > 0) {
                                for (int i = 0; i < commition.length(); i++) {
                                    JSONObject object = (JSONObject) commition.opt(i);
                                    SalesMan salesMan = new SalesMan();
                                    salesMan.setSalesId(object.getString("EmployeeId"));
                                    salesMan.setSalesText(object.getString("DividerName"));
                                    salesMan.setSalesSelect("0");
                                    salesMan.setSalesRate(object.getString("Rate"));
                                    selectSaleList.add(salesMan);
                                }
                                saleManDefault();
                                saleRecyclerView.setLayoutManager(new LinearLayoutManager(BillDetailActivity.this));
                                saleRecyclerView.setAdapter(saleAdapter = new SelectSalesManAdapter(BillDetailActivity.this));
                                saleAdapter.setData(selectSaleList);
                            }
                            // The points section shows only when deduction is enabled, and its
                            // hint shows CurrentScoring with two decimals. When deduction is off,
                            // deductionRate stays 0.
                            if (jsonObject.getBoolean("IsOpenDeduction")) {
                                llScoreCount.setVisibility(View.VISIBLE);
                                deductionRate = jsonObject.getDouble("DeductionRate");
                                discountPrice.setHint(String.format("%.2f", jsonObject.getDouble("CurrentScoring")));
                                scoreCount.setText("0.00");
                            } else {
                                llScoreCount.setVisibility(View.GONE);
                            }
                        }

                        // For each discount rule, every product of that type adds price × count ×
                        // (1 − Discount) to the member discount. For example, Discount 0.85 on 100
                        // × 2 adds 30.00, and two rules for one type both add.
                        JSONArray discount1 = jsonObject.getJSONArray("Discount1");
                        for (int j = 0; j < discount1.length(); j++) {
                            JSONObject object = (JSONObject) discount1.opt(j);
                            String discountProductType = object.getString("ProductType");
                            Double discount = object.getDouble("Discount");
                            for (int i = 0; i < selectList.size(); i++) {
                                BillProduct product = (BillProduct) selectList.get(i);
                                if (discountProductType.equals(product.getType())) {
                                    allMemberCount = allMemberCount + (Float.parseFloat(product.getPrice()) * Integer.parseInt(product.getCount()) * (1 - discount));
                                    memberCount.setText(String.format("%.2f", allMemberCount));
                                }
                            }
                        }
                        // Applies the member discount to shouldPay. This runs once per response,
                        // after all rules are summed.
                        caleLeftPrice();

                        JSONArray couponListArray = jsonObject.getJSONArray("Coupons");
                        if (couponListArray.length() > 0) {
                            for (int i = 0; i < couponListArray.length(); i++) {
                                JSONObject object = (JSONObject) couponListArray.opt(i);
                                Coupons coupons = new Coupons();
                                String couponsText = object.getString("Text");
                                String couponsValue = object.getString("Value");
                                // The two placeholder texts get empty id, money and type. Choosing
                                // one in the list then removes any applied coupon.
                                if (couponsText.equals("请选择优惠券") || couponsText.equals("暂无可用优惠券")) {
                                    coupons.setCouponsId("");
                                    coupons.setCouponsMoney("");
                                    coupons.setCouponsType("");
                                } else {
                                    // Other entries hold "id,money,type" in Value. A Value with
                                    // fewer than three parts throws, and the catch below drops it
                                    // and every later coupon.
                                    List<String> couponsAttr = Arrays.asList(couponsValue.split(","));
                                    for (int j = 0; j < couponsAttr.size(); j++) {
                                        coupons.setCouponsId(couponsAttr.get(0));
                                        coupons.setCouponsMoney(couponsAttr.get(1));
                                        coupons.setCouponsType(couponsAttr.get(2));
                                    }
                                }
                                coupons.setCouponsName(couponsText);
                                couponsList.add(coupons);
                            }
                            couponsAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shows the server's Msg when an order is rejected, or "网络连接失败" when it or the base data
     * could not be had.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 222222:
                    Toast.makeText(BillDetailActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread for a successful order save. It posts a sticky postBillSuccess event
     * for other subscribers and closes this screen.
     */
    private Handler billHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 333333:
                    Toast.makeText(getApplicationContext(), "开单数据提交完成", Toast.LENGTH_SHORT).show();
                    // This activity's clear() also receives the event and ignores it. onStop then
                    // removes every sticky event from the bus as the activity finishes.
                    EventBus.getDefault().postSticky(new MessageEvent("postBillSuccess",""));
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests the base data asynchronously. A network failure shows 网络连接失败, and an unparsable
     * body is only logged, leaving the screen at its undiscounted totals.
     */
    public void billData() {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // The query values are inserted as they are, so a null from a missing Intent extra or
        // StoreInfo field appears as "null".
        String url = String.format(Constants.baseUrl + "/api/pad/order/GetCreateOrderBaseData2?brandId=%s&storeId=%s&memberId=%s&reservationId=%s", brandId, storeId, memberId, reveId);
        okHttpUtils.getEnqueue(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 222222;
                message.obj = "网络连接失败";
                toastHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read on the OkHttp callback thread, and only the parsed
                    // JSONObject is passed to the main thread.
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    Message message = new Message();
                    message.what = 666666;
                    message.obj = jsonObject;
                    billDataHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the order as a form using indexed field names for the lists, e.g.
     * wm_order_payment_item[0].Amount. The pay amounts and points are sent as the raw texts the
     * user entered.
     */
    public void postBillData() {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        FormBody.Builder build = new FormBody.Builder();
        // The coupon fields always go out at index 0, holding empty strings when no coupon or a
        // placeholder is chosen.
        build.add("LimitDate", validatyTime).
                add("StoreId", storeId).
                add("MermberName", memberName + "(" + memberId + ")").
                add("OrderTime", orderTime).
                add("MemberId", memberId).
                add("Type", type).
                add("Remark", mark).
                add("PayableAmount", String.format("%.2f", shouldPay)).
                add("Scoring", discountPrice.getText() + "").
                add("Mode", "9").
                add(String.format("wm_member_coupon[0].Id"), selectCouponsId).
                add(String.format("wm_member_coupon[0].PayType"), selectCouponsType);
        //支付方式
        for (int i = 0; i < selectPayList.size(); i++) {
            // Pay items are numbered from 0 in list order, matching what the user sees.
            PayMode payMode = selectPayList.get(i);
            build.add(String.format("wm_order_payment_item[" + i + "].PayMode"), payMode.getPayId());
            build.add(String.format("wm_order_payment_item[" + i + "].Amount"), payMode.getPayMoney());
        }
        // 提成
        for (int i = 0; i < selectSaleList.size(); i++) {
            // Staff entries, including those preloaded from CommitionList, are each sent with
            // their own rate.
            SalesMan salesMan = selectSaleList.get(i);
            build.add(String.format("wm_order_commition[" + i + "].EmployeeId"), salesMan.getSalesId());
            build.add(String.format("wm_order_commition[" + i + "].Rate"), salesMan.getSalesRate());
        }
        //商品内容集合
        for (int i = 0; i < selectList.size(); i++) {
            BillProduct billProduct = (BillProduct) selectList.get(i);
            build.add(String.format("wm_order_product[" + i + "].ProductId"), billProduct.getbId());
            // For types "5" and "11", Times includes the gift count, e.g. count 3 with 1 gift
            // sends 4, while TimesOfGift is also sent separately.
            if (billProduct.getType().equals("5") || billProduct.getType().equals("11")) {
                build.add(String.format("wm_order_product[" + i + "].Times"), "" + (Integer.parseInt(billProduct.getCount()) + Integer.parseInt(billProduct.getTimesOfGift())));
            } else {
                build.add(String.format("wm_order_product[" + i + "].Times"), billProduct.getCount());
            }
            // FeeTotal is the undiscounted line total, e.g. 99.5 × 2 sends "199.00". Discounts
            // reach the server only through PayableAmount.
            build.add(String.format("wm_order_product[" + i + "].FeeTotal"), String.format("%.2f", (Float.parseFloat(billProduct.getPrice()) * Integer.parseInt(billProduct.getCount()))));
            build.add(String.format("wm_order_product[" + i + "].ProductType"), billProduct.getType());
            build.add(String.format("wm_order_product[" + i + "].TimesOfGift"), billProduct.getTimesOfGift());
            build.add(String.format("wm_order_product[" + i + "].ConsumeRate"), billProduct.getConsumeRate());
            // 如果有护理
            if (billProduct.getType().equals("11") && billProduct.getItem().size() > 0) {
                for (int k = 0; k < billProduct.getItem().size(); k++) {
                    Nursing nursing = billProduct.getItem().get(k);
                    build.add(String.format("wm_order_product[" + i + "].wm_order_nursing[" + k + "].ProductId"), nursing.getNursingId());
                    build.add(String.format("wm_order_product[" + i + "].wm_order_nursing[" + k + "].ConsumeRate"), nursing.getConsumeRate());
                    build.add(String.format("wm_order_product[" + i + "].wm_order_nursing[" + k + "].ProductNursingType"), nursing.getSourceType());
                }
            }
        }
        // The brand and login user go in the URL query, and everything else is in this form body.
        RequestBody formbody = build.build();
        String Url = String.format(Constants.baseUrl + "/api/pad/order/CreateOrder?brandId=%s&loginUserName=%s&loginUserId=%s", brandId, userName, userId);
        okHttpUtils.postEnqueue(Url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 222222;
                message.obj = "网络连接失败";
                toastHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A rejected order shows the server's Msg. A body that does not parse, or lacks
                // IsSuccess or Msg, is dropped silently with no toast.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success goes to billHandler, which finishes the screen. Failure keeps the
                    // screen open so the user can change the order and submit again.
                    if (jsonObject.getBoolean("IsSuccess")) {
                        Message message = new Message();
                        message.what = 333333;
                        billHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 222222;
                        message.obj = jsonObject.getString("Msg").toString();
                        toastHandler.sendMessage(message);
                    }
                } catch (Exception e) {

                }
            }
        }, formbody);
    }

    /**
     * Formats the current time with the given pattern in the device's default locale and time
     * zone, e.g. "yyyy-MM-dd HH:mm".
     */
    public String getCurrentDate(String dateformat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateformat);
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }
}
