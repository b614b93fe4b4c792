/*
 * Builds a bill from a chosen member, store, dates and selected products or recharge cards, then
 * hands everything to BillDetailActivity. Startup reads the first stored StoreInfo row and then
 * wires the views. Members, selections and removals arrive later as sticky EventBus events from
 * dialogs. Each event updates the product list or the card list, plus a combined list that feeds
 * the price total. Both tabs share one empty-state layout and one add action, so the selected tab
 * button decides which list and dialog mode apply. Submitting checks the member and store,
 * rebuilds the combined list and passes it as a serializable extra.
 */
package com.example.administrator.twocodedemo;

import formal.adapter.BaseRecyclerViewAdapter;
import adapter.SelectProductAdapter;
import adapter.SelectRechargeAdapter;
import formal.adapter.StoreAdapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import formal.bean.BillProduct;
import formal.bean.Member;
import formal.bean.MessageEvent;
import formal.bean.StoreInfo;
import formal.bean.StoreList;

import formal.db.StoreDBHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import dialog.ProductDialog;

import fragment.SearchDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.litepal.crud.DataSupport;

import utils.CustomDatePicker;

public class BillActivity extends FragmentActivity {

    private StoreDBHelper storeDBHelper;
    private RecyclerView recyclerView, storeRecyclerView, cardRecyclerView;

    private SelectProductAdapter adapter;
    private SelectRechargeAdapter cardAdapter;
    private StoreAdapter storeAdapter;

    /**
     * selectList holds product picks, selectCardList holds recharge picks, and selectAllList holds
     * both; calePrice totals only selectAllList, so every add or removal must touch it as well as
     * the per-tab list.
     */
    private List<BillProduct> selectList, selectCardList, selectAllList;
    private List<StoreInfo> storeInfoList;
    private List<StoreList> storeList;

    private Button productBtn, rechargeBtn, submit;
    private TextView storePerson, orderPrice, validatyTime, orderTime;

    private EditText mark;
    private LinearLayout selectPersion, selectStore, selectValidatyTime, selectOrderTime;
    private TextView add, centerAdd, billStore;
    private RelativeLayout rlDefault, rlProduct;
    private ImageView back, iconSelectStore;

    /**
     * storeId is the logged-in store from loginData and decides whether the store picker opens;
     * storeValueId is the store actually submitted, starting equal to storeId and replaced by a
     * picker choice.
     */
    private String storeId, reveId, reveMemberType, reveCustomerId, reveCustomerNo, reveCustomerName, storeName, brandId, storeValueId;

    private CustomDatePicker customDatePicker;
    private String format;
    /**
     * Tells the shared date picker callback which text field to fill; it must be set before the
     * user confirms a date.
     */
    private Boolean isSelectOrderTime;
    /**
     * True while the store list is expanded, so a click on the store row can toggle it.
     */
    private boolean isStoreSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //    不显示标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_bill);

        // loginData must run before initUI, which reads the storeName and storeId it sets.
        loginData();

