/*
 * Shows a dialog that searches a server for entries tied to the order whose ids arrive in the
 * fragment arguments, seven rows per page, and returns the rows the user marks. onCreateView reads
 * the brand id from the first stored StoreInfo, builds the views and sends the first request with
 * an empty name. Every text change resets to page 1 and sends a new request, and a swipe up asks
 * for the next page. Each answer is parsed on the HTTP thread and handed to myHandler, which
 * appends it to productList only if no newer search has begun. Confirm posts the rows whose select
 * flag is "1" as a sticky EventBus event.
 */
package formal.dialog;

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
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import formal.adapter.SearchConsumeAdapter;
import formal.bean.SearchConsume;
import formal.bean.StoreInfo;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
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

public class ConsumeDialog extends DialogFragment {

    private View v;
    private RecyclerView recyclerView;
    /**
     * productList holds every page received for the current search. selectList is filled only when
     * confirm is pressed.
     */
    private List<SearchConsume> productList,selectList;
    private List<StoreInfo> storeInfoList;
    private SearchConsumeAdapter adapter;
    private TextView cancel,confirm;
    private SegmentedGroup seg;
    /**
     * searchText is sent as the Name field and starts empty, so the first request sends an empty
     * Name. brandId goes into the request URL.
     */
    private String searchText,brandId;
    /**
     * Page index sent as PagerVO.CurrentIndex. A new search sets it to 1, and each load-more adds
     * one.
     */
    private int currentLoadPage;
    // counts the searches begun from their first page; a page of an earlier one is dropped
    private int searchCount;
    private SwipeToLoadLayout swipeToLoadLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        v=inflater.inflate(R.layout.fragment_consume_dialog,container,false);
        productList=new ArrayList<SearchConsume>();
        selectList=new ArrayList<SearchConsume>();
        searchText="";
        //默认加载第一页数据
        currentLoadPage = 1;
        // loginData must run before searchData, which formats brandId into the request URL.
        loginData();
        initUI();
        setRecyclerView();
        searchData();
        return v;
    }

    public void initUI(){
        //设置监听事件
        final SearchView searchView = (SearchView) v.findViewById(R.id.searchview);

        // SearchView has no public accessor for its inner text field, so the framework id is
        // looked up by name to style it.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        textView.setHeight(50);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        //去除searchview下方的蓝线
        if (searchView != null) {
            // Clears the private mSearchPlate background by reflection. If the field is absent,
            // the exception is printed and the search still works.
            try {
                Field underlineId = searchView.getClass().getDeclaredField("mSearchPlate");
                underlineId.setAccessible(true);
                View underlineView = (View) underlineId.get(searchView);
                underlineView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                //每次输入将productList清空,并且给当前页默认赋值1
                productList.clear();
                // The notify empties the shown rows at once, before the new first page comes back.
                adapter.notifyDataSetChanged();
                currentLoadPage = 1;
                // Each keystroke sends its own request; pages are appended to productList in the
                // order the responses arrive, and a page for an earlier search is dropped.
                searchText=s;
                searchData();
                return false;
            }
        });


        cancel=v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirm=v.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parsing sets every row's select flag to "0". Rows whose flag equals "1" when
                // confirm is pressed are copied into selectList in list order.
                for(int i=0;i<productList.size();i++){
                    SearchConsume search=productList.get(i);
                    if(search.getSelect().equals("1")){
                        selectList.add(search);
                    }
                }
                //使用粘性事件
                EventBus.getDefault().postSticky(selectList);
                dismiss();
            }
        });
    }

    /**
     * Sets the layout manager and adapter once, then rebinds productList and the load-more
     * listener on every call. It runs after each response, and the list keeps its scroll position.
     */
    public void setRecyclerView(){
        recyclerView=(RecyclerView) v.findViewById(R.id.swipe_target);
        if (recyclerView.getAdapter() == null) {
            RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            adapter=new SearchConsumeAdapter(getActivity());
            recyclerView.setAdapter(adapter);
        }
        adapter.setData(productList);

        // 支持手机向上滑动加载更多
        swipeToLoadLayout=(SwipeToLoadLayout)v.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // searchData is asynchronous, so the notify and setLoadingMore(false) below run
                // before the next page arrives. The new rows appear when myHandler adds them to
                // the list.
                currentLoadPage++;
                searchData();
                adapter.notifyDataSetChanged();
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }


    /**
     * The HTTP callback may run off the main thread, so view work is handed to this handler. Code
     * 11111 must match the one sent in onResponse. The page (msg.obj) is added to productList
     * here, unless a later search (another text, or the same again) has begun since it was asked.
     */
    private Handler myHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Example: the first load makes searchCount 1, typing "a" makes it 2, and a later
            // load-more sends page 2 tagged 2. If the first load's page-1 reply arrives last, it
            // carries arg1 1 and is dropped.
            if(msg.what==11111 && msg.arg1==searchCount){
                productList.addAll((List<SearchConsume>) msg.obj);
                setRecyclerView();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Window window=this.getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Places the dialog 15% in from the left and top at 70% of each screen dimension, so on a
        // 1280×800 screen it starts at (192, 120) and measures 896×560.
        WindowManager.LayoutParams windowParams=window.getAttributes();
        windowParams.gravity= Gravity.TOP|Gravity.LEFT;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowParams.x=(int)(dm.widthPixels*0.15);
        windowParams.y=(int)(dm.heightPixels*0.15);
        window.setAttributes(windowParams);
        Dialog dialog=getDialog();
        if(dialog !=null){
            int width= (int) (dm.widthPixels*0.7);
            int height= (int) (dm.heightPixels*0.7);
            dialog.getWindow().setLayout(width,height);
        }
    }

    /**
     * Requires at least one StoreInfo row in the LitePal store, because get(0) throws on an empty
     * list and the dialog then cannot open. Only the first row's brand id is used.
     */
    public void loginData(){
        storeInfoList=DataSupport.findAll(StoreInfo.class);
        brandId=storeInfoList.get(0).getBrandId();
    }

    /**
     * Sends one page request for the current searchText and currentLoadPage, so callers set both
     * fields first.
     */
    public void searchData(){
        // the search this page is asked for: its answer is dropped once another has begun
        if (currentLoadPage == 1) {
            searchCount++;
        }
        // Copied into a final local so the callback can tag its message with the search it belongs
        // to, even after searchCount moves on.
        final int sentCount = searchCount;
        OkHttpUtils okHttpUtils=new OkHttpUtils(20);
        // Reads seven keys from the fragment arguments, so the arguments must be set before the
        // dialog is shown. The filters travel in the form body, not the URL.
        RequestBody formBody=new FormBody.Builder()
                .add("OrderId", getArguments().getString("OrderId"))
                .add("OrderProductId",getArguments().getString("OrderProductId"))
                .add("OrderNursingId",getArguments().getString("OrderNursingId"))
                .add("ProductId",getArguments().getString("ProductId"))
                .add("ProductNursingId",getArguments().getString("ProductNursingId"))
                .add("OrderNO",getArguments().getString("OrderNO"))
                .add("MemberId",getArguments().getString("MemberId"))
                .add("Name",searchText)
                .add("PagerVO.CurrentIndex",currentLoadPage+"")
                .add("PagerVO.PageSize","7")
                .build();
        String url=String.format(Constants.baseUrl+"/api/pad/Consume/SearchNursing?brandId=%s",brandId);
        okHttpUtils.postEnqueue(url, new Callback() {
            // On a failure no rows are added and the user is told.
            @Override
            public void onFailure(Call call, IOException e) {
                // The toast is posted to the main thread and is skipped if the fragment has lost
                // its activity by then.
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
                try{
                    // Only JSONException is caught here. An IOException while reading the body
                    // propagates out of onResponse to OkHttp.
                    String result=response.body().string();
                    JSONObject json=new JSONObject(result);
                    // singleList holds this page only. A missing key in any row throws before
                    // it is sent, so the whole page is dropped even if earlier rows parsed.
                    List<SearchConsume> singleList = new ArrayList<SearchConsume>();
                    // When IsSuccess is false, no message is sent, so the list stays as it was and
                    // the user is not told.
                    if(json.getBoolean("IsSuccess")){
                        JSONArray jsonArray = json.getJSONArray("List");
                        // An empty List still sends an empty page, which adds nothing but still
                        // passes the searchCount check.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                SearchConsume searchConsume = new SearchConsume();
                                searchConsume.setOrderId(jsonObject.getString("OrderId"));
                                searchConsume.setOrderProductId(jsonObject.getString("OrderProductId"));
                                searchConsume.setProductId(jsonObject.getString("ProductId"));
                                searchConsume.setOrderNursingId(jsonObject.getString("OrderNursingId"));
                                searchConsume.setProductNursingId(jsonObject.getString("ProductNursingId"));
                                searchConsume.setOrderNo(jsonObject.getString("OrderNo"));
                                searchConsume.setmId(jsonObject.getString("Id"));
                                searchConsume.setNo(jsonObject.getString("NO"));
                                searchConsume.setName(jsonObject.getString("Name"));
                                searchConsume.setOriginalPrice(jsonObject.getString("OriginalPrice"));
                                searchConsume.setWages(jsonObject.getString("Wages"));
                                searchConsume.setHuLiIntervalDays(jsonObject.getString("HuLiIntervalDays"));
                                searchConsume.setType(jsonObject.getString("Type"));
                                // The same Id value fills both mId and NursingId.
                                searchConsume.setNursingId(jsonObject.getString("Id"));
                                searchConsume.setSelect("0");
                                singleList.add(searchConsume);
                            }
                        }
                        Message msg=new Message();
                        msg.what=11111;
                        msg.obj=singleList;
                        msg.arg1=sentCount;
                        myHandler.sendMessage(msg);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        },formBody);
    }
}
