/*
 * Collects a new member's name, phone, sex, optional eight-digit birthday, address and source,
 * then posts them to the server. The source choices are fetched over HTTP into a four-column grid.
 * Network answers arrive on OkHttp callback threads and reach the main thread through the Handler
 * fields, each of which reacts to one message code. Picking a first-level source does one of three
 * things: it sets the label directly, opens a member or employee search dialog, or fetches
 * second-level entries and opens a TwoLevelDialog. Those child dialogs report back through
 * onActivityResult, which fills readTwoLevelId and readSourceName. A successful save posts a
 * sticky Member on EventBus, hands the new ids to the target fragment and closes the dialog.
 */
package formal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.OneLevelSourceTypetAdapter;
import formal.bean.Member;
import formal.bean.OneLevelSourceType;
import formal.bean.StoreInfo;
import formal.bean.TwoLevelSourceType;
import formal.fragment.DrividerItemDecoration;
import formal.twocodedemo.DensityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import utils.NoDoubleClickListener;
import utils.OkHttpUtils;

/**
 * 会员  新增会员会员弹框
 */
public class AddCustomerDialog extends DialogFragment {
    /**
     * Tapping this image shows the source grid. Picking an item in the grid hides it again.
     */
    private ImageView sourceTypeImage;
    private RecyclerView mSoourceTypeList;//来源种类列表

    private Button customerDetailCancel;//添加会员弹框的取消按钮
    private Button customerDetailConfirm;//添加会员弹框的确定按钮

    private List<OneLevelSourceType> oneLevelSourceTypeList;//存储一级来源的集合
    private OneLevelSourceTypetAdapter oneLevelSourceTypeAdapter = null;//一级来源的适配器

    private TextView sourceType;//显示来源的类型
    /**
     * Name of the last tapped first-level source. It is passed to TwoLevelDialog as its
     * "sourceTypeName" argument.
     */
    private String sourceName;

    private ArrayList<TwoLevelSourceType> twoLevelSourceTypeList;//二级来源的集合


    private EditText writeMemberName;//输入会员姓名
    private EditText writePhone;//输入会员手机号
    private EditText writeBrithday;//输入会员生日
    private EditText writeHome;//输入会员地址
    private EditText writeName;//输入400Name

    /**
     * Sent as SourceData. An empty string means no second-level, member or employee pick. It is
     * filled from child dialog results and cleared when a source without sub-choices is picked.
     */
    private String readTwoLevelId;
    /**
     * Sent as SourceName. It follows the same rules as readTwoLevelId and is also shown after the
     * first-level name in the label.
     */
    private String readSourceName;
    /**
     * Text of the checked sex radio button, sent as Sex. It is "女" until the group reports a
     * change.
     */
    private String readSex;


    private RadioGroup sex;
    private RadioButton sexMen;
    private RadioButton sexWomen;

    /**
     * Stays null until a first-level item is tapped. saveCustomer refuses to send anything while
     * it is null.
     */
    private String sourceTypeId;//来源类型的id
    /**
     * Both ids come from the first stored StoreInfo row and are used in every request URL.
     */
    private String storeId;
    private String brandId;

    /**
     * Login name read from shared preferences and sent as LoginName in the save URL.
     */
    private String userName;

    private List<StoreInfo> mStoreInfoList;

    /**
     * These fields are written on the OkHttp thread from the save answer before the success
     * message is sent, then read by saveCustomerHandler on the main thread.
     */
    String customerId;
    String customerNo;
    String customerName;

    /**
     * First-level name used as the prefix of the label when a child dialog returns a pick. For
     * example, "A" plus a returned name "B" shows "A B".
     */
    private String selectOneTitle;



