/*
 * Builds a service-consumption record for one member and submits it to the server. onCreate reads
 * the login store from LitePal and the user from SharedPreferences, then wires the views. A member
 * arrives either through intent extras or a sticky Member event, and either way consumeData
 * fetches base data, parses it off the main thread and hands new lists to the main thread through
 * Handlers. Rows are then added, given beauticians or removed through EventBus events from
 * adapters and dialogs, and submit posts selectList as indexed form fields. An event's index is
 * only read correctly against the list that allShow and type currently select, so those two fields
 * and the lists must stay in step.
 */
package com.example.administrator.twocodedemo;

import formal.adapter.BaseRecyclerViewAdapter;
import adapter.CosumeContentAdapter;
import adapter.SelectConsumeAdapter;
import formal.adapter.StoreAdapter;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import formal.bean.ConsumeContent;
import formal.bean.ConsumeHeader;
import formal.bean.Member;
import formal.bean.MessageEvent;
import formal.bean.SearchConsume;
import formal.bean.SelectBea;
import formal.bean.SelectConsume;
import formal.bean.StoreInfo;
import formal.bean.StoreList;

import formal.db.StoreDBHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import dialog.BeaDialog;
import formal.dialog.ConsumeDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import utils.CustomDatePicker;
import utils.OkHttpUtils;
import utils.RepeatUtils;
import utils.SwipeItemLayout;

public class ConsumeActivity extends FragmentActivity{
    private ImageView back;
    private TextView nursingDate;
    private TextView nextNursing;
    private Button submit;
    private LinearLayout productLi;
    private LinearLayout categoryLi;
    private RecyclerView recyclerView;
    private RecyclerView categoryRecyclerView;
    /**
     * Holds each reserved order as a header row followed by its item rows and their nursing child
     * rows, in server order. It backs the all view, and event indexes point into it while allShow
     * is selected.
     */
    private List<ConsumeHeader> headerList;//全部数据
    private List<ConsumeHeader> projectList;//护理项目
    private List<ConsumeHeader> productList;//商品销售
    private List<ConsumeHeader> mealList;//套餐销售
    private List<ConsumeHeader> cardList;//充值卡销售
    private List<ConsumeHeader> giftList;//赠送卡卷

    private RecyclerView selectRecyclerView;
    /**
     * Index into selectList saved by the addBea event. When BeaDialog later returns a
     * non-SearchConsume List, selectProdcut attaches it to this row.
     */
    private int addBeaPosition;
    private CosumeContentAdapter contentAdapter;
    private SelectConsumeAdapter consumeAdapter;
    /**
     * Row last picked in consumeDialog, resolved from an event index against the list that is
     * currently showing.
     */
    private ConsumeHeader consumeHeader;
    /**
     * The Consme object of the last successful load, assigned on the network thread.
     * consumeDataHandler reads Date0 and NextDate from it.
     */
    private JSONObject consumeObject;
    private TextView allShow;
    private TextView categoryShow;
    private TextView nursingDefault;
    private TextView allDefault;
    private TextView select;

    private LinearLayout selectPersion;
    private TextView storePerson;

    private String reveCustomerId;
    private String reveCustomerNo;
    private String reveCustomerName;
    private String reveMemberType;

    public enum ConsumeType{ProjectType,ProductType,MealType,CardType,GiftType}//消耗副类型

    /**
     * Category sub-tab last chosen. It stays null until a sub-tab is clicked or initCategoryBtn
     * resets to the project tab, and consumeDialog uses it only while allShow is not selected.
     */
    private ConsumeType type;

    /**
     * ProductSuperType of the row whose ConsumeDialog was opened last. selectProdcut stamps it on
     * every SearchConsume row that comes back and compares it with "11" to pick the count.
     */
    private String superType;//副类型

    private TextView project;
    private TextView product;
    private TextView meal;
    private TextView card;
    private TextView gift;

    CustomDatePicker customDatePicker;

    private RelativeLayout projectRe;
    private RelativeLayout productRe;
    private RelativeLayout mealRe;
    private RelativeLayout cardRe;
    private RelativeLayout giftRe;

    /**
     * Id of the loaded Consme object, sent back as Id when submitting so the server can match the
     * record.
     */
    private String consumeId;//消耗主数据页面请求后的ID
    private String brandId;
    String storeId;//默认登录账户的门店ID
    /**
     * Store used in requests. It starts equal to storeId, changes when a store is picked from the
     * dropdown, and postConsumeData refuses values that parse to zero or less.
     */
    private String storeValueId;//选择切换后门店的ID

    private EditText mark;

    private String userId;
    private String userName;
    /**
     * employeeId and employeeName come from Consme and become the default beautician in
     * reveBeaNameAndWages.
     */
    private String employeeId;
    private String employeeName;

    /**
     * Taken from the intent; consumeData turns null into "0". Rows added while it is "0" get no
     * default beautician, and any other value gives them the Consme employee.
     */
    String reveId;
    /**
     * Posted as a sticky event before each BeaDialog opens, so the dialog can read the employee
     * list when it registers. It is empty until consumeData has loaded a member.
     */
    private JSONArray beaArray = new JSONArray();//预约的美容师数据
    /**
     * Reservation entries from Consme. Each one's Id is posted as wm_consume_reservation[i].Id.
     */
    private JSONArray reveArray;//预约的预约数据
    ImageView iconSelectStore;
    private LinearLayout selectStore;
    private TextView coStore;
    RecyclerView storeRecyclerView;
    private StoreAdapter storeAdapter;
    private StoreDBHelper storeDBHelper;
    private String storeName;
    private LinearLayout selectNursingDate;
    private LinearLayout selectNextNursing;

    /**
     * Rows chosen for submission, handed to consumeAdapter in setSelectRecyclerView and refreshed
     * with notifyDataSetChanged after each change. Loaded rows and rows the user adds both end up
     * here.
     */
    List<SelectConsume> selectList;
    /**
     * Wage of the row most recently added or picked. reveBeaNameAndWages copies it into the
     * default beautician, and the addBea path passes it to BeaDialog as "wages".
     */
    private String beaWages;
    /**
     * True while the store dropdown is open. The selectStore click toggles it and storeClose
     * clears it.
     */
    boolean isStoreSelect;

    /**
     * Picks which text the date picker result goes to. Each date click sets it before the picker
     * opens, so the handler never reads it unset.
     */
    Boolean isNextNursing;
    Boolean isSelectBea;

    BaseDialog dialog;
    Button cancel;
    Button confirm;

