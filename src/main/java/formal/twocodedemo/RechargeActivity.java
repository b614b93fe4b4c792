/*
 * Records a member top-up: the operator picks a store, a member, pay modes with amounts and
 * commission staff, enters the amount, gift amount and time, and submits the form to the server.
 * In onCreate, store data comes from the local LitePal StoreInfo table and the login user from
 * shared preferences. Choosing a member, either from the intent or from a sticky EventBus Member
 * event, calls rechargeData, which fetches pay types, employees and default commission staff. The
 * pay and sale dialogs receive the fetched arrays as sticky events; selected items come back as a
 * List event, and MessageEvent removals or edits recompute the remaining amount. OkHttp callbacks
 * reach the UI only through three Handlers keyed by message what codes.
 */
package formal.twocodedemo;

import android.annotation.SuppressLint;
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

import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.SelectPayModeAdapter;
import formal.adapter.SelectSalesManAdapter;
import formal.adapter.StoreAdapter;
import formal.bean.Member;
import formal.bean.MessageEvent;
import formal.bean.PayMode;
import formal.bean.SalesMan;
import formal.bean.StoreInfo;
import formal.bean.StoreList;
import formal.db.StoreDBHelper;
import formal.dialog.PayDialog;
import formal.dialog.SaleDialog;
import formal.fragment.SearchDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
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

//会员充值
public class RechargeActivity extends FragmentActivity {

    //判断点击的是支付方式还是销售员
    private Boolean isClickPay;
    /**
     * PayMode rows the user picked, created in initArray. Their amounts are summed by calePrice
     * and the amount watcher, and each row is submitted as a ListOrderPaymentItem entry.
     */
    List<PayMode> selectPayList;
    /**
     * Staff rows, both picked by hand and those from commitionList, created in initArray and
     * submitted as ListOrderCommitionBO entries with their rates.
     */
    List<SalesMan> selectSaleList;
    // The commission staff that came with the member: the part of selectSaleList that the next
    // member's staff replace.
    private List<SalesMan> commitionList = new ArrayList<>();

    //派发数据
    private JSONArray payArray = new JSONArray();
    /**
     * Like payArray above, this starts empty and is replaced by the server's EmpList on a
     * successful rechargeData; a sale click posts whichever array is current, so before any fetch
     * the dialog gets an empty array.
     */
    private JSONArray saleArray = new JSONArray();
    private TextView storePerson; //客户信息
    private RecyclerView payRecyclerView;
    private RecyclerView saleRecyclerView;
    private SelectPayModeAdapter payAdapter;
    private SelectSalesManAdapter saleAdapter;
    private TextView payModeDefault;
    private TextView saleManDefault;
    private Button sumbit; //提交
    private LinearLayout selectPersion; //选择人
    private EditText reAmount; //充值金额
    private EditText reGiftAmount; //赠送金额
    TextView leftShouldpPay;
    /**
     * Shows shouldPay minus the pay-mode total, or ￥0.00 when nothing is left to cover.
     */
    TextView rightShouldpPay;//实付金额
    private ImageView back; //返回

    private StoreAdapter storeAdapter;
    private StoreDBHelper storeDBHelper;
    private List<StoreInfo> storeInfoList;
    RecyclerView storeRecyclerView;
    ImageView iconSelectStore;
    /**
     * Filled from StoreDBHelper in onCreate; store-list click positions index straight into it.
     */
    private List<StoreList> storeList;
    private String userId;
    private String userName;

    /**
     * The store actually sent in both requests. loginData sets it to the local store's id, and it
     * changes when a row in the store list is picked.
     */
    private String storeValueId;
    /**
     * True while the store list is open; selectStore clicks toggle it and storeClose clears it.
     */
    boolean isStoreSelect;

    /**
     * Set only from the intent's reveId extra. When absent it stays null, and String.format then
     * writes the text null into the reservationId query parameter.
     */
    private String reveId;
    private String reveCustomerId; //会员id
    private String reveCustomerNo; //会员编号
    private String reveCustomerName; //会员名称
    private String reveMemberType;
    private String brandId;
    String storeId;
    private String storeName;
    private String payMode;
    private String salesMan;
    TextView leftmoney;
    private LinearLayout selectTime;
    private TextView rechargeTime;

