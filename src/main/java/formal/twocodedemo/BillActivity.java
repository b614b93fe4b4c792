/*
 * Builds an order form where the user picks a member, a store, an order time, a validity date and
 * product or recharge items, then passes everything to BillDetailActivity on submit. onCreate runs
 * loginData before initUI, because initUI reads the store id and name that loginData loads. Member
 * picks, item lists and MessageEvent notices (removals, price and count changes, a finished order)
 * arrive as sticky EventBus events on the main thread while the activity is between onStart and
 * onStop. Product and recharge selections share item objects with a combined list, from which
 * calePrice totals price times count.
 */
package formal.twocodedemo;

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

import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.SelectProductAdapter;
import formal.adapter.SelectRechargeAdapter;
import formal.adapter.StoreAdapter;
import formal.bean.BillProduct;
import formal.bean.Member;
import formal.bean.MessageEvent;
import formal.bean.StoreInfo;
import formal.bean.StoreList;
import formal.db.StoreDBHelper;
import formal.dialog.ProductDialog;
import formal.fragment.SearchDialog;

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
    private List<StoreList> storeList;
    private RecyclerView storeRecyclerView;
    private StoreAdapter storeAdapter;
    private TextView storePerson;
    private RelativeLayout rlDefault;
    private RelativeLayout rlProduct;
    private Button productBtn;
    private Button rechargeBtn;
    private RecyclerView recyclerView;
    private SelectProductAdapter adapter;
    private SelectRechargeAdapter cardAdapter;
    private RecyclerView cardRecyclerView;
    private LinearLayout selectPersion;
    private EditText mark;
    private TextView orderPrice;
    private Button submit;
    /**
     * Stays null until a member arrives from the intent or from memberData; submit refuses to
     * continue while it is null.
     */
    private String reveCustomerId;
    private String reveCustomerName;
    private String reveCustomerNo;
    /**
     * Items picked while the product tab is active; the recharge tab's picks go to selectCardList
     * instead.
     */
    private List<BillProduct> selectList;
    private List<BillProduct> selectCardList;
    private String reveMemberType;

    private String brandId, storeId;
    private List<StoreInfo> storeInfoList;
    private String reveId;
    private ImageView back;
    /**
     * Combined list that calePrice totals; it holds the same objects as the two tab lists, so a
     * count change through selectList shows in the total.
     */
    private List<BillProduct> selectAllList;
    private TextView billStore;
    private String storeName;
    /**
     * Store id sent with the order: it starts as the login store id and is replaced when a row in
     * the store dropdown is tapped.
     */
    private String storeValueId;
    private LinearLayout selectStore;
    private ImageView iconSelectStore;
    /**
     * True while the store dropdown is open; selectStore's click toggles it and storeClose resets
     * it.
     */
    private boolean isStoreSelect;
    private LinearLayout selectValidatyTime;
    private TextView validatyTime;
    private LinearLayout selectOrderTime;
    private TextView orderTime;
    private CustomDatePicker customDatePicker;
    /**
     * Date pattern handed to the picker, so it must be set before initDatePicker builds a new
     * picker.
     */
    private String format;
    /**
     * Null until a picker is first opened; it decides whether the picker result goes to the order
     * time or the validity date.
     */
    private Boolean isSelectOrderTime;
    private TextView add;
    private TextView centerAdd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bill);
        // Must run first: initUI reads storeName and storeId, which stay null until this call sets
        // them.
        loginData();
        initUI();
    }

    /**
     * The click handler uses billStore and iconSelectStore, which initUI assigns after this call;
     * that works because taps only arrive once setup has finished.
     */
    public void setStoreRecyclerview() {
        storeRecyclerView = findViewById(R.id.storeList);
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

    /**
     * Rotating to 360 degrees looks the same as 0, turning the arrow back from its 90-degree open
     * state.
     */
    public void storeClose() {
        storeRecyclerView.setVisibility(View.GONE);
        iconSelectStore.setRotation(360);
        isStoreSelect = false;
    }

    /**
     * The placeholder and the top add button are never visible together; showList separately
     * controls the item list area.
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
        selectList = new ArrayList<>();
        selectCardList = new ArrayList<>();
        selectAllList = new ArrayList<>();
        storeDBHelper = new StoreDBHelper(getApplicationContext());
        storeList = new ArrayList<>();
        // Replaces the empty list created above with the rows read from the store database.
        storeList = storeDBHelper.getStoreList(getApplicationContext());
        setStoreRecyclerview();
        recyclerView = findViewById(R.id.list);
        cardRecyclerView = findViewById(R.id.cardlist);
        productBtn = findViewById(R.id.productbtn);
        rechargeBtn = findViewById(R.id.rechargebtn);
        selectPersion = findViewById(R.id.selectperson);
        storePerson = findViewById(R.id.storeperson);
        mark = findViewById(R.id.mark);
        orderPrice = findViewById(R.id.orderprice);
        rlDefault = findViewById(R.id.rldefault);
        rlProduct = findViewById(R.id.rlproduct);
        back = findViewById(R.id.back);
        submit = findViewById(R.id.submit);
        billStore = findViewById(R.id.restore);
        selectStore = findViewById(R.id.selectstore);
        iconSelectStore = findViewById(R.id.iconselectstore);
        selectValidatyTime = findViewById(R.id.selectvalidatytime);
        validatyTime = findViewById(R.id.validatytime);
        selectOrderTime = findViewById(R.id.selectordertime);
        orderTime = findViewById(R.id.ordertime);

        // The product tab starts active; clickProductOrCard and selectData both route by
        // productBtn.isSelected().
        productBtn.setSelected(true);
        rechargeBtn.setSelected(false);
        productBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productBtn.setSelected(true);
                rechargeBtn.setSelected(false);
                recyclerView.setVisibility(View.VISIBLE);
                cardRecyclerView.setVisibility(View.GONE);
                // Tab switches only swap list visibility; the placeholder then follows whether the
                // newly shown tab's list is empty.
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
                SearchDialog fragment = new SearchDialog();
                fragment.show(getSupportFragmentManager(), "SearchDialog");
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
                // Checks the member before the store; a store id of zero or less counts as no
                // store, shown as "please select a store".
                if (reveCustomerId == null) {
                    Toast.makeText(BillActivity.this, "请选择会员", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(storeValueId) <= 0) {
                    Toast.makeText(BillActivity.this, "请选择门店", Toast.LENGTH_SHORT).show();
                } else {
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
                    // Rebuilt from both tab lists, cards first and then products, so the order
                    // carries exactly the current selections.
                    selectAllList.clear();
                    selectAllList.addAll(selectCardList);
                    selectAllList.addAll(selectList);
                    bundle.putSerializable("list", (Serializable) selectAllList);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }


            }
        });

        // One icon font serves both add labels; the HTML puts a glyph from that font, coloured
        // separately, in front of the "Add" text.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        add = findViewById(R.id.add);
        String addStr = "<font color='#ff7aa6'>&#xe660; </font><font color='#333333'>添加</font>";
        add.setText(Html.fromHtml(addStr));
        add.setTypeface(iconfont);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickProductOrCard();
            }
        });

        centerAdd = findViewById(R.id.centeradd);
        String centerAddStr = "<font color='#ffffff'>&#xe660; </font><font color='#ffffff'>添加</font>";
        centerAdd.setText(Html.fromHtml(centerAddStr));
        centerAdd.setTypeface(iconfont);
        centerAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickProductOrCard();
            }
        });
        // Starts with the placeholder shown and the item list hidden, since no items are picked
        // yet.
        showDefaultOrList(true, false);
        // A caller that passes memberId pre-selects the member; the label shows "name/number", the
        // same form memberData uses.
        if (getIntent().getStringExtra("memberId") != null) {
            reveId = getIntent().getStringExtra("reveId");
            reveCustomerId = getIntent().getStringExtra("memberId");
            reveCustomerNo = getIntent().getStringExtra("memberNo");
            reveCustomerName = getIntent().getStringExtra("memberName");
            storePerson.setText(reveCustomerName + "/" + reveCustomerNo);
        }


        // The literal text "null" as the login store name leaves the label blank and shows the
        // dropdown arrow so a store can be chosen.
        if (storeName.equals("null")) {
            billStore.setText("");
            iconSelectStore.setVisibility(View.VISIBLE);
        } else {
            billStore.setText(storeName);
            iconSelectStore.setVisibility(View.GONE);
        }
        selectStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dropdown opens only when the login store id is "0"; any other id keeps the
                // store fixed and taps do nothing.
                if (storeId.equals("0")) {
                    if (isStoreSelect == false) {
                        storeRecyclerView.setVisibility(View.VISIBLE);
                        iconSelectStore.setRotation(90);
                        isStoreSelect = true;
                    } else {
                        storeClose();
                    }
                }
            }
        });
        // If no validity date is ever picked, an empty string is sent on submit.
        validatyTime.setText("");

        // The order time defaults to the current minute in the same pattern the order-time picker
        // uses.
        orderTime.setText(getCurrentDate("yyyy-MM-dd HH:mm"));

        selectValidatyTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pattern and target flag are set before the picker is built and shown, so its
                // result is formatted and stored correctly.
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
     * Builds a new picker on every open, limited to the range 2001 to 2030, using whichever
     * pattern the caller last set.
     */
    private void initDatePicker() {


        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间

                if (isSelectOrderTime) {
                    orderTime.setText(time);
                } else {
                    // Keeps only the first ten characters, the year-month-day part of the picker
                    // result.
                    validatyTime.setText(time.substring(0, 10));
                }
            }
        }, "2001-01-01 00:00", "2030-01-01 00:00", format);

        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动

    }

    /**
     * Formats the current time with the device's default locale and time zone.
     */
    public String getCurrentDate(String dateformat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
        Date curDate = new Date(System.currentTimeMillis());
        String str = sdf.format(curDate);
        return str;
    }

    /**
     * Opens the item picker with "selectProduct" set to "true" on the product tab or "false" on
     * the recharge tab; the chosen items come back through selectData.
     */
    public void clickProductOrCard() {
        if (productBtn.isSelected()) {
            ProductDialog fragment = new ProductDialog();
            Bundle args = new Bundle();
            args.putString("selectProduct", String.valueOf(true));
            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager(), "ProductDialog");

        } else {
            ProductDialog fragment = new ProductDialog();
            Bundle args = new Bundle();
            args.putString("selectProduct", String.valueOf(false));
            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager(), "ProductDialog");

        }
    }

    /**
     * Reads every stored StoreInfo row through LitePal and uses only the first, so at least one
     * row must exist.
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
        // Registering delivers any sticky events posted while this screen was stopped, such as a
        // member or items picked in a dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Dropping all sticky events keeps the next onStart registration from delivering them
        // again, which would otherwise add the same items twice.
        EventBus.getDefault().removeAllStickyEvents();

        super.onStop();

    }

    /**
     * Replaces the current member with the posted one and refreshes the "name/number" label.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void memberData(Member member) {
        reveCustomerId = member.getMemberId();
        reveCustomerNo = member.getMemberNo();
        reveCustomerName = member.getMemberName();
        reveMemberType = member.getMemberType();
        storePerson.setText(reveCustomerName + "/" + reveCustomerNo);

    }


    /**
     * Appends the posted items to the active tab's list, rebuilding that tab's adapter each time,
     * then adds them to the combined list and recomputes the total.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void selectData(List list) {

        if (productBtn.isSelected()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            selectList.addAll(list);
            recyclerView.setAdapter(adapter = new SelectProductAdapter(this));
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
        calePrice();

    }


    /**
     * Dispatches on event.name; for removals the password field holds a list index, and for
     * countChange it holds "count,index".
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void clear(MessageEvent event) throws JSONException {


        if (event.name.equals("productClear")) {

            // The item is removed from the combined list first, while the index still points at it
            // in selectList; remove by object drops the first equal element.
            selectAllList.remove(selectList.get(Integer.parseInt(event.password)));
            selectList.remove(selectList.get(Integer.parseInt(event.password)));
            adapter.notifyDataSetChanged();
            calePrice();
            productDefaultIsShow();
        } else if (event.name.equals("cardClear")) {

            selectAllList.remove(selectCardList.get(Integer.parseInt(event.password)));
            selectCardList.remove(selectCardList.get(Integer.parseInt(event.password)));
            cardAdapter.notifyDataSetChanged();
            calePrice();
            cardDefaultIsShow();

        } else if (event.name.equals("postBillSuccess")) {
            finish();
        } else if (event.name.equals("priceChange")) {
            calePrice();
        } else if (event.name.equals("countChange")) {

            // For a payload such as "3,1", the product at index 1 gets count "3"; the adapter
            // refresh is queued as a later main-thread message rather than run inside this
            // callback.
            String[] parts = event.password.split(",");
            selectList.get(Integer.parseInt(parts[1])).setCount(parts[0]);
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            };
            handler.post(r);
            calePrice();

        }

    }

    /**
     * An empty product list shows the placeholder; otherwise the list and the top add button are
     * shown.
     */
    public void productDefaultIsShow() {
        if (selectList.size() > 0) showDefaultOrList(false, true);
        else showDefaultOrList(true, false);

    }

    public void cardDefaultIsShow() {
        if (selectCardList.size() > 0) showDefaultOrList(false, true);
        else showDefaultOrList(true, false);
    }

    /**
     * Sums price times count over the combined list; for example, items priced "12.5" × "2" and
     * "3" × "1" display "28.0", and an empty list displays "0.0".
     */
    public void calePrice() {
        float allCount = 0;
        for (int i = 0; i < selectAllList.size(); i++) {
            BillProduct product = selectAllList.get(i);
            allCount += Float.parseFloat(product.getPrice()) * Integer.parseInt(product.getCount());
        }
        orderPrice.setText("" + allCount);
    }
}
