/*
 * Presents a member search panel as a dialog fragment. The user picks a search field from a small
 * dropdown and types a key, and once typing pauses the panel queries the server and lists the
 * matching customers. Text changes feed a delayed check that posts to myHandler, which calls
 * addCustomer. The network callback then hands rows or error text to recyclerHandler or
 * toastHandler, which update mDatas, the adapter and the count line. Picking a row, or creating a
 * customer through AddCustomerDialog, sends the result to the target fragment through
 * onActivityResult and closes the dialog.
 */
package fragment;

import formal.fragment.DrividerItemDecoration;
import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.HomeAdapter;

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

import formal.bean.Customer;
import formal.bean.Member;
import formal.bean.StoreInfo;

import com.example.administrator.twocodedemo.Constants;
import formal.twocodedemo.DensityUtil;
import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import formal.dialog.AddCustomerDialog;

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

public class SearchDialog extends DialogFragment {

    private EditText search;
    private ImageView deleteText;
    private TextView addCustomer;

    private FrameLayout frSpinner;
    private LinearLayout llspinner;
    private TextView spinnerNo, spinnerName, spinnerTel, selectText;
    private TextView addCustomerTitle;
    private ImageView addCustomerBack;
    private LinearLayout llWhiteSpace, llAllCount;
    private TextView allCount;