    private TextView reStore;
    private LinearLayout selectStore;

    BaseDialog dialog;
    Button cancel;
    Button confirm;
    CustomDatePicker customDatePicker;

    /**
     * Sum of all pay-mode amounts; every calculation restarts it from zero before adding.
     */
    double allCountPayMoney;
    /**
     * The last parsed recharge amount, starting at 0. A single first pay mode is prefilled with
     * it, and calePrice subtracts from it.
     */
    double shouldPay;

    /**
     * Created on the main thread, so network callbacks post here to touch views. 111111 carries in
     * obj the commission staff rechargeData parsed for the member; they take the place of the
     * previous member's in selectSaleList, and the sale list is rebuilt from it.
     */
    @SuppressLint("HandlerLeak")
    private Handler defaultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111111) {
                selectSaleList.removeAll(commitionList);
                commitionList = (List<SalesMan>) msg.obj;
                selectSaleList.addAll(commitionList);
                saleManDefault();
                // A fresh adapter is attached rather than notifying the old one, and saleAdapter
                // is reassigned so clear() later notifies the adapter actually on screen.
                saleRecyclerView.setLayoutManager(new LinearLayoutManager(RechargeActivity.this));
                saleRecyclerView.setAdapter(saleAdapter = new SelectSalesManAdapter(RechargeActivity.this));
                saleAdapter.setData(selectSaleList);
            }
        }
    };

    /**
     * Receives 333333 only after postRechargeData's response reports IsSuccess; the toast is
     * followed by finish, which closes the screen.
     */
    private Handler rechargeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 333333) {
                Toast.makeText(getApplicationContext(), "充值数据提交完成", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * 222222 carries the server's Msg text, or 网络连接失败 when a request failed, in obj. The ""
     * prefix turns a null obj into the text "null".
     */
    @SuppressLint("HandlerLeak")
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 222222) {
                Toast.makeText(RechargeActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge);

        // loginData must run first because it fills storeName and storeValueId, which are used
        // below. initArray must run before payModeDefault and saleManDefault read the list sizes,
        // and initUI before any view field is touched.
        loginData();
        initBtn();
        initArray();
        initUI();

        allCountPayMoney = 0;
        shouldPay = 0;

        // Only the literal text null counts as no store name. In that case the label is blanked
        // and the arrow shown so a store can be chosen from the list.
        if (storeName.equals("null")) { //初始化设置门店名称
            reStore.setText("");
            iconSelectStore.setVisibility(View.VISIBLE);
        } else {
            reStore.setText(storeName);
            iconSelectStore.setVisibility(View.GONE);
        }
        selectStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示隐藏门店列表
                if (!isStoreSelect) {
                    storeRecyclerView.setVisibility(View.VISIBLE);
                    iconSelectStore.setRotation(90);
                    isStoreSelect = true;
                } else {
                    storeClose();
                }
            }
        });
        payModeDefault();
        saleManDefault();

        back.setOnClickListener(new View.OnClickListener() { //返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sumbit.setOnClickListener(new View.OnClickListener() { //充值提交
            @Override
            public void onClick(View v) {
                //点击后提交充值数据到接口
                postRechargeData();
            }
        });

        selectPersion.setOnClickListener(new View.OnClickListener() { //选择人
            @Override
            public void onClick(View v) {
                // Opened with no arguments; a chosen member is handled by memberData, which
                // subscribes to Member events, rather than by a result from this call.
                SearchDialog dialog = new SearchDialog();
                dialog.show(getSupportFragmentManager(), "SearchDialog");
            }
        });

        reAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            // Each keystroke posts its own runnable 500 ms later, and none is cancelled. Each run
            // reads the live Editable, so later runs see the latest text. Example: amount 100 with
            // pay modes of 30 and blank gives a remaining amount of ￥70.0. A lone decimal point,
            // the start of a typed decimal, counts as blank.
            @Override
            public void afterTextChanged(final Editable editable) {
                //输入金额实时计算应付
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        allCountPayMoney = 0;
                        if (selectPayList.size() > 0) {
                            for (int i = 0; i < selectPayList.size(); i++) {
                                PayMode mode = selectPayList.get(i);
                                if (mode.getPayMoney().equals("") || mode.getPayMoney().equals(".")) {
                                    allCountPayMoney = BigDecimalUtils.add(Double.valueOf(0), allCountPayMoney);
                                } else {
                                    allCountPayMoney = BigDecimalUtils.add(Double.valueOf(mode.getPayMoney()), allCountPayMoney);
                                }
                            }
                        }

                        // Empty text or a lone point leaves shouldPay and the label at their
                        // previous values.
                        if (!editable.toString().isEmpty() && !editable.toString().equals(".")) {
                            shouldPay = Double.parseDouble(editable.toString());
                            Double remainingPay = BigDecimalUtils.sub(shouldPay, allCountPayMoney);

                            // Exact payment and overpayment both show ￥0.00. For example, an
                            // amount of 50 with pay modes of 30 and 40 gives -20, which is shown
                            // as ￥0.00.
                            if (remainingPay > 0) {
                                rightShouldpPay.setText("￥" + remainingPay);
                            } else {
                                rightShouldpPay.setText("￥0.00");
                            }
                        }
                    }

                }, 500);
            }
        });

        Intent intent = getIntent();

        // A memberId extra means the screen was opened for a given member, so the member is shown
        // and its data fetched at once. loginData has already run, so rechargeData uses the local
        // store's id.
        if (getIntent().getStringExtra("memberId") != null) {
            //接收到派发的会员对象
            reveId = intent.getStringExtra("reveId");
            reveCustomerId = intent.getStringExtra("memberId");
            reveCustomerNo = intent.getStringExtra("memberNo");
            reveCustomerName = intent.getStringExtra("memberName");
            //设置UI
            storePerson.setText(reveCustomerName + "/" + reveCustomerNo);
            rechargeData(); //获取充值数据
        }

        storeDBHelper = new StoreDBHelper(getApplicationContext());
        storeList = new ArrayList<StoreList>();
        // setStoreRecyclerview must follow this, because its click handler indexes this list by
        // position.
        storeList = storeDBHelper.getStoreList(getApplicationContext());
        //选择门店的列表框
        setStoreRecyclerview();

        // The picker's result handler writes the chosen time back into rechargeTime, which
        // postRechargeData sends as PayTime.
        initDatePicker();

        // Uses the same pattern the picker was built with, and a selectTime click passes this text
        // to the picker as its starting value.
        rechargeTime.setText(getCurrentDate("yyyy-MM-dd HH:mm"));

        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever the label holds at click time, default or previously picked, becomes
                // the picker's starting value.
                customDatePicker.show(rechargeTime.getText().toString());
            }
        });
    }

    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                rechargeTime.setText(time);
            }
        }, "2001-01-01 00:00", "2030-01-01 00:00","yyyy-MM-dd HH:mm");
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动

    }

    /**
     * Formats the current time with the given pattern using the default locale, unlike the
     * picker's SimpleDateFormat, which fixes Locale.CHINA.
     */
    public String getCurrentDate(String dateformat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateformat);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间

        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Binds the view fields; nothing here sets listeners or text.
     */
    public void initUI() {
        selectPersion = (LinearLayout) findViewById(R.id.selectperson);
        storePerson = (TextView) findViewById(R.id.storeperson);
        payRecyclerView = (RecyclerView) findViewById(R.id.selectpay);
        saleRecyclerView = (RecyclerView) findViewById(R.id.selectsale);

        reStore = (TextView) findViewById(R.id.restore);
        selectStore = (LinearLayout) findViewById(R.id.selectstore);
        iconSelectStore = (ImageView) findViewById(R.id.iconselectstore);

        reAmount = (EditText) findViewById(R.id.reamount);
        reGiftAmount = (EditText) findViewById(R.id.regiftamount);
        leftmoney = (TextView) findViewById(R.id.leftmoney);
        leftShouldpPay = (TextView) findViewById(R.id.leftshouldpay);
        rightShouldpPay = (TextView) findViewById(R.id.rightshouldpay);
        payModeDefault = (TextView) findViewById(R.id.paymodedefault);
        saleManDefault = (TextView) findViewById(R.id.salemanfault);
        sumbit = (Button) findViewById(R.id.submit);
        back = (ImageView) findViewById(R.id.back);
        selectTime = (LinearLayout) findViewById(R.id.selecttime);
        rechargeTime = (TextView) findViewById(R.id.rechargetime);

    }

    //门店选择
    public void setStoreRecyclerview() {
        // The list starts hidden and opens only through selectStore. A click copies the name and
        // id from the same storeList position, then closes the list.
        storeRecyclerView = (RecyclerView) findViewById(R.id.storeList);
        storeRecyclerView.setVisibility(View.GONE);
        storeRecyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        storeRecyclerView.setAdapter(storeAdapter = new StoreAdapter(this.getApplicationContext()));
        storeAdapter.setData(storeList);
        storeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object o) {
                reStore.setText(storeList.get(position).getStoreName());
                storeValueId = storeList.get(position).getStoreId();
                storeClose();
            }
        });

    }

    /**
     * A rotation of 360 gives the arrow its unrotated look again, undoing the 90 set when the list
     * opened.
     */
    public void storeClose() {
        storeRecyclerView.setVisibility(View.GONE);
        isStoreSelect = false;
        iconSelectStore.setRotation(360);
    }

    //获取用户是数据
    public void loginData() {
        //获取门店id
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        // Requires at least one StoreInfo row, and only the first is used; an empty table makes
        // get(0) throw IndexOutOfBoundsException and onCreate stops.
        brandId = storeInfoList.get(0).getBrandId();
        storeId = storeInfoList.get(0).getStoreId();
        storeValueId = storeId;
        storeName = storeInfoList.get(0).getStoreName();

        // Missing keys yield "".
        SharedPreferences sp = getSharedPreferences("ftpFileUrl", MODE_PRIVATE);
        userId = sp.getString("loginUserId", "");
        userName = sp.getString("loginUserName", "");
    }

    //支付方式默认
    public void payModeDefault() {
        // Shows either the chosen rows or the placeholder text, never both; it is called after
        // every add or removal so the view follows the list size.
        if (selectPayList.size() > 0) {
            payRecyclerView.setVisibility(View.VISIBLE);
            payRecyclerView.setVisibility(View.VISIBLE);
            payModeDefault.setVisibility(View.GONE);

        } else {
            payRecyclerView.setVisibility(View.GONE);
            payModeDefault.setVisibility(View.VISIBLE);

        }
    }

    //销售员默认
    public void saleManDefault() {
        // Same rule as payModeDefault, applied to the staff list and its placeholder.
        if (selectSaleList.size() > 0) {
            saleRecyclerView.setVisibility(View.VISIBLE);
            saleManDefault.setVisibility(View.GONE);
        } else {
            saleRecyclerView.setVisibility(View.GONE);
            saleManDefault.setVisibility(View.VISIBLE);
        }
    }

    //选择支付方式
    public void initBtn() {
        // Both buttons render a glyph from this icon font next to the label. Each click records
        // which dialog was opened in isClickPay and posts the current array sticky.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");

        TextView pay = (TextView) findViewById(R.id.paymode);
        String payStr = "<font color='#ff7aa6'>&#xe660; </font><font color='#333333'>添加</font>";
        pay.setText(Html.fromHtml(payStr));
        pay.setTypeface(iconfont);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择支付方式
                isClickPay = true;
                PayDialog dialog = new PayDialog();
                dialog.show(getSupportFragmentManager(), "PayDialog");
                // Posted sticky after show, so a subscriber that registers later, once the dialog
                // starts, still receives the array.
                EventBus.getDefault().postSticky(payArray);
            }
        });


        Typeface icons = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");

        TextView sale = (TextView) findViewById(R.id.salesman);
        String saleStr = "<font color='#ff7aa6'>&#xe660; </font><font color='#333333'>添加</font>";
        sale.setText(Html.fromHtml(saleStr));
        sale.setTypeface(icons);
        sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择销售人
                isClickPay = false;
                SaleDialog dialog = new SaleDialog();
                dialog.show(getSupportFragmentManager(), "SaleDialog");
                EventBus.getDefault().postSticky(saleArray);
            }
        });
    }

    public void initArray() {
        selectPayList = new ArrayList<>();
        selectSaleList = new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every subscriber method here is sticky, so registering immediately delivers the latest
        // sticky Member, List and MessageEvent still held by the bus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Clearing sticky events stops the next onStart from replaying them, which would otherwise
        // add the same pay modes again or rerun rechargeData.
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    //客户信息
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void memberData(Member member) {
        //会员id and 名称
        reveCustomerId = member.getMemberId();//获取会员信息
        reveCustomerNo = member.getMemberNo();
        reveCustomerName = member.getMemberName();
        reveMemberType = member.getMemberType();

        //设置会员信息
        storePerson.setText(reveCustomerName + "/" + reveCustomerNo);

        // Fetches data for the new member using whichever store is selected now. reveId is left as
        // the intent set it.
        rechargeData();
    }

    //选择支付方法And销售员信息
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void selectPayAndSalesData(List payModeList) throws JSONException {

        {
            // One subscriber serves both dialogs: each element is sorted by type, and anything
            // else is ignored. Rows are appended without checking for duplicates, so picking the
            // same pay mode twice lists it twice.
            for (int i = 0; i < payModeList.size(); i++) {
                Object object = payModeList.get(i);
                if (object instanceof PayMode) {
                    payRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                    payRecyclerView.setAdapter(payAdapter = new SelectPayModeAdapter(this));
                    selectPayList.add((PayMode) object);
                    payModeDefault();
                    payAdapter.setData(selectPayList);

                    // Prefill applies only when this event carries one item and it is the first
                    // pay mode. Its amount becomes shouldPay as text, so an amount of 200 gives
                    // "200.0", and the object is already in the list, so the row shows it.
                    if (payModeList.size() == 1 && selectPayList.size() == 1) {
                        ((PayMode) object).setPayMoney(shouldPay + "");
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

    }

    //反选
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void clear(MessageEvent event) throws JSONException {
        // The event's name picks the action and its password field holds the row index as decimal
        // text; "1" removes the second row. The matching adapter exists only once a row of that
        // kind has been added.
        if (event.name.equals("saleClear")) {
            selectSaleList.remove(selectSaleList.get(Integer.parseInt(event.password)));
            saleManDefault();
            saleAdapter.notifyDataSetChanged();
        } else if (event.name.equals("payClear")) {
            selectPayList.remove(selectPayList.get(Integer.parseInt(event.password)));
            payModeDefault();
            payAdapter.notifyDataSetChanged();

            calePrice();

        } else if (event.name.equals("edittextChange")) { //有效金额输入
            calePrice();
        }
    }

    //计算价格
    public void calePrice() {

        // Unlike the amount watcher, this always updates the label, using the last parsed
        // shouldPay. For example, 100 with pay modes of 60 and "." gives ￥40.0.
        allCountPayMoney = 0;
        if (selectPayList.size() > 0) {
            for (int i = 0; i < selectPayList.size(); i++) {
                PayMode mode = selectPayList.get(i);
                if (mode.getPayMoney().equals("") || mode.getPayMoney().equals(".")) {
                    allCountPayMoney = BigDecimalUtils.add(Double.valueOf(0), allCountPayMoney);
                } else {
                    allCountPayMoney = BigDecimalUtils.add(Double.valueOf(mode.getPayMoney()), allCountPayMoney);
                }
            }
        }
        Double remainingPay = BigDecimalUtils.sub(shouldPay, allCountPayMoney);

        if (remainingPay > 0) {
            rightShouldpPay.setText("￥" + remainingPay);
        } else {
            rightShouldpPay.setText("￥0.00");
        }
    }

    //获取充值时的数据
    public void rechargeData() {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // Identifies the member, store and reservation; any of them that is null is formatted as
        // the text null.
        String url = String.format(Constants.baseUrl + "/api/pad/order/GetRechargeBaseData?brandId=%s&storeId=%s&memberId=%s&reservationId=%s",
                brandId, storeValueId, reveCustomerId, reveId);
        okHttpUtils.getEnqueue(url, new okhttp3.Callback() {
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
                    // The body can be read only once, so the text is kept for parsing.
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    // When IsSuccess is false, nothing is posted and the screen stays as it was;
                    // JSON errors are only printed.
                    if (json.getBoolean("IsSuccess")) {
                        //设置支付方式及销售员选择参数
                        payArray = json.getJSONArray("PayTypes");
                        saleArray = json.getJSONArray("EmpList");

                        //应派发员工对象
                        JSONArray commitionArray = json.getJSONArray("CommitionList");

                        // Parsed into a list of their own and handed to the main thread, even
                        // when empty, so a previous member's staff never stay.
                        List<SalesMan> commitions = new ArrayList<>();
                        if (commitionArray.length() > 0) {
                            for (int i = 0; i < commitionArray.length(); i++) {
                                // Each element is expected to be an object with EmployeeId,
                                // DividerName and Rate; getString throws JSONException if one is
                                // absent, which ends the parse.
                                JSONObject jsonObject = (JSONObject) commitionArray.opt(i);
                                SalesMan salesMan = new SalesMan();
                                salesMan.setSalesId(jsonObject.getString("EmployeeId"));
                                salesMan.setSalesText(jsonObject.getString("DividerName"));
                                // Parsed staff start unselected, marked "0".
                                salesMan.setSalesSelect("0");
                                salesMan.setSalesRate(jsonObject.getString("Rate"));//提成比率

                                commitions.add(salesMan);
                            }
                        }

                        Message msg = new Message();
                        msg.what = 111111;
                        msg.obj = commitions;
                        defaultHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //提交充值
    public void postRechargeData() {

        // storeValueId must be numeric text. Values of 0 or below block submission, and so does a
        // missing member.
        if (Integer.parseInt(storeValueId) <= 0) {
            Toast.makeText(this, "请选择门店", Toast.LENGTH_SHORT).show();
        } else if (reveCustomerId == null) {
            Toast.makeText(this, "请选择会员", Toast.LENGTH_SHORT).show();
        } else {

            OkHttpUtils okHttpUtils = new OkHttpUtils(20);
            FormBody.Builder build = new FormBody.Builder();
            // "" + getText() sends the text as typed; an empty field goes as an empty value.
            build.add("BrandId", brandId)
                    .add("StoreId", storeValueId)
                    .add("AccountId", reveCustomerId)
                    .add("Amount", "" + reAmount.getText())
                    .add("PayTime", "" + rechargeTime.getText())
                    .add("GiftAmount", "" + reGiftAmount.getText());


            // Keys are indexed by list position, so two pay modes give
            // ListOrderPaymentItem[0].PayMode, [0].Amount, [1].PayMode and [1].Amount.
            for (int i = 0; i < selectPayList.size(); i++) {
                PayMode mode = selectPayList.get(i);
                build.add(String.format("ListOrderPaymentItem[" + i + "].PayMode"), mode.getPayId());//支付方式id
                build.add(String.format("ListOrderPaymentItem[" + i + "].Amount"), mode.getPayMoney());//支付金额
            }
            for (int i = 0; i < selectSaleList.size(); i++) {
                SalesMan man = selectSaleList.get(i);
                // Same indexing for staff: each staff row adds its EmployeeId and Rate at the next
                // index.
                build.add(String.format("ListOrderCommitionBO[" + i + "].EmployeeId"), man.getSalesId());//销售员id
                build.add(String.format("ListOrderCommitionBO[" + i + "].Rate"), man.getSalesRate());//提成比率
            }

            RequestBody formbody = build.build();
            // userId and userName come from loginData, "" when missing, and are inserted into the
            // query as they are.
            String url = String.format(Constants.baseUrl + "/api/pad/order/Recharge?loginUserId=%s&loginUserName=%s",
                    userId, userName);

            okHttpUtils.postEnqueue(url, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //请求错误
                    Message msg = new Message();
                    msg.what = 222222;
                    msg.obj = "网络连接失败";
                    toastHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only IsSuccess true closes the screen. Otherwise the server's Msg text
                        // is shown, and any exception while parsing ends the callback with no
                        // message.
                        if (json.getBoolean("IsSuccess")) {
                            //充值提交成功
                            Message msg = new Message();
                            msg.what = 333333;
                            rechargeHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 222222;
                            msg.obj = json.getString("Msg").toString();
                            toastHandler.sendMessage(msg);

                        }
                    } catch (Exception e) {
                    }

                }
            }, formbody);

        }
    }
}
