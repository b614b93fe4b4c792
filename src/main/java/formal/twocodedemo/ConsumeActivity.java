/*
 * Lets staff record what a member consumes during a visit and send it to the server. The member
 * comes from intent extras or from a sticky Member event. consumeData then fetches her base data
 * on the network thread, parses it into new lists and passes them through Handler messages to the
 * main thread, which swaps them into the shown lists and redraws. Item clicks arrive as
 * MessageEvent objects over EventBus. consumeDialog turns each into rows of selectList directly,
 * or opens ConsumeDialog or BeaDialog, whose picks come back through selectProdcut. loginData must
 * run before consumeData and the store display, since it sets the brand, store and user ids they
 * read, and postConsumeData sends selectList as one form with indexed field names.
 */
package formal.twocodedemo;

import android.content.Context;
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

import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import formal.adapter.BaseRecyclerViewAdapter;
import adapter.CosumeContentAdapter;
import formal.adapter.SelectConsumeAdapter;
import formal.adapter.StoreAdapter;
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
import formal.dialog.BeaDialog;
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

/**
 * Extends FragmentActivity so that getSupportFragmentManager can show ConsumeDialog and BeaDialog.
 * It is registered on the default EventBus only between onStart and onStop, so an event posted
 * while it is stopped reaches it only if it is sticky and still present at the next onStart.
 */
public class ConsumeActivity extends FragmentActivity {

    private ImageView back;
    private EditText mark;
    private TextView nursingDate,nextNursing;
    private LinearLayout categoryLi,productLi;
    private RecyclerView recyclerView,categoryRecyclerView,selectRecyclerView;
    private CosumeContentAdapter contentAdapter;
    private SelectConsumeAdapter consumeAdapter;
    private TextView nursingDefault,categoryDefault,allDefault;
    private TextView select,storePerson;
    private LinearLayout selectPersion,selectNursingDate,selectNextNursing,selectStore;
    private Button submit;

    /**
     * The "Consme" object of the last successful base-data response. It is written on the network
     * thread before message 111111 is sent, so consumeDataHandler finds it set when it reads the
     * dates.
     */
    private JSONObject consumeObject;
    /**
     * Member identity, filled from the memberId, memberNo and memberName extras or from a Member
     * event. reveCustomerId stays null until one arrives, and postConsumeData checks for that
     * before sending. reveMemberType is set only by memberData.
     */
    private String reveCustomerNo,reveCustomerId,reveCustomerName,reveMemberType;
    /**
     * brandId, storeId and storeName come from the first stored StoreInfo row in loginData.
     * storeValueId starts equal to storeId and changes when a store row is clicked; it is the
     * store id used both in the base-data query and in the posted StoreId.
     */
    private String storeName,brandId,storeId,storeValueId;

    private TextView allShow,categoryShow;
    /**
     * Shared scratch value holding the wages of the item being handled. It is set just before
     * reveBeaNameAndWages reads it or before it goes into BeaDialog's arguments, so every caller
     * must assign it first.
     */
    private String beaWages;
    /**
     * The header chosen by the last SearchConsume event; its content decides how the item is added
     * to selectList.
     */
    private ConsumeHeader consumeHeader;
    /**
     * Rows of the all tab: a header row for each reservation order, then that order's items, each
     * followed by its child entries. These six lists and selectList are created once in onCreate
     * and never reassigned; consumeDataHandler only clears and refills them.
     */
    private List<ConsumeHeader> headerList;
    private List<ConsumeHeader> projectList;
    private List<ConsumeHeader> productList;
    private List<ConsumeHeader> mealList;
    private List<ConsumeHeader> cardList;
    private List<ConsumeHeader> giftList;

    //项目，商品，套餐，卡项，赠送
    private RelativeLayout projectRe,productRe,mealRe,cardRe,giftRe;
    private TextView project,product,meal,card,gift;
    /**
     * The category sub-tab currently shown. While the category tab is selected, consumeDialog uses
     * it to choose which list an event index refers to. It stays null until a sub-tab is set.
     */
    private ConsumeType type;
    Boolean isSelectBea;
    /**
     * ProductSuperType of the item last sent to ConsumeDialog. selectProdcut stamps it on each row
     * the dialog returns, and for the value "11" uses the item's original price as the row's
     * count.
     */
    private String superType;
    /**
     * Index in selectList of the row whose beauticians BeaDialog is choosing. A returned list that
     * does not hold SearchConsume items is stored on this row.
     */
    private int addBeaPosition;
    /**
     * Id of the consume record from the base data. It is null until a response has been parsed
     * that far, and postConsumeData refuses to send while it is null.
     */
    private String consumeId;
    Button cancel;
    Button confirm;
    /**
     * Rows to be submitted. Rows restored from the server's consume record carry its Id and are
     * disabled. Rows the user adds carry ConsumeNursingId "0" and are enabled.
     */
    List<SelectConsume> selectList;
    /**
     * Employee of the server's consume record. When reveId is not "0", each newly added row gets
     * this employee as its one default beautician.
     */
    private String employeeId;
    private String employeeName;
    /**
     * Reservation id from the launching intent. consumeData replaces null with "0", and with "0"
     * added rows get no default beautician.
     */
    private String reveId;
    private String consumeNursingId;
    /**
     * EmpList from the base data, posted as a sticky event just before BeaDialog opens.
     */
    private JSONArray beaArray;
    /**
     * Reservation entries of the consume record. Only their Id values are posted back, as indexed
     * wm_consume_reservation fields.
     */
    private JSONArray reveArray;
    BaseDialog dialog;

    /**
     * Tells the shared date picker's callback whether the chosen time goes to the next-visit field
     * (true) or to the service-date field (false). Each opener sets it before showing the picker.
     */
    Boolean isNextNursing;
    CustomDatePicker customDatePicker;
    private TextView coStore;