    private String consumeNursingId;
    private List<StoreInfo> storeInfoList;
    /**
     * Stores read from SQLite through StoreDBHelper. Dropdown click positions index into this
     * list.
     */
    private List<StoreList> storeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume);
        headerList = new ArrayList<>();
        projectList = new ArrayList<>();
        productList = new ArrayList<>();
        mealList = new ArrayList<>();
        cardList = new ArrayList<>();
        giftList = new ArrayList<>();
        selectList = new ArrayList<>();

        // May be null when the screen is not opened from a reservation; consumeData replaces null
        // with "0" before use.
        reveId = getIntent().getStringExtra("reveId");

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mark = (EditText) findViewById(R.id.mark);

        nursingDate = (TextView) findViewById(R.id.nursingdate);
        nextNursing = (TextView) findViewById(R.id.nextnursing);
        categoryLi = (LinearLayout) findViewById(R.id.categoryli);
        productLi = (LinearLayout) findViewById(R.id.productli);
        recyclerView = (RecyclerView) findViewById(R.id.productList);
        categoryRecyclerView = (RecyclerView) findViewById(R.id.categorylist);
        selectRecyclerView = (RecyclerView) findViewById(R.id.list);
        nursingDefault = (TextView) findViewById(R.id.nursingdefault);
        categoryDefault = (TextView) findViewById(R.id.categorydefault);
        allDefault = (TextView) findViewById(R.id.alldefault);
        // At this point selectList is empty, so the hint shows and the selected list is hidden.
        nursingDefault();//选择护理默认提示
        allDefault();//全部商品默认提示

        select= (TextView) findViewById(R.id.select);
        storePerson= (TextView) findViewById(R.id.storeperson);
        selectPersion = (LinearLayout) findViewById(R.id.selectperson);
        selectNursingDate = (LinearLayout) findViewById(R.id.selectnursingdate);
        initDatePicker();
        selectNursingDate.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isNextNursing = false;
                        // The picker opens at the current time, formatted with the same pattern it
                        // was built with, so minutes can be chosen.
                        customDatePicker.show(getCurrentDate("yyyy-MM-dd HH:mm"));
                    }
        });
        selectNextNursing = (LinearLayout) findViewById(R.id.selectnextnursing);
        selectNextNursing.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isNextNursing = true;
                        customDatePicker.show(getCurrentDate("yyyy-MM-dd HH:mm"));
                    }
        });
        selectPersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted before the click guard, so the sticky employee list is refreshed even
                // when the dialog does not open. The dialog is shown only when
                // RepeatUtils.isFastClick returns false.
                EventBus.getDefault().postSticky(beaArray);
                if(!RepeatUtils.isFastClick()){
                    BeaDialog fragment = new BeaDialog();
                    Bundle bundle = new Bundle();
                    fragment.setArguments(bundle);
                    fragment.show(getSupportFragmentManager(),"BeaDialog");
                }
            }
        });
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit needs a member, which replaces the placeholder text, and at least one
                // selected row. If either is absent, only the toast shows.
                if(storePerson.getText().equals("选择服务人员")|| selectList.size() == 0){
                    Toast.makeText(getApplicationContext(),"请选择服务人员和护理项目",Toast.LENGTH_SHORT).show();
                }else{
                    postConsumeData();
                }
            }
        });
        loginData();
        setRecyclerView();
        initBtn();
        initCategoryBtn();
        setSelectRecyclerView();
        //预约到店消耗数据网络请求
        if(getIntent().getStringExtra("memberId") != null){
            reveCustomerId = getIntent().getStringExtra("memberId");
            reveCustomerNo = getIntent().getStringExtra("memberNo");
            reveCustomerName = getIntent().getStringExtra("memberName");
            storePerson.setText(reveCustomerName + "/" + reveCustomerNo);
            consumeData();
        }
        coStore = (TextView) findViewById(R.id.restore);
        iconSelectStore = (ImageView) findViewById(R.id.iconselectstore);
        // When the stored store name is the text "null", the field stays blank and the arrow is
        // shown so a store can be picked. Otherwise the name is shown and the arrow hidden, but
        // the row stays clickable.
        if(storeName.equals("null")){
            coStore.setText("");
            iconSelectStore.setVisibility(View.VISIBLE);
        }else {
            coStore.setText(storeName);
            iconSelectStore.setVisibility(View.GONE);
        }
        selectStore = (LinearLayout) findViewById(R.id.selectstore);
        selectStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dropdown and turns the arrow 180 degrees. A second click goes through
                // storeClose, which hides the list and turns the arrow back.
                if(isStoreSelect == false) {
                    isStoreSelect = true;
                    storeRecyclerView.setVisibility(View.VISIBLE);
                    iconSelectStore.setRotation(180);
                }else {
                    storeClose();
                }
            }
        });

        //门店SqLite数据设置
        storeDBHelper = new StoreDBHelper(getApplicationContext());
        storeList = new ArrayList<>();
        // storeList must be filled before setStoreRecyclerview, which hands it to the adapter.
        storeList = storeDBHelper.getStoreList(getApplicationContext());
        setStoreRecyclerview();
    }

    /**
     * The handler sends the chosen time to nursingDate or nextNursing according to isNextNursing.
     * Picked values keep the "yyyy-MM-dd HH:mm" pattern, and postConsumeData sends those texts as
     * they are.
     */
    private void initDatePicker() {
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                if(isNextNursing == false) {
                    nursingDate.setText(time);
                }else {
                    nextNursing.setText(time);
                }
            }
        }, "2001-01-01", "2030-01-01","yyyy-MM-dd HH:mm"); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能精确到分钟。
        customDatePicker.showSpecificTime(true); // 显示时和分

        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    /**
     * Formats the current moment with the device's default time zone and locale. The date-picker
     * clicks use it to start the picker at now.
     */
    public String getCurrentDate(String dateformat)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateformat);//设置日期格式
        Date currentTime = new Date(System.currentTimeMillis());//获取当前时间
        String dateStr = simpleDateFormat.format(currentTime);
        return dateStr;
    }

    /**
     * The dropdown starts hidden. Picking a store only changes the shown name and storeValueId.
     * Lists already loaded are not reloaded, so the new store affects the next consumeData or the
     * submit.
     */
    public void setStoreRecyclerview(){
        //RecyclerView 绑定
        storeRecyclerView = (RecyclerView) findViewById(R.id.storeList);
        storeRecyclerView.setVisibility(View.GONE);
        storeRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        storeRecyclerView.setAdapter(storeAdapter = new StoreAdapter(getApplicationContext()));
        storeAdapter.setData(storeList);
        //设置Item点击事件
        storeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, final int position, Object o) {
                coStore.setText(storeList.get(position).getStoreName());
                storeValueId = storeList.get(position).getStoreId();
                storeClose();
            }
        });
    }

    /**
     * A rotation of 360 draws the same as 0, undoing the 180 applied when the dropdown opened.
     */
    public void storeClose(){
        storeRecyclerView.setVisibility(View.GONE);
        iconSelectStore.setRotation(360);
        isStoreSelect = false;
    }

    /**
     * Called after every change to selectList, so the empty hint and the selected list never show
     * together.
     */
    public void nursingDefault(){
        if(selectList.size()>0){
            selectRecyclerView.setVisibility(View.VISIBLE);
            nursingDefault.setVisibility(View.GONE);
        }else {
            selectRecyclerView.setVisibility(View.GONE);
            nursingDefault.setVisibility(View.VISIBLE);
        }
    }

    private TextView categoryDefault;

    /**
     * Besides toggling the hint for the given list, it switches the lower area from the product
     * area to the category area.
     */
    public void categoryDefault(List<ConsumeHeader> list){
        if(list.size()>0){
            categoryDefault.setVisibility(View.GONE);
            categoryRecyclerView.setVisibility(View.VISIBLE);
        }else {
            categoryDefault.setVisibility(View.VISIBLE);
            categoryRecyclerView.setVisibility(View.GONE);
        }
        productLi.setVisibility(View.GONE);
        categoryLi.setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of categoryDefault for headerList. It also brings the product area back in front
     * of the category area.
     */
    public void allDefault(){
        if(headerList.size()>0){
            allDefault.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            allDefault.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        productLi.setVisibility(View.VISIBLE);
        categoryLi.setVisibility(View.GONE);
    }

    //全部展示和分类展示页面Btn绑定
    public void initBtn(){
        allShow = (TextView) findViewById(R.id.allshow);
        categoryShow = (TextView) findViewById(R.id.categoryshow);
        allShow.setSelected(true);
        categoryShow.setSelected(false);

        // The icon font from assets is applied to both tab texts, and the selected tab is marked
        // by the save colour, the other by brandId_border.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        allShow.setTextColor(getResources().getColor(R.color.save));
        allShow.setTypeface(typeface);
        allShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allShow.setSelected(true);
                categoryShow.setSelected(false);

                // A new adapter is built over headerList each time, so rows loaded since the last
                // build show up.
                setRecyclerView();//全部指标显示项目
                productLi.setVisibility(View.VISIBLE);
                categoryLi.setVisibility(View.GONE);
                allShow.setTextColor(getResources().getColor(R.color.save));
                categoryShow.setTextColor(getResources().getColor(R.color.brandId_border));
            }
        });

        categoryShow.setTextColor(getResources().getColor(R.color.brandId_border));
        categoryShow.setTypeface(typeface);
        categoryShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allShow.setSelected(false);
                categoryShow.setSelected(true);

                // allShow was unselected just above, so initCategoryBtn's reset runs, shows the
                // project sub-tab and sets type to ProjectType before any event index is read.
                initCategoryBtn();
                setCategoryRecyclerView(projectList);//护理项目
                productLi.setVisibility(View.GONE);
                categoryLi.setVisibility(View.VISIBLE);
                allShow.setTextColor(getResources().getColor(R.color.brandId_border));
                categoryShow.setTextColor(getResources().getColor(R.color.save));
            }
        });


    }


    /**
     * Runs at start, on every category-tab click and when a member's data comes. It re-binds the
     * views and listeners. Because allShow starts selected, the tab reset at the bottom is skipped
     * at start.
     */
    public void initCategoryBtn(){
        projectRe = (RelativeLayout) findViewById(R.id.projectre);
        project = (TextView) findViewById(R.id.project);
        project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayoutHideOrShow(true,false,false,false,false);
                setCategoryRecyclerView(projectList);
                categoryDefault(projectList);
                type = ConsumeType.ProjectType;
            }
        });

        productRe = (RelativeLayout) findViewById(R.id.productre);
        product = (TextView) findViewById(R.id.product);
        product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayoutHideOrShow(false,true,false,false,false);
                setCategoryRecyclerView(productList);
                categoryDefault(productList);
                type = ConsumeType.ProductType;
            }
        });

        mealRe = (RelativeLayout) findViewById(R.id.mealre);
        meal = (TextView) findViewById(R.id.meal);
        meal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayoutHideOrShow(false,false,true,false,false);
                setCategoryRecyclerView(mealList);
                categoryDefault(mealList);
                type = ConsumeType.MealType;
            }
        });

        cardRe = (RelativeLayout) findViewById(R.id.cardre);
        card = (TextView) findViewById(R.id.card);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayoutHideOrShow(false,false,false,true,false);
                setCategoryRecyclerView(cardList);
                categoryDefault(cardList);
                type = ConsumeType.CardType;
            }
        });

        giftRe = (RelativeLayout) findViewById(R.id.giftre);
        gift = (TextView) findViewById(R.id.gift);
        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayoutHideOrShow(false,false,false,false,true);
                setCategoryRecyclerView(giftList);
                categoryDefault(giftList);
                type = ConsumeType.GiftType;
            }
        });

        // Keeps type in step with the project list shown when the category view is entered or a
        // member's data comes. Without this, positions from events could index a different list.
        if(!allShow.isSelected()){
            relativeLayoutHideOrShow(true,false,false,false,false);
            setCategoryRecyclerView(projectList);
            categoryDefault(projectList);
            type = ConsumeType.ProjectType;
        }
    }

    //分类展示Btn选中状态显示
    public void relativeLayoutHideOrShow(Boolean projectShow,Boolean productShow,Boolean mealShow,Boolean cardShow,Boolean giftShow){
        if(productShow){
            productRe.setVisibility(View.VISIBLE);
        }else {
            productRe.setVisibility(View.GONE);
        }

        if(projectShow){
            projectRe.setVisibility(View.VISIBLE);
        }else {
            projectRe.setVisibility(View.GONE);
        }

        if(mealShow){
            mealRe.setVisibility(View.VISIBLE);
        }else {
            mealRe.setVisibility(View.GONE);
        }

        if(cardShow){
            cardRe.setVisibility(View.VISIBLE);
        }else {
            cardRe.setVisibility(View.GONE);
        }

        if(giftShow){
            giftRe.setVisibility(View.VISIBLE);
        }else {
            giftRe.setVisibility(View.GONE);
        }
    }

    //全部展示项目RecyclerView设置项目
    public void setRecyclerView(){
        recyclerView.setVisibility(View.VISIBLE);
        categoryLi.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        contentAdapter = new CosumeContentAdapter(headerList);
        contentAdapter.openLoadAnimation();
        recyclerView.setAdapter(contentAdapter);
    }

    //分类展示各选项点击页面RecyclerView设置项目
    public void setCategoryRecyclerView(List<ConsumeHeader> consumeContentList){
        recyclerView.setVisibility(View.GONE);
        categoryLi.setVisibility(View.VISIBLE);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        contentAdapter = new CosumeContentAdapter(consumeContentList);
        contentAdapter.openLoadAnimation();
        categoryRecyclerView.setAdapter(contentAdapter);
    }

    public void setSelectRecyclerView(){
        selectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        selectRecyclerView.setAdapter(consumeAdapter = new SelectConsumeAdapter(this));
        consumeAdapter.setData(selectList);

        // The swipe touch listener lets item rows slide. Deletions come back as
        // selectConsumeDelete events handled in consumeDialog.
        selectRecyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getApplicationContext()));
    }

    //登录页面ID数据储存数据库获取
    public void loginData(){
        // Needs at least one StoreInfo row. get(0) on an empty result throws
        // IndexOutOfBoundsException and onCreate stops there. Only the first row is used.
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        brandId = storeInfoList.get(0).getBrandId();
        storeId = storeInfoList.get(0).getStoreId();
        storeValueId = storeId;
        storeName = storeInfoList.get(0).getStoreName();
        SharedPreferences sp = getSharedPreferences("ftpFileUrl",MODE_PRIVATE);
        // Both values default to "" when the preference file has no login entry. They are sent as
        // query parameters on submit.
        userId = sp.getString("loginUserId","");
        userName = sp.getString("loginUserName","");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any sticky Member or List posted while the activity was not
        // started.
        EventBus.getDefault().register(ConsumeActivity.this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(ConsumeActivity.this);
        // Clears every sticky event on the default bus, including beaArray and earlier Member or
        // List posts, so a later onStart does not re-deliver them.
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    //从顾客页面跳输过来接收数据
    @Subscribe( sticky = true, threadMode = ThreadMode.MainThread)
        public void memberData(Member member){
        reveCustomerId = member.getMemberId();
        reveCustomerNo = member.getMemberNo();
        reveCustomerName = member.getMemberName();
        reveMemberType = member.getMemberType();
        storePerson.setText(reveCustomerName + "/" + reveCustomerNo);
        consumeData();
    }

    //从单项选择页面得到的数据添加到已选项目里面
    @Subscribe( sticky = true, threadMode = ThreadMode.MainThread)
    public void selectProdcut(List list){
        for(int i=0;i < list.size();i++) {
            if(list.get(i) instanceof SearchConsume) {
                SearchConsume consumeContent = (SearchConsume) list.get(i);
                SelectConsume selectConsume = new SelectConsume();
                selectConsume.setOrderNursingId(consumeContent.getOrderNursingId());
                selectConsume.setProductId(consumeContent.getProductId());
                selectConsume.setOrderProductId(consumeContent.getOrderProductId());
                selectConsume.setOrderId(consumeContent.getOrderId());
                selectConsume.setProductNursingId(consumeContent.getProductNursingId());
                selectConsume.setHuLiIntervalDays(consumeContent.getHuLiIntervalDays());
                selectConsume.setNo(consumeContent.getOrderNo());
                selectConsume.setName(consumeContent.getName());
                selectConsume.setWages(consumeContent.getWages());
                selectConsume.setNursingId(consumeContent.getNursingId());

                // "0" marks a row as new. Rows loaded from the server keep their server Id here,
                // and it is sent as wm_consume_nursing[i].Id.
                selectConsume.setConsumeNursingId("0");
                selectConsume.setCount("1");
                selectConsume.setAmount("1");
                selectConsume.setType(superType);
                selectConsume.setEnable(true);
                // With superType "11" the count, sent as Worth1, is the original price. Any other
                // super type counts 1, and Amount stays "1" in both cases.
                if(superType.equals("11")){
                    selectConsume.setCount(consumeContent.getOriginalPrice());
                }else {
                    selectConsume.setCount("1");
                }
                // Set before reveBeaNameAndWages so the default beautician gets this row's wage.
                beaWages = consumeContent.getWages();
                if(reveId.equals("0")){

                }else {
                    selectConsume.setSelectBea(reveBeaNameAndWages());
                }
                selectList.add(selectConsume);

                nursingDefault();
                select.setText(""+selectList.size());
                consumeAdapter.notifyDataSetChanged();
            }else {
                // Uses the index saved by the addBea event; the list is cast unchecked to
                // SelectBea.
                SelectConsume selectConsume = selectList.get(addBeaPosition);
                selectConsume.setSelectBea((List<SelectBea>) list);

                consumeAdapter.notifyDataSetChanged();
            }
        }
    }

    //配合到店预约数据数据返回数据格式
    public List<SelectBea> reveBeaNameAndWages(){
        List<SelectBea> beaList = new ArrayList<>();
        SelectBea selectBea = new SelectBea();
        selectBea.setbId(employeeId);
        selectBea.setName(employeeName);
        selectBea.setWages(beaWages);
        beaList.add(selectBea);
        return beaList;
    }

    //全部指标和护理项目各选项卡数据传输过来添加到已选项目里面
    @Subscribe( sticky = true, threadMode = ThreadMode.MainThread)
    public void consumeDialog(MessageEvent event){
        // The index refers to the list on screen: headerList on the all view, otherwise the
        // sub-tab list named by type. Example: password "2" on the meal tab picks mealList.get(2).
        if(event.name.equals("SearchConsume")){
            if(allShow.isSelected()){
                consumeHeader =  headerList.get(Integer.parseInt(event.password));
            }else if(type == ConsumeType.ProjectType){
                consumeHeader = projectList.get(Integer.parseInt(event.password));
            }else if(type == ConsumeType.ProductType){
                consumeHeader = productList.get(Integer.parseInt(event.password));
            }else if(type == ConsumeType.MealType){
                consumeHeader = mealList.get(Integer.parseInt(event.password));
            }else if(type == ConsumeType.CardType){
                consumeHeader = cardList.get(Integer.parseInt(event.password));
            }else if(type == ConsumeType.GiftType){
                consumeHeader = giftList.get(Integer.parseInt(event.password));
            }
            ConsumeContent consumeContent = consumeHeader.t;
            //二级消耗项目
            if(consumeContent.getHaveChildren() && !consumeContent.getProductType().equals("10")){
                ConsumeDialog fragment = new ConsumeDialog();
                Bundle bundle = new Bundle();
                bundle.putString("OrderId", consumeContent.getOrderId());
                bundle.putString("OrderProductId", consumeContent.getOrderProductId());
                bundle.putString("OrderNursingId", consumeContent.getOrderNursingId());
                bundle.putString("ProductId", consumeContent.getProductId());
                bundle.putString("ProductNursingId", consumeContent.getProductNursingId());
                bundle.putString("OrderNO", consumeContent.getOrderNo());
                bundle.putString("MemberId",reveCustomerId);
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(),"ConsumeDialog");
                // Set after show. The dialog's picks arrive later through selectProdcut, which
                // reads this value.
                superType = consumeContent.getProductSuperType();
            }else if(consumeContent.getProductType().equals("10")){//套餐可选
                // Without package entries (null) it adds nothing.
                if(consumeContent.getPackageArray() != null && consumeContent.getPackageArray().length()>0) {
                    // Each package entry is added inside the loop. If one entry lacks a key, the
                    // JSONException ends the loop and entries already added stay. Example: three
                    // entries where the second lacks Wages add only the first.
                    try {
                        for (int i = 0; i < consumeContent.getPackageArray().length(); i++) {
                            JSONObject jsonObject = (JSONObject) consumeContent.getPackageArray().opt(i);
                            SelectConsume selectConsume = new SelectConsume();
                            // Package rows carry no order ids. Their type comes from each entry's
                            // Type, not from the parent.
                            selectConsume.setOrderNursingId("");
                            selectConsume.setProductId("");
                            selectConsume.setOrderProductId("");
                            selectConsume.setOrderId("");
                            selectConsume.setProductNursingId("");
                            selectConsume.setHuLiIntervalDays(jsonObject.getString("HuLiIntervalDays"));
                            selectConsume.setNo(jsonObject.getString("NO"));
                            selectConsume.setName(jsonObject.getString("Name"));
                            selectConsume.setWages(jsonObject.getString("Wages"));
                            selectConsume.setNursingId(jsonObject.getString("Id"));
                            selectConsume.setType(jsonObject.getString("Type"));

                            selectConsume.setCount("1");
                            selectConsume.setAmount("1");
                            selectConsume.setConsumeNursingId("0");
                            selectConsume.setEnable(true);

                            beaWages = selectConsume.getWages();
                            if(reveId.equals("0")){

                            }else {
                                selectConsume.setSelectBea(reveBeaNameAndWages());
                            }
                            selectList.add(selectConsume);
                            nursingDefault();
                            select.setText(""+selectList.size());
                            consumeAdapter.notifyDataSetChanged();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
            else {
                // Plain rows take the product name and super type of the picked row itself.
                SelectConsume selectConsume = new SelectConsume();
                selectConsume.setOrderNursingId(consumeContent.getOrderNursingId());
                selectConsume.setProductId(consumeContent.getProductId());
                selectConsume.setOrderProductId(consumeContent.getOrderProductId());
                selectConsume.setOrderId(consumeContent.getOrderId());
                selectConsume.setProductNursingId(consumeContent.getProductNursingId());
                selectConsume.setHuLiIntervalDays(consumeContent.getHuLiIntervalDays());
                selectConsume.setNo(consumeContent.getOrderNo());
                selectConsume.setName(consumeContent.getProductName());
                selectConsume.setWages(consumeContent.getWages());
                selectConsume.setNursingId(consumeContent.getNursingId());
                selectConsume.setType(consumeContent.getProductSuperType());

                selectConsume.setCount("1");
                selectConsume.setAmount("1");
                selectConsume.setConsumeNursingId("0");
                selectConsume.setEnable(true);
                beaWages = selectConsume.getWages();
                if(reveId.equals("0")){

                }else {
                    selectConsume.setSelectBea(reveBeaNameAndWages());
                }
                selectList.add(selectConsume);

                nursingDefault();
                select.setText(""+selectList.size());
                consumeAdapter.notifyDataSetChanged();
            }
        }
        if(event.name.equals("addBea")){
            EventBus.getDefault().postSticky(beaArray);
            // Saved even when the click guard blocks the dialog, so the next beautician List is
            // applied to this row.
            addBeaPosition = Integer.parseInt(event.password);
            if(!RepeatUtils.isFastClick()){
                BeaDialog fragment = new BeaDialog();
                Bundle bundle = new Bundle();
                beaWages = selectList.get(addBeaPosition).getWages();
                bundle.putString("wages",beaWages);
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(),"BeaDialog");
            }
        }
        // The index is read against selectList as it is now, so positions after the removed row
        // shift down by one.
        if(event.name.equals("selectConsumeDelete")){
            selectList.remove(selectList.get(Integer.parseInt(event.password)));
            nursingDefault();
            select.setText(""+selectList.size());
            consumeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Created on the main thread without a Looper argument, so it runs on the main thread. The
     * Runnable posted in consumeData runs through this Handler too, but as a callback, not through
     * handleMessage.
     */
    private Handler consumeDataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                // Date0 is expected as "yyyy-MM-ddTHH:mm:ss..." and is shown as "yyyy-MM-dd
                // HH:mm:ss", the text before 'T' plus characters 11 to 18. A shorter or null value
                // throws, and the rebuild below is then skipped too, since both share this try.
                String nursingDateStr = consumeObject.getString("Date0");
                String beforeNursing = nursingDateStr.substring(0,nursingDateStr.indexOf("T"));
                String afterNursing = nursingDateStr.substring(11,19);
                nursingDate.setText(beforeNursing+" "+afterNursing);

                String nextNursigStr = consumeObject.getString("NextDate");
                // The cut point comes from the Date0 text, not from NextDate, so both must share
                // the same layout.
                String beforeNextNursing = nextNursigStr.substring(0,nursingDateStr.indexOf("T"));
                String afterNextNursing = nextNursigStr.substring(11,19);
                nextNursing.setText(beforeNextNursing+" "+afterNextNursing);
                // 111111 comes once after all lists are filled. It rebuilds the adapter of
                // whichever view is showing. On the category view it goes back to the project
                // sub-tab and its type, whatever sub-tab was shown before.
                if(msg.what == 111111){
                    if(allShow.isSelected()){
                        setRecyclerView();
                    }else {
                        initCategoryBtn();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    //预约到店传过来的消耗数据
    private Handler consumeNursingHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Sent once the new rows are in selectList. It only refreshes the count, the hint and
            // the list. toastHandler uses the same code, but on a separate handler.
            if(msg.what == 222222){
                select.setText(""+selectList.size());
                nursingDefault();
                consumeAdapter.notifyDataSetChanged();
            }
        }
    };

    //消耗数据提交提示信息Handler
    private Handler toastHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 222222){
                Toast.makeText(ConsumeActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };

    //消耗数据提交成功Handler
    private Handler consumeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 333333){
                Toast.makeText(getApplicationContext(),"消耗数据提交完成",Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    private Handler allDefaultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Sent once the new rows are in headerList, when the member has an open order, so the
            // product list replaces its empty hint.
            if(msg.what == 444444){
                allDefault();
            }
        }
    };

    /**
     * Loads the reservation, the orders and the five category lists for the member in the selected
     * store. The network callback parses them into new lists, which replace the shown ones on the
     * main thread. If IsSuccess is false nothing changes, and a network failure leaves the screen
     * as it was and says 网络连接失败.
     */
    public void consumeData(){
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // The "0" also governs later row additions, which give no default beautician while reveId
        // is "0".
        if(reveId == null){
            reveId = "0";
        }
        // Values are inserted by String.format without URL encoding, and a null becomes the text
        // "null". storeValueId, not storeId, so a picked store is used.
        String url = String.format(Constants.baseUrl + "/api/pad/Consume/GetConsumeBaseData?reservationId=%s&brandId=%s&storeId=%s&memberId=%s",
                reveId,brandId,storeValueId,reveCustomerId);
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
                    // Runs on OkHttp's background thread. Only the local lists are filled here,
                    // and the shown lists are swapped later on the main thread.
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    // When IsSuccess is false, nothing is posted and the screen keeps its data. An
                    // absent key throws JSONException, caught below.
                    if(json.getBoolean("IsSuccess")) {
                        final List<ConsumeHeader> headers = new ArrayList<>(), projects = new ArrayList<>(), products = new ArrayList<>(),
                                meals = new ArrayList<>(), cards = new ArrayList<>(), gifts = new ArrayList<>();
                        final List<SelectConsume> selects = new ArrayList<>();
                        //EnableReservedOrder头数据,在没有到店预约传回数据的时候进入该功能
                        JSONArray enableReservedOrderArray = json.getJSONArray("EnableReservedOrder");
                        // Each reserved order adds one header row, then oneLevelData appends its
                        // items and their children to the same list. The result is order1 header,
                        // its rows, order2 header, and so on.
                        if (enableReservedOrderArray.length() > 0) {
                            for (int i = 0; i < enableReservedOrderArray.length(); i++) {
                                JSONObject enableReservedOrderObject = (JSONObject) enableReservedOrderArray.opt(i);
                                // The header title is "NO/OrderTimeStr", with Debt beside it and
                                // "TypeName|StatusName" as its status text.
                                ConsumeHeader header = new ConsumeHeader(true, "", enableReservedOrderObject.getString("NO") + "/" +
                                        enableReservedOrderObject.getString("OrderTimeStr"), enableReservedOrderObject.getString("Debt"),
                                        enableReservedOrderObject.getString("TypeName") + "|" + enableReservedOrderObject.getString("StatusName"));
                                headers.add(header);

                                //一级数据
                                JSONArray listItemArray = enableReservedOrderObject.getJSONArray("ListItem");
                                oneLevelData(listItemArray, headers);
                            }
                        }


                        //护理项目

                        JSONArray huLiArray = json.getJSONArray("ListHuLi");
                        // Each category array is parsed the same way as order items. An absent
                        // array key throws here and aborts the whole update, because the swap is
                        // posted only later.
                        oneLevelData(huLiArray, projects);

                        //商品销售

                        JSONArray shangpingArray = json.getJSONArray("ListShangPing");
                        oneLevelData(shangpingArray, products);
                        //套餐销售

                        JSONArray taocanArray = json.getJSONArray("ListTaoCan");
                        oneLevelData(taocanArray, meals);
                        //充值卡销售

                        JSONArray chongzhiArray = json.getJSONArray("ListChongZhi");
                        oneLevelData(chongzhiArray, cards);

                        //赠送卡券

                        JSONArray zengsongArray = json.getJSONArray("ListZengSong");
                        oneLevelData(zengsongArray, gifts);

                        // These fields are written directly on the network thread, unlike the
                        // lists, and replace the values of any previous load.
                        consumeObject = json.getJSONObject("Consme");
                        employeeId = consumeObject.getString("EmployeeId");
                        employeeName = consumeObject.getString("EmployeeName");
                        consumeId = consumeObject.getString("Id");
                        //预约到店用来传输积极美容师
                        reveArray = consumeObject.getJSONArray("wm_consume_reservation");
                        // Replaces the employee list. The next BeaDialog open posts this new array
                        // as a sticky event.
                        beaArray = json.getJSONArray("EmpList");
                        //预约到店传过来的消耗数据
                        JSONArray consumeNursingArray = consumeObject.getJSONArray("wm_consume_nursing");
                        if (consumeNursingArray != null) {
                            for (int j = 0; j < consumeNursingArray.length(); j++) {
                                JSONObject jsonObject = (JSONObject) consumeNursingArray.opt(j);
                                SelectConsume selectConsume = new SelectConsume();
                                selectConsume.setOrderNursingId(jsonObject.getString("OrderNursingId"));
                                selectConsume.setProductId(jsonObject.getString("ProductId"));
                                selectConsume.setOrderProductId(jsonObject.getString("OrderProductId"));
                                selectConsume.setOrderId(jsonObject.getString("OrderId"));
                                selectConsume.setProductNursingId(jsonObject.getString("ProductNursingId"));
                                selectConsume.setHuLiIntervalDays(jsonObject.getString("HuLiIntervalDays"));
                                selectConsume.setAmount(jsonObject.getString("Amount"));

                                JSONObject productObject = jsonObject.getJSONObject("wm_nursing");
                                selectConsume.setNo(productObject.getString("NO"));
                                selectConsume.setName(productObject.getString("Name"));
                                selectConsume.setWages(productObject.getString("Wages"));
                                selectConsume.setNursingId(jsonObject.getString("NursingId"));
                                selectConsume.setType(productObject.getString("Type"));

                                // Loaded rows keep their server Worth1 as count, their Id and
                                // WorthTypeName, and are disabled. New rows added by the user are
                                // enabled.
                                selectConsume.setCount(jsonObject.getString("Worth1"));
                                selectConsume.setConsumeNursingId(jsonObject.getString("Id"));
                                selectConsume.setWorthTypeName(jsonObject.getString("WorthTypeName"));
                                selectConsume.setEnable(false);

                                // This local array hides the beaArray field, which keeps EmpList.
                                // It holds the beauticians already assigned to this loaded row.
                                JSONArray beaArray = jsonObject.getJSONArray("wm_consume_service");
                                List<SelectBea> selectBeaList = new ArrayList<>();
                                if (beaArray != null) {
                                    for (int k = 0; k < beaArray.length(); k++) {
                                        JSONObject beaJsonObject = (JSONObject) beaArray.opt(k);
                                        SelectBea selectBea = new SelectBea();
                                        selectBea.setbId(beaJsonObject.getString("BeauticianId"));
                                        selectBea.setName(beaJsonObject.getString("BeauticianName"));
                                        selectBea.setWages(beaJsonObject.getString("Wages"));
                                        selectBeaList.add(selectBea);
                                    }
                                }
                                // Overwritten for every loaded row, so after the loop it holds the
                                // last row's wage.
                                beaWages = selectConsume.getWages();
                                selectConsume.setSelectBea(selectBeaList);
                                selects.add(selectConsume);
                            }
                        }
                        // The shown lists are changed on the main thread only, in one step, before
                        // the messages below refresh the screen from them.
                        consumeDataHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                headerList.clear();headerList.addAll(headers);projectList.clear();projectList.addAll(projects);
                                productList.clear();productList.addAll(products);mealList.clear();mealList.addAll(meals);
                                cardList.clear();cardList.addAll(cards);giftList.clear();giftList.addAll(gifts);
                                selectList.clear();selectList.addAll(selects);
                            }
                        });
                        // All these messages and the earlier posted Runnable go to the main looper
                        // in the order sent, so each refresh reads the swapped lists. With no
                        // header rows, allDefault is not called and the all-view hint keeps its
                        // earlier state.
                        if (headers.size() > 0) {
                            Message msg = new Message();
                            msg.what = 444444;
                            allDefaultHandler.sendMessage(msg);
                        }
                        Message nursingMsg = new Message();
                        nursingMsg.what = 222222;
                        consumeNursingHandler.sendMessage(nursingMsg);
                        Message msg = new Message();
                        msg.what = 111111;
                        consumeDataHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * For each item it adds one top-level row built from wm_product and the item, with
     * OrderNursingId and ProductNursingId "0" and no package array. twoLevelData then appends that
     * item's child rows right after it. Example: two items with three and zero children grow the
     * list by 1+3+1 = 5 rows. A JSON error ends the loop, and earlier rows stay.
     */
    public void oneLevelData(JSONArray jsonArray,List<ConsumeHeader> list){
        try {
            if(jsonArray.length()>0){
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject itemObject = (JSONObject) jsonArray.opt(i);
                    JSONObject productObject = itemObject.getJSONObject("wm_product");
                    ConsumeContent consumeContent = new ConsumeContent(
                            productObject.getString("Id"),//ProductId
                            productObject.getString("NO"),//NursingNo
                            productObject.getString("Name"),//ProjectName
                            productObject.getString("Type"),//NursingType
                            productObject.getString("Type"),//ProductType
                            itemObject.getString("TimesConsumed"),//TotalTimes
                            itemObject.getString("Times"),//MaxEnableAmount
                            itemObject.getBoolean("IsGrayBtn"),
                            itemObject.getBoolean("IsHaveChildren"),
                            itemObject.getBoolean("OrUnlimited"),
                            itemObject.getString("OrderId"),
                            itemObject.getString("Id"),//OrderProductId
                            "0",//OrderNursingId
                            itemObject.getString("ProductId"),
                            "0",//ProductNursingId
                            itemObject.getString("OrderNo"),
                            productObject.getString("Wages"),
                            productObject.getString("HuLiIntervalDays"),
                            itemObject.getString("ProductId"),
                            null
                    );
                    ConsumeHeader consumeHeader = new ConsumeHeader(consumeContent);
                    list.add(consumeHeader);
                    twoLevelData(itemObject,list,itemObject.getString("OrderNo"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row per ListNursing entry of the item, or nothing when ListNursing is absent or
     * empty. An absent key inside an entry throws, and the catch ends the remaining entries for
     * this item.
     */
    public void twoLevelData(JSONObject jsonObject,List<ConsumeHeader> list,String orderNo){
        try {
            JSONArray productArray = jsonObject.optJSONArray("ListNursing");
            if(productArray != null && productArray.length()>0){
                for(int k=0;k<productArray.length();k++){
                    JSONObject listNursingObject = (JSONObject) productArray.opt(k);
                    if(listNursingObject.getJSONObject("wm_product_nursing") != null) {
                        JSONObject nursingObject = listNursingObject.getJSONObject("wm_product_nursing");

                        // Defaults used unless SourceType is 1 or 2, which are the only cases that
                        // read wm_nursing. Example: SourceType 3 gives wages "0.0", an empty
                        // interval and an empty nursingId.
                        String wages = "0.0";
                        String huLiIntervalDays = "";
                        String nursingId = "";
                        int sourceType = nursingObject.getInt("SourceType");
                        if(sourceType == 1 || sourceType == 2) {
                            JSONObject productObject = nursingObject.getJSONObject("wm_nursing");
                            wages = productObject.getString("Wages");
                            huLiIntervalDays = productObject.getString("HuLiIntervalDays");
                            nursingId = productObject.getString("Id");
                        }
                        // Must be present, since getJSONArray throws otherwise. A non-empty array
                        // is stored on the row, and consumeDialog expands it when the product type
                        // is "10". An empty array is stored as null.
                        JSONArray jsonArray = listNursingObject.getJSONArray("PackegeProducts");
                        //判断ProductType的值来确定使用"ConsumedAmount"还是"TotalTimes"的字段
                        String timesConsume;
                        // The consumed figure comes from ConsumedAmount, except for product type
                        // "11", which uses TotalTimes.
                        if (!listNursingObject.getString("ProductType").equals("11")) {
                            timesConsume = listNursingObject.getString("ConsumedAmount");

                        } else {
                            timesConsume = listNursingObject.getString("TotalTimes");
                        }
                        if (jsonArray != null) {
                            if (jsonArray.length() > 0) {
                                ConsumeContent content = new ConsumeContent(
                                        nursingObject.getString("Id"),//productID
                                        "",//NursingNO
                                        nursingObject.getString("SourceName"),
                                        nursingObject.getString("SourceType"),//NursingType
                                        listNursingObject.getString("ProductType"),//ProductType
                                        timesConsume,
                                        listNursingObject.getString("MaxEnableAmount"),//Times
                                        listNursingObject.getBoolean("IsGrayBtn"),//灰色
                                        listNursingObject.getBoolean("IsHaveChildren"),
                                        listNursingObject.getBoolean("OrUnlimited"),
                                        listNursingObject.getString("OrderId"),
                                        listNursingObject.getString("OrderProductId"),
                                        listNursingObject.getString("Id"),//OrderNursingId
                                        listNursingObject.getString("ProductId"),
                                        listNursingObject.getString("ProductNursingId"),
                                        orderNo,
                                        wages,
                                        huLiIntervalDays,
                                        nursingId,
                                        jsonArray
                                );
                                ConsumeHeader consumeHeader1 = new ConsumeHeader(content);
                                list.add(consumeHeader1);
                            } else {
                                ConsumeContent content = new ConsumeContent(
                                        nursingObject.getString("Id"),//productID
                                        "",//NursingNO
                                        nursingObject.getString("SourceName"),
                                        nursingObject.getString("SourceType"),//NursingType
                                        listNursingObject.getString("ProductType"),//ProductType
                                        timesConsume,
                                        listNursingObject.getString("MaxEnableAmount"),//Times
                                        listNursingObject.getBoolean("IsGrayBtn"),//灰色
                                        listNursingObject.getBoolean("IsHaveChildren"),
                                        listNursingObject.getBoolean("OrUnlimited"),
                                        listNursingObject.getString("OrderId"),
                                        listNursingObject.getString("OrderProductId"),
                                        listNursingObject.getString("Id"),//OrderNursingId
                                        listNursingObject.getString("ProductId"),
                                        listNursingObject.getString("ProductNursingId"),
                                        orderNo,
                                        wages,
                                        huLiIntervalDays,
                                        nursingId,
                                        null
                                );
                                ConsumeHeader consumeHeader1 = new ConsumeHeader(content);
                                list.add(consumeHeader1);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //提交数据
    public void postConsumeData(){
        // storeValueId must parse as an integer, or NumberFormatException is thrown here. Example:
        // "0" only shows the store toast and sends nothing.
        if (Integer.parseInt(storeValueId) <= 0){
            Toast.makeText(this,"请选择门店",Toast.LENGTH_SHORT).show();
        }else {
            OkHttpUtils okHttpUtils = new OkHttpUtils(20);
            FormBody.Builder build = new FormBody.Builder();
            build.add("BrandId", brandId)
                    .add("Id", consumeId)//消耗主数据返回的ID
                    .add("MemberId", reveCustomerId)
                    .add("MermberName", reveCustomerName + "(" + reveCustomerId + ")")
                    .add("StoreId", storeValueId)
                    .add("Status", "5")
                    .add("Date0", nursingDate.getText() + "")
                    .add("NextDate", nextNursing.getText() + "")
                    .add("Remark", mark.getText()+"")
                    .add("Type", "1")
                    .add("ServiceType", "1");

            try {
                // If nothing was loaded yet, reveArray is null and the caught exception just
                // leaves out the reservation fields.
                for (int i = 0; i < reveArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) reveArray.opt(i);
                    build.add(String.format("wm_consume_reservation[" + i + "].Id"), jsonObject.getString("Id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keys are indexed as wm_consume_nursing[i].Field, with beauticians nested as
            // wm_consume_nursing[i].wm_consume_service[j].Field. Example: the second beautician of
            // the first row posts wm_consume_nursing[0].wm_consume_service[1].BeauticianId.
            for (int i = 0; i < selectList.size(); i++) {
                SelectConsume selectConsume = selectList.get(i);
                build.add(String.format("wm_consume_nursing[" + i + "].OrderNursingId"), selectConsume.getOrderNursingId());
                build.add(String.format("wm_consume_nursing[" + i + "].ProductId"), selectConsume.getProductId());
                build.add(String.format("wm_consume_nursing[" + i + "].OrderProductId"), selectConsume.getOrderProductId());
                build.add(String.format("wm_consume_nursing[" + i + "].OrderId"), selectConsume.getOrderId());
                build.add(String.format("wm_consume_nursing[" + i + "].ProductNursingId"), selectConsume.getProductNursingId());
                build.add(String.format("wm_consume_nursing[" + i + "].NursingId"), selectConsume.getNursingId());
                build.add(String.format("wm_consume_nursing[" + i + "].HuLiIntervalDays"), selectConsume.getHuLiIntervalDays());
                build.add(String.format("wm_consume_nursing[" + i + "].Amount"), selectConsume.getAmount());
                build.add(String.format("wm_consume_nursing[" + i + "].Worth1"), selectConsume.getCount());
                build.add(String.format("wm_consume_nursing[" + i + "].Id"), selectConsume.getConsumeNursingId());
                build.add(String.format("wm_consume_nursing[" + i + "].wm_nursing.NO"), selectConsume.getNo());
                build.add(String.format("wm_consume_nursing[" + i + "].wm_nursing.Name"), selectConsume.getName());
                build.add(String.format("wm_consume_nursing[" + i + "].wm_nursing.Wages"), selectConsume.getWages());
                // Rows without a beautician list send no service fields at all.
                if (selectConsume.getSelectBea() != null) {
                    for (int j = 0; j < selectConsume.getSelectBea().size(); j++) {
                        SelectBea selectBea = selectConsume.getSelectBea().get(j);
                        build.add(String.format("wm_consume_nursing[" + i + "].wm_consume_service[" + j + "].BeauticianId"), selectBea.getbId());
                        build.add(String.format("wm_consume_nursing[" + i + "].wm_consume_service[" + j + "].BeauticianName"), selectBea.getName());
                        build.add(String.format("wm_consume_nursing[" + i + "].wm_consume_service[" + j + "].Wages"), selectBea.getWages());
                    }
                }
            }
            RequestBody formbody = build.build();
            // The login user from SharedPreferences goes in the query string, and the record goes
            // in the form body.
            String url = String.format(Constants.baseUrl + "/api/pad/Consume/PostConsume?loginUserId=%s&loginUserName=%s",
                    userId, userName);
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

                    // Read on OkHttp's thread. Results reach the UI only through consumeHandler on
                    // success or toastHandler with the server's Msg otherwise.
                    String result = response.body().string();
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getBoolean("IsSuccess")) {
                            Message msg = new Message();
                            msg.what = 333333;
                            consumeHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 222222;
                            msg.obj = (json.getString("Msg").toString());
                            toastHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, formbody);
        }
    }


}
