/*
 * Shows a paged, searchable product picker whose rows come from the server's SearchProduct
 * endpoint. The rows marked as selected are returned through a sticky EventBus post. The
 * selectProduct argument picks the mode: tabs for project, product and meal (types 1, 2 and 5), or
 * a single card list (type 11). Every tab press or text change empties a list, goes back to page 1
 * and calls searchData, while pull-up loading asks for the next page. Responses are parsed on the
 * OkHttp thread, appended on the main thread through myHandler, and then redrawn by
 * setRecyclerView.
 */
package dialog;

import formal.adapter.ProductAdapter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import formal.bean.BillProduct;
import formal.bean.Nursing;
import formal.bean.StoreInfo;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;
import java.lang.reflect.Field;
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

import utils.OkHttpUtils;

public class ProductDialog extends DialogFragment {
    private View v;
    private List<StoreInfo> storeInfoList;
    /**
     * Filled by loginData from the first StoreInfo row and placed in every request URL, so
     * loginData has to run before searchData.
     */
    private String brandId, storeId, storeName;
    private List<BillProduct> projectList;
    /**
     * One list per type. Only the list matching type is bound to the adapter; the others keep
     * their rows until their own tab button empties them.
     */
    private List<BillProduct> productList, mealList, selectList, cardList;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    /**
     * type is sent as the Type form value and also picks the bound list. searchText is sent as
     * Name and is empty when there is no filter.
     */
    private String type, searchText;
    /**
     * Parsed from a string argument. Any value other than true (in any letter case), including a
     * missing one, selects card mode.
     */
    private Boolean isSelectProduct;
    private RelativeLayout productTitle;
    private TextView cardTitle;
    private int currentLoadPage;// 上拉加载的页码
    // counts the searches begun from their first page; a page of an earlier one is dropped
    private int searchCount;
    private TextView cancel;
    private TextView confirm;
    private SegmentedGroup seg;
    /**
     * Message code 11111 redraws the list, so the work in onResponse that touches views goes
     * through this handler rather than running in the callback. An answer that comes after the
     * dialog has closed is dropped.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 11111:
                   setRecyclerView();
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        v = inflater.inflate(R.layout.fragment_product_dialog, container, false);
        productList = new ArrayList<>();
        projectList = new ArrayList<>();
        mealList = new ArrayList<>();
        selectList = new ArrayList<>();
        cardList = new ArrayList<>();
        // getArguments must be non-null here, or this line throws.
        isSelectProduct = Boolean.parseBoolean(getArguments().getString("selectProduct"));
        productTitle = (RelativeLayout) v.findViewById(R.id.producttitle);
        cardTitle = (TextView) v.findViewById(R.id.cardtitle);

        if (isSelectProduct) {
            type = "1";
            productTitle.setVisibility(View.VISIBLE);
            cardTitle.setVisibility(View.GONE);
        } else {
            type = "11";
            productTitle.setVisibility(View.GONE);
            cardTitle.setVisibility(View.VISIBLE);
        }
        searchText = "";
        currentLoadPage = 1;
        initUI();
        // loginData must come before searchData so the URL has its ids. setRecyclerView must run
        // before any tab press or keystroke, because those listeners use adapter.
        loginData();
        setRecyclerView();
        searchData();

        return v;
    }
    /**
     * None of these listeners fires until the user acts, and by then setRecyclerView has created
     * adapter.
     */
    public void initUI(){
        seg = (SegmentedGroup) v.findViewById(R.id.segment);
        Button project = (Button) v.findViewById(R.id.project);
        Button product = (Button) v.findViewById(R.id.product);
        Button meal = (Button) v.findViewById(R.id.meal);
        // Each tab button empties only its own list, clears the filter, moves to page 1 and asks
        // again. The adapter is pointed at the new type's list when that answer's redraw message
        // arrives.
        project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText = "";
                currentLoadPage = 1;
                type = "1";
                projectList.clear();
                adapter.notifyDataSetChanged();
                searchData();
            }
        });
        product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText = "";
                currentLoadPage = 1;
                type = "2";
                productList.clear();
                adapter.notifyDataSetChanged();
                searchData();
            }
        });
        meal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText = "";
                currentLoadPage = 1;
                type = "5";
                mealList.clear();
                adapter.notifyDataSetChanged();
                searchData();
            }
        });
        SearchView searchView = (SearchView) v.findViewById(R.id.searchview);
        // 获取该searchView内的文本输入框resId
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // 获取该searchView内的文本输入框
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        textView.setHeight(50);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (null != searchView) {
            try {
                Field underlineId = searchView.getClass().getDeclaredField("mSearchPlate");
                underlineId.setAccessible(true);
                View mSearchPlateView = (View) underlineId.get(searchView);
                mSearchPlateView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only the current type's list is emptied before page 1 is requested with the new
                // text. Every keystroke starts a new search, so answers to earlier keystrokes are
                // dropped by the searchCount check.
                if (type.equals("1")){
                    projectList.clear();
                }else if (type.equals("2")){
                    productList.clear();
                }else if (type.equals("5")){
                    mealList.clear();
                }else if (type.equals("11")){
                    cardList.clear();
                }
                adapter.notifyDataSetChanged();
                currentLoadPage = 1;
                searchText = newText;
                searchData();

                return false;
            }
        });

        cancel = (TextView) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm = (TextView) v.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In tab mode, marked rows are gathered from all three tab lists, so picks made on
                // one tab still count after switching to another, unless that tab's button was
                // pressed again and emptied its list.
                if (type.equals("1") || type.equals("2") || type.equals("5")){
                    for (int i = 0;i < projectList.size();i++){
                        BillProduct billProduct = projectList.get(i);
                        // searchData creates every row with the flag 0; only rows whose flag reads
                        // 1 are collected.
                        if (billProduct.getProductSelect().equals("1")){
                            selectList.add(billProduct);
                        }
                    }
                    for (int i = 0;i < productList.size();i++){
                        BillProduct billProduct = productList.get(i);
                        if (billProduct.getProductSelect().equals("1")){
                            selectList.add(billProduct);
                        }
                    }
                    for (int i = 0;i < mealList.size();i++){
                        BillProduct billProduct = mealList.get(i);
                        if (billProduct.getProductSelect().equals("1")){
                            selectList.add(billProduct);
                        }
                    }
                    // Posts the list object itself as a sticky event, then closes the dialog.
                    EventBus.getDefault().postSticky(selectList);
                    dismiss();
                }else if (type.equals("11")){
                    for (int i = 0;i < cardList.size();i++){
                        BillProduct billProduct = cardList.get(i);
                        if (billProduct.getProductSelect().equals("1")){
                            selectList.add(billProduct);
                        }
                    }
                    EventBus.getDefault().postSticky(selectList);
                    dismiss();
                }
            }
        });
    }
    /**
     * The first call builds the layout manager and the adapter, so a later page keeps the scroll
     * position. Each call binds the list for the current type and attaches the load-more listener
     * again. Any other type leaves the adapter without data.
     */
    public void setRecyclerView(){
        recyclerView = (RecyclerView) v.findViewById(R.id.swipe_target);
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter = new ProductAdapter(getActivity()));
        }
        if (type.equals("1")){
            adapter.setData(projectList);
        }else if (type.equals("2")){
            adapter.setData(productList);
        }else if (type.equals("5")){
            adapter.setData(mealList);
        }else if (type.equals("11")){
            adapter.setData(cardList);
        }

        // The listener is replaced on each call. It reads the fields when it fires, so it always
        // uses the current page and type.
        swipeToLoadLayout = (SwipeToLoadLayout) v.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                                                     @Override
                                                     public void onLoadMore() {
                                                         // The page number is advanced before the request.
                                                         // searchData is asynchronous, so the notify and the
                                                         // end of loading below happen before the new rows
                                                         // arrive. The rows appear when the handler appends
                                                         // them.
                                                         currentLoadPage = currentLoadPage + 1;
                                                         searchData();

                                                         adapter.notifyDataSetChanged();
                                                         swipeToLoadLayout.setLoadingMore(false);
                                                     }
                                                 });
    }
    @Override
    public void onStart() {
        super.onStart();
        /**
         * 设置透明背景
         **/
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        /**
         * 设置dialog在父Activity中的位置
         **/
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: on a 1280 by 800 display the window's top-left corner is at x 192, y 120, and
        // its size is 896 by 560, which centres it.
        windowParams.x = (int) (dm.widthPixels * 0.15);
        windowParams.y = (int) (dm.heightPixels * 0.15);
        window.setAttributes(windowParams);
        /**
         * 设置dialog的宽和高
         **/
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.7),
                    (int) (dm.heightPixels * 0.7));

        }
    }
    /**
     * Reads every StoreInfo row with LitePal and uses the first. An empty table makes get(0)
     * throw, so a store row must be saved before the dialog opens.
     */
    public void loginData() {
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        brandId = storeInfoList.get(0).getBrandId();
        storeId = storeInfoList.get(0).getStoreId();
        storeName = storeInfoList.get(0).getStoreName();
    }
    public void searchData(){
        // What this request asks for; its answer is kept only while no other search has begun.
        final String sentType = type;
        // Only page-1 requests start a new search. Example: a search makes searchCount 3, and two
        // pull-ups send pages 2 and 3 tagged with 3. Typing a letter then makes it 4, so both late
        // answers are dropped.
        if (currentLoadPage == 1) {
            searchCount++;
        }
        final int sentCount = searchCount;
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // OrderTime is the device's current local time, formatted as year-month-day
        // hours:minutes:seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // The page size is fixed at 7 rows. The page index is sent as a decimal string and starts
        // at 1.
        RequestBody formBody = new FormBody.Builder().add("Type", type).add("Name", searchText)
                .add("OrderTime", format.format(date)).add("PagerVO.CurrentIndex", currentLoadPage + "").add("PagerVO.PageSize", "7").build();
        // brandId and storeId fill the two %s slots; a null id becomes the text null.
        String url = String.format(Constants.baseUrl + "/api/pad/order/SearchProduct?brandId=%s&storeId=%s", brandId, storeId);

        okHttpUtils.postEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure callback runs off the main thread, so the toast is posted to
                // myHandler. A dialog that has already closed skips it.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not JSON, or that lacks IsSuccess or List, throws
                    // JSONException, which is printed and nothing changes. An IOException while
                    // reading the body goes back to OkHttp.
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);

                    // singleList holds this response's rows alone; they are appended to the list
                    // for their type on the main thread.
                    final List<BillProduct> singleList = new ArrayList<>();
                    if (json.getBoolean("IsSuccess")) {
                        JSONArray jsonArray = json.getJSONArray("List");

                        // When IsSuccess is false the lists stay unchanged and no refresh is sent.
                        // An empty page appends nothing, but the refresh is still sent, so a
                        // cleared list or a newly picked tab is shown.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                BillProduct product = new BillProduct();
                                product.setbId(jsonObject.getString("Id"));
                                product.setNo(jsonObject.getString("NO"));
                                product.setName(jsonObject.getString("Name"));
                                product.setActivityPrice(jsonObject.getString("ActivityPrice"));
                                product.setOriginalPrice(jsonObject.getString("OriginalPrice"));
                                product.setPrice(jsonObject.getString("Price"));
                                product.setType(jsonObject.getString("Type"));
                                product.setTimesOfPaied(jsonObject.getString("TimesOfPaied"));
                                product.setTimesOfGift(jsonObject.getString("TimesOfGift"));
                                product.setProductSelect("0");
                                // Uses sentType, the type when the request was sent, so a tab
                                // switch in flight does not change how count is set. Types 5 and
                                // 11 take TimesOfPaied as the count; the others start at 1.
                                if (sentType.equals("5")||sentType.equals("11")){
                                    product.setCount(jsonObject.getString("TimesOfPaied"));
                                }else {
                                    product.setCount("1");
                                }

                                product.setConsumeRate(jsonObject.getString("ConsumeRate"));
                                // 每个产品使用自己的护理列表
                                List<Nursing> nursingList = new ArrayList<>();
                                // Every row needs ListNursing. If one row lacks it, the exception
                                // leaves through the catch around the whole loop, and that page
                                // adds nothing.
                                JSONArray nursingArray = jsonObject.getJSONArray("ListNursing");
                                if (nursingArray.length() > 0) {
                                    for (int j = 0; j < nursingArray.length(); j++) {
                                        JSONObject nursingJsonObject = (JSONObject) nursingArray.opt(j);
                                        Nursing nursing = new Nursing();
                                        nursing.setNursingId(nursingJsonObject.getString("SourceId"));
                                        nursing.setConsumeRate(nursingJsonObject.getString("ConsumeRate"));
                                        nursing.setSourceType(nursingJsonObject.getString("SourceType"));
                                        nursingList.add(nursing);
                                    }

                                }
                                product.setItem(nursingList);
                                singleList.add(product);
                            }

                            // The shown lists are changed on the main thread only. If another
                            // search began (the tab or the text changed, or the same was asked
                            // again) while the request was in flight, its rows are dropped.
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (sentCount != searchCount) {
                                        return;
                                    }
                                    // The list is picked by the current type, not sentType. Every
                                    // tab press starts a page-1 search that bumps searchCount, so
                                    // when the counts match here the type has not changed since
                                    // sending.
                                    if (type.equals("1")) {
                                        projectList.addAll(singleList);
                                    } else if (type.equals("2")) {
                                        productList.addAll(singleList);
                                    } else if (type.equals("5")) {
                                        mealList.addAll(singleList);
                                    } else if (type.equals("11")){
                                        cardList.addAll(singleList);
                                    }
                                }
                            });
                        }
                        // Sent after the append runnable on the same handler, so the redraw runs
                        // after the rows are added. It is also sent for an empty page or a dropped
                        // answer, and then it only rebinds the current list.
                        Message msg = new Message();
                        msg.what = 11111;
                        myHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, formBody);
    }

}
