/*
 * Records a member's top-up: the screen collects a store, a member, an amount, a gift amount,
 * payment rows, salesman commission rows and a time, then posts them as one form. `rechargeData`
 * loads the pay types, employees and default commission rows from the server. `postRechargeData`
 * submits the form. Both run their network callbacks off the main thread and hand results to three
 * Handlers by message code. Picker dialogs receive `payArray` or `saleArray` as sticky EventBus
 * events and answer with lists or `MessageEvent`s, which the `@Subscribe` methods fold into
 * `selectPayList` and `selectSaleList`. EventBus is registered only between `onStart` and
 * `onStop`.
 */
package com.example.administrator.twocodedemo;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.SelectPayModeAdapter;
import formal.adapter.SelectSalesManAdapter;
import formal.adapter.StoreAdapter;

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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import formal.bean.Member;
import formal.bean.MessageEvent;
import formal.bean.PayMode;
import formal.bean.SalesMan;
import formal.bean.StoreInfo;
import formal.bean.StoreList;

import formal.db.StoreDBHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import formal.dialog.PayDialog;
import formal.dialog.SaleDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
import utils.CustomDatePicker;
import utils.OkHttpUtils;

public class RechargeActivity extends FragmentActivity {
    /**
     * Taken from the first `StoreInfo` row in `loginData` and sent with both the base-data request
     * and the submit.
     */
    private String brandId;
    /**
     * The logged-in store from `loginData`; `storeValueId` starts as a copy of it.
     */
    String storeId;
    /**
     * The store actually sent to the server. A pick in the store list replaces it, and
     * `postRechargeData` parses it as an int and refuses values of zero or below.
     */
    private String storeValueId;
    private String storeName;
    /**
     * Set only from the `reveId` extra of the starting intent and passed as `reservationId` in
     * `rechargeData`.
     */
    private String reveId;

    private String userId;
    private String userName;
    /**
     * Null until a member arrives by intent or by `memberData`; `postRechargeData` refuses to
     * submit while it is null.
     */
    private String reveCustomerId;
    private String reveCustomerNo;
    private String reveCustomerName;
    private String reveMemberType;
    private String payMode;
    private String salesMan;
    private Boolean isClickPay;
    /**
     * Starts empty and is replaced by the server's `PayTypes` array. It is posted sticky each time
     * the pay dialog opens, so the dialog sees the latest list.
     */
    private JSONArray payArray = new JSONArray();
    /**
     * Starts empty and is replaced by the server's `EmpList` array; it is posted sticky each time
     * the salesman dialog opens.
     */
    private JSONArray saleArray = new JSONArray();
    private LinearLayout selectStore;
    ImageView iconSelectStore;
    TextView leftmoney;
    TextView leftShouldpPay;
    TextView rightShouldpPay;
    Button cancel;
    Button confirm;
    /**
     * False while the store list is hidden; the header click flips it and `storeClose` resets it.
     */
    boolean isStoreSelect;

    RecyclerView storeRecyclerView;
    private RecyclerView payRecyclerView;
    private RecyclerView saleRecyclerView;

    /**
     * Payment rows in display order. Position i becomes `ListOrderPaymentItem[i]` on submit, and a
     * `payClear` event removes a row by its position.
     */
    List<PayMode> selectPayList;
    /**
     * Commission rows: server defaults marked `"0"` plus rows added from the salesman dialog.
     * Position i becomes `ListOrderCommitionBO[i]` on submit.
     */
    List<SalesMan> selectSaleList;
    private StoreDBHelper storeDBHelper;
    private List<StoreList> storeList;
    private List<StoreInfo> storeInfoList;

    private StoreAdapter storeAdapter;
    private SelectPayModeAdapter payAdapter;
    private SelectSalesManAdapter saleAdapter;

    private LinearLayout selectPersion;
    private LinearLayout selectTime;
    private TextView storePerson;
    private TextView reStore;
    private EditText reAmount;
    private EditText reGiftAmount;
    private TextView payModeDefault;
    private TextView saleManDefault;
    private TextView rechargeTime;
    private Button sumbit;
    private ImageView back;