    /**
     * Whether the store list is open. The header click and storeClose keep it in step with the
     * list's visibility and the arrow's rotation.
     */
    boolean isStoreSelect;
    RecyclerView storeRecyclerView;
    private StoreAdapter storeAdapter;
    ImageView iconSelectStore;
    private StoreDBHelper storeDBHelper;
    /**
     * Stores read from the local database through StoreDBHelper; row positions in storeAdapter
     * index into this list.
     */
    private List<StoreList> storeList;
    private List<StoreInfo> storeInfoList;

    /**
     * Login user read from the "ftpFileUrl" preferences and sent in the post URL's query string.
     */
    private String userId,userName;

    //消耗列表数据处理
    private Handler consumeDataHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                // Date0 is expected as a date, a "T", then a time. The part before the T becomes
                // the date and characters 11 to 18 the time, so "yyyy-MM-ddTHH:mm:ss" shows as
                // "yyyy-MM-dd HH:mm:ss". A missing key or a shorter string throws into the catch
                // below, and then this message's lists are not put in place either.
                String nursingDateStr = consumeObject.getString("Date0");
                String beforeNursing = nursingDateStr.substring(0,nursingDateStr.indexOf("T"));
                String afterNursing = nursingDateStr.substring(11, 19);
                nursingDate.setText(beforeNursing+" "+afterNursing);

                // The next-visit date is cut into the same "date time" form before it is shown.
                String nextNursigStr = consumeObject.getString("NextDate");
                String beforeNextNursing = nextNursigStr.substring(0,nursingDateStr.indexOf("T"));
                String afterNextNursing = nextNursigStr.substring(11, 19);
                nextNursing.setText(beforeNextNursing+" "+afterNextNursing);

