/*
 * Shows a member search panel as a dialog fragment. The user picks a field (member number, name or
 * phone) and types a key; once the text has stayed unchanged for 800 ms, a search request goes out
 * with the brand and store ids from the first saved StoreInfo row. The reply becomes Customer
 * objects passed along a chain of Handler messages: 11111 starts a search, 33333 fills the list
 * and 222222 shows a toast, so views are only touched inside those handlers. Picking a row posts a
 * sticky Member event and returns the member's fields to the target fragment with request code 2.
 * A new member added through AddCustomerDialog comes back with code 1 and is forwarded the same
 * way.
 */
package formal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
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

import de.greenrobot.event.EventBus;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.HomeAdapter;
import formal.bean.Customer;
import formal.bean.Member;
import formal.bean.StoreInfo;
import formal.dialog.AddCustomerDialog;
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

/**
 * Picked or added members are returned only when whoever shows this dialog has set a target
 * fragment; otherwise it just closes on a pick.
 */
public class SearchDialog extends DialogFragment {
    private ImageView deleteText;
    private EditText search;
    private RecyclerView mRecyclerView;
    private HomeAdapter mAdapter;
    private List<Customer> mDatas;
    private TextView addCustomer;
    private FrameLayout frSpinner;
    private LinearLayout llspinner;
    private TextView selectText;
    private TextView spinnerNo;
    private TextView spinnerName;
    private TextView spinnerTel;
    /**
     * Field code sent as the type query parameter; it starts at 3 and only the three dropdown
     * entries change it.
     */
    private int spinnerType;
    private TextView addCustomerTitle;
    private ImageView addCustomerBack;
    /**
     * Key of the last search sent, kept so the reply handler can test whether it was an
     * 11-character phone key.
     */
    private String searchData;
    /**
     * Latest full text of the search box, updated on every edit; the search sends this value, not
     * the text captured when the delay was scheduled.
     */
    private String sText;
    private List<StoreInfo> storeInfoList;
    private String brandId;
    private String storeId;
    private LinearLayout llAllCount;
    private TextView allCount;
    private LinearLayout llWhiteSpace;
    /**
     * Count from the last reply's Total field, which can be larger than the number of rows listed.
     */
    private int total;
    /**
     * Phone key handed to AddCustomerDialog; set only when an 11-character phone search found
     * nothing, and empty otherwise.
     */
    private String writeCompletePhoneNumber;
    private String beforeSearchData;
    private String afterChangeData;
    private RelativeLayout imageLyout;
    private RelativeLayout topLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features must be requested before
        // content is added, so this comes before the inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.add_customer, container, false);
        // Created once here, before setRecyclerView hands it to the adapter, and afterwards only
        // cleared and refilled, never replaced.
        mDatas = new ArrayList<>();

        // Needs at least one StoreInfo row saved locally; only the first row's brand and store ids
        // are used, for every search this dialog sends.
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        brandId = storeInfoList.get(0).getBrandId();
        storeId = storeInfoList.get(0).getStoreId();

        deleteText = v.findViewById(R.id.deletecustomer);
        search = v.findViewById(R.id.searchcustomer);
        addCustomer = v.findViewById(R.id.addcustomer);
        frSpinner = v.findViewById(R.id.frspinner);
        llspinner = v.findViewById(R.id.llspinner);
        selectText = v.findViewById(R.id.selectcontent);
        addCustomerTitle = v.findViewById(R.id.textview_title);
        llAllCount = v.findViewById(R.id.llallcount);
        allCount = v.findViewById(R.id.allcount);

        addCustomerTitle.setText("预约人");
        addCustomerBack = v.findViewById(R.id.back);

