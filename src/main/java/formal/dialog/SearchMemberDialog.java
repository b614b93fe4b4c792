/*
 * Searches the current store's members by member number, name or phone number and hands the tapped
 * member back to the target fragment. Typing in the search box schedules a check 800 ms later, and
 * only if the text is still the same does myHandler call addCustomer. addCustomer sends a GET
 * through OkHttpUtils and parses the JSON reply in the OkHttp callback. Rows and error texts come
 * back as Messages to recyclerHandler and toastHandler, which refill mDatas, the list the
 * MemberAdapter shows, and set the result count. onCreateView must find every view before
 * searchReverDialog runs, because searchReverDialog attaches the listeners and builds the adapter
 * that clearMemberSearchData needs.
 */
package formal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.R;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.MemberAdapter;
import formal.bean.Customer;
import formal.bean.StoreInfo;
import formal.fragment.DrividerItemDecoration;
import formal.twocodedemo.DensityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import utils.DensityUtils;
import utils.OkHttpUtils;
import utils.RecyclerViewLinearLayoutManager;
import utils.SpaceItemDecoration;

public class SearchMemberDialog extends DialogFragment {
    private RelativeLayout topLayout;
    private TextView addCustomer;
    private ImageView addCustomerBack;
    private ImageView deleteText;
    private EditText search;
    private RecyclerView mRecyclerView;
    /**
     * setMemberRecyclerView hands this same instance to the adapter, so the list is only cleared
     * and refilled, never replaced, and each change must be followed by notifyDataSetChanged.
     */
    private List<Customer> mDatas;
    private LinearLayout llspinner;
    private LinearLayout llWhiteSpace;
    private RelativeLayout imageLyout;
    private FrameLayout frSpinner;
    private TextView selectText;
    private TextView spinnerNo;
    private TextView spinnerName;
    private TextView spinnerTel;
    /**
     * recyclerHandler sets this to the search key only when a phone search (type 3) with an
     * 11-character key found no rows; in every other case it is empty.
     */
    private String writeCompletePhoneNumber;
    /**
     * This and brandId come from the first locally stored StoreInfo row and are sent with every
     * search.
     */
    private String storeId;
    private String brandId;
    private View convertViewReve;
    private LinearLayout llAllCount;
    private TextView allCount;
    private TextView addCustomerTitle;

    private List<StoreInfo> storeInfoList;
    /**
     * The latest text seen by afterTextChanged; myHandler reads it when the delayed check fires.
     */
    private String sText;
    /**
     * Written from the reply's Total in the OkHttp callback before the rows are posted, so
     * recyclerHandler reads the value that belongs to the same reply.
     */
    private int total;
    private String beforeSearchData;
    private String afterChangeData;
    /**
     * The key of the last request sent; recyclerHandler checks its length when the answer arrives.
     */
    private String searchData;
    private MemberAdapter mMemberAdapter;
    /**
     * 1 searches by member number, 2 by name and 3 by phone, matching the dropdown labels; it is
     * sent as the type query parameter.
     */
    private int spinnerType;
    /**
     * Created on the thread that builds the dialog, so the search it starts is begun on that
     * thread after the delayed runnable posts code 11111.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 11111:
                    // sText equals the text the delayed runnable just checked, because the
                    // runnable posts only when the text has not changed since its keystroke.
                    String data = sText;
                    addCustomer(data);
                    searchData = data;
                    break;
            }
        }
    };
    /**
     * Shows msg.obj as a toast for code 222222, which carries either the network failure text or
     * the server's Msg.
     */
    private Handler toastHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // the dialog may be closed before a failing search answers
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 222222:
                    Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Turns a parsed reply into list rows and the count line on the dialog's thread, since the
     * OkHttp callback may not touch views.
     */
    private Handler recyclerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 33333:

                    // the answer's rows, parsed on the OkHttp thread, replace the shown ones here
                    mDatas.clear();
                    mDatas.addAll((List<Customer>) msg.obj);
                    mMemberAdapter.notifyDataSetChanged();
                    String count;
                    // The count line shows at most 2 as the displayed number: with total 7 and 5
                    // rows it reads 7 found, 2 shown; with total 1 and 1 row it reads 1 found, 1
                    // shown.
                    if (mDatas.size() > 2) {
                        count = String.format("搜索结果为%s条，当前显示2条", total);
                    } else {
                        count = String.format("搜索结果为%s条，当前显示%s条", total, mDatas.size());
                    }


                    // Example: a phone-type search for an 11-character key that returns no rows
                    // keeps the key; a 10-character key, a name search or any non-empty result
                    // leaves it empty.
                    if (searchData.length() == 11) {
                        if (mDatas.size() == 0) {
                            if (spinnerType == 3) {
                                writeCompletePhoneNumber = searchData;
                            } else {
                                writeCompletePhoneNumber = "";
                            }
                        } else {
                            writeCompletePhoneNumber = "";
                        }
                    } else {
                        writeCompletePhoneNumber = "";
                    }