    /**
     * Search field code sent as the type query parameter; the three dropdown options set it to 1,
     * 2 or 3, and it starts at 3 when the listeners are set up.
     */
    private int spinnerType;
    /**
     * Both ids come from the first locally stored StoreInfo row and are sent with every search.
     */
    private String brandId, storeId;
    private String sText;
    /**
     * Rows the adapter displays; every change is made on this list followed by
     * notifyDataSetChanged, and item clicks index into it by position.
     */
    private List<Customer> mDatas;
    /**
     * beforeSearchData and afterChangeData hold the text when a keystroke was handled and when its
     * delayed check ran; searchData is the key of the most recent search, read when results
     * arrive.
     */
    private String beforeSearchData, afterChangeData, searchData;
    private List<StoreInfo> storeInfoList;
    /**
     * Holds the search key only when a type 3 search with an 11-character key returned no rows,
     * otherwise empty; handed to AddCustomerDialog when it is opened.
     */
    private String writeCompletePhoneNumber;
    /**
     * The Total value of the latest successful response, shown in the count line and independent
     * of how many rows were received.
     */
    private int total;
    //View
    private RelativeLayout topLayout;
    private RelativeLayout imageLyout;
    private RecyclerView mRecyclerView;
    private HomeAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.add_customer, container, false);
        mDatas = new ArrayList<>();
        // Precondition: at least one StoreInfo row is stored locally, since only the first row is
        // read for brandId and storeId.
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
        llAllCount = (LinearLayout) v.findViewById(R.id.llallcount);
        allCount = (TextView) v.findViewById(R.id.allcount);
        addCustomerTitle.setText("预约人");
        addCustomerBack = (ImageView) v.findViewById(R.id.back);
        llWhiteSpace = (LinearLayout) v.findViewById(R.id.llwhitespace);
        // Tapping the blank area closes the search-field dropdown.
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
        // Must run after every findViewById above, because it attaches listeners to those views
        // and builds the adapter.
        searchReverDialog();//设置界面的各种点击事件
        return v;
    }

    //设置外部样式
    @Override
    public void onStart() {
        super.onStart();
        //将dialog中的背景色设为透明
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams windowParams = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog is 500 dp wide and placed that far from the screen's right side: on a
        // 1920-pixel-wide screen at density 2, x is 1920 - 1000 = 920.
        windowParams.x = dm.widthPixels - DensityUtil.dip2px(getContext(), 500);
        windowParams.y = DensityUtil.dip2px(getContext(), 0);

        window.setAttributes(windowParams);

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Height is the screen height less 64 dp and 49 dp; at density 2 on a 1200-pixel-tall
            // screen that is 1200 - 128 - 98 = 974 pixels.
            dialog.getWindow().setLayout(DensityUtil.dip2px(getContext(), 500), dm.heightPixels - DensityUtil.dip2px(getContext(), 64) - DensityUtil.dip2px(getContext(), 49));
        }
    }

    //设置界面的各种点击事件
    protected void searchReverDialog() {
        addCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new dialog gets the unmatched number, if any, and this fragment as target
                // with request code 1, so its result comes back to onActivityResult below.
                AddCustomerDialog addCustomerDialog = new AddCustomerDialog();
                addCustomerDialog.writeCompletePhoneNumber = writeCompletePhoneNumber;
                addCustomerDialog.setTargetFragment(SearchDialog.this, 1);
                addCustomerDialog.show(getFragmentManager(), "AddCustomerDialog");
            }
        });

        // Focusing or tapping the search box closes the dropdown so it does not cover the list.
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) llspinner.setVisibility(View.GONE);
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llspinner.setVisibility(View.GONE);
            }
        });

        addCustomerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results are cleared before dismissing so the list does not keep the old rows.
                clearMemberSearchData();
                dismiss();
            }
        });
        //会员类型选择
        frSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llspinner.setVisibility(View.VISIBLE);
            }
        });
        // The default label and spinnerType 3 are set together so the shown field matches the code
        // sent.
        selectText.setText("手机号码");
        spinnerType = 3;

        spinnerNo.setText("会员号");
        // Each option writes its label into selectText and its code into spinnerType. Clearing the
        // text goes through afterTextChanged with an empty string, which hides the delete icon and
        // count without searching, and old rows are dropped because they belong to another field.
        spinnerNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectText.setText("会员号");
                llspinner.setVisibility(View.GONE);
                spinnerType = 1;
                search.setText("");
                clearMemberSearchData();
            }
        });

        spinnerName.setText("会员名");
        spinnerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                selectText.setText("手机号码");
                llspinner.setVisibility(View.GONE);
                spinnerType = 3;
                search.setText("");
                clearMemberSearchData();
            }
        });
        // setRecyclerView runs last here; the mAdapter it creates is what clearMemberSearchData
        // and recyclerHandler notify.
        setIvDeleteTextOnClick();
        setESearchTextChanged();
        setRecyclerView();
    }

    /**
     * Empties the shown list in place; callable only after setRecyclerView has created mAdapter.
     */
    public void clearMemberSearchData() {
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
    }

    //搜索框清空
    private void setIvDeleteTextOnClick() {
        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text triggers afterTextChanged, which hides this icon and the
                // count line.
                search.setText("");
            }
        });
    }

    //监听搜索框里面的文字
    private void setESearchTextChanged() {
        //对搜索框里面的输入框设置监听
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit, including programmatic clears, closes the dropdown.
                llspinner.setVisibility(View.GONE);//隐藏下拉框
            }

            @Override
            public void afterTextChanged(Editable s) {
                // sText always holds the latest text; myHandler reads it when the search fires.
                sText = s.toString();
                // Empty text never starts a search; it only hides the delete icon and the count.
                if (s.length() == 0) {
                    deleteText.setVisibility(View.GONE);
                    llAllCount.setVisibility(View.GONE);
                } else {
                    beforeSearchData = search.getText().toString();
                    // each runnable compares the text of its own keystroke
                    final String typed = beforeSearchData;
                    deleteText.setVisibility(View.VISIBLE);
                    // 输入停止800毫秒后再搜索
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            afterChangeData = search.getText().toString();
                            if (typed.equals(afterChangeData)) {
                                //清空数据
                                mDatas.clear();
                                mAdapter.notifyDataSetChanged();
                                Message msg = new Message();
                                // 11111 is the only code myHandler acts on.
                                msg.what = 11111;
                                myHandler.sendMessage(msg);
                            }
                        }
                    }, 800);
                }
            }
        });
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11111) {
                // searchData records the key of this search; recyclerHandler reads it to decide
                // writeCompletePhoneNumber.
                String data = sText;
                addCustomer(data);
                searchData = data;
            }
        }
    };

    public void addCustomer(String data) {
        // The request carries brandId, storeId, the current spinnerType and the key as given;
        // onFailure reports a network error through toastHandler with code 222222.
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        String url = String.format(Constants.baseUrl + "/api/pad/Reservation/SearchMember?brandId=%s&storeId=%s&type=%s&key=%s", brandId, storeId, spinnerType, data);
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
                    String result = response.body().string();
                    JSONObject customerJson = new JSONObject(result);
                    // Total is read before IsSuccess; a response without Total, like any other
                    // missing field, ends in the JSONException catch, which only logs and leaves
                    // the list and count unchanged.
                    total = customerJson.getInt("Total");
                    if (customerJson.getBoolean("IsSuccess") == true) {
                        // The rows are handed to recyclerHandler, which puts them in the shown
                        // list on the main thread.
                        List<Customer> customers = new ArrayList<>();
                        JSONArray jsonArray = customerJson.getJSONArray("List");
                        // Each entry becomes a Customer from its Id, No, Name, MemberTypeName,
                        // MemberType and Img strings; an empty List still sends an empty customers
                        // list, so the count line is shown with zero rows.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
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
                        // When IsSuccess is false the server's Msg text becomes a toast, and the
                        // list stays as the delayed check left it, already cleared.
                        Message msg = new Message();
                        msg.what = 222222;

                        msg.obj = customerJson.getString("Msg").toString();

                        toastHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog may be closed by now: then there is no screen to tell.
            if (getActivity() == null) {
                return;
            }
            // 222222 carries both network failures and server Msg texts.
            if (msg.what == 222222) {
                Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };


    private Handler recyclerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 33333) {
                // Replaces the rows wholesale, so the latest response to arrive decides the list
                // contents.
                mDatas.clear();
                mDatas.addAll((List<Customer>) msg.obj);
                mAdapter.notifyDataSetChanged();
                String count;
                // With more than two rows the count line names two as shown; otherwise it names
                // mDatas.size(). Total is reported as the server gave it, for example Total 1 with
                // 1 row gives counts of 1 and 1.
                if (mDatas.size() > 2) {
                    count = String.format("搜索结果为%s条，当前显示2条", total);
                } else {
                    count = String.format("搜索结果为%s条，当前显示%s条", total, mDatas.size());
                }

                // A key of exactly 11 characters, searched as type 3, that found no rows is kept
                // as writeCompletePhoneNumber for AddCustomerDialog; every other result resets it
                // to empty.
                if (searchData.length() == 11) {
                    if (mDatas.size() == 0 && spinnerType == 3) {
                        writeCompletePhoneNumber = searchData;
                    } else {
                        writeCompletePhoneNumber = "";
                    }
                } else {
                    writeCompletePhoneNumber = "";
                }
                llAllCount.setVisibility(View.VISIBLE);
                allCount.setText(count);
            }
        }
    };

    public void setRecyclerView() {
        // The adapter is given mDatas, the list the handlers later change.
        mAdapter = new HomeAdapter(getActivity());
        mAdapter.setData(mDatas);
        mRecyclerView.setLayoutManager(new RecyclerViewLinearLayoutManager(getActivity()));
        // Adds 5 dp item spacing and then a divider decoration.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 5)));
        mRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 0));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object o) {
                // Posts the chosen customer as a sticky EventBus event, so subscribers that
                // register later still receive it.
                EventBus.getDefault().postSticky(new Member(mDatas.get(position).getcId(), mDatas.get(position).getCno(), mDatas.get(position).getName(), mDatas.get(position).getMemberType()));
                //回传搜索到的预约人
                if (getTargetFragment() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("searchReveName", mDatas.get(position).getName());
                    intent.putExtra("searchReveId", mDatas.get(position).getcId());
                    intent.putExtra("searchReveNo", mDatas.get(position).getCno());
                    intent.putExtra("searchReveMemberType", mDatas.get(position).getMemberType());
                    getTargetFragment().onActivityResult(2, Activity.RESULT_OK, intent);
                }
                dismiss();
                clearMemberSearchData();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, set when AddCustomerDialog was shown, is handled; the new
        // customer's id, number and name are forwarded to this dialog's own target under request
        // code 1.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        //回传新建的预约人
                        if (getTargetFragment() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("backReveCustomerId", bundle.getString("backReveCustomerId"));
                            intent.putExtra("backReveCustomerNo", bundle.getString("backReveCustomerNo"));
                            intent.putExtra("backReveCustomerName", bundle.getString("backReveCustomerName"));
                            getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);
                            // Dismisses only after a target received the result; with no target,
                            // or no extras, the dialog stays open.
                            dismiss();
                        }
                    }
                }
                break;
        }
    }
}