        initUI();     //初始化控件
    }

    /**
     * Builds the hidden store list from storeList, so storeList must already be loaded; picking a
     * row shows its name, makes its id the submitted store and collapses the list.
     */
    public void setStoreRecyclerview(){
        storeRecyclerView = (RecyclerView) findViewById(R.id.storeList);
        storeRecyclerView.setVisibility(View.GONE);
        storeRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        storeRecyclerView.setAdapter(storeAdapter = new StoreAdapter(getApplicationContext()));
        storeAdapter.setData(storeList);

        storeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object o) {
                billStore.setText(storeList.get(position).getStoreName());
                storeValueId = storeList.get(position).getStoreId();
                storeClose();
            }
        });

    }

    public void storeClose(){
        storeRecyclerView.setVisibility(View.GONE);
        // 360 degrees returns the arrow to its resting orientation after the 90-degree turn used
        // while the list is open.
        iconSelectStore.setRotation(360);
        isStoreSelect = false;
    }

    /**
     * The top add link shows only while the empty state is hidden, because the empty state has its
     * own centre add button.
     */
    public void showDefaultOrList(Boolean showDefault, Boolean showList) {
        if (showDefault) {
            rlDefault.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
        } else {
            rlDefault.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
        }
        if (showList) {
            rlProduct.setVisibility(View.VISIBLE);
        } else {
            rlProduct.setVisibility(View.GONE);
        }
    }

    public void initUI() {
        selectList = new ArrayList<>(); //初始化
        selectCardList = new ArrayList<>();
        selectAllList = new ArrayList<>();

        storeDBHelper = new StoreDBHelper(getApplicationContext());
        storeList = new ArrayList<>();

        // Replaces the empty list created just above with the rows read through StoreDBHelper.
        storeList = storeDBHelper.getStoreList(getApplicationContext());

        setStoreRecyclerview();

        recyclerView = (RecyclerView) findViewById(R.id.list);
        cardRecyclerView = (RecyclerView) findViewById(R.id.cardlist);

        productBtn = ((Button) findViewById(R.id.productbtn));
        rechargeBtn = ((Button) findViewById(R.id.rechargebtn));

        selectPersion = ((LinearLayout) findViewById(R.id.selectperson));
        storePerson = (TextView) findViewById(R.id.storeperson);
        mark = (EditText) findViewById(R.id.mark);
        orderPrice = (TextView) findViewById(R.id.orderprice);

        rlDefault = (RelativeLayout) findViewById(R.id.rldefault);
        rlProduct = (RelativeLayout) findViewById(R.id.rlproduct);

        back = (ImageView) findViewById(R.id.back);
        submit = (Button) findViewById(R.id.submit);

        billStore = (TextView) findViewById(R.id.restore);
        selectStore = (LinearLayout) findViewById(R.id.selectstore);
        iconSelectStore = (ImageView) findViewById(R.id.iconselectstore);

        selectValidatyTime = (LinearLayout) findViewById(R.id.selectvalidatytime);
        validatyTime = (TextView) findViewById(R.id.validatytime);

        selectOrderTime = (LinearLayout) findViewById(R.id.selectordertime);
        orderTime = (TextView) findViewById(R.id.ordertime);

        // The products tab starts selected; clickProductOrCard and selectData route by this flag.
        productBtn.setSelected(true);
        rechargeBtn.setSelected(false);

        productBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productBtn.setSelected(true);
                rechargeBtn.setSelected(false);
                recyclerView.setVisibility(View.VISIBLE);
                cardRecyclerView.setVisibility(View.GONE);
                productDefaultIsShow();
            }
        });
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productBtn.setSelected(false);
                rechargeBtn.setSelected(true);
                recyclerView.setVisibility(View.GONE);
                cardRecyclerView.setVisibility(View.VISIBLE);
                cardDefaultIsShow();
            }
        });

        selectPersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchDialog searchDialog = new SearchDialog();
                searchDialog.show(getSupportFragmentManager(), "SearchDialog");
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The member comes from the launching intent or a Member event. The store id must
                // parse to a positive integer, so a storeValueId of "0" blocks submit until a
                // store is picked.
                if (reveCustomerId == null) {
                    Toast.makeText(BillActivity.this, "请选择会员", Toast.LENGTH_SHORT).show();
                } else if(Integer.parseInt(storeValueId) <= 0){
                    Toast.makeText(BillActivity.this, "请选择门店", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(BillActivity.this, BillDetailActivity.class);
                    intent.putExtra("memberId", reveCustomerId);
                    intent.putExtra("memberName", reveCustomerName);
                    intent.putExtra("mark", mark.getText().toString());
                    intent.putExtra("type", getIntent().getStringExtra("type"));
                    intent.putExtra("storeId", storeValueId);
                    intent.putExtra("orderTime", orderTime.getText().toString());
                    intent.putExtra("validatyTime", String.format("%s", validatyTime.getText().toString()));
                    intent.putExtra("reveId", reveId);

                    Bundle bundle = new Bundle();
                    // Rebuilt from the two tab lists, so cards always come before products
                    // whatever order they were added in.
                    selectAllList.clear();
                    selectAllList.addAll(selectCardList);
                    selectAllList.addAll(selectList);
                    // The cast relies on the list being an ArrayList, which is Serializable.
                    bundle.putSerializable("list", (Serializable) selectAllList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        Typeface addIconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");     //设置字体icon

        add = (TextView) findViewById(R.id.add);
        // Draws a glyph from the icon font set below, followed by the label in a second colour.
        String addStr = "<font color='#ff7aa6'>&#xe660; </font><font color='#333333'>添加</font>";
        add.setText(Html.fromHtml(addStr));
        add.setTypeface(addIconfont);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickProductOrCard();
            }
        });

        centerAdd = (TextView) findViewById(R.id.centeradd);
        String centerAddStr = "<font color='#ffffff'>&#xe660; </font><font color='#ffffff'>添加</font>";
        centerAdd.setText(Html.fromHtml(centerAddStr));
        centerAdd.setTypeface(addIconfont);
        centerAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickProductOrCard();
            }
        });

        // The screen opens on the empty state with no list visible.
        showDefaultOrList(true, false);

        // A caller may preselect the member through extras; memberId being present is the signal,
        // and the other member extras are read alongside it.
        if(getIntent().getStringExtra("memberId")!=null) {
            reveId = getIntent().getStringExtra("reveId");
            reveCustomerId = getIntent().getStringExtra("memberId");
            reveCustomerNo = getIntent().getStringExtra("memberNo");
            reveCustomerName = getIntent().getStringExtra("memberName");
            storePerson.setText(reveCustomerName + "/" + reveCustomerNo);
        }

        // A stored name equal to the text "null" counts as no store: the field is blanked and the
        // picker arrow shown.
        if(storeName.equals("null")){
            billStore.setText("");
            iconSelectStore.setVisibility(View.VISIBLE);
        }else{
            billStore.setText(storeName);
            iconSelectStore.setVisibility(View.GONE);
        }

        selectStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store list opens only when the logged-in store id is "0"; any other account
                // stays on its own store. Repeated clicks toggle the list open and closed.
                if(storeId.equals("0")){
                    if(isStoreSelect == false) {
                        storeRecyclerView.setVisibility(View.VISIBLE);
                        iconSelectStore.setRotation(90);
                        isStoreSelect = true;
                    }else{
                        storeClose();
                    }
                }
            }
        });

        validatyTime.setText("");
        // Order time defaults to now, in minute precision; the validity date starts blank.
        orderTime.setText(getCurrentDate("yyyy-MM-dd HH:mm"));

        selectValidatyTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is rebuilt on each click because its format is fixed when it is
                // constructed.
                format = "yyyy-MM-dd";
                initDatePicker();
                isSelectOrderTime = false;
                customDatePicker.show(getCurrentDate("yyyy-MM-dd"));
            }
        });

        selectOrderTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                format = "yyyy-MM-dd HH:mm";
                initDatePicker();
                isSelectOrderTime = true;
                customDatePicker.show(getCurrentDate("yyyy-MM-dd HH:mm"));
            }
        });
    }

    /**
     * Dates are limited to the range 2001-01-01 00:00 through 2030-01-01 00:00. The validity field
     * keeps only the first ten characters of the result, which is the yyyy-MM-dd part.
     */
    private void initDatePicker() {
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if(isSelectOrderTime) {
                    orderTime.setText(time);
                }else{
                    validatyTime.setText(time.substring(0, 10));
                }
            }
        }, "2001-01-01 00:00", "2030-01-01 00:00", format); // 初始化
        // 显示时和年月日
        customDatePicker.showSpecificTime(true);
        // 允许循环滚动
        customDatePicker.setIsLoop(true);

    }

    /**
     * Formats the current time with the default locale and time zone, so the yyyy-MM-dd pattern
     * yields a year-month-day string.
     */
    public String getCurrentDate(String dateformat) {
        SimpleDateFormat format = new SimpleDateFormat(dateformat);
        Date currentDate = new Date(System.currentTimeMillis());
        String currentDateStr = format.format(currentDate);
        return currentDateStr;
    }

    /**
     * ProductDialog receives "true" for product mode or "false" for recharge mode, as a string
     * argument chosen by the selected tab.
     */
    public void clickProductOrCard() {
        if (productBtn.isSelected()) {
            ProductDialog productDialog = new ProductDialog();
            Bundle bundle = new Bundle();
            bundle.putString("selectProduct", String.valueOf(true));
            productDialog.setArguments(bundle);
            productDialog.show(getSupportFragmentManager(), "ProductDialog");
        } else {
            ProductDialog productDialog = new ProductDialog();
            Bundle bundle = new Bundle();
            bundle.putString("selectProduct", String.valueOf(false));
            productDialog.setArguments(bundle);
            productDialog.show(getSupportFragmentManager(), "ProductDialog");
        }
    }

    /**
     * Reads every StoreInfo row but keeps only the first; with no rows, get(0) throws, so a stored
     * login row is a precondition.
     */
    public void loginData() {
        storeInfoList = DataSupport.findAll(StoreInfo.class);

        brandId = storeInfoList.get(0).getBrandId();
        storeId = storeInfoList.get(0).getStoreId();
        storeValueId = storeId;
        storeName = storeInfoList.get(0).getStoreName();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any pending sticky Member, List or MessageEvent at once, on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Clearing all sticky events stops the same selection or removal from being replayed when
        // onStart registers again, which would add items twice.
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void memberData(Member member) {
        reveCustomerId = member.getMemberId();
        reveCustomerNo = member.getMemberNo();
        reveCustomerName = member.getMemberName();
        reveMemberType = member.getMemberType();
        storePerson.setText(reveCustomerName + "/" + reveCustomerNo);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void selectData(List list) {
        if (productBtn.isSelected()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            selectList.addAll(list);
            adapter = new SelectProductAdapter(this);
            recyclerView.setAdapter(adapter);
            adapter.setData(selectList);
            showDefaultOrList(false, true);
        } else {
            cardRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            cardRecyclerView.setAdapter(cardAdapter = new SelectRechargeAdapter(this));
            selectCardList.addAll(list);
            cardAdapter.setData(selectCardList);
            showDefaultOrList(false, true);
        }
        selectAllList.addAll(list);
        calePrice();     //计算价格
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void clear(MessageEvent event) throws JSONException {
        if (event.name.equals("productClear")) {
            // Both lookups use the index before the row is removed; removing from selectList first
            // would shift the index and take the wrong item out of selectAllList.
            selectAllList.remove(selectList.get((Integer.parseInt(event.password))));
            selectList.remove(selectList.get((Integer.parseInt(event.password))));
            adapter.notifyDataSetChanged();
            calePrice();     //计算价格
            productDefaultIsShow();
        } else if (event.name.equals("cardClear")) {
            selectAllList.remove(selectCardList.get((Integer.parseInt(event.password))));
            selectCardList.remove(selectCardList.get((Integer.parseInt(event.password))));
            cardAdapter.notifyDataSetChanged();
            calePrice();     //计算价格
            cardDefaultIsShow();
        } else if (event.name.equals("postBillSuccess")) {
            finish();
        }else if(event.name.equals("priceChange")){
            calePrice();     //计算价格
        }else if(event.name.equals("countChange")){
            // password arrives as "count,index", so "3,1" sets the second product's count to "3".
            // Only the product list is addressed, but the same object sits in selectAllList, so
            // the total picks up the change.
            String[] parts = event.password.split(",");
            selectList.get(Integer.parseInt(parts[1])).setCount(parts[0]);
            // Posting the refresh defers it to a later main-thread turn instead of running it
            // during this event delivery.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            };
            handler.post(r);
            calePrice();     //计算价格
        }
    }

    /**
     * Shows the list when products exist; otherwise shows the empty state.
     */
    public void productDefaultIsShow() {
        if (selectList.size() > 0) {
            showDefaultOrList(false, true);
        } else {
            showDefaultOrList(true, false);
        }
    }


    public void cardDefaultIsShow() {
        if (selectCardList.size() > 0) {
            showDefaultOrList(false, true);
        } else {
            showDefaultOrList(true, false);
        }
    }

    /**
     * Sums price times count over selectAllList as a float, parsing both strings each time, so a
     * non-numeric value throws. Example: price "12.5" with count "2", plus price "3" with count
     * "1", gives 28.0, shown as "28.0".
     */
    public void calePrice() {
        float allCount = 0;
        for (int i = 0; i < selectAllList.size(); i++) {
            BillProduct product = selectAllList.get(i);
            allCount = allCount + (Float.parseFloat(product.getPrice()) * Integer.parseInt(product.getCount()));
        }
        orderPrice.setText("" + allCount);
    }
}