                    llAllCount.setVisibility(View.VISIBLE);
                    allCount.setText(count);

                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A window feature has to be requested before the content view is set, so this comes
        // before the layout is inflated and attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.add_customer, container, false);

        mDatas = new ArrayList<>();

        // get(0) needs at least one StoreInfo saved through LitePal; an empty table makes the next
        // line throw IndexOutOfBoundsException.
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        brandId = storeInfoList.get(0).getBrandId();
        storeId = storeInfoList.get(0).getStoreId();

        deleteText = (ImageView) v.findViewById(R.id.deletecustomer);
        search = (EditText) v.findViewById(R.id.searchcustomer);
        addCustomer = (TextView) v.findViewById(R.id.addcustomer);
        frSpinner = (FrameLayout) v.findViewById(R.id.frspinner);
        llspinner = (LinearLayout) v.findViewById(R.id.llspinner);
        selectText = (TextView) v.findViewById(R.id.selectcontent);
        addCustomerTitle = (TextView) v.findViewById(R.id.textview_title);
        //添加title部分的选择数目
        llAllCount = (LinearLayout) v.findViewById(R.id.llallcount);
        allCount = (TextView) v.findViewById(R.id.allcount);

        addCustomerTitle.setText("预约人");
        addCustomerBack = (ImageView) v.findViewById(R.id.back);
        //点击空白处收起下拉框
        llWhiteSpace = (LinearLayout) v.findViewById(R.id.llwhitespace);