        // Tapping the blank area closes the field dropdown without changing the selected field.
        llWhiteSpace = v.findViewById(R.id.llwhitespace);
        llWhiteSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llspinner.setVisibility(View.GONE);
            }
        });

        spinnerNo = v.findViewById(R.id.spinnerno);
        spinnerName = v.findViewById(R.id.spinnername);
        spinnerTel = v.findViewById(R.id.spinnerphone);

        mRecyclerView = v.findViewById(R.id.paylist);

        // Wires every listener and builds the list; it runs after all the findViewById calls
        // because the listeners use those views.
        searchReverDialog();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        // Transparent window background, so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowParams = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // x is the display width less the same 500 dip value that setLayout below uses as the
        // width; y is 0.
        windowParams.x = dm.widthPixels - DensityUtil.dip2px(getContext(), 500);
        windowParams.y = DensityUtil.dip2px(getContext(), 0);
        window.setAttributes(windowParams);

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Height is the display height less 64 and 49 dip.
            dialog.getWindow().setLayout(DensityUtil.dip2px(getContext(), 500),
                    dm.heightPixels - DensityUtil.dip2px(getContext(), 64) - DensityUtil.dip2px(getContext(), 49));
        }
    }

    //会员界面
    protected void searchReverDialog() {
        addCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCustomerDialog addCustomerDialog = new AddCustomerDialog();
                // The phone key, if any, is handed over before show; request code 1 makes the new
                // member come back to onActivityResult below.
                addCustomerDialog.writeCompletePhoneNumber = writeCompletePhoneNumber;
                addCustomerDialog.setTargetFragment(SearchDialog.this, 1);
                addCustomerDialog.show(getFragmentManager(), "AddCustomerDialog");
            }
        });

        // Focusing or tapping the search box closes the dropdown.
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

        addCustomerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results are cleared before dismissing, so the list is empty if this same
                // instance is shown again.
                clearMemberSearchData();
                dismiss();
            }
        });

        frSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llspinner.setVisibility(View.VISIBLE);
            }
        });

        // Phone number is the default field, matching the spinnerType of 3 set next.
        selectText.setText("手机号码");
        spinnerType = 3; //spinnerType -> 1 No, spinnerType -> 2 CUSTName, spinnerType -> 3 CUSTTel

        spinnerNo.setText("会员号");
        // Each entry sets the label and type code, then empties the box and the list, so a key
        // typed for one field is not searched under another; the setText("") passes through
        // afterTextChanged with empty text, which schedules no search.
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

        // setRecyclerView comes last but creates mAdapter, which clearMemberSearchData needs; the
        // listeners above only reach it on user action, after this has run.
        setIvDeleteTextOnClick();
        setESearchTextChanged();
        setRecyclerView();
    }

    /**
     * Empties the shared list and redraws; it depends on mAdapter, so it must not run before
     * setRecyclerView.
     */
    public void clearMemberSearchData() {
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置删除搜索栏文本按钮
     */
    private void setIvDeleteTextOnClick() {
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the box hides this icon and the count line through afterTextChanged;
                // rows already shown stay.
                search.setText("");
            }
        });
    }

    //edittext输入框改变监听事件
    private void setESearchTextChanged() {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit closes the dropdown.
                llspinner.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored on every change, empty included, so the delayed search sends whatever
                // text is current when it fires.
                sText = s.toString();
                // Empty text schedules nothing, and a runnable still pending from earlier text
                // will find the box changed and skip its search.
                if (s.length() == 0) {
                    deleteText.setVisibility(View.GONE);
                    llAllCount.setVisibility(View.GONE);
                } else {

                    beforeSearchData = search.getText().toString();
                    // each runnable compares the text of its own keystroke
                    final String typed = beforeSearchData;

                    deleteText.setVisibility(View.VISIBLE);
                    // search only once the text has stayed unchanged for 800 ms
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            afterChangeData = search.getText().toString();
                            if (typed.equals(afterChangeData)) {
                                // Old rows are cleared before the request goes out, so stale
                                // results are not shown while waiting.
                                clearMemberSearchData();
                                Message msg = new Message();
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
     * searchData is set right after the request starts and before its reply can be handled on this
     * same thread, so recyclerHandler reads the key of the most recent search.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11111) {
                String data = sText;
                addCustomer(data);
                searchData = data;
            }
        }
    };

    //2.查询预约人列表
    public void addCustomer(String data) {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // The type code and key go into the query as they are; brandId and storeId come from the
        // StoreInfo row read in onCreateView.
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
                // A missing or mistyped field throws JSONException, which is only printed: no list
                // update or toast follows, and the list stays as it was cleared before the
                // request.
                try {
                    String result = response.body().string();
                    JSONObject customerJson = new JSONObject(result);
                    // Total is read before IsSuccess, so a reply without Total is dropped even
                    // when it reports failure.
                    total = customerJson.getInt("Total");
                    if (customerJson.getBoolean("IsSuccess")) {
                        // Each successful reply replaces the list rather than appending to it:
                        // recyclerHandler puts this one in place of the shown one.
                        List<Customer> customers = new ArrayList<>();
                        JSONArray jsonArray = customerJson.getJSONArray("List");
                        // An empty List still sends an empty result, which clears the view and
                        // reports zero rows shown.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

                                // All six fields are required; a single missing one drops the
                                // whole reply.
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
                        // The rows go to recyclerHandler rather than into mDatas here, so the
                        // shared list and adapter are only changed inside that handler.
                        recyclerHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 222222;
                        // When IsSuccess is false, the server's Msg text is shown as a toast and
                        // the list stays empty from before the request.
                        msg.obj = customerJson.getString("Msg").toString();
                        toastHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    ///list控件加载
    public void setRecyclerView() {
        // The adapter is given mDatas, the same list the handlers clear and refill, and clicks
        // index into it by position.
        mAdapter = new HomeAdapter(getActivity());
        mAdapter.setData(mDatas);
        mRecyclerView.setLayoutManager(new RecyclerViewLinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 5)));
        mRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position, Object o) {
                    // The event is sticky, so a subscriber that registers later still receives the
                    // chosen member.
                    EventBus.getDefault().postSticky(new Member(mDatas.get(position).getcId(), mDatas.get(position).getCno(), mDatas.get(position).getName(), mDatas.get(position).getMemberType()));

                    // Returns name, id, number and member type with request code 2, distinct from
                    // code 1 used for newly added members.
                    if (SearchDialog.this.getTargetFragment() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("searchReveName", mDatas.get(position).getName());
                        intent.putExtra("searchReveId", mDatas.get(position).getcId());
                        intent.putExtra("searchReveNo", mDatas.get(position).getCno());
                        intent.putExtra("searchReveMemberType", mDatas.get(position).getMemberType());
                        SearchDialog.this.getTargetFragment().onActivityResult(2, Activity.RESULT_OK, intent);
                    }
                    // The row's fields were all read above, so the list can be cleared after
                    // dismissing.
                    dismiss();
                    clearMemberSearchData();
                }
            }
        );
    }

    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the dialog may be closed by the time the answer comes
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 222222) {
                Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Handler recyclerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply's rows replace the shown ones.
            if (msg.what == 33333) {
                mDatas.clear();
                mDatas.addAll((List<Customer>) msg.obj);
                mAdapter.notifyDataSetChanged();
                String count;
                // If more than two rows come back, the label reports 2 as shown; otherwise it
                // reports the real row count. Example: Total 15 with 5 rows gives 搜索结果为15条，当前显示2条,
                // and Total 1 with 1 row gives 搜索结果为1条，当前显示1条.
                if (mDatas.size() > 2) {
                    count = String.format("搜索结果为%s条，当前显示2条", total);
                } else {
                    count = String.format("搜索结果为%s条，当前显示%s条", total, mDatas.size());
                }

                // An 11-character key with no hits under the phone field is kept for
                // AddCustomerDialog; any other outcome empties it, so an old number is not carried
                // into a later add.
                if (searchData.length() == 11) {
                    if (mDatas.size() == 0 && spinnerType == 3) {
                        //搜索不到 -> 默认为填写号码(逻辑上如此,不精确)
                        writeCompletePhoneNumber = searchData;
                    } else {
                        writeCompletePhoneNumber = "";
                    }
                } else {
                    writeCompletePhoneNumber = "";
                }

                // The count line is shown on every successful reply, zero rows included, and is
                // hidden again only when the box is emptied.
                llAllCount.setVisibility(View.VISIBLE);
                allCount.setText(count);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the one given to AddCustomerDialog, is handled; other codes are
        // ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The new member's id, number and name are passed on with code 1 and the
                        // dialog closes; without a target fragment nothing is forwarded and the
                        // dialog stays open.
                        if (getTargetFragment() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("backReveCustomerId", bundle.getString("backReveCustomerId"));
                            intent.putExtra("backReveCustomerNo", bundle.getString("backReveCustomerNo"));
                            intent.putExtra("backReveCustomerName", bundle.getString("backReveCustomerName"));
                            SearchDialog.this.getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);
                            dismiss();
                        }
                    }
                }
                break;
        }
    }
}
