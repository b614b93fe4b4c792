/*
 * Shows a dialog for choosing items of one of four kinds, which it fetches page by page from a
 * server search endpoint. onCreateView reads the "selectProduct" argument to choose between the
 * three tabs (project, product, meal) and the card kind. It then loads the store's ids from the
 * local database and requests the first page. searchData posts a form request, and its callback
 * parses the page and sends it to myHandler, which appends it to the list for the current type and
 * rebinds the RecyclerView. Confirm gathers the rows marked "1" and posts them as a sticky
 * EventBus event before dismissing.
 */
package formal.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import formal.adapter.ProductAdapter;
import formal.bean.BillProduct;
import formal.bean.Nursing;
import formal.bean.StoreInfo;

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
    private RecyclerView recyclerView;
    private SegmentedGroup seg;
    /**
     * One list of loaded rows per type, so rows kept in another tab still count on confirm;
     * selectList gathers the chosen rows when confirm is pressed.
     */
    private List<BillProduct> mealList;
    private List<BillProduct> productList;
    private List<BillProduct> projectList;
    private List<BillProduct> cardList;
    private List<BillProduct> selectList;
    private List<StoreInfo> storeInfoList;

    private String brandId;
    private String storeId;
    /**
     * The kind shown and requested: "1" from the project tab, "2" from the product tab, "5" from
     * the meal tab and "11" in card mode. Every branch on it compares against these four strings
     * only.
     */
    private String type;
    private String searchText;
    /**
     * Page index starting at 1 and sent as PagerVO.CurrentIndex. A new search resets it to 1, and
     * load-more raises it by one.
     */
    private int currentLoadPage;
    // counts the searches begun from their first page; a page of an earlier one is dropped
    private int searchCount;
    private TextView cancel;
    private TextView confirm;
    private TextView cardTitle;
    private RelativeLayout productTitle;
    private ProductAdapter adapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    private Boolean isSelectProduct;
    private String storeName;

    /**
     * Built with no looper argument, so it uses the looper of the thread that creates the
     * fragment, normally the main thread. That is why the lists and views are changed only in
     * handleMessage.
     */
    private Handler myHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // Must match the what value sent at the end of searchData. A page of a search that a
            // later one (another type or search text, or the same again) has replaced is dropped.
            if (msg.what == 11111 && msg.arg1 == searchCount) {
                // The page (msg.obj) is appended to the list for the current type.
                List<BillProduct> singleList = (List<BillProduct>) msg.obj;
                // Since a type change always starts a page-1 search that raises searchCount, a
                // page that passes the check above was requested for this same type.
                if (type.equals("1")) {
                    projectList.addAll(singleList);
                }else if(type.equals("2")) {
                    productList.addAll(singleList);
                }else if(type.equals("5")) {
                    mealList.addAll(singleList);
                }else if(type.equals("11")){
                    cardList.addAll(singleList);
                }
                setRecyclerView();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature can only be requested before the dialog's content is set, so it is
        // requested first here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        v = inflater.inflate(R.layout.fragment_product_dialog, container, false);
        productList = new ArrayList<>();
        projectList = new ArrayList<>();
        mealList = new ArrayList<>();
        selectList = new ArrayList<>();
        cardList = new ArrayList<>();

        String selectProduct = getArguments().getString("selectProduct");
        // parseBoolean gives false for a null value or for any text other than "true" (case
        // ignored), so a missing argument opens card mode.
        isSelectProduct = Boolean.parseBoolean(selectProduct);
        productTitle = (RelativeLayout) v.findViewById(R.id.producttitle);
        cardTitle = (TextView) v.findViewById(R.id.cardtitle);
        // True opens on the project tab with the tab header shown; false switches to card mode,
        // where the tabs are hidden and only cardList is used.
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
        // Order matters. loginData must run before searchData, because the request URL uses
        // brandId and storeId. setRecyclerView creates the adapter before any click or handler
        // message calls notifyDataSetChanged on it.
        initUI();
        loginData();
        setRecyclerView();
        searchData();
        return v;
    }


    public void initUI() {
        seg = (SegmentedGroup) v.findViewById(R.id.segment);
         Button project= (Button) v.findViewById(R.id.project);
        Button product= (Button) v.findViewById(R.id.product);
        Button meal= (Button) v.findViewById(R.id.meal);

        // Each tab clears only its own list, resets the text and the page, and requests page 1.
        // Rows and marks already made in the other tabs stay for confirm.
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
        // Looks up the platform's inner text field of the SearchView by its resource name so that
        // its size, colour and gravity can be set.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        textView.setHeight(50);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (searchView != null) {
            try {
                // Make the search plate background transparent
                Field ownField = searchView.getClass().getDeclaredField("mSearchPlate");
                ownField.setAccessible(true);
                View mView = (View) ownField.get(searchView);
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The search already runs on each text change, so a submit adds nothing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke clears the current type's list and requests page 1 with the new
                // text. Each such search raises searchCount, so pages still arriving for older
                // text are dropped by the handler.
                if (type.equals("1")) {
                    projectList.clear();
                } else if (type.equals("2")) {
                    productList.clear();
                } else if (type.equals("5")) {
                    mealList.clear();
                } else if(type.equals("11")){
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
                // In tab mode, rows are collected from all three tab lists in the order project,
                // product, meal. A row counts only when its mark is exactly "1". searchData sets
                // every row to "0" at first, so the mark is never null for fetched rows.
                if (type.equals("1") || type.equals("2") || type.equals("5")) {
                    for (int i = 0; i < projectList.size(); i++) {
                        BillProduct bill = projectList.get(i);
                        if (bill.getProductSelect().equals("1")) {
                            selectList.add(bill);
                        }
                    }
                    for (int i = 0; i < productList.size(); i++) {
                        BillProduct bill = productList.get(i);
                        if (bill.getProductSelect().equals("1")) {
                            selectList.add(bill);
                        }
                    }
                    for (int i = 0; i < mealList.size(); i++) {
                        BillProduct bill = mealList.get(i);
                        if (bill.getProductSelect().equals("1")) {
                            selectList.add(bill);
                        }
                    }
                    // Posted as sticky, so a subscriber that registers after the dialog closes
                    // still gets the list.
                    EventBus.getDefault().postSticky(selectList);
                    dismiss();
                }else if (type.equals("11")){
                    for (int i = 0; i < cardList.size(); i++) {
                        BillProduct bill = cardList.get(i);
                        if (bill.getProductSelect().equals("1")) {
                            selectList.add(bill);
                        }
                    }
                    EventBus.getDefault().postSticky(selectList);
                    dismiss();
                }

            }
        });
    }

    /**
     * Creates the layout manager and adapter on the first call only, so a later page keeps the
     * scroll position, and binds the list that matches the current type. The load-more listener
     * is set again each time.
     */
    public void setRecyclerView() {
        // Looked up again on each call. The adapter is created only when the view has none yet.
        recyclerView = (RecyclerView) v.findViewById(R.id.swipe_target);
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new ProductAdapter(getActivity());
            recyclerView.setAdapter(adapter);
        }
        if (type.equals("1")) {
            adapter.setData(projectList);
        } else if (type.equals("2")) {
            adapter.setData(productList);
        } else if (type.equals("5")) {
            adapter.setData(mealList);
        }else if (type.equals("11")){
            adapter.setData(cardList);
        }
        swipeToLoadLayout = (SwipeToLoadLayout) v.findViewById(R.id.swipeToLoadLayout);
        // Replaces the previous load-more listener, so only one is active.
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page arrives asynchronously. It shows up when the handler appends it,
                // not through the notify below.
                currentLoadPage = currentLoadPage + 1;
                searchData();
                adapter.notifyDataSetChanged();
                // The loading indicator is stopped at once, not when the page arrives.
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Places the dialog 15% from the left and top of the screen and sizes it to 70% of each
        // side. For example, on a 1280x800 screen this gives x=192, y=120 and a 896x560 window.
        // TOP|LEFT gravity makes x and y offsets from the top-left corner.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = getActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowParams.x = (int) (dm.widthPixels * 0.15);
        windowParams.y = (int) (dm.heightPixels * 0.15);
        window.setAttributes(windowParams);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.7), (int) (dm.heightPixels * 0.7));
        }
    }

    public void loginData() {
        // Reads every StoreInfo row and uses the first one only. At least one row must exist, or
        // get(0) throws IndexOutOfBoundsException.
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        brandId = storeInfoList.get(0).getBrandId();
        storeId = storeInfoList.get(0).getStoreId();
        storeName = storeInfoList.get(0).getStoreName();
    }

    public void searchData() {
        // the type and the search this page is asked for: its answer is dropped once another
        // search has begun
        final String sentType = type;
        // Only a page-1 request starts a new search, and load-more pages share its number. For
        // example, a tab click makes searchCount 3 and a load-more also sends 3. Typing then makes
        // it 4, so a late page carrying 3 is dropped.
        if (currentLoadPage == 1) {
            searchCount++;
        }
        final int sentCount = searchCount;
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // Name is the empty string when nothing has been typed. OrderTime is the current local
        // time, and the page size is fixed at 7.
        RequestBody formBody = new FormBody.Builder()
                .add("Type", type)
                .add("Name", searchText)
                .add("OrderTime", sdf.format(date))
                .add("PagerVO.CurrentIndex", "" + currentLoadPage)
                .add("PagerVO.PageSize", "7")
                .build();
        String url = String.format(Constants.baseUrl + "/api/pad/order/SearchProduct?brandId=%s&storeId=%s", brandId, storeId);
        okHttpUtils.postEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The toast is posted through myHandler so it is shown on the handler's thread.
                // getActivity is null once the fragment is detached, and then nothing is shown.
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
                    // A JSONException, including one caused by a missing key in a single row,
                    // drops the whole page, because it is caught below before any message is sent.
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    // singleList holds this response's page only.
                    List<BillProduct> singleList = new ArrayList<>();
                    // When IsSuccess is false, no message is sent and the list stays as it was.
                    if (json.getBoolean("IsSuccess")) {
                        JSONArray jsonArray = json.getJSONArray("List");
                        // An empty List means there is nothing more for this page. Nothing is
                        // appended, but the redraw message is still sent, so a cleared list or a
                        // newly picked tab is shown.
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                BillProduct single = new BillProduct();
                                single.setbId(jsonObject.getString("Id"));
                                single.setNo(jsonObject.getString("NO"));
                                single.setName(jsonObject.getString("Name"));
                                single.setActivityPrice(jsonObject.getString("ActivityPrice"));
                                single.setOriginalPrice(jsonObject.getString("OriginalPrice"));
                                single.setPrice(jsonObject.getString("Price"));
                                single.setType(jsonObject.getString("Type"));
                                single.setTimesOfPaied(jsonObject.getString("TimesOfPaied"));
                                single.setTimesOfGift(jsonObject.getString("TimesOfGift"));
                                // Every fetched row starts unmarked, as "0", until the adapter
                                // marks it.
                                single.setProductSelect("0");
                                // Uses sentType rather than type, because the tab may change
                                // before the response arrives. Meal and card rows take their count
                                // from TimesOfPaied, and every other kind gets "1".
                                if(sentType.equals("5") || sentType.equals("11")){
                                    single.setCount(jsonObject.getString("TimesOfPaied"));
                                }else {
                                    single.setCount("1");
                                }
                                single.setConsumeRate(jsonObject.getString("ConsumeRate"));
                                List<Nursing> nursingList = new ArrayList<>();
                                // ListNursing is required on every row. An empty array gives the
                                // row an empty nursing list.
                                JSONArray nursingArray = jsonObject.getJSONArray("ListNursing");
                                if (nursingArray.length() > 0) {
                                    for (int k = 0; k < nursingArray.length(); k++) {
                                        JSONObject object = (JSONObject) nursingArray.opt(k);
                                        Nursing nursing = new Nursing();
                                        nursing.setNursingId(object.getString("SourceId"));
                                        nursing.setConsumeRate(object.getString("ConsumeRate"));
                                        nursing.setSourceType(object.getString("SourceType"));
                                        nursingList.add(nursing);
                                    }
                                }
                                single.setItem(nursingList);
                                singleList.add(single);
                            }
                        }
                        // The lists and views are touched only through the handler, never from
                        // inside this callback.
                        Message msg = new Message();
                        msg.what = 11111;
                        msg.obj = singleList;
                        // arg1 carries the search number that the handler compares with
                        // searchCount.
                        msg.arg1 = sentCount;
                        myHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, formBody);
    }

}