                // The lists parsed on the network thread come in obj, in the order below, and take
                // the place of the shown ones here, on the main thread, before the redraw. The
                // redraw follows the selected tab. On the category tab it goes back to the project
                // sub-tab and its type, whatever sub-tab was shown before.
                if (msg.what==111111){
                    List[] parsed = (List[]) msg.obj;
                    // shown holds the very list objects of the fields, so clearing and refilling
                    // them changes the fields' contents. The order must match the array built at
                    // the end of consumeData.
                    List[] shown = {headerList, projectList, productList, mealList, cardList, giftList, selectList};
                    for (int i = 0; i < shown.length; i++) {
                        shown[i].clear();
                        shown[i].addAll(parsed[i]);
                    }
                    // The counter shows how many rows selectList now holds, and nursingDefault
                    // chooses between list and placeholder from the same size.
                    select.setText("" + selectList.size());
                    nursingDefault();
                    consumeAdapter.notifyDataSetChanged();
                    // On the all tab a fresh adapter is built over headerList, and allDefault
                    // shows the list or its placeholder depending on its size.
                    if (allShow.isSelected()) {
                        setRecyclerView();
                        allDefault();
                    } else {
                        initCategoryBtn();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //预约传送数据处理
    private Handler consumeNursingHandler = new Handler() {
        // Touches only the count, the empty state and consumeAdapter; it never changes selectList
        // itself.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 222222) {
                select.setText("" + selectList.size());
                nursingDefault();
                consumeAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shows the server's failure message, or 网络连接失败 when a request failed. It is a separate
     * Handler from consumeNursingHandler, so sharing the what code 222222 does not mix them up.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 222222) {
                // msg.obj is the text to show: either the fixed failure text or the server's Msg
                // value.
                Toast.makeText(ConsumeActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };

    //消耗传送成功
    private Handler consumeHandler = new Handler() {
        // Closes the screen only after the server has reported success. Until then the entered
        // rows stay on screen, so a failed send can be tried again.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 333333) {
                Toast.makeText(getApplicationContext(),"消耗数据提交完成",Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };



    /**
     * Receives one message per reservation order during parsing. It runs allDefault against
     * headerList as shown before 111111 replaces it, and it also switches the sections back to the
     * all list.
     */
    private Handler allDefaultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 444444) {
                allDefault();
            }
        }
    };

    /**
     * Order matters here. The lists must exist before nursingDefault and allDefault read their
     * sizes. loginData must run before the store check and before consumeData uses brandId and
     * storeValueId. initBtn must run before initCategoryBtn, which reads allShow's selected state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume);
        headerList = new ArrayList<>();
        projectList=new ArrayList<>();
        productList=new ArrayList<>();
        mealList=new ArrayList<>();
        cardList=new ArrayList<>();
        giftList=new ArrayList<>();

        selectList = new ArrayList<>();
        // Null when the launcher sends no reservation; consumeData turns that into "0".
        reveId=getIntent().getStringExtra("reveId");

        back= (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mark= (EditText) findViewById(R.id.mark);
        nursingDate= (TextView) findViewById(R.id.nursingdate);
        nextNursing= (TextView) findViewById(R.id.nextnursing);
        categoryLi= (LinearLayout) findViewById(R.id.categoryli);
        productLi= (LinearLayout) findViewById(R.id.productli);
        recyclerView= (RecyclerView) findViewById(R.id.productList);
        categoryRecyclerView= (RecyclerView) findViewById(R.id.categorylist);
        selectRecyclerView= (RecyclerView) findViewById(R.id.list);

        //服务项目默认显示
        nursingDefault= (TextView) findViewById(R.id.nursingdefault);
        categoryDefault= (TextView) findViewById(R.id.categorydefault);
        allDefault= (TextView) findViewById(R.id.alldefault);
        // Both views start in their empty state, since the lists are still empty at this point.
        nursingDefault();
        allDefault();

        select= (TextView) findViewById(R.id.select);
        storePerson= (TextView) findViewById(R.id.storeperson);
        selectPersion= (LinearLayout) findViewById(R.id.selectperson);

        selectNursingDate= (LinearLayout) findViewById(R.id.selectnursingdate);
        initDatePicker();
        selectNursingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pickers open at the current service-date text; only the flag decides which
                // field receives the result.
                isNextNursing=false;
                customDatePicker.show(nursingDate.getText().toString());
            }
        });

        selectNextNursing= (LinearLayout) findViewById(R.id.selectnextnursing);
        selectNextNursing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNextNursing=true;
                customDatePicker.show(nursingDate.getText().toString());
            }
        });

        selectPersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("EmployeeId", employeeId);
                    jsonObject.put("EmployeeName", employeeName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        submit= (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交服务数据
                postConsumeData();
            }
        });

        loginData();
        setRecyclerView();
        initBtn();
        initCategoryBtn();

        setSelectRecyclerView();

        // With member extras the data loads right away. Otherwise the screen waits for a sticky
        // Member event, and until then reveCustomerId stays null.
        if (getIntent().getStringExtra("memberId")!=null){
            reveCustomerId = getIntent().getStringExtra("memberId");
            reveCustomerNo = getIntent().getStringExtra("memberNo");
            reveCustomerName = getIntent().getStringExtra("memberName");
            storePerson.setText(reveCustomerName + "/" + reveCustomerNo);
            consumeData();
        }

        coStore = (TextView) findViewById(R.id.restore);
        iconSelectStore= (ImageView) findViewById(R.id.iconselectstore);
        // The stored name is compared with the text "null". In that case the field is left empty
        // and the arrow is shown so that a store can be picked.
        if(storeName.equals("null")){
            coStore.setText("");
            iconSelectStore.setVisibility(View.VISIBLE);
        }else{
            coStore.setText(storeName);
            iconSelectStore.setVisibility(View.GONE);
        }

        selectStore = (LinearLayout) findViewById(R.id.selectstore);
        // The first click opens the list and turns the arrow by 90 degrees. The next click hides
        // the list and sets the rotation to 360, which looks the same as 0.
        selectStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示隐藏门店列表
                if(!isStoreSelect) {
                    storeRecyclerView.setVisibility(View.VISIBLE);
                    iconSelectStore.setRotation(90);
                    isStoreSelect=true;
                }else{
                    storeRecyclerView.setVisibility(View.GONE);
                    iconSelectStore.setRotation(360);
                    isStoreSelect=false;
                }
            }
        });

        // The store list is read here, after the click listener is set; the list view itself is
        // built only in setStoreRecyclerview.
        storeDBHelper = new StoreDBHelper(getApplicationContext());
        storeList = new ArrayList<>();
        storeList = storeDBHelper.getStoreList(getApplicationContext());
        setStoreRecyclerview();
    }

    //时间选择器
    private void initDatePicker() {
        // The picker callback writes into whichever field isNextNursing names. The two range
        // strings bound what can be picked, and the pattern gives results in the form "yyyy-MM-dd
        // HH:mm", without the seconds the server's dates carry.
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                if (!isNextNursing){
                   nursingDate.setText(time);
                }else{
                    nextNursing.setText(time);
                }
            }
        }, "2001-01-01", "2030-01-01", "yyyy-MM-dd HH:mm");
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    /**
     * Formats the current time with the given SimpleDateFormat pattern in the default locale and
     * time zone; for example, "yyyy-MM-dd" returns only the date part.
     */
    public String getCurrentDate(String dateformat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateformat);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    //门店列表
    public void setStoreRecyclerview() {
        // Builds the store list hidden. A row click shows that store's name, sets storeValueId to
        // its id and closes the list. Only storeValueId changes: the loaded base data is not
        // fetched again, but the next consumeData call and postConsumeData use the new id.
        storeRecyclerView = (RecyclerView) findViewById(R.id.storeList);
        storeRecyclerView.setVisibility(View.GONE);
        storeRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        storeRecyclerView.setAdapter(storeAdapter = new StoreAdapter(getApplicationContext()));
        //往adapter塞数据
        storeAdapter.setData(storeList);
        //门店列表点击事件
        storeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object o) {
                //门店选择
                coStore.setText(storeList.get(position).getStoreName());
                storeValueId = storeList.get(position).getStoreId();
                storeClose();
            }
        });
    }

    /**
     * Puts the list, the arrow and the flag back into the closed state the header click expects,
     * so the next header click opens the list again.
     */
    public void  storeClose() {
        storeRecyclerView.setVisibility(View.GONE);
        iconSelectStore.setRotation(360);
        isStoreSelect=false;
    }

    //预约服务项目默认显示
    public void nursingDefault(){
        // Shows the selected rows when there is at least one, otherwise the placeholder text. It
        // is called after every change to selectList.
        if (selectList.size()>0){
            selectRecyclerView.setVisibility(View.VISIBLE);
            nursingDefault.setVisibility(View.GONE);
        }else{
            selectRecyclerView.setVisibility(View.GONE);
            nursingDefault.setVisibility(View.VISIBLE);
        }
    }

    //非全部分类默认显示
    public void categoryDefault(List<ConsumeHeader> list) {
        // Empty state for one category: with zero entries the placeholder replaces the list. It
        // also switches the visible section to the category area.
        if (list.size()>0){
            categoryDefault.setVisibility(View.GONE);
            categoryRecyclerView.setVisibility(View.VISIBLE);
        }else{
            categoryDefault.setVisibility(View.VISIBLE);
            categoryRecyclerView.setVisibility(View.GONE);
        }
        productLi.setVisibility(View.GONE);
        categoryLi.setVisibility(View.VISIBLE);
    }

    //全部默认显示
    public void allDefault() {
        // Makes the same choice for headerList, and switches the visible section back to the all
        // list.
        if (headerList.size()>0){
            allDefault.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            allDefault.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        productLi.setVisibility(View.VISIBLE);
        categoryLi.setVisibility(View.GONE);
    }

    //全部和点击分类
    public void initBtn(){
        // Makes the all tab the starting tab. The tabs' selected state is the screen's only record
        // of which tab is active; consumeDialog and consumeDataHandler read allShow.isSelected()
        // to decide which list an index or a redraw applies to.
        allShow = (TextView) findViewById(R.id.allshow);
        categoryShow = (TextView) findViewById(R.id.categoryshow);

        allShow.setSelected(true);
        categoryShow.setSelected(false);

        // Both tab labels use the bundled icon font from assets, so their text can show icon
        // glyphs.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");

        //全部
        allShow.setTextColor(getResources().getColor(R.color.save));
        allShow.setTypeface(iconfont);
        allShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allShow.setSelected(true);
                categoryShow.setSelected(false);

                // Rebuilds the all-list adapter over headerList, so the list shows the current
                // data even after a category was shown.
                setRecyclerView();

                productLi.setVisibility(View.VISIBLE);
                categoryLi.setVisibility(View.GONE);
                allShow.setTextColor(getResources().getColor(R.color.save));
                categoryShow.setTextColor(getResources().getColor(R.color.brandId_border));

            }
        });

        //分类
        categoryShow.setTextColor(getResources().getColor(R.color.brandId_border));
        categoryShow.setTypeface(iconfont);
        categoryShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allShow.setSelected(false);
                categoryShow.setSelected(true);
                // With the category tab now selected, initCategoryBtn resets to the project
                // sub-tab and sets type to ProjectType.
                initCategoryBtn();
                setCategoryRecyclerView(projectList);

                productLi.setVisibility(View.GONE);
                categoryLi.setVisibility(View.VISIBLE);
                allShow.setTextColor(getResources().getColor(R.color.brandId_border));
                categoryShow.setTextColor(getResources().getColor(R.color.save));
            }
        });

    }

    //项目，商品，套餐，卡项，赠送
    public void initCategoryBtn() {
        // Binds the five sub-tab labels. Each click shows only its own marker, builds a new
        // adapter over its list, chooses between list and placeholder, and sets type, which
        // consumeDialog needs to resolve item indexes. Calling this again binds new listeners in
        // place of the old ones.
        projectRe = (RelativeLayout) findViewById(R.id.projectre);
        project = (TextView) findViewById(R.id.project);
        project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayoutHideOrShow(true,false,false,false,false);
                setCategoryRecyclerView(projectList);
                categoryDefault(projectList);
                type=ConsumeType.ProjectType;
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
                type=ConsumeType.ProductType;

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
                type=ConsumeType.MealType;

            }
        });

        cardRe = (RelativeLayout) findViewById(R.id.cardre);
        card = (TextView) findViewById(R.id.card);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayoutHideOrShow(false, false, false, true, false);
                setCategoryRecyclerView(cardList);
                categoryDefault(cardList);
                type=ConsumeType.CardType;
            }
        });

        giftRe = (RelativeLayout) findViewById(R.id.giftre);
        gift = (TextView) findViewById(R.id.gift);
        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayoutHideOrShow(false, false, false, false, true);
                setCategoryRecyclerView(giftList);
                categoryDefault(giftList);
                type=ConsumeType.GiftType;
            }
        });

        // Only when the category tab is active, the view falls back to the project sub-tab so that
        // type and the shown list agree.
        if (!allShow.isSelected()) {
            relativeLayoutHideOrShow(true, false, false, false, false);
            setCategoryRecyclerView(projectList);
            categoryDefault(projectList);
            type=ConsumeType.ProjectType;
        }

    }

    //非全部分类按钮点击事件
    public void relativeLayoutHideOrShow(Boolean projectShow,Boolean productShow,Boolean mealShow,Boolean cardShow,Boolean giftShow) {
        // Each flag shows or hides one sub-tab marker, and every caller passes exactly one true.
        // The parameters are boxed Booleans, so a null would throw when unboxed.
        if (productShow) {
            productRe.setVisibility(View.VISIBLE);
        } else {
            productRe.setVisibility(View.GONE);
        }

        if (projectShow) {
            projectRe.setVisibility(View.VISIBLE);
        } else {
            projectRe.setVisibility(View.GONE);
        }

        if (mealShow) {
            mealRe.setVisibility(View.VISIBLE);
        } else {
            mealRe.setVisibility(View.GONE);
        }

        if (cardShow){
            cardRe.setVisibility(View.VISIBLE);
        } else {
            cardRe.setVisibility(View.GONE);
        }

        if (giftShow){
            giftRe.setVisibility(View.VISIBLE);
        } else {
            giftRe.setVisibility(View.GONE);
        }
    }

    //全部列表显示
    public void setRecyclerView() {
        // Makes a new adapter over headerList on each call, with load animation. It makes the list
        // visible even when it is empty, so callers that care about the empty state follow up with
        // allDefault.
        recyclerView.setVisibility(View.VISIBLE);
        categoryLi.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        contentAdapter = new CosumeContentAdapter(headerList);
        contentAdapter.openLoadAnimation();
        recyclerView.setAdapter(contentAdapter);
    }

    //非全部列表显示
    public void setCategoryRecyclerView(List<ConsumeHeader> consumeContentList) {
        // Does the same for one category list, shown inside the category area; the adapter built
        // here is the one stored in contentAdapter.
        recyclerView.setVisibility(View.GONE);
        categoryLi.setVisibility(View.VISIBLE);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        contentAdapter = new CosumeContentAdapter(consumeContentList);
        contentAdapter.openLoadAnimation();
        categoryRecyclerView.setAdapter(contentAdapter);

    }

    /**
     * consumeAdapter shows selectList, and every later change to selectList is followed by
     * notifyDataSetChanged on it. The touch listener lets rows be swiped sideways.
     */
    public void setSelectRecyclerView() {
        selectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        selectRecyclerView.setAdapter(consumeAdapter=new SelectConsumeAdapter(this));
        consumeAdapter.setData(selectList);
        // 列表项侧滑
        selectRecyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getApplicationContext()));

    }

    /**
     * Reads the first stored StoreInfo row. If none is stored, get(0) throws
     * IndexOutOfBoundsException and onCreate fails, so at least one row must exist before this
     * screen opens.
     */
    public void loginData() {
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        brandId = storeInfoList.get(0).getBrandId();
        storeId = storeInfoList.get(0).getStoreId();
        storeValueId = storeId;
        storeName = storeInfoList.get(0).getStoreName();

        // Missing keys give empty strings, which then go into the post URL as empty query values.
        SharedPreferences sp = getSharedPreferences("ftpFileUrl", Context.MODE_PRIVATE);
        userId = sp.getString("loginUserId", "");
        userName = sp.getString("loginUserName", "");
    }

    /**
     * Registering delivers at once, on the main thread, any sticky Member, List or MessageEvent
     * already posted to the matching subscriber methods.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        //移除粘性事件并解除订阅者的注册
        EventBus.getDefault().unregister(this);
        // Removes every sticky event on the default bus, not only those meant for this screen, so
        // a Member or item list is not delivered again at the next onStart.
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    //选择消费人员
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void memberData(Member member) {
        // Each Member event replaces the member and calls consumeData. When the response arrives,
        // selectList is replaced by the server's restored rows, so rows added for an earlier
        // member are dropped.
        reveCustomerId = member.getMemberId();
        reveCustomerNo = member.getMemberNo();
        reveCustomerName = member.getMemberName();
        reveMemberType=member.getMemberType();
        storePerson.setText(reveCustomerName + "/" + reveCustomerNo);
        consumeData();
    }


    /**
     * Receives raw lists posted as sticky events on the bus. Lists holding SearchConsume items
     * become new rows; any other list is taken as the beauticians chosen in BeaDialog and stored
     * on the row at addBeaPosition.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void selectProdcut(List list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof SearchConsume) {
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
                // "0" marks a row as new; restored rows carry the server's consume nursing Id
                // instead.
                selectConsume.setConsumeNursingId("0");
                selectConsume.setCount("1");
                selectConsume.setAmount("1");
                selectConsume.setType(superType);
                selectConsume.setEnable(true);

                // For superType "11" the count becomes the item's original price, replacing the
                // "1" set above; Amount stays "1" in both cases.
                if (superType.equals("11")) {
                    selectConsume.setCount(consumeContent.getOriginalPrice());
                } else {
                    selectConsume.setCount("1");
                }

                beaWages = consumeContent.getWages();
                // When the screen came from a reservation, the row gets one default beautician:
                // the consume record's employee with the wages just read. With reveId "0" the row
                // has no beautician list until one is picked.
                if (!reveId.equals("0")){
                    selectConsume.setSelectBea(reveBeaNameAndWages());
                }

                selectList.add(selectConsume);
                nursingDefault();
                select.setText("" + selectList.size());
                consumeAdapter.notifyDataSetChanged();
            } else {
                // The whole list, cast to SelectBea, is attached to the row. Because this runs
                // once per element, a list of three beauticians is set three times with the same
                // result.
                SelectConsume selectConsume = selectList.get(addBeaPosition);
                selectConsume.setSelectBea((List<SelectBea>) list);
                consumeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the one-entry default beautician list from employeeId, employeeName and beaWages.
     * Callers first set beaWages to the row's wages; for example, wages "30" give the row's single
     * beautician wages "30".
     */
    public List<SelectBea> reveBeaNameAndWages() {
        List<SelectBea> beaList=new ArrayList<>();
        SelectBea selectBea=new SelectBea();
        selectBea.setbId(employeeId);
        selectBea.setName(employeeName);
        selectBea.setWages(beaWages);
        beaList.add(selectBea);
        return beaList;
    }

    //选择项目进弹框
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void consumeDialog(MessageEvent event) {
        // event.name chooses the action, and event.password carries a list index as a decimal
        // string; for instance, "2" means the third entry. With the all tab active the index
        // refers to headerList, otherwise to the list named by type.
        if (event.name.equals("SearchConsume")) {
            if(allShow.isSelected()){
                // A password that is not a number makes parseInt throw NumberFormatException here.
                consumeHeader = headerList.get(Integer.parseInt(event.password));
            }else{
                if (type == ConsumeType.ProjectType) {
                    consumeHeader=projectList.get(Integer.parseInt(event.password));
                } else if (type == ConsumeType.ProductType) {
                    consumeHeader=productList.get(Integer.parseInt(event.password));
                }  else if (type == ConsumeType.MealType) {
                    consumeHeader=mealList.get(Integer.parseInt(event.password));
                } else if (type == ConsumeType.CardType) {
                    consumeHeader=cardList.get(Integer.parseInt(event.password));
                } else if (type == ConsumeType.GiftType) {
                    consumeHeader=giftList.get(Integer.parseInt(event.password));
                }
            }
            //确认点击开始消耗
            ConsumeContent consumeContent = consumeHeader.t;
            // Items with children, other than type "10", open ConsumeDialog to choose sub-items.
            // The chosen items come back later through selectProdcut, which is why superType is
            // kept here. Type "10" is expanded from its package array, and adds nothing when it
            // has none (null). Everything else becomes one row directly.
            if (consumeContent.getHaveChildren() && !consumeContent.getProductType().equals("10")) {
                ConsumeDialog fragment = new ConsumeDialog();
                //添加参数
                Bundle bundle = new Bundle();
                bundle.putString("OrderId", consumeContent.getOrderId());
                bundle.putString("OrderProductId", consumeContent.getOrderProductId());
                bundle.putString("OrderNursingId", consumeContent.getOrderNursingId());
                bundle.putString("ProductId", consumeContent.getProductId());
                bundle.putString("ProductNursingId", consumeContent.getProductNursingId());
                bundle.putString("OrderNO", consumeContent.getOrderNo());
                bundle.putString("MemberId", reveCustomerId);
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "ConsumeDialog");
                // Kept until ConsumeDialog posts its picks, when selectProdcut reads it.
                superType = consumeContent.getProductSuperType();

            } else if (consumeContent.getProductType().equals("10")) {
                //套餐不需要确认购买, 可以直接消耗
                if (consumeContent.getPackageArray() != null && consumeContent.getPackageArray().length() > 0) {
                    // Each package element becomes a row of its own, with empty order ids, the
                    // element's own Type, and count and amount "1"; two elements add two rows.
                    try {
                        for (int i = 0; i < consumeContent.getPackageArray().length(); i++) {
                            JSONObject jsonObject = (JSONObject) consumeContent.getPackageArray().opt(i);
                            SelectConsume selectConsume = new SelectConsume();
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
                            if (!reveId.equals("0")){
                                selectConsume.setSelectBea(reveBeaNameAndWages());
                            }
                            selectList.add(selectConsume);
                            nursingDefault();
                            select.setText("" + selectList.size());
                            consumeAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                //其它产品都是直接消耗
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
                if (!reveId.equals("0")){
                    selectConsume.setSelectBea(reveBeaNameAndWages());
                }

                selectList.add(selectConsume);
                nursingDefault();
                select.setText("" + selectList.size());
                consumeAdapter.notifyDataSetChanged();
            }
        }

        if (event.name.equals("addBea")) {
            // The employee list goes out as a sticky event before the dialog opens, so BeaDialog
            // can read it when it subscribes. The position is stored even when the click does not
            // open a dialog.
            EventBus.getDefault().postSticky(beaArray);
            //美容师选择
            addBeaPosition = Integer.parseInt(event.password);
            // When RepeatUtils.isFastClick returns true, no dialog is opened for this click.
            if (!RepeatUtils.isFastClick()){
                BeaDialog fragment = new BeaDialog();
                Bundle bundle = new Bundle();
                //添加参数
                beaWages = selectList.get(addBeaPosition).getWages();
                bundle.putString("wages",beaWages);
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "BeaDialog");
            }
        }

        if (event.name.equals("selectConsumeDelete")) {
            // Removes the row at the event's index, then refreshes the count, the empty state and
            // the list.
            selectList.remove(selectList.get(Integer.parseInt(event.password)));
            nursingDefault();
            select.setText("" + selectList.size());
            consumeAdapter.notifyDataSetChanged();
        }
    }

    //消耗数据
    public void consumeData() {
        // Sends the base-data request for the current member, brand and store. The response is
        // parsed off the main thread, and its results reach the screen only through the Handlers.
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // Replacing null with "0" gives the URL a value and lets the later reveId.equals("0")
        // checks run on a non-null value.
        if (reveId==null){
            reveId="0";
        }
        String url = String.format(Constants.baseUrl + "/api/pad/Consume/GetConsumeBaseData?reservationId=%s&brandId=%s&storeId=%s&memberId=%s",reveId,brandId,storeValueId,reveCustomerId);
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
                    String result=response.body().string();
                    JSONObject json = new JSONObject(result);
                    // When IsSuccess is false, nothing is shown or changed.
                    if (json.getBoolean("IsSuccess")) {
                        // Parsed into lists of their own; the shown lists change on the main thread.
                        List<ConsumeHeader> headers = new ArrayList<>(), projects = new ArrayList<>(), products = new ArrayList<>(),
                                meals = new ArrayList<>(), cards = new ArrayList<>(), gifts = new ArrayList<>();
                        List<SelectConsume> selects = new ArrayList<>();

                        // Each reservation order gives a header row, built with the true flag,
                        // whose title is "NO/OrderTimeStr" and which carries Debt and
                        // "TypeName|StatusName". Its ListItem entries follow it in headers.
                        JSONArray enableReservedOrderArray=json.getJSONArray("EnableReservedOrder");
                        //全部门店部分
                        if (enableReservedOrderArray.length() > 0) {
                            for (int i=0;i<enableReservedOrderArray.length();i++){
                                JSONObject enableReservedOrderObject= (JSONObject) enableReservedOrderArray.opt(i);
                                ConsumeHeader header = new ConsumeHeader(true,"",enableReservedOrderObject.getString("NO") + "/" + enableReservedOrderObject.getString("OrderTimeStr"),enableReservedOrderObject.getString("Debt"),enableReservedOrderObject.getString("TypeName") + "|" + enableReservedOrderObject.getString("StatusName"));
                                headers.add(header);

                                JSONArray listItemArray=enableReservedOrderObject.getJSONArray("ListItem");
                                oneLevelData(listItemArray,headers);

                                Message msg = new Message();
                                msg.what = 444444;
                                allDefaultHandler.sendMessage(msg);
                            }
                        }

                        //项目部分
                        JSONArray huLiArray=json.getJSONArray("ListHuLi");
                        // Each category array is turned into rows by oneLevelData in a list of its
                        // own. A missing category key makes getJSONArray throw, and then no part
                        // of the response is put in place.
                        oneLevelData(huLiArray,projects);

                        //产品部分
                        JSONArray shangpingArray=json.getJSONArray("ListShangPing");
                        oneLevelData(shangpingArray,products);

                        //套餐部分
                        JSONArray taocanArray=json.getJSONArray("ListTaoCan");
                        oneLevelData(taocanArray,meals);

                        //卡项部分
                        JSONArray chongzhiArray=json.getJSONArray("ListChongZhi");
                        oneLevelData(chongzhiArray,cards);


                        //赠送部分
                        JSONArray zengsongArray=json.getJSONArray("ListZengSong");
                        oneLevelData(zengsongArray,gifts);

                        //预约传送部分
                        consumeObject = json.getJSONObject("Consme");
                        // Unlike the lists, these fields change at once on the network thread, so
                        // they can already hold the new record while the old lists are still
                        // shown.
                        employeeId=consumeObject.getString("EmployeeId");
                        employeeName=consumeObject.getString("EmployeeName");
                        consumeId = consumeObject.getString("Id");
                        reveArray = consumeObject.getJSONArray("wm_consume_reservation");

                        beaArray=json.getJSONArray("EmpList");


                        // Each entry of the consume record becomes a disabled row. It carries the
                        // server's Id, uses Worth1 as its count, keeps its Amount, and takes its
                        // beauticians from wm_consume_service.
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

                                selectConsume.setCount(jsonObject.getString("Worth1"));

                                selectConsume.setConsumeNursingId(jsonObject.getString("Id"));

                                selectConsume.setWorthTypeName(jsonObject.getString("WorthTypeName"));

                                selectConsume.setEnable(false);

                                // This local beaArray hides the field of the same name inside the
                                // loop, so the field keeps the EmpList value set above.
                                JSONArray beaArray = jsonObject.getJSONArray("wm_consume_service");
                                List<SelectBea> selectBeaList = new ArrayList<SelectBea>();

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
                                // After the loop, beaWages holds the wages of the last restored
                                // row.
                                beaWages = selectConsume.getWages();
                                selectConsume.setSelectBea(selectBeaList);
                                selects.add(selectConsume);


                                // Sent once per restored row; each message redraws the selected
                                // count and the empty state of the rows still shown, and 111111
                                // redraws them once these rows are in place.
                                Message msg = new Message();
                                msg.what = 222222;
                                consumeNursingHandler.sendMessage(msg);

                            }
                        }

                        // Sent only after all parsing succeeds; the handler then shows the dates,
                        // puts the parsed lists in place and rebuilds the visible list.
                        Message msg = new Message();
                        msg.what = 111111;
                        // consumeDataHandler assigns the lists in this order: all, project,
                        // product, meal, card, gift, then the selected rows.
                        msg.obj = new List[]{headers, projects, products, meals, cards, gifts, selects};
                        consumeDataHandler.sendMessage(msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    //一级列表数据处理
    public void oneLevelData(JSONArray jsonArray,List<ConsumeHeader> list){
        // Adds one header per entry, built from its wm_product and order fields, then puts its
        // children right after it, so the list is flat: parent, its children, next parent. An
        // exception stops the rest of the array but keeps the entries already added; with three
        // entries where the second lacks wm_product, only the first entry and its children remain.
        try {
            if(jsonArray.length() > 0){
                for (int i=0;i<jsonArray.length();i++){

                    JSONObject itemObject=(JSONObject)jsonArray.opt(i);

                    JSONObject productObject=itemObject.getJSONObject("wm_product");

                    ConsumeContent consumeContent = new ConsumeContent(
                            productObject.getString("Id"),
                            productObject.getString("NO"),
                            productObject.getString("Name"),
                            productObject.getString("Type"),
                            productObject.getString("Type"),
                            itemObject.getString("TimesConsumed"),
                            itemObject.getString("Times"),
                            itemObject.getBoolean("IsGrayBtn"),
                            itemObject.getBoolean("IsHaveChildren"),
                            itemObject.getBoolean("OrUnlimited"),
                            itemObject.getString("OrderId"),
                            itemObject.getString("Id"),
                            "0",
                            itemObject.getString("ProductId"),
                            "0",
                            itemObject.getString("OrderNo"),
                            productObject.getString("Wages"),
                            productObject.getString("HuLiIntervalDays"),
                            itemObject.getString("ProductId"),
                            null
                    );
                    ConsumeHeader consumeHeader = new ConsumeHeader(consumeContent);
                    list.add(consumeHeader);
                    // The order number is passed down so that every child row keeps its parent's
                    // OrderNo.
                    twoLevelData(itemObject,list,itemObject.getString("OrderNo"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //二级列表数据处理
    public void twoLevelData(JSONObject jsonObject,List<ConsumeHeader> list,String orderNo){
        // Adds one row per ListNursing entry; optJSONArray returns null for a missing key, so
        // items without children add nothing. The try surrounds the whole loop, so a bad entry
        // ends this item's children, while the caller's loop, which has its own catch, moves on to
        // the next item.
        try {
            JSONArray productArray=jsonObject.optJSONArray("ListNursing");
            if (productArray!=null) {
                if(productArray.length() > 0){
                    for (int k=0;k<productArray.length();k++){
                        JSONObject listNursingObject=(JSONObject)productArray.opt(k);
                        if (listNursingObject.getJSONObject("wm_product_nursing")!=null) {
                            JSONObject nursingObject = listNursingObject.getJSONObject("wm_product_nursing");

                            // Defaults used for entries whose SourceType is neither 1 nor 2: wages
                            // "0.0", and an empty interval and nursing id.
                            String wages = "0.0";
                            String huLiIntervalDays = "";
                            String nursingId = "";

                            int sourceType = nursingObject.getInt("SourceType");
                            if (sourceType == 1 || sourceType == 2) {
                                JSONObject productObject = nursingObject.getJSONObject("wm_nursing");
                                wages = productObject.getString("Wages");
                                huLiIntervalDays = productObject.getString("HuLiIntervalDays");
                                nursingId = productObject.getString("Id");
                            }

                            JSONArray jsonArray = listNursingObject.getJSONArray("PackegeProducts");
                            String timesConsume;
                            // For ProductType "11" the consumed figure is TotalTimes; for every
                            // other type it is ConsumedAmount.
                            if (!listNursingObject.getString("ProductType").equals("11")) {
                                timesConsume = listNursingObject.getString("ConsumedAmount");
                            } else {
                                timesConsume = listNursingObject.getString("TotalTimes");
                            }

                            if (jsonArray == null) {
                                continue;
                            }

                            // An empty PackegeProducts array is stored as null rather than as the
                            // array itself; otherwise both branches build the same content.
                            if (jsonArray.length()>0) {
                                ConsumeContent content = new ConsumeContent(
                                        nursingObject.getString("Id"),
                                        "",
                                        nursingObject.getString("SourceName"),
                                        nursingObject.getString("SourceType"),
                                        listNursingObject.getString("ProductType"),
                                        timesConsume,
                                        listNursingObject.getString("MaxEnableAmount"),
                                        listNursingObject.getBoolean("IsGrayBtn"),
                                        listNursingObject.getBoolean("IsHaveChildren"),
                                        listNursingObject.getBoolean("OrUnlimited"),
                                        listNursingObject.getString("OrderId"),
                                        listNursingObject.getString("OrderProductId"),
                                        listNursingObject.getString("Id"),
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
                            }else{
                                ConsumeContent content = new ConsumeContent(
                                        nursingObject.getString("Id"),
                                        "",
                                        nursingObject.getString("SourceName"),
                                        nursingObject.getString("SourceType"),
                                        listNursingObject.getString("ProductType"),
                                        timesConsume,
                                        listNursingObject.getString("MaxEnableAmount"),
                                        listNursingObject.getBoolean("IsGrayBtn"),
                                        listNursingObject.getBoolean("IsHaveChildren"),
                                        listNursingObject.getBoolean("OrUnlimited"),
                                        listNursingObject.getString("OrderId"),
                                        listNursingObject.getString("OrderProductId"),
                                        listNursingObject.getString("Id"),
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

    //传送数据
    public void postConsumeData() {
        // Without a member or before her base data has come, there is nothing to send.
        if (Integer.parseInt(storeValueId) <= 0) {
            // Runs when storeValueId is zero or negative. Text that is not a number makes parseInt
            // throw NumberFormatException before either check is reached.
            Toast.makeText(ConsumeActivity.this,"请选择门店",Toast.LENGTH_SHORT).show();
        } else if (reveCustomerId == null || consumeId == null) {
            Toast.makeText(ConsumeActivity.this,"请选择服务人员和护理项目",Toast.LENGTH_SHORT).show();
        } else {
            // Builds the form from the record fields, the reservation ids, and each selected row
            // with its beauticians, all under indexed names.
            OkHttpUtils okHttpUtils = new OkHttpUtils(20);
            FormBody.Builder build = new FormBody.Builder();
            // The fixed values "5", "1" and "1" are sent with every consume. MermberName joins the
            // member's name and id, as in name(42). The two dates go as their fields show them: in
            // the server's form if untouched, or in the picker's form if changed.
            build.add("BrandId", brandId)
                    .add("Id", consumeId)
                    .add("MemberId",reveCustomerId)
                    .add("MermberName",reveCustomerName + "(" + reveCustomerId + ")")
                    .add("StoreId",storeValueId)
                    .add("Status","5")
                    .add("Date0",nursingDate.getText()+"")
                    .add("NextDate",nextNursing.getText()+"")
                    .add("Remark",mark.getText()+"")
                    .add("Type","1")
                    .add("ServiceType","1");
            try {
                // Reservation ids keep their array index, so two entries are sent as
                // wm_consume_reservation[0].Id and wm_consume_reservation[1].Id.
                for (int i = 0; i < reveArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) reveArray.opt(i);
                    build.add(String.format("wm_consume_reservation[" + i + "].Id"), jsonObject.getString("Id"));
                }

            }catch (Exception e) {
                e.printStackTrace();
            }


            for (int i = 0; i < selectList.size(); i++) {
                SelectConsume selectConsume = selectList.get(i);
                // Every row is posted under its index i, disabled restored rows included; restored
                // rows send their server Id and new ones send "0". For row 0 the keys run from
                // wm_consume_nursing[0].OrderNursingId to wm_consume_nursing[0].wm_nursing.Wages.
                build.add(String.format("wm_consume_nursing["+ i + "].OrderNursingId"), selectConsume.getOrderNursingId())
                        .add((String.format("wm_consume_nursing["+ i + "].ProductId")), selectConsume.getProductId())
                        .add((String.format("wm_consume_nursing["+ i + "].OrderProductId")), selectConsume.getOrderProductId())
                        .add((String.format("wm_consume_nursing["+ i + "].OrderId")), selectConsume.getOrderId())
                        .add((String.format("wm_consume_nursing["+ i + "].ProductNursingId")), selectConsume.getProductNursingId())
                        .add((String.format("wm_consume_nursing["+ i + "].NursingId")), selectConsume.getNursingId())
                        .add((String.format("wm_consume_nursing["+ i + "].HuLiIntervalDays")), selectConsume.getHuLiIntervalDays())
                        .add((String.format("wm_consume_nursing["+ i + "].Amount")), selectConsume.getAmount())
                        .add((String.format("wm_consume_nursing["+ i + "].Worth1")), selectConsume.getCount())
                        .add((String.format("wm_consume_nursing["+ i + "].Id")), selectConsume.getConsumeNursingId())
                        .add((String.format("wm_consume_nursing["+ i + "].wm_nursing.NO")), selectConsume.getNo())
                        .add((String.format("wm_consume_nursing["+ i + "].wm_nursing.Name")), selectConsume.getName())
                        .add((String.format("wm_consume_nursing["+ i + "].wm_nursing.Wages")), selectConsume.getWages());


            // Beauticians are nested under their row: the second beautician of row 1 is sent as
            // wm_consume_nursing[1].wm_consume_service[1].BeauticianId, together with its name and
            // wages. A row whose list is null sends none.
            if (selectConsume.getSelectBea()!=null) {
                for (int j=0;j<selectConsume.getSelectBea().size();j++){
                    SelectBea selectBea=selectConsume.getSelectBea().get(j);
                    build.add((String.format("wm_consume_nursing["+ i + "].wm_consume_service["+ j + "].BeauticianId")),selectBea.getbId());
                    build.add((String.format("wm_consume_nursing["+ i + "].wm_consume_service["+ j + "].BeauticianName")),selectBea.getName());
                    build.add((String.format("wm_consume_nursing["+ i + "].wm_consume_service["+ j + "].Wages")),selectBea.getWages());
                }
            }
        }
            RequestBody formbody = build.build();
            // The login user goes in the query string, and the consume data goes in the form body.
            String url=String.format(Constants.baseUrl+"/api/pad/Consume/PostConsume?loginUserId=%s&loginUserName=%s",userId,userName);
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
                    String result = response.body().string();
                    try {
                        JSONObject json = new JSONObject(result);
                        // On success consumeHandler closes the screen; on a refusal the server's
                        // Msg is shown as a toast. A body that is not JSON is only logged.
                        if (json.getBoolean("IsSuccess")) {
                            Message msg = new Message();
                            msg.what = 333333;
                            consumeHandler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.what = 222222;
                            msg.obj=json.getString("Msg").toString();
                            toastHandler.sendMessage(msg);
                        }
                    }  catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, formbody);

        }
    }

    /**
     * Which category sub-tab is shown. It is set only by initCategoryBtn and its click listeners,
     * and read by consumeDialog.
     */
    public enum ConsumeType {
        ProjectType, ProductType, MealType, CardType, GiftType;
    }
}
