/*
 * Shows the checkout screen for a bill. It totals the products passed in through the Intent and
 * loads payment types, sales staff, member discounts, points deduction and coupons from the
 * server. The user then picks payment modes and sales staff, and the order is posted. The amount
 * owed lives in shouldPay, which is recomputed from allPrice minus member discount, points
 * deduction and coupon whenever one of these changes; calePrice then subtracts the entered
 * payments to get the remaining figure. Picker dialogs and payment rows report back through sticky
 * EventBus events, which arrive only between onStart and onStop. Network callbacks reach the views
 * through Handlers on the main thread.
 */
package formal.twocodedemo;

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

import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.CouponsAdapter;
import formal.adapter.SelectPayModeAdapter;
import formal.adapter.SelectProductDetailAdapter;
import formal.adapter.SelectSalesManAdapter;
import formal.bean.BillProduct;
import formal.bean.Coupons;
import formal.bean.MessageEvent;
import formal.bean.Nursing;
import formal.bean.PayMode;
import formal.bean.SalesMan;
import formal.bean.StoreInfo;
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
 * All bill state sits in fields shared by the listeners, EventBus subscribers and Handlers; each
 * of these runs on the main thread, while the OkHttp callbacks only build Messages.
 */
public class BillDetailActivity extends FragmentActivity {
    private ImageView back;
    private List<StoreInfo> storeInfoList;
    /**
     * Fields from the Intent (reveId, orderTime, validatyTime, memberId, memberName, mark, type,
     * storeId), from the first stored StoreInfo (brandId, storeName) and from preferences (userId,
     * userName); they feed the two request URLs and the order form.
     */
    private String reveId,orderTime,memberId,mark,type,storeId,validatyTime,brandId,memberName,storeName,userId,userName;
    /**
     * Products to bill, each read back as a BillProduct by a plain cast when totals, discounts and
     * the form are built.
     */
    private List selectList;
    private SelectProductDetailAdapter adapter;
    private RecyclerView recyclerView,payRecyclerView,saleRecyclerView;
    // Empty until the base data comes, so the pickers open empty before then.
    private JSONArray payArray = new JSONArray(),saleArray = new JSONArray();
    /**
     * Set to true when the payment picker is opened and to false for the sales picker.
     */
    private Boolean isClickPay;
    private SelectPayModeAdapter payAdapter;
    private List<PayMode> selectPayList;
    private SelectSalesManAdapter saleAdapter;
    List<SalesMan> selectSaleList;
    private TextView payModeDefault,saleManDefault,leftShouldPay,rightShouldpPay;
    /**
     * allCountPayMoney is the sum of the entered payment amounts; shouldPay is what the member
     * owes after member discount, points deduction and coupon, and it is posted as PayableAmount.
     */
    private double allCountPayMoney,shouldPay;
    private TextView totalPrice,memberCount,coupons;
    TextView scoreCount;
    /**
     * Sum of price × count over all products, added up once in fromData.
     */
    private float allPrice;
    /**
     * Amount of the applied coupon, 0 when none; the coupon click handler adds it back before
     * taking off a new one.
     */
    private Float selectCouponsMoney;
    /**
     * Member discount total, built up by the Discount1 pass in the base-data handler.
     */
    private double allMemberCount;
    private LinearLayout llScoreCount;
    private CouponsAdapter couponsAdapter;
    RecyclerView couponsRecyclerview;
    private List<Coupons> couponsList;
    private EditText discountPrice;
    private String selectCouponsId,selectCouponsType;
    /**
     * Money taken off per point entered, from DeductionRate; stays 0 when deduction is off, so
     * typed points then deduct nothing.
     */
    double deductionRate;
    private LinearLayout selectCoupons;
    ImageView iconSelectCoupons;
    /**
     * Whether the coupon list is expanded; the header toggles it and couponsClose resets it.
     */
    boolean icCouponsSelect;
    Button cancel,confirm;
    BaseDialog dialog;
    private Button submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views and zeroed totals come first, then the text watcher and coupon list
        // that read them, then loginData and fromData, whose brandId, storeId, memberId, reveId
        // and selectList are needed by billData and its handler.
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
        couponsList = new ArrayList<>();
        selectPayList = new ArrayList<>();
        selectSaleList = new ArrayList<>();
        payRecyclerView = (RecyclerView) findViewById(R.id.selectpay);
        saleRecyclerView = (RecyclerView) findViewById(R.id.selectsale);
        // allPrice must start at 0 because fromData adds each product into it.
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
        // Both lists are still empty here, so the placeholder texts show until a selection
        // arrives.
        payModeDefault();
        saleManDefault();
        iconSelectCoupons = (ImageView) findViewById(R.id.iconselectcoupons);
        selectCoupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotating the arrow to 180° marks the list as open; 360° returns it to the closed
                // look.
                if(!icCouponsSelect) {
                    couponsRecyclerview.setVisibility(View.VISIBLE);
                    iconSelectCoupons.setRotation(180);
                    icCouponsSelect = true;
                }else{
                    couponsRecyclerview.setVisibility(View.GONE);
                    iconSelectCoupons.setRotation(360);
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
                // A lone decimal point, the start of a typed decimal, counts as an empty field.
                if(!discountPrice.getText().toString().equals("") && !discountPrice.getText().toString().equals(".")) {
                   // Example: 50 points at a rate of 0.1 deduct 5.00; with allPrice 100, a member
                   // discount of 10 and a coupon of 2, the owed amount becomes 83.00.
                   double discountMoney =  Double.parseDouble(discountPrice.getText().toString()) * deductionRate;
                   scoreCount.setText(String.format("%.2f",discountMoney));
                   shouldPay = allPrice - allMemberCount - discountMoney - selectCouponsMoney;
                    // A result at or below zero shows 0.00, but shouldPay keeps the negative value
                    // for the remaining figure and the post.
                    if(shouldPay > 0) {
                        leftShouldPay.setText(String.format("%.2f", shouldPay));
                        rightShouldpPay.setText(String.format("%.2f", shouldPay));
                    }else{
                        leftShouldPay.setText("0.00");
                        rightShouldpPay.setText("0.00");
                    }
                }else{
                    // With no points entered, only the member discount and the coupon come off,
                    // and this branch shows the value as computed.
                    shouldPay = allPrice - allMemberCount - selectCouponsMoney;
                    leftShouldPay.setText(String.format("%.2f", shouldPay));
                    rightShouldpPay.setText(String.format("%.2f", shouldPay));
                    scoreCount.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        coupons  = (TextView) findViewById(R.id.coupons);
        initBtn();
        setCouponsRecyclerview();
        loginData();
        fromData();
        billData();
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postBillData();
            }
        });
    }

    /**
     * Shows the payment list when at least one mode is chosen and the placeholder text otherwise;
     * it is called after each add and each removal.
     */
    public void payModeDefault(){
        if(selectPayList.size()>0){
            payRecyclerView.setVisibility(View.VISIBLE);
            payModeDefault.setVisibility(View.GONE);
        }else{
            payRecyclerView.setVisibility(View.GONE);
            payModeDefault.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same switch for the sales-staff list and its placeholder.
     */
    public void saleManDefault(){
        if(selectSaleList.size()>0){
            saleRecyclerView.setVisibility(View.VISIBLE);
            saleManDefault.setVisibility(View.GONE);
        }else{
            saleRecyclerView.setVisibility(View.GONE);
            saleManDefault.setVisibility(View.VISIBLE);
        }
    }

    public void caleLeftPrice(){
        // Recomputes shouldPay from the displayed member-discount and points texts rather than
        // from the fields, so those TextViews must hold plain numbers such as 10.00, with empty
        // text counting as 0. Example: allPrice 100, member text 10.00, points 0.00 and no coupon
        // give ￥90.00.
        Float memberCountPrice,scoreCountPrice;
        if(memberCount.getText().toString().isEmpty()) {
            memberCountPrice = 0f;
        }else{
            memberCountPrice = Float.parseFloat(memberCount.getText().toString());
        }
        if(scoreCount.getText().toString().isEmpty()) {
            scoreCountPrice = 0f;
        }else{
            scoreCountPrice = Float.parseFloat(scoreCount.getText().toString());
        }
        shouldPay = allPrice - memberCountPrice - scoreCountPrice - selectCouponsMoney;
        if(shouldPay > 0) {
            leftShouldPay.setText(String.format("￥%.2f", shouldPay));
            rightShouldpPay.setText(String.format("￥%.2f", shouldPay));
        }else{
            leftShouldPay.setText("0.00");
            rightShouldpPay.setText("0.00");
        }
    }

    public void setCouponsRecyclerview(){
        // Builds the coupon list over couponsList, which starts empty and hidden; the base-data
        // handler fills it later and notifies the adapter.
        couponsRecyclerview = (RecyclerView) findViewById(R.id.couponslist);
        couponsRecyclerview.setVisibility(View.GONE);
        couponsRecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        couponsRecyclerview.setAdapter(couponsAdapter = new CouponsAdapter(getApplicationContext()));
        couponsAdapter.setData(couponsList);
        couponsAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object o) {
                coupons.setText(couponsList.get(position).getCouponsName());
                selectCouponsId = couponsList.get(position).getCouponsId();
                selectCouponsType = couponsList.get(position).getCouponsType();
                // The two placeholder names carry empty money strings, so they are kept away from
                // parseFloat and instead clear any applied coupon.
                if(!couponsList.get(position).getCouponsName().equals("请选择优惠券") && !couponsList.get(position).getCouponsName().equals("暂无可用优惠券")){
                    // give back the previously selected coupon before applying the new one
                    shouldPay += selectCouponsMoney;
                    // Example: with 83 owed and a coupon of 2 applied, picking a coupon of 5 gives
                    // 83 + 2 − 5 = 80.
                    selectCouponsMoney = Float.parseFloat(couponsList.get(position).getCouponsMoney());
                    shouldPay -= selectCouponsMoney;
                    leftShouldPay.setText(String.format("%.2f",shouldPay));
                    rightShouldpPay.setText(String.format("%.2f",shouldPay));
                }else{
                    // A placeholder restores the old coupon amount, then zeroes it so the amount
                    // cannot be added back a second time.
                    shouldPay += selectCouponsMoney;
                    leftShouldPay.setText(String.format("%.2f",shouldPay));
                    rightShouldpPay.setText(String.format("%.2f",shouldPay));
                    selectCouponsMoney = 0f;
                }
                couponsClose();
            }
        });
    }

    public void couponsClose(){
        couponsRecyclerview.setVisibility(View.GONE);
        iconSelectCoupons.setRotation(360);
        icCouponsSelect = false;
    }

    public void fromData(){
        // Reads the bill from the Intent; the mark and list extras must be present, since isEmpty
        // and size are called on them, and an empty remark becomes the default text.
        reveId = getIntent().getStringExtra("reveId");
        orderTime = getIntent().getStringExtra("orderTime");
        validatyTime = getIntent().getStringExtra("validatyTime");
        memberId = getIntent().getStringExtra("memberId");
        memberName = getIntent().getStringExtra("memberName");
        mark = getIntent().getStringExtra("mark");
        type = getIntent().getStringExtra("type");
        storeId = getIntent().getStringExtra("storeId");
        if(mark.isEmpty())
            mark = "无备注";
        selectList = new ArrayList();
        selectList = getIntent().getStringArrayListExtra("list");
        recyclerView = (RecyclerView) findViewById(R.id.detaillist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new SelectProductDetailAdapter(this));
        adapter.setData(selectList);
        for(int i=0; i< selectList.size(); i++){
            BillProduct product = (BillProduct) selectList.get(i);
            // Price and count are strings and must parse; example: items at 30 × 2 and 40 × 1 give
            // 100.00, which also seeds both payable labels.
            allPrice += Float.parseFloat(product.getPrice()) * Integer.parseInt(product.getCount());
        }
        totalPrice.setText(String.format("%.2f",allPrice));
        leftShouldPay.setText(String.format("%.2f",allPrice));
        rightShouldpPay.setText(String.format("%.2f",allPrice));
    }

    public void loginData(){
        // Needs at least one StoreInfo row in the LitePal store, since get(0) on an empty list
        // throws; missing login values become empty strings in the order URL.
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        brandId = storeInfoList.get(0).getBrandId();
        storeName = storeInfoList.get(0).getStoreName();
        SharedPreferences sp = getSharedPreferences("ftpFileUrl", MODE_PRIVATE);
        userId = sp.getString("loginUserId", "");
        userName = sp.getString("loginUserName", "");
    }

    public void initBtn(){
        // Both buttons use the same icon-font asset; each opens its picker and then posts the
        // matching base-data array as a sticky event, so a subscriber that registers after the
        // post still receives it.
        Typeface payIconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf" );
        TextView pay = (TextView) findViewById(R.id.paymode);
        String payStr = "<font color='#ff7aa6'>&#xe660; </font><font color='#333333'>添加</font>";
        pay.setText(Html.fromHtml(payStr));
        pay.setTypeface(payIconfont);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickPay = true;
                PayDialog fragment = new PayDialog();
                fragment.show(getSupportFragmentManager(),"PayDialog");
                EventBus.getDefault().postSticky(payArray);
            }
        });
        Typeface saleIconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf" );
        TextView sale = (TextView) findViewById(R.id.salesman);
        String saleStr = "<font color='#ff7aa6'>&#xe660; </font><font color='#333333'>添加</font>";
        sale.setText(Html.fromHtml(saleStr));
        sale.setTypeface(saleIconfont);
        sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickPay = false;
                SaleDialog fragment = new SaleDialog();
                fragment.show(getSupportFragmentManager(),"SaleDialog");
                EventBus.getDefault().postSticky(saleArray);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering makes the two sticky subscribers below receive any List or MessageEvent
        // already posted as sticky.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Clearing every sticky event on the default bus keeps earlier selections from being
        // replayed when the screen registers again, which would append them to the lists a second
        // time.
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 99 with result 88 is handled; the new memberId is used by a later order
        // post but does not reload base data already fetched.
        if (requestCode == 99 && resultCode == 88) {
            memberId = data.getExtras().getString("memberId");           //获取所选会员Id
        }
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MainThread)
    public void selectPayAndSalesData(List payModeList) throws JSONException {
        for (int i=0;i<payModeList.size();i++)
        {
            Object object = payModeList.get(i);
            if(object instanceof PayMode){
                payRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                payRecyclerView.setAdapter(payAdapter = new SelectPayModeAdapter(this));
                selectPayList.add((PayMode) object);
                payModeDefault();
                payAdapter.setData(selectPayList);
                // Only when the event carries one item and it is the first payment mode does that
                // mode take the whole owed amount, e.g. shouldPay 83 gives 83.00 and a remaining
                // ￥0.00; later modes are not filled in here.
                if(payModeList.size() == 1 && selectPayList.size() == 1){
                    ((PayMode)object).setPayMoney(String.format("%.2f",shouldPay));
                    rightShouldpPay.setText("￥0.00");
                }

            }else if(object instanceof SalesMan){
                saleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                saleRecyclerView.setAdapter(saleAdapter = new SelectSalesManAdapter(this));
                selectSaleList.add((SalesMan) object);
                saleManDefault();
                saleAdapter.setData(selectSaleList);
            }
        }

    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MainThread)
    public void clear(MessageEvent event) throws JSONException {
        if(event.name.equals("saleClear")){
            selectSaleList.remove(selectSaleList.get(Integer.parseInt(event.password)));
            saleManDefault();
            saleAdapter.notifyDataSetChanged();
        }else if(event.name.equals("payClear")){
            selectPayList.remove(selectPayList.get(Integer.parseInt(event.password)));
            payModeDefault();
            payAdapter.notifyDataSetChanged();
            // Removing a payment changes the sum, so the remaining amount is recomputed; sales
            // rows carry no amount.
            calePrice();
        }else if(event.name.equals("edittextChange")){
            calePrice();
        }
    }

    /**
     * Remaining = payable amount minus the sum of the entered payments, with a blank amount (or a
     * lone decimal point) counting as 0. Example: payable 83, payments 50 and 20 show ￥13.00.
     * Overpayment shows ￥0.00.
     */
    public void calePrice(){
        allCountPayMoney = 0;
        if(selectPayList.size()>0){
            for(int i =0;i<selectPayList.size();i++){
                PayMode mode = selectPayList.get(i);
                if(mode.getPayMoney().equals("") || mode.getPayMoney().equals(".")){
                    allCountPayMoney = BigDecimalUtils.add(0.0,allCountPayMoney);
                }else{
                    allCountPayMoney = BigDecimalUtils.add(Double.valueOf(mode.getPayMoney()),allCountPayMoney);
                }
            }
        }
        // Uses shouldPay as last set by the points watcher, the coupon choice or caleLeftPrice, so
        // one of those must run first for the remaining figure to be current.
        Double remainingPay = BigDecimalUtils.sub(shouldPay,allCountPayMoney);
        if(remainingPay>0){
            rightShouldpPay.setText("￥" + String.format("%.2f",remainingPay));
        }else{
            rightShouldpPay.setText("￥0.00");
        }
    }

    public void billData(){
        // Fetches base data for this store, member and reservation; brandId, storeId, memberId and
        // reveId must already be set by loginData and fromData.
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
         String url = String.format(Constants.baseUrl + "/api/pad/order/GetCreateOrderBaseData2?brandId=%s&storeId=%s&memberId=%s&reservationId=%s",brandId,storeId,memberId,reveId);
        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                // 222222 marks a toast for toastHandler and is shared with the order post.
                msg.what = 222222;
                msg.obj = "网络连接失败";
                toastHandler.sendMessage(msg);
            }
            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                try {
                    // OkHttp calls back on a worker thread, so the parsed JSON is handed to
                    // billDataHandler to update views on the main thread. A network failure is
                    // told, and leaves the screen without discounts or coupons.
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    Message msg = new Message();
                    // 666666 is the only code that billDataHandler acts on.
                    msg.what = 666666;
                    msg.obj = json;
                    billDataHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created on the main thread while the activity is constructed, so its messages run on the
     * main looper and may touch views.
     */
    private Handler billDataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 666666){
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // Pay types, staff, preset commissions and points deduction are applied only
                    // on success; the discount and coupon passes below run either way and read the
                    // same object.
                    if(json.getBoolean("IsSuccess")){
                        payArray = json.getJSONArray("PayTypes");
                        saleArray = json.getJSONArray("EmpList");
                        JSONArray commitionArray = json.getJSONArray("CommitionList");
                        if(commitionArray.length()>0){
                            for(int i =0;i<commitionArray.length();i++){
                                JSONObject jsonObject = (JSONObject) commitionArray.opt(i);
                                SalesMan salesMan = new  SalesMan();
                                salesMan.setSalesId(jsonObject.getString("EmployeeId"));
                                salesMan.setSalesText(jsonObject.getString("DividerName"));
                                // Preset sales people go straight into the selected list with the
                                // server's rate, before any picker choice.
                                salesMan.setSalesSelect("0");
                                salesMan.setSalesRate(jsonObject.getString("Rate"));
                                selectSaleList.add(salesMan);
                            }
                            saleManDefault();
                            saleRecyclerView.setLayoutManager(new LinearLayoutManager(BillDetailActivity.this));
                            saleRecyclerView.setAdapter(saleAdapter = new SelectSalesManAdapter(BillDetailActivity.this));
                            saleAdapter.setData(selectSaleList);
                        }
                        if(json.getBoolean("IsOpenDeduction")){
                            llScoreCount.setVisibility(View.VISIBLE);
                            deductionRate = json.getDouble("DeductionRate");
                            // The hint shows the member's current points balance, and the points
                            // field stays empty, so shouldPay changes only once the user types.
                            discountPrice.setHint(String.format("%.2f",json.getDouble("CurrentScoring")));
                            scoreCount.setText("0.00");
                        }else{
                            llScoreCount.setVisibility(View.GONE);
                        }
                    }
                    JSONArray discount = json.getJSONArray("Discount1");
                    for(int i =0;i<discount.length();i++){
                        JSONObject jsonObject = (JSONObject) discount.opt(i);
                        String type = jsonObject.getString("ProductType");
                        Double dicount = jsonObject.getDouble("Discount");
                        for(int j=0;j<selectList.size();j++){
                            BillProduct product = (BillProduct) selectList.get(j);
                            if(type.equals(product.getType())){
                                // Each product of a matching type adds price × count × (1 −
                                // discount); example: a discount of 0.9 on 30 × 2 adds 6.00.
                                // Several Discount1 entries of the same type add more than once.
                                allMemberCount = allMemberCount + (Float.parseFloat(product.getPrice())*Integer.parseInt(product.getCount()))*(1-dicount);
                                memberCount.setText(String.format("%.2f",allMemberCount));
                            }
                        }
                    }
                    // The member discount changes the owed amount, so shouldPay is recomputed here
                    // before the coupons load.
                    caleLeftPrice();
                    JSONArray jsonArray = json.getJSONArray("Coupons");
                    if(jsonArray.length()>0){
                    for(int i =0;i<jsonArray.length();i++){
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        Coupons coupons = new Coupons();
                        String couponsText = jsonObject.getString("Text");
                        String couponsValue = jsonObject.getString("Value");
                        if(!couponsText.equals("请选择优惠券") && !couponsText.equals("暂无可用优惠券")){
                            // Value holds id, money and type separated by commas, e.g. 12,5,1
                            // gives id 12, money 5 and type 1. The inner loop writes the same
                            // three parts on each pass; a Value with fewer than three parts
                            // throws, and the catch below then skips the remaining coupons.
                            List<String> list = Arrays.asList(couponsValue.split(","));
                            for (int j = 0;j<list.size();j++){
                                coupons.setCouponsId(list.get(0));
                                coupons.setCouponsMoney(list.get(1));
                                coupons.setCouponsType(list.get(2));
                            }
                        }else{
                            // Placeholders get empty fields; the click handler recognises them by
                            // name and never parses these.
                            coupons.setCouponsId("");
                            coupons.setCouponsMoney("");
                            coupons.setCouponsType("");
                        }
                        coupons.setCouponsName(couponsText);
                        couponsList.add(coupons);
                    }
                        // Notifying the adapter created in setCouponsRecyclerview shows the
                        // coupons in the list it already holds.
                        couponsAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    public void postBillData(){
        // Posts the order as form fields with indexed names for payments, commissions, products
        // and nursing items; every value is read at the moment of submit.
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        okhttp3.FormBody.Builder  build = new okhttp3.FormBody.Builder();
        // MermberName is sent as name(id), e.g. name A and id 7 give A(7). Scoring is the raw
        // points text, which is empty when none is entered. The coupon always takes slot 0, with
        // empty strings when none is chosen.
        build.add("LimitDate",validatyTime)
                .add("StoreId",storeId)
                .add("MermberName",memberName+"("+memberId+")")
                .add("OrderTime",orderTime)
                .add("MemberId",memberId)
                .add("Type",type)
                .add("Remark",mark)
                .add("PayableAmount",String.format("%.2f",shouldPay))
                .add("Scoring","" + discountPrice.getText())
                .add("Mode","9")
                .add(String.format("wm_member_coupon[0].Id"),selectCouponsId)
                .add(String.format("wm_member_coupon[0].PayType"),selectCouponsType)
                ;
        // Each payment sends its mode id and the amount text its PayMode holds.
        for(int i =0;i<selectPayList.size(); i++){
            PayMode mode = selectPayList.get(i);
            build.add(String.format("wm_order_payment_item["+i+"].PayMode"),mode.getPayId());
            build.add(String.format("wm_order_payment_item["+i+"].Amount"),mode.getPayMoney());
        }
        for(int i =0;i<selectSaleList.size(); i++){
            SalesMan man = selectSaleList.get(i);
            build.add(String.format("wm_order_commition["+i+"].EmployeeId"),man.getSalesId());
            build.add(String.format("wm_order_commition["+i+"].Rate"),man.getSalesRate());
        }
        for(int i=0;i<selectList.size();i++){
            BillProduct billProduct = (BillProduct) selectList.get(i);
            build.add(String.format("wm_order_product["+i+"].ProductId"),billProduct.getbId());
            // Types 5 and 11 post the paid count plus gift times, e.g. a count of 3 and a gift of
            // 1 give 4; other types post the count alone. TimesOfGift is also sent on its own for
            // every type.
            if(billProduct.getType().equals("5")||billProduct.getType().equals("11")) {
                build.add(String.format("wm_order_product[" + i + "].Times"), "" + (Integer.parseInt(billProduct.getCount()) + Integer.parseInt(billProduct.getTimesOfGift())));
            }else{
                build.add(String.format("wm_order_product[" + i + "].Times"), billProduct.getCount());
            }
            // FeeTotal is the line's undiscounted price × count, e.g. 30 × 2 gives 60.00.
            build.add(String.format("wm_order_product[" + i + "].FeeTotal"),String.format("%.2f",Float.parseFloat(billProduct.getPrice()) * Integer.parseInt(billProduct.getCount())));
            build.add(String.format("wm_order_product[" + i + "].ProductType"),billProduct.getType());
            build.add(String.format("wm_order_product[" + i + "].TimesOfGift"),billProduct.getTimesOfGift());
            build.add(String.format("wm_order_product[" + i + "].ConsumeRate"),billProduct.getConsumeRate());
            // Only type 11 carries nursing items, each indexed under its product.
            if(billProduct.getType().equals("11")){
                if(billProduct.getItem().size()>0){
                    for(int j=0;j<billProduct.getItem().size();j++){
                        Nursing nursing = billProduct.getItem().get(j);
                        build.add(String.format("wm_order_product["+i+"].wm_order_nursing["+j+"].ProductId"),nursing.getNursingId());
                        build.add(String.format("wm_order_product["+i+"].wm_order_nursing["+j+"].ConsumeRate"),nursing.getConsumeRate());
                        build.add(String.format("wm_order_product["+i+"].wm_order_nursing["+j+"].ProductNursingType"),nursing.getSourceType());
                    }
                }
            }
        }
        RequestBody formbody = build.build();
        // The login user name and id from loginData go in the query string.
        String url = String.format(Constants.baseUrl + "/api/pad/order/CreateOrder?brandId=%s&loginUserName=%s&loginUserId=%s",brandId,userName,userId);
        okHttpUtils.postEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 222222;
                msg.obj = "网络连接失败";
                toastHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The result again crosses to the main thread. Success finishes the screen, and a
                // refusal shows the server's Msg, a network failure 网络连接失败. A reply that is
                // not JSON does nothing.
                String result = response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    if(json.getBoolean("IsSuccess")){
                        Message msg = new Message();
                        msg.what = 333333;
                        billHandler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.what = 222222;
                        msg.obj = json.getString("Msg").toString();
                        toastHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
            }
        },formbody);
    }

    /**
     * Shows msg.obj as a short toast; used for network failures of both requests and for server
     * refusals of the order.
     */
    private Handler toastHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 222222){
                Toast.makeText(BillDetailActivity.this, String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * After a successful order, tells listeners through a sticky postBillSuccess event with an
     * empty second field, then closes the screen.
     */
    private Handler billHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 333333){
                Toast.makeText(getApplicationContext(), "开单数据提交完成", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().postSticky(new MessageEvent("postBillSuccess",""));
                  finish();
            }
        }
    };

    /**
     * Formats the current time with the given SimpleDateFormat pattern in the default locale; e.g.
     * yyyy-MM-dd gives the day's date.
     */
    public String getCurrentDate(String dateformat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateformat);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String date = simpleDateFormat.format(curDate);
        return date;
    }

}