    /**
     * Sum of all payment row amounts, rebuilt from zero by `calePrice`.
     */
    double allCountPayMoney;
    /**
     * Last amount parsed from the amount field. `calePrice` and a lone selected pay row both take
     * their remaining figure from it.
     */
    double shouldPay;

    CustomDatePicker customDatePicker;

    BaseDialog dialog;

    /**
     * Created during construction on the main thread, so it is bound to the main looper. Its
     * `handleMessage` can therefore touch the lists and views that the network thread must not.
     */
    private Handler defaultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Sent by rechargeData with the member's commission rows in obj. Here, on the main
            // thread, they take the place of an earlier member's (the rows still "0", while
            // salesmen picked in SaleDialog are "1" and stay), and the adapter is rebuilt.
            if(msg.what==111111){
                // Walks backwards so a removal does not shift the next unchecked row into index i.
                // With rows `"0"`,`"1"`,`"0"`, index 2 goes first, then index 0, and only the
                // `"1"` row is left.
                for(int i=selectSaleList.size()-1;i>=0;i--){
                    if(selectSaleList.get(i).getSalesSelect().equals("0")){
                        selectSaleList.remove(i);
                    }
                }
                selectSaleList.addAll((List<SalesMan>) msg.obj);
                saleManDefault();
                // A fresh adapter is built and handed the same list, rather than notifying the old
                // one.
                saleRecyclerView.setLayoutManager(new LinearLayoutManager( RechargeActivity.this));
                saleRecyclerView.setAdapter(saleAdapter = new SelectSalesManAdapter(RechargeActivity.this));
                saleAdapter.setData(selectSaleList);
            }
        }

    };
    /**
     * Receives 333333 from `postRechargeData` once the server reports success: it shows the toast
     * and closes the screen.
     */
    private Handler rechargeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==333333){
                Toast.makeText(getApplicationContext(),"充值数据提交完成",Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    private Handler toastHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Sent by postRechargeData on a rejected or failed submit, and by rechargeData when
            // it fails; obj carries the server's "Msg" text or "网络连接失败".
            if(msg.what==222222){
                Toast.makeText(RechargeActivity.this, String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before `setContentView` adds the
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge);

        // Order matters here. `loginData` fills `storeName` and the ids used below. `initArray`
        // must run before `payModeDefault` and `saleManDefault` read the list sizes. `initUI` must
        // run before any view field is touched.
        loginData();
        initBtn();
        initArray();
        initUI();

        allCountPayMoney=0;
        shouldPay=0;

        // A stored name equal to the text `"null"` is treated as having no store. The field is
        // left blank and the arrow is shown so the user picks one from the list.
        if(storeName.equals("null")){
            reStore.setText("");
            iconSelectStore.setVisibility(View.VISIBLE);

        }else{
            reStore.setText(storeName);
            iconSelectStore.setVisibility(View.GONE);
        }

        selectStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag tells whether the list is open; storeClose resets it to false.
                if(!isStoreSelect){
                    storeRecyclerView.setVisibility(View.VISIBLE);
                    // The arrow turns upside down while the list is open; 360 brings it back to
                    // its resting angle.
                    iconSelectStore.setRotation(180);
                }else{
                    storeRecyclerView.setVisibility(View.GONE);
                    iconSelectStore.setRotation(360);
                }
                isStoreSelect =!isStoreSelect;
            }
        });

        // Both lists are empty at this point, so the placeholder texts show instead of the lists.
        payModeDefault();
        saleManDefault();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postRechargeData();
            }
        });

        // No result is awaited from the member screen. A chosen member reaches this screen only as
        // a `Member` event handled by `memberData`.
        selectPersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(RechargeActivity.this,SelectMemberActivity.class);
                startActivity(intent1);
            }
        });

        reAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field, or a lone decimal point, leaves shouldPay at its last value.
                // Example: amount 100 with pay entries totalling 30 shows "￥70.0"; 100 against 120
                // shows "￥0.00".
                if(reAmount.length()>0&&!reAmount.getText().toString().equals(".")){
                    shouldPay = Double.parseDouble(reAmount.getText().toString());
                    Double remainingPay = BigDecimalUtils.sub(shouldPay,allCountPayMoney);
                    if(remainingPay>0){
                        rightShouldpPay.setText("￥"+remainingPay);
                    }else{
                        rightShouldpPay.setText("￥0.00");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A start that carries a `memberId` extra arrives with the member already known, so it is
        // shown and its base data is loaded at once.
        Intent intent = getIntent();

        //判断跳转界面的数据是否为空
        if(getIntent().getStringExtra("memberId")!=null){

            reveId = intent.getStringExtra("reveId");
            //获取会员的id
            reveCustomerId = intent.getStringExtra("memberId");
            //获取会员的编号
            reveCustomerNo = intent.getStringExtra("memberNo");
            //获取会员姓名
            reveCustomerName = intent.getStringExtra("memberName");

            storePerson.setText(reveCustomerName + "/"+reveCustomerNo);

            //导入充值默认数据
            rechargeData();
        }
        storeDBHelper = new StoreDBHelper(getApplicationContext());
        storeList = new ArrayList<>();
        // The empty list built just above is replaced by the stores read from the local database
        // helper.
        storeList = storeDBHelper.getStoreList(getApplicationContext());

        // Builds the store list hidden, which matches `isStoreSelect` starting as false.
        setStoreRecyclerview();

        initDatePicker();

        // Uses the same pattern the date picker is built with, so the picker can open on this
        // text.
        rechargeTime.setText(getCurrentDate("yyyy-MM-dd HH:mm"));
        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on whatever time is currently shown, so a second use starts
                // from the last pick.
                customDatePicker.show(rechargeTime.getText().toString());
            }
        });
    }

    /**
     * The picker accepts times from 2001-01-01 00:00 up to 2030-01-01 00:00 and writes its choice
     * straight into the time field.
     */
    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        customDatePicker = new CustomDatePicker(RechargeActivity.this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                rechargeTime.setText(time);
            }
        }, "2001-01-01 00:00", "2030-01-01 00:00", "yyyy-MM-dd HH:mm");
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }
    /**
     * Formats the current moment with the given pattern in the default locale. For example,
     * "yyyy-MM-dd HH:mm" gives a text like "2001-01-01 00:00".
     */
    public String getCurrentDate(String dateformat){
        SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
        Date date = new Date(System.currentTimeMillis());
        String da = sdf.format(date);
        return da;
    }
    /**
     * Must run after `setContentView`, since every lookup searches the inflated layout.
     */
    public void initUI(){
        selectPersion = (LinearLayout)findViewById(R.id.selectperson);
        storePerson = (TextView)findViewById(R.id.storeperson);

        payRecyclerView = (RecyclerView)findViewById(R.id.selectpay);
        saleRecyclerView = (RecyclerView)findViewById(R.id.selectsale);

        reStore = (TextView)findViewById(R.id.restore);
        selectStore = (LinearLayout)findViewById(R.id.selectstore);
        iconSelectStore = (ImageView)findViewById(R.id.iconselectstore);

        reAmount = (EditText)findViewById(R.id.reamount);
        reGiftAmount = (EditText)findViewById(R.id.regiftamount);

        leftmoney = (TextView)findViewById(R.id.leftmoney);
        leftShouldpPay = (TextView)findViewById(R.id.leftshouldpay);
        rightShouldpPay = (TextView)findViewById(R.id.rightshouldpay);
        payModeDefault = (TextView)findViewById(R.id.paymodedefault);
        saleManDefault = (TextView)findViewById(R.id.salemanfault);
        sumbit = (Button)findViewById(R.id.submit);
        back = (ImageView)findViewById(R.id.back);
        selectTime = (LinearLayout)findViewById(R.id.selecttime);
        rechargeTime= (TextView)findViewById(R.id.rechargetime);
    }
    /**
     * A click uses the row position as an index into `storeList`, so the adapter must hold this
     * same list in this order. The pick sets the shown name and `storeValueId`, then closes the
     * list.
     */
    public void setStoreRecyclerview(){
        storeRecyclerView = (RecyclerView)findViewById(R.id.storeList);
        storeRecyclerView.setVisibility(View.GONE);
        storeRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        storeRecyclerView.setAdapter(storeAdapter = new StoreAdapter(getApplicationContext()));
        storeAdapter.setData(storeList);
        storeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object o) {
                reStore.setText(RechargeActivity.this.storeList.get(position).getStoreName());
                storeValueId = RechargeActivity.this.storeList.get(position).getStoreId();

                storeClose();
            }
        });
    }

    /**
     * Hides the store list, restores the arrow and clears the open flag, so the next header click
     * opens it again.
     */
    public void storeClose(){
        storeRecyclerView.setVisibility(View.GONE);
        iconSelectStore.setRotation(360);
        isStoreSelect = false;
    }
    /**
     * Needs at least one `StoreInfo` row, because `get(0)` throws on an empty table. The login
     * user's id and name come from the `"ftpFileUrl"` preferences and default to empty strings.
     */
    public void loginData(){
        storeInfoList= DataSupport.findAll(StoreInfo.class);
        brandId = storeInfoList.get(0).getBrandId();//品牌的id
        storeId = storeInfoList.get(0).getStoreId();//门店的id
        storeValueId = storeId;
        storeName = storeInfoList.get(0).getStoreName();//门店的名称
        SharedPreferences sp = getSharedPreferences("ftpFileUrl", MODE_PRIVATE);
        userId = sp.getString("loginUserId", "");
        userName = sp.getString("loginUserName", "");
    }
    /**
     * Shows the pay list when it has rows, otherwise the placeholder text. It must be called again
     * after every add or remove.
     */
    public void payModeDefault(){
        if(selectPayList.size()>0){
            payRecyclerView.setVisibility(View.VISIBLE);
            payRecyclerView.setVisibility(View.VISIBLE);
            payModeDefault.setVisibility(View.GONE);
        }else{
            payRecyclerView.setVisibility(View.GONE);
            payModeDefault.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same switch for the salesman list and its placeholder text.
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
    /**
     * Both "add" labels draw an icon-font glyph through HTML before their text. Each click opens
     * its dialog and then posts the matching array as a sticky event, so the dialog gets it even
     * if it registers after the post.
     */
    public void initBtn(){
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        TextView pay = (TextView)findViewById(R.id.paymode);
        String payStr = "<font color='#ff7aa6'>&#xe660; </font>"+"<font color='#333333'>添加</font>";
        pay.setText(Html.fromHtml(payStr));
        pay.setTypeface(iconfont);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickPay = true;
                 PayDialog fragment = new PayDialog();
                fragment.show(getSupportFragmentManager(), "PayDialog");
                EventBus.getDefault().postSticky(payArray);
            }
        });
        Typeface iconfont1 = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        TextView sale = (TextView) findViewById(R.id.salesman);
        String saleStr = "<font color='#ff7aa6'>&#xe660; </font>"+"<font color='#333333'>添加</font>";
        sale.setText(Html.fromHtml(saleStr));
        sale.setTypeface(iconfont1);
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
     * Must run before anything reads `selectPayList` or `selectSaleList`; both start empty.
     */
    public void initArray(){
        selectPayList = new ArrayList<PayMode>();
        selectSaleList = new ArrayList<>();

    }
    /**
     * Sticky events posted while this screen was stopped are delivered as soon as `register` runs
     * here, so a `Member` posted elsewhere reaches `memberData` on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        // Removing all sticky events means an old `Member`, list or array is not delivered again
        // on the next `onStart`. It also removes any other sticky event on the default bus.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents(); // 将事件移除
        super.onStop();
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void memberData(Member member){
        reveCustomerId = member.getMemberId();
        reveCustomerNo = member.getMemberNo();
        reveCustomerName = member.getMemberName();
        reveMemberType = member.getMemberType();

        storePerson.setText(reveCustomerName+"/"+reveCustomerNo);

        // rechargeData's answer replaces an earlier member's commission rows with this member's.
        rechargeData();

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void selectPayAndSalesData(List payModeList) throws JSONException {

        for (int i = 0; i < payModeList.size(); i++) {
            Object object = payModeList.get(i);
            if(object instanceof PayMode){

                payRecyclerView.setLayoutManager(new LinearLayoutManager( RechargeActivity.this));
                payRecyclerView.setAdapter(payAdapter = new SelectPayModeAdapter(RechargeActivity.this));
                selectPayList.add((PayMode) object);
                payModeDefault();
                payAdapter.setData(selectPayList);
                    // A single pay mode picked while no other pay row exists takes the whole
                    // amount. With an amount of 100, the row's amount becomes "100.0" and the
                    // remaining figure shows "￥0.00".
                    if(payModeList.size()==1&&selectPayList.size()==1){
                        ((PayMode) object).setPayMoney(shouldPay+"");
                        rightShouldpPay.setText("￥0.00");
                    }
            }else if(object instanceof SalesMan){
                saleRecyclerView.setLayoutManager(new LinearLayoutManager( RechargeActivity.this));
                saleRecyclerView.setAdapter(saleAdapter = new SelectSalesManAdapter(RechargeActivity.this));
                selectSaleList.add((SalesMan) object);
                saleManDefault();
                saleAdapter.setData(selectSaleList);

            }
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void clear(MessageEvent event) throws JSONException {
        if(event.name.equals("saleClear")){
            selectSaleList.remove(selectSaleList.get(Integer.parseInt(event.password)));
            saleManDefault();
            saleAdapter.notifyDataSetChanged();
        }else if(event.name.equals("payClear")){
            selectPayList.remove(selectPayList.get(Integer.parseInt(event.password)));
            payModeDefault();
            payAdapter.notifyDataSetChanged();
            calePrice();
        }else if(event.name.equals("edittextChange")){
            calePrice();
        }

    }

    public void calePrice(){
            // Reset first so that repeated calls rebuild the sum rather than adding onto the last
            // one.
            allCountPayMoney=0;
        if(selectPayList.size()>0){
            for (int i = 0; i < selectPayList.size(); i++) {
                PayMode payModeClear = selectPayList.get(i);
                // An empty pay amount, or a lone decimal point, counts as zero. Example: entries
                // "30" and "" against shouldPay 100 give a total of 30 and "￥70.0".
                if(payModeClear.getPayMoney().equals("")||payModeClear.getPayMoney().equals(".")){
                    allCountPayMoney = BigDecimalUtils.add(0.0,allCountPayMoney);
                }else {
                    allCountPayMoney = BigDecimalUtils.add(Double.valueOf(payModeClear.getPayMoney()), allCountPayMoney);
                }
            }
        }
        // Anything already covered or overpaid shows "￥0.00", never a negative figure. For
        // example, a shouldPay of 50 with rows of 30 and 40 shows zero.
        Double remainingPay = BigDecimalUtils.sub(shouldPay,allCountPayMoney);
        if(remainingPay>0){
            rightShouldpPay.setText("￥"+remainingPay);
        }else{
            rightShouldpPay.setText("￥0.00");
        }
    }
    public void rechargeData(){
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // Queries with the brand, the chosen store, the member and the reservation id. When no
        // reservation came with the intent, `String.format` writes the null reference as the text
        // "null".
        String url = String.format(Constants.baseUrl+ "/api/pad/order/GetRechargeBaseData2?brandId=%s&storeId=%s&memberId=%s&reservationId=%s",brandId,storeValueId,reveCustomerId,reveId);
        // A network failure is told, leaving payArray and saleArray as they were.
        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 222222;
                msg.obj = "网络连接失败";
                toastHandler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    // When `IsSuccess` is false nothing is sent, so the arrays and shown rows stay
                    // as they were. A malformed reply ends in the catch below, which only prints
                    // the trace.
                    boolean isSuccessful = json.getBoolean("IsSuccess");
                    if (isSuccessful) {
                        // The new arrays are used the next time a pay or salesman dialog opens.
                        payArray = json.getJSONArray("PayTypes");
                        saleArray = json.getJSONArray("EmpList");
                        JSONArray commitionArray = json.getJSONArray("CommitionList");
                        List<SalesMan> commitionList = new ArrayList<>();
                        if(commitionArray.length()>0){
                            for (int i = 0; i < commitionArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject)commitionArray.opt(i);
                                SalesMan salesMan = new SalesMan();
                                salesMan.setSalesId(jsonObject.getString("EmployeeId"));
                                salesMan.setSalesText(jsonObject.getString("DividerName"));
                                // The `"0"` mark lets the next `defaultHandler` pass find and drop
                                // these rows when another member is loaded.
                                salesMan.setSalesSelect("0");
                                salesMan.setSalesRate(jsonObject.getString("Rate"));
                                // Collected off the main thread; defaultHandler puts them in the
                                // shown list.
                                commitionList.add(salesMan);
                            }
                        }
                        // Sent with no rows too, so a member without any clears the last one's.
                        Message msg = new Message();
                        msg.what = 111111;
                        msg.obj = commitionList;
                        defaultHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks run in order, store first and then member, and each failure only shows a toast. The
     * request is built only when both pass.
     */
    public void postRechargeData(){
        if(Integer.parseInt(storeValueId)<=0){
            Toast.makeText(RechargeActivity.this,"请选择门店",Toast.LENGTH_SHORT).show();
        }else if(reveCustomerId==null){
            Toast.makeText(RechargeActivity.this,"请选择会员",Toast.LENGTH_SHORT).show();
        }else{
            OkHttpUtils okHttpUtils = new OkHttpUtils(20);
            FormBody.Builder build = new FormBody.Builder();
            // Amount, time and gift amount are sent exactly as typed or shown, with no parsing
            // here. An empty field is sent as an empty value.
            build.add("BrandId",brandId)
                    .add("StoreId",storeValueId)
                    .add("AccountId",reveCustomerId)
                    .add("Amount",reAmount.getText()+"")
                    .add("PayTime",rechargeTime.getText()+"")
                    .add("GiftAmount",reGiftAmount.getText()+"");
            // Bracketed indices follow list order. Two pay rows give
            // `ListOrderPaymentItem[0].PayMode`, `[0].Amount`, `[1].PayMode` and `[1].Amount`.
            // `String.format` leaves each name unchanged because the name holds no format codes.
            for(int i=0;i<selectPayList.size();i++){
                PayMode mode = selectPayList.get(i);
                build.add(String.format("ListOrderPaymentItem[" + i + "].PayMode"), mode.getPayId());
                build.add(String.format("ListOrderPaymentItem[" + i + "].Amount"), mode.getPayMoney());
            }
            for(int i=0;i<selectSaleList.size();i++) {
                SalesMan salesMan = selectSaleList.get(i);
                build.add(String.format("ListOrderCommitionBO[" + i + "].EmployeeId"), salesMan.getSalesId());
                build.add(String.format("ListOrderCommitionBO[" + i + "].Rate"), salesMan.getSalesRate());
            }
            RequestBody formbody = build.build();
            // The logged-in user's id and name from `loginData` go in the query string, not in the
            // form body.
            String url = String.format(Constants.baseUrl+"/api/pad/order/Recharge?loginUserId=%s&loginUserName=%s",userId,userName);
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
                    // The body is read once, before parsing. A success goes to `rechargeHandler`
                    // to close the screen, and a refusal shows the server's `Msg`.
                    String result = response.body().string();
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean isSuccessful = json.getBoolean("IsSuccess");
                        if(isSuccessful){
                            Message msg = new Message();
                            msg.what = 333333;
                            rechargeHandler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.what =222222 ;
                            msg.obj = json.getString("Msg").toString();
                            toastHandler.sendMessage(msg);
                        }
                    }catch (Exception e){

                    }
                }
            },formbody);
        }
    }
}