    /**
     * Set by the caller before the view is created. It is only copied into the phone field when it
     * has exactly 11 characters.
     */
    public String writeCompletePhoneNumber ;//输入完整号码


    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so these
     * handlers run list, toast and dialog work there rather than on the OkHttp threads.
     */
    private Handler customerDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 通知界面更新
                case 77777:
                    // the answer's sources, parsed on the OkHttp thread, replace the shown ones here
                    oneLevelSourceTypeList.clear();
                    // msg.obj is the list built by sourceTypeData. Clearing and refilling keeps
                    // the adapter's list instance unchanged.
                    oneLevelSourceTypeList.addAll((List<OneLevelSourceType>) msg.obj);
                    oneLevelSourceTypeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private Handler saveCustomerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the dialog may be closed before the save answers
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // 显示新增客户信息
                case 999999:
                    Toast.makeText(getActivity(), "新增客户成功", Toast.LENGTH_SHORT).show();
                    // The sticky post keeps this Member available to EventBus subscribers that
                    // register after the dialog has closed.
                    Member addMember = new Member(customerId, customerNo, customerName, "1");
                    EventBus.getDefault().postSticky(addMember);
                    if (getTargetFragment() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("backReveCustomerId", customerId);
                        intent.putExtra("backReveCustomerNo", customerNo);
                        intent.putExtra("backReveCustomerName", customerName);
                        // Request code 1 and RESULT_OK are passed directly to the target's
                        // onActivityResult along with the new member's id, number and name.
                        getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);
                    }
                    // The dialog is dismissed only after the event and the target result have been
                    // delivered.
                    dismiss();

                    break;
            }
        }
    };

    /**
     * Shows msg.obj as text. It is used both for network failures and for the server's Msg on a
     * rejected save.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Toast一下错误提示
                case 222222:
                    // Appending "" turns a null obj into the text "null" rather than throwing.
                    Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Used when a first-level source has no second-level entries. The label shows only that name,
     * and any earlier second-level values are cleared so they are not sent with the save.
     */
    private Handler refreshSourceTypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101010) {
                sourceType.setText(msg.obj + "");
                readTwoLevelId = "";
                readSourceName = "";
            }
        }
    };

    /**
     * Runs after twoLevelSourceTypeList has been filled. The dialog it opens returns its pick with
     * request code 1.
     */
    private Handler customerDetailTwoLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // 弹出二级来源选择框
                case 888888:
                    TwoLevelDialog twoLevelDialog = new TwoLevelDialog();
                    twoLevelDialog.setTargetFragment(AddCustomerDialog.this, 1);
                    Bundle bundle = new Bundle();
                    // This passes the same list that twoLevelSourceTypeData fills, so it must be
                    // filled before message 888888 is sent.
                    bundle.putParcelableArrayList("twoList", twoLevelSourceTypeList);
                    bundle.putString("sourceTypeName", sourceName);
                    twoLevelDialog.setArguments(bundle);
                    twoLevelDialog.show(getFragmentManager(), "TwoLevelDialog");
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, which is why it comes first
        // here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);//去掉Dialog的标题
        View v = inflater.inflate(R.layout.add_customer_detail, container, false);

        // Both lists are created once and then only cleared and refilled. The adapter, the
        // handlers and the second-level callback hold these same instances, so replacing them
        // would leave the adapter showing a stale list.
        oneLevelSourceTypeList = new ArrayList<>();
        twoLevelSourceTypeList = new ArrayList<>();
        // At least one StoreInfo row must be stored locally. get(0) on an empty result would throw
        // before the view exists.
        mStoreInfoList = DataSupport.findAll(StoreInfo.class);
        brandId = mStoreInfoList.get(0).getBrandId();
        storeId = mStoreInfoList.get(0).getStoreId();
        readSex = "女";
        readTwoLevelId = "";
        readSourceName = "";

        // The request starts before the adapter is built. Its result is applied by a handler
        // message on the main thread, which cannot run until onCreateView has returned and
        // setOneLevelSourceTypeRecyclerView has created the adapter.
        sourceTypeData();//请求网络获取数据源

        // Reads the "loginUserName" key from the "ftpFileUrl" preferences file and falls back to
        // "" if the key is absent.
        SharedPreferences getUserNameShared = getActivity().getSharedPreferences("ftpFileUrl", Context.MODE_PRIVATE);
        userName = getUserNameShared.getString("loginUserName", "");

        sourceTypeImage = (ImageView) v.findViewById(R.id.sourcetypeimage);
        sourceTypeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSoourceTypeList.setVisibility(View.VISIBLE);

            }
        });

        customerDetailCancel = (Button) v.findViewById(R.id.customerdetailcancel);//弹框取消按钮
        customerDetailConfirm = (Button) v.findViewById(R.id.customerdetailconfirm);//弹框确定按钮


        mSoourceTypeList = (RecyclerView) v.findViewById(R.id.sourcetypelist);//来源类型列表
        sourceType = (TextView) v.findViewById(R.id.sourcetype);//显示来源的类型

        writeMemberName = (EditText) v.findViewById(R.id.writemembername);//输入会员姓名
        writePhone = (EditText) v.findViewById(R.id.writephone);//输入会员手机号


        // TextUtils.isEmpty also covers null, so the length check never runs on a null value.
        if ((!TextUtils.isEmpty(writeCompletePhoneNumber))&&(writeCompletePhoneNumber.length()==11)){
            //号码为11位时预先填入
            writePhone.setText(writeCompletePhoneNumber);
        }

        sex = (RadioGroup) v.findViewById(R.id.sex);
        sexWomen = (RadioButton) v.findViewById(R.id.sexwomen);
        sexMen = (RadioButton) v.findViewById(R.id.sexmen);
        // readSex is reset here so it matches the default again each time the view is built.
        readSex = "女";
        sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Looks up the checked button in the inflated layout and stores its label text,
                // not its id, as the value to send.
                RadioButton radioButton = (RadioButton) v.findViewById(checkedId);
                readSex = radioButton.getText().toString();
            }
        });

        writeBrithday = (EditText) v.findViewById(R.id.writebrithday);//输入会员生日
        writeHome = (EditText) v.findViewById(R.id.writeaddress);//输入会员地址

        customerDetailCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        customerDetailConfirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {

                saveCustomer();

            }
        });

        // This must run after mSoourceTypeList has been found and the lists created, because it
        // binds the adapter to both.
        setOneLevelSourceTypeRecyclerView();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This sizes the window on every start. On a 1280×800 px screen where dip2px maps dp to
        // the same number of px, x is 1280−500 = 780, the width is 500, and the height is
        // 800−64−49 = 687.
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕宽、高用
        // A transparent window background lets the layout draw its own background instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowParams = window.getAttributes();

        windowParams.x = dm.widthPixels - DensityUtil.dip2px(getContext(), 500);
        windowParams.y = DensityUtil.dip2px(getContext(), 0);
        window.setAttributes(windowParams);

        Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.getWindow().setLayout(DensityUtil.dip2px(getContext(), 500), dm.heightPixels - DensityUtil.dip2px(getContext(), 64) - DensityUtil.dip2px(getContext(), 49));
        }
    }

    /**
     * 请求网络获取一级来源类型的数据
     */

    public void sourceTypeData() {

        final OkHttpUtils okHttpUtils = new OkHttpUtils(20);

        // The brand comes from the first stored StoreInfo row and is inserted into the Brandid
        // query parameter.
        String url = String.format(Constants.baseUrl + "/api/pad/Member/GetSourceType?Brandid=%s",brandId );
        okHttpUtils.getEnqueue(url, new Callback() {
            // On a failure the source list stays as it was and the user is told.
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
                    // The sources are parsed into a list of their own here; the main thread puts
                    // them into the list the adapter shows.
                    List<OneLevelSourceType> sources = new ArrayList<>();
                    JSONObject sourceTypJson = new JSONObject(result);
                    // A missing IsSuccess key throws a JSONException that is caught below, leaving
                    // the grid unchanged and showing no message.
                    boolean isSuccess = sourceTypJson.getBoolean("IsSuccess");
                    if (isSuccess){
                        try {
                            String sourceTypes = sourceTypJson.getString("SourceTypes");
                            JSONArray sourceTypesArrays = new JSONArray(sourceTypes);
                            // 从第二项开始取，第一项不显示
                            for (int i = 1; i < sourceTypesArrays.length(); i++) {
                                JSONObject sourceTypeJsonObject = (JSONObject) sourceTypesArrays.opt(i);
                                OneLevelSourceType oneLevelSourceType = new OneLevelSourceType();
                                oneLevelSourceType.setSourceName(sourceTypeJsonObject.getString("Text"));
                                oneLevelSourceType.setSourceType(sourceTypeJsonObject.getString("Value"));
                                sources.add(oneLevelSourceType);
                            }
                            Message msg = new Message();
                            msg.what = 77777;
                            msg.obj = sources;
                            // Only the finished list crosses threads. The shared list is touched
                            // only on the main thread.
                            customerDetailHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void setOneLevelSourceTypeRecyclerView() {
        // The adapter receives the same oneLevelSourceTypeList instance that the handler later
        // clears and refills.
        oneLevelSourceTypeAdapter = new OneLevelSourceTypetAdapter(getContext());

        //设置列表的布局管理器
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);

        mSoourceTypeList.setLayoutManager(layoutManager);


        // 设置数据
        oneLevelSourceTypeAdapter.setData(oneLevelSourceTypeList);
        // 设置适配器
        mSoourceTypeList.setAdapter(oneLevelSourceTypeAdapter);
        // 设置间隔线
        mSoourceTypeList.addItemDecoration(new DrividerItemDecoration(getActivity(), 0));

        oneLevelSourceTypeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object o) {
                mSoourceTypeList.setVisibility(View.GONE);
                // position indexes oneLevelSourceTypeList, which is the adapter's own data, so
                // name and id belong to the same item.
                sourceName = oneLevelSourceTypeList.get(position).getSourceName();
                sourceTypeId = oneLevelSourceTypeList.get(position).getSourceType();



                // These three names need no further choice. "会员介绍" and "员工介绍" open search dialogs
                // with request codes 2 and 3. Any other name asks the server for second-level
                // entries.
                if (sourceName.equals("美客宝") || sourceName.equals("微 信") || sourceName.equals("自然客")) {
                    sourceType.setText(sourceName);
                    // as for a plain second-level answer, an earlier introducer or second-level pick is not sent
                    readTwoLevelId = "";
                    readSourceName = "";
                } else if (sourceName.equals("会员介绍")) {
                    SearchMemberDialog searchMemberDialog = new SearchMemberDialog();
                    searchMemberDialog.setTargetFragment(AddCustomerDialog.this, 2);
                    searchMemberDialog.show(getFragmentManager(), "SearchMemberDialog");
                } else if (sourceName.equals("员工介绍")) {
                    SearchEmployeeDialog searchEmployeeDialog = new SearchEmployeeDialog();
                    searchEmployeeDialog.setTargetFragment(AddCustomerDialog.this, 3);
                    searchEmployeeDialog.show(getFragmentManager(), "SearchEmployeeDialog");
                } else {
                    // The answer is handled either by customerDetailTwoLevelHandler (entries
                    // found) or by refreshSourceTypeHandler (none found).
                    twoLevelSourceTypeData(oneLevelSourceTypeList.get(position).getSourceType(), sourceName);
                }

                // Set for every pick, so a child dialog's later result is always prefixed with the
                // most recent first-level name.
                selectOneTitle = sourceName;
            }
        });
    }

    /**
     * 点击保存添加会员
     */
    public void saveCustomer() {
        final OkHttpUtils okHttpUtils = new OkHttpUtils(20);


        // Checks run in order: source, then name, then phone. The first failure shows a toast and
        // nothing is sent. The phone is only checked for being non-empty.
        if (sourceTypeId == null){
            Toast.makeText(getActivity(), "请选择来源", Toast.LENGTH_SHORT).show();
        }else if (writeMemberName.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), "请输入会员名", Toast.LENGTH_SHORT).show();
        } else if (writePhone.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {

            // The birthday is optional. If given, its trimmed form must be exactly eight digits.
            // "19900101" passes, while "1990-01-01" fails because its length is 10.
            if (!writeBrithday.getText().toString().isEmpty()){

                if (!(writeBrithday.getText().toString().trim().length() == 8 && isNumeric(writeBrithday.getText().toString().trim()))) {
                    Toast.makeText(getContext(), "请检查生日的格式", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (sourceType.equals("CallCenter")) {
                writeName.getText().toString();
            }

            // SourceData and SourceName are empty strings when no sub-choice was made. Only the
            // birthday is trimmed; the name, phone and address are sent as typed.
            RequestBody formBody = new FormBody.Builder()
                    .add("SourceType", sourceTypeId)
                    .add("SourceData", readTwoLevelId)
                    .add("SourceName", readSourceName)
                    .add("SourceRemark", "")
                    .add("Name", writeMemberName.getText().toString())
                    .add("Sex", readSex)
                    .add("MobilePhone", writePhone.getText().toString())
                    .add("Address", writeHome.getText().toString()).add("Birthday1", writeBrithday.getText().toString().trim())
                    .build();

            // Brand, store and login name travel in the query string, while the member data goes
            // in the form body.
            String url = String.format(Constants.baseUrl + "/api/pad/Member/PostMember?BrandId=%s&StoreId=%s&LoginName=%s", brandId, storeId,userName);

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
                    try {
                        String result = response.body().string();
                        JSONObject memberJson = new JSONObject(result);
                        boolean isSuccess = memberJson.getBoolean("IsSuccess");
                        // On success the three ids are stored before the message is sent, so the
                        // handler sees them.
                        if (isSuccess) {
                            JSONObject memberObjects = new JSONObject(memberJson.getString("Member"));
                            customerId = memberObjects.getString("Id");
                            customerNo = memberObjects.getString("CustomerNO");
                            customerName = memberObjects.getString("Name");

                            Message msg = new Message();
                            msg.what = 999999;
                            saveCustomerHandler.sendMessage(msg);
                        } else {
                            // The server's Msg text is toasted. If Msg is missing, getString
                            // throws, the exception is caught, and nothing is shown.
                            Message msg = new Message();
                            msg.what = 222222;
                            msg.obj = memberJson.getString("Msg").toString();
                            toastHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, formBody);
        }
    }

    /**
     * matches() requires the whole string to be digits. An empty string also passes, which is why
     * the caller checks for length 8 as well. "1990a101" fails.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    //根据网络请求获取二级来源数据

    public void twoLevelSourceTypeData(String type, final String sourceName) {

        // The list is emptied before the request so entries from a previous first-level pick don't
        // mix with the new answer.
        twoLevelSourceTypeList.clear();

        final OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        String url = String.format(Constants.baseUrl + "/api/pad/Member/GetSecendSourceType?Brandid=%s&type=%s", brandId, type);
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
                    String result = response.body().string();
                    JSONObject sourceTypJson;
                    sourceTypJson = new JSONObject(result);
                    boolean isSuccess = sourceTypJson.getBoolean("IsSuccess");
                    if (isSuccess){
                        try {
                            String SecondLevelSourceTypes = sourceTypJson.getString("SecendSourceTypes");
                            JSONArray sourceTypesArrays = new JSONArray(SecondLevelSourceTypes);
                            // An empty array means the first-level source has no sub-choices, so
                            // only the label is updated and no dialog opens.
                            if (sourceTypesArrays.length() > 0) {
                                for (int i = 0; i < sourceTypesArrays.length(); i++) {
                                    JSONObject sourceTypeJsonObject = (JSONObject) sourceTypesArrays.opt(i);
                                    TwoLevelSourceType twoLevelSourceType = new TwoLevelSourceType();
                                    twoLevelSourceType.setSourceId(sourceTypeJsonObject.getString("Id"));
                                    twoLevelSourceType.setSourceName(sourceTypeJsonObject.getString("Name"));
                                    // Entries are added on the OkHttp thread to the shared list
                                    // that the dialog bundle later receives.
                                    twoLevelSourceTypeList.add(twoLevelSourceType);
                                }
                                Message msg = new Message();
                                msg.what = 888888;
                                customerDetailTwoLevelHandler.sendMessage(msg);
                            } else {
                                // 没有二级来源时直接显示一级来源名称
                                Message msg = new Message();
                                msg.what = 101010;
                                msg.obj = sourceName;
                                refreshSourceTypeHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three request codes (1 for the second-level dialog, 2 for member search, 3 for
        // employee search) read the same extras keys. A non-OK result or missing extras leaves the
        // earlier values and label as they were.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            readTwoLevelId = bundle.getString("backtwoLevelId");
                            readSourceName = bundle.getString("backTwoLevelName");
                            // For example, selectOneTitle "A" and a returned name "B" give the
                            // label "A B".
                            sourceType.setText(String.format("%s %s",selectOneTitle,readSourceName));
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            readTwoLevelId = bundle.getString("backtwoLevelId");
                            readSourceName = bundle.getString("backTwoLevelName");
                            sourceType.setText(String.format("%s %s",selectOneTitle,readSourceName));
                        }
                    }
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            readTwoLevelId = bundle.getString("backtwoLevelId");
                            readSourceName = bundle.getString("backTwoLevelName");
                            sourceType.setText(String.format("%s %s",selectOneTitle,readSourceName));
                        }
                    }
                }
                break;
        }

    }
}