        // Tapping the blank area closes the open dropdown.
        llWhiteSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llspinner.setVisibility(View.GONE);
            }
        });


        spinnerNo = (TextView) v.findViewById(R.id.spinnerno);
        spinnerName = (TextView) v.findViewById(R.id.spinnername);
        spinnerTel = (TextView) v.findViewById(R.id.spinnerphone);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.paylist);
        // This has to run after every findViewById above, because it attaches listeners to these
        // views and creates the adapter.
        searchReverDialog();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window exists and is about to be shown by then;
        // changes made earlier could be overridden when the window is set up.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//把系统自带的背景去掉
        WindowManager.LayoutParams wlp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // x is the screen width minus the dialog width: on a 1280 px wide screen where dip2px
        // gives 750 for 500, x is 530.
        wlp.x = dm.widthPixels - DensityUtil.dip2px(getContext(), 500);
        wlp.y = DensityUtil.dip2px(getContext(), 0);

        window.setAttributes(wlp);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Width is dip2px of 500, and height is the screen height minus dip2px of 64 and of
            // 49.
            dialog.getWindow().setLayout(DensityUtil.dip2px(getContext(), 500),
                    dm.heightPixels - DensityUtil.dip2px(getContext(), 64) - DensityUtil.dip2px(getContext(), 49));
        }
    }

    /**
     * 设置搜索页面的各个控件及监听
     */

    protected void searchReverDialog() {


        // The add-customer control is hidden here and is never shown again in this dialog.
        addCustomer.setVisibility(View.GONE);

        // Focusing or tapping the search box closes the dropdown so it does not cover the results.
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    llspinner.setVisibility(View.GONE);
                }

            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llspinner.setVisibility(View.GONE);
            }
        });

        //清空预约人页面数据
        addCustomerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared list is emptied before closing, so stale rows are not left in the
                // adapter.
                clearMemberSearchData();

                dismiss();

            }
        });

        // The selector only opens the dropdown; the dropdown's three entries change the search
        // type.
        frSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llspinner.setVisibility(View.VISIBLE);


            }
        });

        /**
         * 该页面首先展示的是手机号搜索
         */
        selectText.setText("手机号码");
        // The starting type 3 matches the phone label set just above.
        spinnerType = 3;
        spinnerNo.setText("会员号");
        spinnerNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //点击下拉框后，显示文字响应变化
                selectText.setText("会员号");
                llspinner.setVisibility(View.GONE);
                spinnerType = 1;
                // Clearing the text runs afterTextChanged with an empty string, which hides the
                // delete icon and the count without scheduling a search; the list is then emptied
                // separately.
                search.setText("");

                clearMemberSearchData();


            }
        });
        spinnerName.setText("会员名");
        spinnerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //点击下拉框后，显示文字响应变化
                selectText.setText("会员名");
                llspinner.setVisibility(View.GONE);
                spinnerType = 2;
                search.setText("");
                clearMemberSearchData();
            }
        });
        spinnerTel.setText("手机号码");
        spinnerTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //点击下拉框后，显示文字响应变化
                selectText.setText("手机号码");
                llspinner.setVisibility(View.GONE);
                spinnerType = 3;
                search.setText("");
                clearMemberSearchData();

            }
        });


        // setMemberRecyclerView creates mMemberAdapter, which clearMemberSearchData uses; the
        // listeners registered above only call it after this has run.
        setIvDeleteTextOnClick();
        setESearchTextChanged();
        setMemberRecyclerView();


    }

    /**
     * 当退出输入人信息页面或者spinner选择变换时候，就会执行如下命令
     */
    public void clearMemberSearchData() {

        // Requires mMemberAdapter to exist, that is, setMemberRecyclerView must already have run;
        // the count line is left as it is.
        mDatas.clear();

        mMemberAdapter.notifyDataSetChanged();
    }

    private void setIvDeleteTextOnClick() {
        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Going through setText makes afterTextChanged take its empty-text path.
                search.setText("");
            }
        });
    }


    private void setESearchTextChanged() {

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Any edit closes the dropdown.
                llspinner.setVisibility(View.GONE);


            }

            @Override
            public void afterTextChanged(final Editable s) {



                sText = s.toString();


                // Empty text schedules no search, and the rows already shown stay until the next
                // reply or clear.
                if (s.length() == 0) {
                    deleteText.setVisibility(View.GONE);
                    llAllCount.setVisibility(View.GONE);

                } else {
                    // Each pending runnable compares the text of its own keystroke with the text
                    // at its run time, so only the last keystroke's runnable searches.
                    beforeSearchData = search.getText().toString();
                    final String keyData = beforeSearchData;
                    deleteText.setVisibility(View.VISIBLE);


                    // 输入停止800毫秒且内容未变时才发起搜索
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            afterChangeData = search.getText().toString();
                            // Example: typing 12 and then 123 within 800 ms queues two runnables;
                            // the one for 12 finds 123 in the box and does nothing, and the one
                            // for 123 posts the search.
                            if (keyData.equals(afterChangeData)) {

                                // The shown list stays until the response's rows replace it.
                                Message msg = new Message();
                                // Code 11111 is the case myHandler handles by calling addCustomer.
                                msg.what = 11111;

                                myHandler.sendMessage(msg);


                            }
                        }
                    }, 800);
                }


            }
        });
    }


    /**
     * Neither OkHttp callback touches views; both hand their results to the handlers as Messages.
     */
    public void addCustomer(String data) {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        String url = String.format(Constants.baseUrl + "/api/pad/Reservation/SearchMember?brandId=%s&storeId=%s&type=%s&key=%s", brandId, storeId, spinnerType, data);

        okHttpUtils.getEnqueue(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only a fixed text is posted; the list and count stay
                // unchanged.
                Message msg = new Message();
                msg.what = 222222;
                msg.obj = "网络连接失败";
                toastHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body can be read as a string only once, so it is kept in result for
                    // parsing.
                    String result = response.body().string();


                    JSONObject customerJson = new JSONObject(result);
                    // Total is read before IsSuccess, so a reply without Total throws
                    // JSONException here and neither handler is told.
                    total = customerJson.getInt("Total");

                    boolean isSussess = customerJson.getBoolean("IsSuccess");

                    if (isSussess == true) {
                        List<Customer> customers = new ArrayList<>();

                        JSONArray jsonArray = customerJson.getJSONArray("List");

                        // An empty List still goes on to post an empty list, which clears the
                        // shown rows and shows a count of zero shown.
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Each row must have all six keys; a missing one throws
                                // JSONException, and rows parsed before it are dropped along with
                                // the rest.
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                Customer customer = new Customer();
                                customer.setcId(jsonObject.getString("Id"));
                                customer.setCno(jsonObject.getString("No"));
                                customer.setName(jsonObject.getString("Name"));
                                customer.setMemberTypeName(jsonObject.getString("MemberTypeName"));
                                customer.setMemberType(jsonObject.getString("MemberType"));
                                customer.setImg(jsonObject.getString("Img"));
                                customers.add(customer);
                            }
                        }
                        Message msg = new Message();
                        msg.what = 33333;
                        msg.obj = customers;
                        recyclerHandler.sendMessage(msg);

                    } else {
                        Message msg = new Message();
                        msg.what = 222222;
                        // When IsSuccess is false, the server's Msg becomes the toast text and the
                        // shown rows stay.
                        msg.obj = customerJson.getString("Msg").toString();
                        toastHandler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }


    public void setMemberRecyclerView() {

        mMemberAdapter = new MemberAdapter(getActivity());
        // The adapter shares mDatas, so the handlers only need to notify it after changing the
        // list.
        mMemberAdapter.setData(mDatas);
        mRecyclerView.setLayoutManager(new RecyclerViewLinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mMemberAdapter);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 5)));
        mRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 0));
        // A tap does nothing unless a target fragment is set; otherwise the target's
        // onActivityResult is called directly with request code 2, which sets these results apart
        // from TwoLevelDialog's code 1 under the same extra keys.
        mMemberAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object o) {

                if (getTargetFragment() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("backtwoLevelId", mDatas.get(position).getcId());
                    intent.putExtra("backTwoLevelName", mDatas.get(position).getName());
                    getTargetFragment().onActivityResult(2, Activity.RESULT_OK, intent);
                    dismiss();
                    // The row's id and name are read before the list is cleared, since clearing
                    // first would make position invalid.
                    clearMemberSearchData();
                }

            }
        });


    }


}
