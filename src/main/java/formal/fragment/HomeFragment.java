/*
 * Shows one store's reservation grid for a chosen day, with time rows against staff columns, and
 * runs the dialogs that view, add, edit and cancel reservations over it. onCreateView takes brand
 * and store from the first LitePal StoreInfo row and the user from SharedPreferences, then
 * reveTableData fetches the grid; parsing happens in the OkHttp callbacks and only the Handlers
 * touch views. A click on a booked cell leads through queryReve to confirmDialog, and a long press
 * on a free future cell to addOrUpdatedialog in new mode. The detail dialog's edit button reopens
 * that form in edit mode. The form keeps its choices in the reve* fields, which addReservation and
 * updateReservation send.
 */
package formal.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.LoginActivity;
import com.example.administrator.twocodedemo.R;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import formal.adapter.AdvFirstAdapter;
import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.BeaAdapter;
import formal.adapter.BeaFirstAdapter;
import formal.adapter.DateAdapter;
import formal.adapter.EmployeeAdapter;
import formal.adapter.HomeAdapter;
import formal.adapter.MemberAdapter;
import formal.adapter.OneLevelSourceTypetAdapter;
import formal.adapter.TimeAdapter;
import formal.adapter.TimeLengthAdapter;
import formal.adapter.VHTableAdapter;
import formal.bean.Adviser;
import formal.bean.Beautician;
import formal.bean.MessageEvent;
import formal.bean.Reve;
import formal.bean.StoreInfo;
import formal.bean.StoreList;
import formal.db.StoreDBHelper;
import formal.dialog.AddCustomerDialog;
import formal.dialog.InStoreDialog;
import formal.twocodedemo.BillActivity;
import formal.twocodedemo.ConsumeActivity;
import formal.twocodedemo.RechargeActivity;
import formal.twocodedemo.VHTableView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import utils.CircleImageView;
import utils.DateUtils;
import utils.DensityUtils;
import utils.OkHttpUtils;
import utils.SpaceItemDecoration;

/**
 * Implements both click interfaces so the fragment itself can be handed to VHTableAdapter for the
 * grid cells; onClick and onLongClick below tell the cells apart by the tags set on views with id
 * ll.
 */
public class HomeFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener {
    private static final String TAG = "HomeFragment";
    /**
     * Rows of cell texts for the grid, each starting with the row's Time, and the parallel rows of
     * Reve cells. They are only cleared and refilled in place, so the adapter built from these
     * same list objects in myHandler sees each new day.
     */
    private ArrayList<ArrayList<String>> contentData1 = new ArrayList<>();
    private ArrayList<ArrayList<Reve>> reveContentData1 = new ArrayList<>();
    private HomeAdapter mAdapter;
    private EmployeeAdapter mEmployeeAdapter;
    private MemberAdapter mMemberAdapter;
    private OneLevelSourceTypetAdapter mOneLevelSourceTypeAdapter;
    private String brandId;
    private String storeId;
    private String reveServiceType;
    private String reveCustomerId;
    private String userId;
    private String userName;
    private String myStore;
    private TextView experience;
    private TextView rest;
    private TextView newCustomer;
    private TextView member;
    private TextView reveNum;
    private TextView reveTotal;
    private TextView recharge;
    private String reveDesc;
    private TextView bill;
    private Button restToday;
    private TextView complete;
    private Button storeSituation;
    private TextView arrival;
    private TextView nursing;
    private TextView consume;
    private TextView customer;
    private List<Beautician> mBeaDatas;
    private List<Adviser> mAdvDatas;
    private BeaAdapter mBeaAdapter;
    private AdvFirstAdapter mFirstAdvAdapter;
    private BeaFirstAdapter mFirstBeaAdapter;
    private RecyclerView mBeaRecyclerView;
    private RecyclerView mFirstAdvRecyclerView;
    private RecyclerView mFirstBeaRecyclerView;
    private ArrayAdapter<String> arr_adapter;
    /**
     * The add/edit form; each addOrUpdatedialog call replaces it with a new dialog, and a
     * successful add or edit dismisses it.
     */
    private BaseDialog dialog;
    private EditText writeProductContent;
    private StoreDBHelper storeDBHelper;
    private CheckBox checkBoxAppoint;
    private CheckBox checkBoxNoAppoint;
    private List<StoreInfo> storeInfoList;
    private String reveCustomerNo;
    /**
     * Picks new or edit mode, both when the form is built and when Save is pressed. It is a
     * Boolean that stays null until onLongClick or the detail dialog's edit button sets it, so one
     * of those must run before addOrUpdatedialog unboxes it.
     */
    private Boolean isEdit;
    private DateAdapter mDateAdapter;
    private TimeAdapter mTimeAdapter;
    private TextView readService;
    private TextView readStore;
    private TextView readTime;
    private TextView readTimeLength;
    private TextView readContent;
    private TextView readNickName;
    private TextView readMark;
    private TextView readMemberNo;
    private TextView readMemberState;
    private EditText writeAddress;
    private TextView storeName;
    private TextView selectTime;
    private TextView currentStore;
    private TextView timeLength;
    private RecyclerView mDateRecyclerView;
    private RecyclerView mTimeRecyclerView;
    private RecyclerView mTimeLengthRecyclerView;
    private TimeLengthAdapter mTimeLengthAdapter;
    private TextView selectBea;
    private TextView storeTime;
    private TextView storePerson;
    private TextView storeDate;
    private TextView readRoom;
    private CircleImageView readUserIcon;
    private TextView allState;
    private TextView storeOrDoor;
    private LinearLayout selectPersion;
    private RadioGroup groupServiceMethod;
    private RadioGroup groupInStore;
    private RelativeLayout llAddress;
    private RelativeLayout llStore;
    private RelativeLayout storeRL;
    private TextView queryeExperience;
    private TextView queryRecharge;
    private TextView quweyBill;
    private TextView queryConsume;
    private Button memberInStore;
    private LinearLayout llFirstBeaAdv;
    private TextView firstBea;
    private TextView firstAdv;
    private Button saveReve;
    private Button cancelReve;
    private Button closeReve;
    private Button updateReve;
    private Button deleteReve;
    private String reveDate;
    private String reveStartTime;
    /**
     * Length in half-hour units, the unit of the server's Len: 1.5 hours is stored as 3. A
     * successful save sets it to 0, which setTimeRecyclerView treats as no length chosen yet.
     */
    private float reveTimeLength;
    private String productContent;
    private BaseDialog cancelDialog;
    private BaseDialog useDialog;
    private EditText reason;
    /**
     * Reservation id of the last detail request, set in queryReve before its answer comes. The
     * cancel dialog, the detail dialog's four action buttons and InStoreDialog all act on this id.
     */
    private String cancelReveId;
    private TextView title;
    private RadioButton door;
    private RadioButton store;
    private RadioButton inStore;
    private RadioButton noStore;
    private RadioButton sexMen;
    private RadioButton sexWomen;
    private EditText writedesc;
    /**
     * Column titles of the grid: "时间/姓名" first, then each non-empty Text of the header row.
     */
    ArrayList<String> titleData1 = new ArrayList<>();
    private List<String> mDateList;
    /**
     * Start-time choices, one per grid row after the header, taken from each row's Time; the
     * form's time list and InStoreDialog both read this same list object.
     */
    ArrayList<String> mTimeData = new ArrayList<>();
    ArrayList<String> mTimeLengthData = new ArrayList<>();
    private LinearLayout beaSelectLi;
    private LinearLayout starttimeSelectLi;
    private LinearLayout timeLengthSelectLi;
    private LinearLayout firstAdvSelectLi;
    private LinearLayout firstBeaSelectLi;
    private ImageView iconSelectBea;
    private ImageView iconSelectTime;
    private ImageView iconSelectTimeLength;
    private ImageView iconFirstAdv;
    private ImageView iconFirstBea;
    private boolean isBeaSelect;
    private boolean isStarttimeSelect;
    private boolean isTimeLengthSelect;
    private boolean isFirstAdvSelect;
    private boolean isFirstBeaSelect;
    private String reveBeaId;
    private String reveBeaName;
    /**
     * Mirror the two check boxes of the form through initCheckBox; addReservation and
     * updateReservation send them as IsAppoint and IsEnableMulty.
     */
    private boolean reveAppoint;
    private boolean reveNoAppoint;
    private String reveEndTime;
    private String selectOneTitle;
    /**
     * Ids of the first beautician and first adviser picked in the form. A new form starts them at
     * null; addReservation puts them in the query string as mrss and gws.
     */
    private String reveFirstBea;
    private String reveFirstAdv;
    private String afterChangeData;
    private String beforeSearchData;
    private int selectPersonPosion;
    private RelativeLayout imageLyout;
    private RelativeLayout topLayout;
    /**
     * Employee name, time and employee id read from the tags of the long-pressed cell; a new
     * reservation form takes its beautician and start time from them.
     */
    private String longEmpName;
    private String longReveTime;
    private String longEmpId;
    /**
     * True while the arrived radio button is checked; only addReservation sends it, as OrLocale.
     */
    private boolean reveStore;
    private String reveCustomerName;
    private TextView readBea;
    /**
     * IsCanVisit of the latest GetEmployee answer, false until one arrives; it decides whether the
     * door radio button can be chosen.
     */
    private boolean isDoor;
    private Button confirm;
    private Button cancel;
    private TextView useDesc;

    private TextView restTodayCount;
    private String reveAddress;
    private Button refresh;
    /**
     * "1" for a member picked through request code 1; for request code 2 it is taken from the
     * result. Only "1" lets the arrived choice load and show the first adviser and beautician row.
     */
    private String reveMemberType;
    /**
     * Detail and EditDetail of the last successful detail request. detailJson fills the read-only
     * dialog; editDetailJson feeds the edit form and the in-store dialog.
     */
    JSONObject detailJson;
    JSONObject editDetailJson;
    /**
     * The whole last successful BookingTable answer. The store situation and rest-today popups and
     * the rest count read their numbers from it, and stay unfilled while it is still null.
     */
    private JSONObject tableJson;
    private BaseDialog storeSituationDialog;
    private BaseDialog restTodayDialog;
    private BaseDialog confirmDialog;
    private TextView loginOut;
    private BaseDialog loginOutDialog;
    private SharedPreferences sp;
    private boolean fresh;
    private int row;
    private int total;
    /**
     * Status from the last confirmDialog call, read only by the consume button built for that
     * dialog.
     */
    private int currentState;

    private VHTableView vht_table;
    /**
     * Receives what 666666 from queryReve with the whole detail answer. The member of EditDetail
     * is copied into the reveCustomer* fields, which the dialog's buttons send as extras, before
     * confirmDialog shows Detail; a missing key throws inside the try and no dialog opens.
     */
    private Handler confirmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 666666) {
                JSONObject reveJson = (JSONObject) msg.obj;
                try {
                    detailJson = reveJson.getJSONObject("Detail");
                    editDetailJson = reveJson.getJSONObject("EditDetail");
                    reveCustomerId = editDetailJson.getString("MemberId");
                    reveCustomerName = editDetailJson.getString("MemberName");
                    reveCustomerNo = editDetailJson.getString("MemberNO");
                    confirmDialog(detailJson);

                } catch (Exception e) {

                }
            }
        }
    };
    /**
     * Sent only after a successful Cancel. Both dialogs are closed, and the shown date's table
     * is reloaded 100 ms later on this same handler.
     */
    private Handler cancelReveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 333333) {
                cancelDialog.dismiss();
                confirmDialog.dismiss();
                cancelReveHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //更新预约表
                        reveTableData(selectTime.getText().toString());
                    }
                }, 100);
            }
        }
    };

    /**
     * Shows the text in msg.obj for what 222222, the code the table, detail, staff, add, edit and
     * cancel requests use to pass the server's Msg of an unsuccessful answer.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 222222) {
                Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the screen may be gone by the time the answer comes
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 11111) {
                imageLyout.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);

                // Full screen width in pixels goes to VHTableAdapter along with the title, text
                // and Reve lists.
                final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                final DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                final int width = dm.widthPixels;
                // A new adapter replaces the old one on each table load. The fragment goes in
                // twice, once for each click interface it implements.
                VHTableAdapter tableAdapter = new VHTableAdapter(getActivity(), titleData1, contentData1, reveContentData1, HomeFragment.this, width,HomeFragment.this);
                vht_table.setAdapter(tableAdapter);
                try {
                    // The count comes from the whole BookingTable response kept in tableJson.
                    restTodayCount.setText(tableJson.getString("EmployeeNoWorkNum"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sent by employee() once for each non-empty list, so twice when both beauticians and advisers
     * arrive. The adapters share mBeaDatas and mAdvDatas, which the runnable employee() posts
     * right before each message has refilled, and only need redrawing; the door option
     * of the dialog, open before the answer came, follows the answer's isDoor.
     */
    private Handler employeeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 444444) {
                imageLyout.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                door.setEnabled(isDoor);

                mBeaAdapter.notifyDataSetChanged();
                mFirstAdvAdapter.notifyDataSetChanged();
                mFirstBeaAdapter.notifyDataSetChanged();
                mTimeAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Handles what 555555, sent when the answer says IsCreateTable is false: the image layout
     * shows in place of the top layout, the reverse of what 11111 and 444444 do.
     */
    private Handler noReveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 555555) {
                imageLyout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Root view of the fragment, inflated once and then reused.
     */
    private View newsLayout;

    //初始化界面
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // If the fragment gets another onCreateView, the kept view is returned again; the lookups
        // and listeners below run again each time on that same view.
        if (newsLayout == null) {
            newsLayout = inflater.inflate(R.layout.activity_reservation_formal, container, false);
        }
        storeDBHelper = new StoreDBHelper(getContext());

        newsLayout.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        // New staff and date lists for each created view. The form adapters made later take these
        // objects, so they are filled and cleared in place after this point.
        mBeaDatas = new ArrayList<>();
        mAdvDatas = new ArrayList<>();
        mDateList = new ArrayList<>();
        experience = (TextView) newsLayout.findViewById(R.id.experience);
        recharge = (TextView) newsLayout.findViewById(R.id.recharge);
        bill = (TextView) newsLayout.findViewById(R.id.bill);
        consume = (TextView) newsLayout.findViewById(R.id.consume);
        customer = (TextView) newsLayout.findViewById(R.id.customer);
        imageLyout = (RelativeLayout) newsLayout.findViewById(R.id.imageLayout);
        topLayout = (RelativeLayout) newsLayout.findViewById(R.id.top);
        vht_table = (VHTableView) newsLayout.findViewById(R.id.vht_table);
        selectTime = (TextView) newsLayout.findViewById(R.id.selecttime);

        // User id and name come from the ftpFileUrl preferences, "" when absent. The id goes into
        // the add and edit URLs, and both go into the cancel form.
        sp = getActivity().getSharedPreferences("ftpFileUrl", Context.MODE_PRIVATE);
        userId = sp.getString("loginUserId", "");
        userName = sp.getString("loginUserName", "");

        // Today as yyyy-MM-dd. Every later table, staff and detail request takes its date from
        // this text view.
        selectTime.setText(getCurrentDate("yyyy-MM-dd"));
        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on the current day each time, whatever date the grid is
                // showing.
                showDatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_DARK, calendar);
            }
        });
        currentStore = (TextView) newsLayout.findViewById(R.id.current_store);
        useDesc = (TextView) newsLayout.findViewById(R.id.user_desc);
        useDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useDialog = BaseDialog.showDialog(getActivity(), R.layout.instruction, Gravity.RIGHT);
            }
        });
        // At least one StoreInfo row must exist: get(0) takes brand, store and store name from the
        // first one and throws on an empty list. brandId and storeId must be set before the first
        // reveTableData call below.
        brandId = storeInfoList.get(0).getBrandId();
        storeId = storeInfoList.get(0).getStoreId();
        myStore = storeInfoList.get(0).getStoreName();
        // A name stored as the text "null" shows the label with no name after it.
        if (myStore.equals("null")) {
            currentStore.setText("当前门店：");
        } else {
            currentStore.setText("当前门店：" + myStore);
        }


        fresh = true;
        // The first load starts before restTodayCount is looked up below. Its answer reaches
        // myHandler only after onCreateView has returned on the main thread, so the view is found
        // by then.
        reveTableData(getCurrentDate("yyyy-MM-dd"));

        // The length choices and the date list are built here, before any form can open and bind
        // its adapters to them.
        initTimeLengthData();
        getTime();
        // true marks these as the toolbar buttons, which open their screens without reservation or
        // member extras.
        initBtn(experience, recharge, bill, consume, true);
        initCustomerBtn();

        restTodayCount = (TextView) newsLayout.findViewById(R.id.resttodaycount);

        storeSituation = (Button) newsLayout.findViewById(R.id.storesituation);
        storeSituation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeSituationDialog = BaseDialog.showDialog(getActivity(), R.layout.fragment_home_store_situation, Gravity.LEFT | Gravity.TOP,DensityUtils.dp2px(getContext(),130),DensityUtils.dp2px(getContext(),74));

                arrival = (TextView) storeSituationDialog.getView(R.id.instore);
                complete = (TextView) storeSituationDialog.getView(R.id.finish);
                nursing = (TextView) storeSituationDialog.getView(R.id.nursing);
                reveNum = (TextView) storeSituationDialog.getView(R.id.revenum);
                newCustomer = (TextView) storeSituationDialog.getView(R.id.newcustomer);
                member = (TextView) storeSituationDialog.getView(R.id.member);
                reveTotal = (TextView) storeSituationDialog.getView(R.id.revetotal);

                // Values come from the last BookingTable answer. With no answer yet, tableJson is
                // null and the NullPointerException is caught, leaving the popup's layout text in
                // place.
                try {
                    arrival.setText(tableJson.getInt("ArriveNum") + "");
                    complete.setText(tableJson.getInt("FinishNum") + "");
                    nursing.setText(tableJson.getInt("ConsumeNum") + "");
                    newCustomer.setText(tableJson.getInt("NewCustomerNum") + "");
                    member.setText(tableJson.getInt("OldCustomerNum") + "");
                    reveTotal.setText(tableJson.getInt("TotalCustomerNum") + "");
                    reveNum.setText(tableJson.getInt("ReseravteNum") + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        restToday = (Button) newsLayout.findViewById(R.id.resttoday);

        restToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restTodayDialog = BaseDialog.showDialog(getActivity(), R.layout.fragment_home_rest_today, Gravity.LEFT | Gravity.TOP,DensityUtils.dp2px(getContext(),200),DensityUtils.dp2px(getContext(),74));

                rest = (TextView) restTodayDialog.getView(R.id.rest);
                try {
                    // EmployeeNoWork of the last table answer; like the store situation popup, it
                    // stays blank before any answer.
                    rest.setText(tableJson.getString("EmployeeNoWork"));

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        refresh = (Button) newsLayout.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads whatever date selectTime shows, which may be one chosen in the date
                // picker.
                reveTableData(selectTime.getText().toString());
            }
        });

        // The local store list is emptied through deletStore and then refilled by storeData from
        // the server. storeInfoList was read above and keeps the rows it already holds.
        storeDBHelper.deletStore();
        storeData();
        initLoginOut();

        return newsLayout;
    }

    public void initLoginOut() {
        loginOut = (TextView) newsLayout.findViewById(R.id.loginout);
        // The font from the assets draws the &#xe6b6; entity of the HTML label as an icon, while
        // the two font tags colour icon and word.
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
        String loginOutStr = "<font color='#FF0000'>&#xe6b6; </font><font color='#FF0000'>退出</font>";
        loginOut.setText(Html.fromHtml(loginOutStr));
        loginOut.setTypeface(iconfont);
        loginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginOutDialog = BaseDialog.showDialog(getActivity(), R.layout.activity_login_dialog, Gravity.CENTER);
                cancel = (Button) loginOutDialog.getView(R.id.cancal);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginOutDialog.dismiss();
                    }
                });
                confirm = (Button) loginOutDialog.getView(R.id.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only loginUserName and loginUserPwd are blanked, and commit writes them
                        // at once. loginUserId is left as it is before the login screen is
                        // started.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("loginUserName", "");
                        editor.putString("loginUserPwd", "");
                        editor.commit();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        loginOutDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Wires four HTML-labelled buttons and is used twice: for the toolbar with isMainBtn true and
     * for the detail dialog with false. In the dialog each click also passes reveId, memberId,
     * memberName and memberNo. These are read from the fields at click time, so they belong to the
     * last detail shown.
     */
    public void initBtn(TextView experienceBtn, TextView rechargeBtn, TextView billBtn, TextView consumeBtn, final Boolean isMainBtn) {
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
        String experienceStr = "<font color='#ff7aa6'>&#xe66b; </font><font color='#333333'>体验</font>";
        experienceBtn.setText(Html.fromHtml(experienceStr));
        experienceBtn.setTypeface(iconfont);
        experienceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BillActivity.class);
                // Experience and bill both open BillActivity and differ only in the type extra: 21
                // here and 23 for bill.
                intent.putExtra("type", "21");
                if (!isMainBtn) {
                    intent.putExtra("reveId", cancelReveId);
                    intent.putExtra("memberId", reveCustomerId);
                    intent.putExtra("memberName", reveCustomerName);
                    intent.putExtra("memberNo", reveCustomerNo);
                }
                startActivity(intent);
            }
        });
        String rechargeStr = "<font color='#ff7aa6'>&#xe669; </font><font color='#333333'>充值</font>";
        rechargeBtn.setText(Html.fromHtml(rechargeStr));
        rechargeBtn.setTypeface(iconfont);
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RechargeActivity.class);
                if (!isMainBtn) {
                    intent.putExtra("reveId", cancelReveId);
                    intent.putExtra("memberId", reveCustomerId);
                    intent.putExtra("memberName", reveCustomerName);
                    intent.putExtra("memberNo", reveCustomerNo);
                }
                startActivity(intent);
            }
        });
        String billStr = "<font color='#ff7aa6'>&#xe668; </font><font color='#333333'>开单</font>";
        billBtn.setText(Html.fromHtml(billStr));
        billBtn.setTypeface(iconfont);
        billBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BillActivity.class);
                intent.putExtra("type", "23");
                if (!isMainBtn) {
                    intent.putExtra("reveId", cancelReveId);
                    intent.putExtra("memberId", reveCustomerId);
                    intent.putExtra("memberName", reveCustomerName);
                    intent.putExtra("memberNo", reveCustomerNo);
                }
                startActivity(intent);
            }
        });
        String consumeStr = "<font color='#ff7aa6'>&#xe670; </font><font color='#333333'>消耗</font>";
        consumeBtn.setText(Html.fromHtml(consumeStr));
        consumeBtn.setTypeface(iconfont);
        consumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Statuses 1 and 3 of the reservation shown in the detail dialog block its
                // consumption until the reservation is checked in.
                if (!isMainBtn && (currentState == 1 || currentState == 3)) {
                    Toast.makeText(getContext(), "请将此预约执行到店动作", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), ConsumeActivity.class);
                    if (!isMainBtn) {
                        intent.putExtra("reveId", cancelReveId);
                        intent.putExtra("memberId", reveCustomerId);
                        intent.putExtra("memberName", reveCustomerName);
                        intent.putExtra("memberNo", reveCustomerNo);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Each true argument hides one of the detail dialog's buttons and each false shows it. The
     * button fields are looked up in confirmDialog, so this works only after that lookup.
     */
    public void hideBtn(Boolean hideExperience, Boolean hideRecharge, Boolean hideBill, Boolean hideConsume, Boolean hideStore) {
        if (hideExperience) {
            queryeExperience.setVisibility(View.GONE);
        } else {
            queryeExperience.setVisibility(View.VISIBLE);
        }
        if (hideRecharge) {
            queryRecharge.setVisibility(View.GONE);
        } else {
            queryRecharge.setVisibility(View.VISIBLE);
        }
        if (hideBill) {
            quweyBill.setVisibility(View.GONE);
        } else {
            quweyBill.setVisibility(View.VISIBLE);
        }
        if (hideConsume) {
            queryConsume.setVisibility(View.GONE);
        } else {
            queryConsume.setVisibility(View.VISIBLE);
        }
        if (hideStore) {
            memberInStore.setVisibility(View.GONE);
        } else {
            memberInStore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens AddCustomerDialog through the fragment manager; nothing here reads a result from it.
     */
    public void initCustomerBtn() {
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
        String customerStr = "<font color='#ff7aa6'>&#xe665; </font><font color='#333333'>新增客户</font>";
        customer.setText(Html.fromHtml(customerStr));
        customer.setTypeface(iconfont);
        customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCustomerDialog addCustomerDialog = new AddCustomerDialog();
                addCustomerDialog.show(getFragmentManager(), "AddCustomerDialog");
            }
        });
    }

    /**
     * Ten choices from 0.5 to 5 hours in half-hour steps, in place of those of an earlier view. The
     * numeric part is read back by stripping "小时" in setTimeLengthRecyclerView.
     */
    public void initTimeLengthData() {
        mTimeLengthData.clear();
        mTimeLengthData.add("0.5小时");
        mTimeLengthData.add("1小时");
        mTimeLengthData.add("1.5小时");
        mTimeLengthData.add("2小时");
        mTimeLengthData.add("2.5小时");
        mTimeLengthData.add("3小时");
        mTimeLengthData.add("3.5小时");
        mTimeLengthData.add("4小时");
        mTimeLengthData.add("4.5小时");
        mTimeLengthData.add("5小时");
    }

    /**
     * Formats the present moment with the default locale and time zone. onCreateView, the time
     * checks and the cancel form all take the current day or time from here.
     */
    public String getCurrentDate(String dateformat) {//获取当前时间
        SimpleDateFormat format = new SimpleDateFormat(dateformat);
        Date currentDate = new Date(System.currentTimeMillis());
        String currentDateText = format.format(currentDate);
        return currentDateText;
    }

    public void showDatePickerDialog(final Context contenxt, int themeResId, Calendar calendar) {

        new DatePickerDialog(contenxt, themeResId, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {//选择某天事件监听
                // The picker's month is 0-based, hence the +1, and nothing is zero-padded:
                // monthOfYear 2 and dayOfMonth 5 give year-3-5, unlike the yyyy-MM-dd text set at
                // start. The load starts with this text before selectTime shows it.
                String selectDate = String.format(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                fresh = false;
                reveTableData(selectDate);
                selectTime.setText(selectDate);
            }
        },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Requests the grid for one date. On success the title, content, cell and time lists are all
     * replaced, on the main thread, by the answer's. A network failure or a JSON error leaves the
     * current table as it is.
     */
    public void reveTableData(String currentDate) {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        String url = String.format(Constants.baseUrl + "/api/pad/reservation/BookingTable?brandId=%s&storeId=%s&date=%s", brandId, storeId, currentDate);

        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject reveJson = new JSONObject(result);
                    // A missing key makes getBoolean throw, which ends in the JSONException catch
                    // with nothing shown. When there is no table for the day, the image layout
                    // replaces the grid.
                    if (reveJson.getBoolean("IsCreateTable") == false) {
                        Message msg = new Message();
                        msg.what = 555555;
                        noReveHandler.sendMessage(msg);
                    } else {
                        if (reveJson.getBoolean("IsSuccess")) {
                            // The table is parsed into lists of its own, which take the place of
                            // the shown ones on the main thread.
                            final ArrayList<String> titles = new ArrayList<>();
                            final ArrayList<ArrayList<String>> contents = new ArrayList<>();
                            final ArrayList<ArrayList<Reve>> reves = new ArrayList<>();
                            final ArrayList<String> times = new ArrayList<>();
                            // Stored as soon as the answer succeeds, even when Table turns out
                            // empty, so the popups' counters follow the day asked for while the
                            // grid may still show the previous one.
                            tableJson = reveJson;
                            JSONArray jsonArray = reveJson.getJSONArray("Table");
                            // An empty Table sends no 11111 and leaves the grid and the start-time
                            // choices as they were.
                            if (jsonArray.length() > 0) {
                                titles.add("时间/姓名");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArrayList<String> contentRowData = new ArrayList<>();
                                    ArrayList<Reve> reveList = new ArrayList<>();
                                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                    String time = jsonObject.getString("Time");
                                    JSONArray gridArray = jsonObject.getJSONArray("Grids");
                                    if (gridArray.length() > 0) {
                                        for (int j = 0; j < gridArray.length(); j++) {

                                            JSONObject gridObject = (JSONObject) gridArray.opt(j);
                                            Reve reve = new Reve();
                                            reve.setReservationId(gridObject.getString("ReservationId"));
                                            reve.setEmployeeId(gridObject.getInt("EmployeeId"));
                                            reve.setText(gridObject.getString("Text"));
                                            reve.setStart(gridObject.getBoolean("IsFirstStart"));
                                            reve.setFirstStatus(gridObject.getInt("FirstStatus"));
                                            reve.setTwoStatus(gridObject.getInt("TwoStatus"));
                                            reve.setAppoint(gridObject.getBoolean("IsAppoint"));
                                            reve.setCanReserve(gridObject.getBoolean("IsCanReserve"));
                                            reve.setTwoStart(gridObject.getBoolean("IsTwoStart"));
                                            reve.setEmployeeName(gridObject.getString("EmpName"));
                                            reve.setReservationTime(gridObject.getString("Time"));
                                            reve.setConfrimArrive(gridObject.getBoolean("IsConfrimArrive"));
                                            reveList.add(reve);
                                            // For rows after the header, the first grid gets a
                                            // second Reve that also carries IsCanvs. That keeps
                                            // reveList as long as contentRowData, which starts
                                            // with the Time column: 5 grids give 6 texts and 6
                                            // Reve entries.
                                            if (i > 0 && j == 0) {
                                                Reve reve1 = new Reve();
                                                reve1.setReservationId(gridObject.getString("ReservationId"));
                                                reve1.setEmployeeId(gridObject.getInt("EmployeeId"));
                                                reve1.setText(gridObject.getString("Text"));
                                                reve1.setStart(gridObject.getBoolean("IsFirstStart"));
                                                reve1.setFirstStatus(gridObject.getInt("FirstStatus"));
                                                reve1.setTwoStatus(gridObject.getInt("TwoStatus"));
                                                reve1.setAppoint(gridObject.getBoolean("IsAppoint"));
                                                reve1.setCanReserve(gridObject.getBoolean("IsCanReserve"));
                                                reve1.setTwoStart(gridObject.getBoolean("IsTwoStart"));
                                                reve1.setCanvs(gridObject.getBoolean("IsCanvs"));
                                                reve1.setEmployeeName(gridObject.getString("EmpName"));
                                                reve1.setReservationTime(gridObject.getString("Time"));
                                                reve1.setConfrimArrive(gridObject.getBoolean("IsConfrimArrive"));
                                                reveList.add(reve1);
                                            }
                                            // Row 0 of Table is the header and only feeds
                                            // the titles. Rows from index 1 on become table rows,
                                            // and each row's Time is also collected into the times
                                            // as a start-time choice.
                                            if (i > 0) {
                                                if (j == 0) {
                                                    contentRowData.add(time);
                                                    times.add(time);
                                                }
                                                contentRowData.add(gridObject.getString("Text"));
                                            }
                                            // Header cells with empty Text are left out of the
                                            // titles. "时间/姓名" is already in the titles as the
                                            // first column.
                                            if (i == 0 && !gridObject.getString("Text").equals("")) {
                                                titles.add(gridObject.getString("Text"));
                                            }
                                        }
                                        row = gridArray.length() - 1;
                                        // A row whose Grids is empty adds nothing to contents,
                                        // reves or times. The header row's reveList is built and
                                        // then dropped.
                                        if (i > 0) {
                                            contents.add(contentRowData);
                                            reves.add(reveList);
                                        }
                                    }
                                }

                                // runs on the main thread right before the 11111 below
                                myHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        titleData1.clear();
                                        titleData1.addAll(titles);
                                        contentData1.clear();
                                        contentData1.addAll(contents);
                                        reveContentData1.clear();
                                        reveContentData1.addAll(reves);
                                        mTimeData.clear();
                                        mTimeData.addAll(times);
                                    }
                                });
                                Message msg = new Message();
                                msg.what = 11111;
                                myHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 222222;
                            msg.obj = reveJson.getString("Msg").toString();
                            toastHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for one reservation's detail on the date the caller passes. cancelReveId is set before
     * the request, so it already names this reservation when the answer reaches confirmHandler. A
     * network failure or JSON error opens nothing.
     */
    public void queryReve(String currentDate, String reservationId) {
        cancelReveId = reservationId;
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        String url = String.format(Constants.baseUrl + "/api/Pad/Reservation/GetReservationDetail?brandId=%s&storeId=%s&date=%s&reservationId=%s", brandId, storeId, currentDate, reservationId);
        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject reveJson = new JSONObject(result);
                    if (reveJson.getBoolean("IsSuccess")) {
                        Message msg = new Message();
                        msg.what = 666666;
                        msg.obj = reveJson;
                        confirmHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 222222;
                        msg.obj = reveJson.getString("Msg").toString();
                        toastHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Opens the add_reve form on the right in the mode isEdit picks. Edit mode takes its values
     * from jsonObject, which is editDetailJson. New mode takes them from the long-pressed cell,
     * and jsonObject may then be null. Each open builds a new dialog and rebinds every form field
     * to its views, so listeners and adapters act on the latest dialog.
     */
    public void addOrUpdatedialog(final JSONObject jsonObject) {
        //提交申请
        dialog = BaseDialog.showDialog(getActivity(), R.layout.add_reve, Gravity.RIGHT);
        storeRL = (RelativeLayout) dialog.getView(R.id.storerl);
        title = (TextView) dialog.getView(R.id.title);

        selectPersion = (LinearLayout) dialog.getView(R.id.selectperson);
        groupServiceMethod = (RadioGroup) dialog.getView(R.id.radioservicemethod);
        groupInStore = (RadioGroup) dialog.getView(R.id.radiostore);
        llAddress = (RelativeLayout) dialog.getView(R.id.lladress);
        llStore = (RelativeLayout) dialog.getView(R.id.llstore);
        writeAddress = (EditText) dialog.getView(R.id.writeadress);
        storeName = (TextView) dialog.getView(R.id.storename);
        mBeaRecyclerView = (RecyclerView) dialog.getView(R.id.beaList);
        mFirstBeaRecyclerView = (RecyclerView) dialog.getView(R.id.firstbeaList);
        mFirstAdvRecyclerView = (RecyclerView) dialog.getView(R.id.firstadvList);
        mDateRecyclerView = (RecyclerView) dialog.getView(R.id.selectdate);
        mTimeRecyclerView = (RecyclerView) dialog.getView(R.id.selecttime);
        selectBea = (TextView) dialog.getView(R.id.selectbea);
        storeTime = (TextView) dialog.getView(R.id.storetime);
        storePerson = (TextView) dialog.getView(R.id.storeperson);
        llFirstBeaAdv = (LinearLayout) dialog.getView(R.id.llfirstbeaadv);
        firstAdv = (TextView) dialog.getView(R.id.firstadv);
        firstBea = (TextView) dialog.getView(R.id.firstbea);
        saveReve = (Button) dialog.getView(R.id.savereve);
        cancelReve = (Button) dialog.getView(R.id.cancalreve);
        checkBoxAppoint = (CheckBox) dialog.getView(R.id.checkappoint);
        checkBoxNoAppoint = (CheckBox) dialog.getView(R.id.checknoappoint);
        timeLength = (TextView) dialog.getView(R.id.timelength);
        mTimeLengthRecyclerView = (RecyclerView) dialog.getView(R.id.slecttimelength);
        writeProductContent = (EditText) dialog.getView(R.id.writeproductcontent);
        writedesc = (EditText) dialog.getView(R.id.writedesc);
        storeDate = (TextView) dialog.getView(R.id.storedate);
        iconSelectBea = (ImageView) dialog.getView(R.id.iconselectbea);
        iconSelectTime = (ImageView) dialog.getView(R.id.iconselecttime);
        iconSelectTimeLength = (ImageView) dialog.getView(R.id.iconselecttimelength);
        iconFirstAdv = (ImageView) dialog.getView(R.id.iconfirstadv);
        iconFirstBea = (ImageView) dialog.getView(R.id.iconfirstbea);
        beaSelectLi = (LinearLayout) dialog.getView(R.id.beaselectli);
        starttimeSelectLi = (LinearLayout) dialog.getView(R.id.starttimeselectli);
        timeLengthSelectLi = (LinearLayout) dialog.getView(R.id.timelengthselectli);
        firstAdvSelectLi = (LinearLayout) dialog.getView(R.id.firstadvselectli);
        firstBeaSelectLi = (LinearLayout) dialog.getView(R.id.firstbeaselectli);
        door = (RadioButton) dialog.getView(R.id.door);
        store = (RadioButton) dialog.getView(R.id.store);
        inStore = (RadioButton) dialog.getView(R.id.instore);
        noStore = (RadioButton) dialog.getView(R.id.nostore);
        storeName.setText(myStore);

        mFirstBeaRecyclerView.setVisibility(View.GONE);
        mFirstAdvRecyclerView.setVisibility(View.GONE);

        try {
            // A missing key in edit mode throws here and stops the copy where it occurs, leaving
            // the later fields as they were; the form is still built.
            if (isEdit) {
                reveBeaId = jsonObject.getString("EmployeeId");
                reveBeaName = jsonObject.getString("EmployeeName");
                reveCustomerName = jsonObject.getString("MemberName");
                reveCustomerId = jsonObject.getString("MemberId");
                reveCustomerNo = jsonObject.getString("MemberNO");
                reveServiceType = jsonObject.getString("ServiceType");
                reveAddress = jsonObject.getString("Address");
                reveDate = jsonObject.getString("Date");
                reveDesc = jsonObject.getString("Remark");
                reveAppoint = jsonObject.getBoolean("IsAppoint");
                reveNoAppoint = jsonObject.getBoolean("IsEnableMulty");
                // Len is already in half-hour units and is kept that way: 3 stands for 1.5 hours.
                reveTimeLength = jsonObject.getInt("Len");
                reveEndTime = jsonObject.getString("EndTime");
                reveStartTime = jsonObject.getString("StartTime");
                productContent = jsonObject.getString("ProductName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        starttimeSelectLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the five selector rows toggles its own list open and shut, tracked by
                // its own flag. Opening turns the arrow icon 90 degrees, and the matching close
                // method puts it back.
                if (!isStarttimeSelect) {
                    mTimeRecyclerView.setVisibility(View.VISIBLE);
                    mDateRecyclerView.setVisibility(View.VISIBLE);
                    iconSelectTime.setRotation(90);
                    isStarttimeSelect = true;
                } else {
                    //关闭选项
                    timeClose();
                }
            }
        });
        timeLengthSelectLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTimeLengthSelect) {
                    mTimeLengthRecyclerView.setVisibility(View.VISIBLE);
                    iconSelectTimeLength.setRotation(90);
                    isTimeLengthSelect = true;
                } else {
                    //关闭选项
                    timelengthClose();
                }
            }
        });
        beaSelectLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBeaSelect) {
                    mBeaRecyclerView.setVisibility(View.VISIBLE);
                    iconSelectBea.setRotation(90);
                    isBeaSelect = true;
                } else {
                    //关闭选项
                    beaClose();
                }
            }
        });
        firstBeaSelectLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFirstBeaSelect) {
                    mFirstBeaRecyclerView.setVisibility(View.VISIBLE);
                    iconFirstBea.setRotation(90);
                    isFirstBeaSelect = true;
                } else {
                    //关闭选项
                    firstBeaClose();
                }
            }
        });
        firstAdvSelectLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFirstAdvSelect) {
                    mFirstAdvRecyclerView.setVisibility(View.VISIBLE);
                    iconFirstAdv.setRotation(90);
                    isFirstAdvSelect = true;
                } else {
                    //关闭选项
                    firstAdvClose();
                }
            }
        });

        // Closing keeps the reve* values; the next open of the form sets them again.
        cancelReve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveReve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Save branches on isEdit at click time. In edit mode it sends the
                    // ReservationId of the object the form was opened with.
                    if (isEdit) {
                        updateReservation(jsonObject.getString("ReservationId"), userId);
                    } else {
                        addReservation(userId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        selectPersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 sends the search result back to onActivityResult, which sets the
                // member of this form.
                SearchDialog dialog = new SearchDialog();
                dialog.setTargetFragment(HomeFragment.this, 1);
                dialog.show(getFragmentManager(), "SearchDialog");
            }
        });
        dialog.setCancelable(false);//不可以用“返回键”取消
        // The listeners are installed before the edit values are applied. initRadioButton and
        // initCheckBox reset reveServiceType, reveAppoint and reveNoAppoint. The setChecked calls
        // further down then restore the loaded values through these listeners whenever they change
        // a button's state.
        initRadioButton();
        initCheckBox();
        // The staff request starts before the adapters below exist. Its posted runnables reach the
        // main thread only after this method returns, when mBeaAdapter and the others are set.
        employee();
        setBeaRecyclerView();
        setFirstAdvRecyclerView();
        setFirstBeaRecyclerView();
        setDateRecyclerView();
        setTimeRecyclerView();
        setTimeLengthRecyclerView();

        // The new staff answer has not arrived yet, so this uses the isDoor of the previous
        // answer, or false if there was none. employeeHandler sets door again when this request
        // answers.
        if (isDoor) {
            door.setEnabled(true);
        } else {
            door.setEnabled(false);
        }

        if (isEdit) {
            try {
                title.setText("修改预约");
                cancelReve.setBackgroundResource(R.drawable.black_back);
                cancelReve.setText("");
                JSONObject detailJsonObject = jsonObject;
                // Only the member name is shown here; a member picked through search shows as
                // name/number.
                storePerson.setText(detailJsonObject.getString("MemberName"));
                // A non-empty Address is shown in place of the store name.
                if (detailJsonObject.getString("Address").length() > 0) {
                    storeName.setText(detailJsonObject.getString("Address"));
                } else {
                    storeName.setText(storeInfoList.get(0).getStoreName());
                }
                selectBea.setText(detailJsonObject.getString("EmployeeName"));
                // ServiceType 1 checks the store button, and any other value checks the door
                // button.
                if (detailJsonObject.getInt("ServiceType") == 1) {
                    store.setChecked(true);
                } else {
                    door.setChecked(true);
                }
                if (detailJsonObject.getBoolean("IsEnableMulty")) {
                    checkBoxNoAppoint.setChecked(true);
                }
                if (detailJsonObject.getBoolean("IsAppoint")) {
                    checkBoxAppoint.setChecked(true);
                }
                storeDate.setText(detailJsonObject.getString("Date"));
                storeTime.setText(detailJsonObject.getString("StartTime"));
                // Len counts half hours, so Len 3 shows 1.5; this label has no 小时, unlike the
                // choices in the length list.
                timeLength.setText(Float.parseFloat(detailJsonObject.getString("Len")) / 2 + "");
                // A JSON null comes back from getString as the text "null", which is shown as
                // empty.
                if (detailJsonObject.getString("ProductName").equals("null")) {
                    writeProductContent.setText("");
                } else {
                    writeProductContent.setText(detailJsonObject.getString("ProductName"));
                }
                if (detailJsonObject.getString("Remark").equals("null")) {
                    writedesc.setText("");
                } else {
                    writedesc.setText(detailJsonObject.getString("Remark"));
                }
                if (!detailJsonObject.getString("Address").equals("")) {
                    writeAddress.setText(detailJsonObject.getString("Address"));
                }
                storeRL.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.d("", e.toString());
            }
        } else {
            title.setText("新建预约");
            // Background 0 removes the one that edit mode sets. In both modes the same button
            // closes the form.
            cancelReve.setBackgroundResource(0);
            cancelReve.setText("取消");
            storeRL.setVisibility(View.VISIBLE);
            // New mode: the beautician and start time come from the long-pressed cell, and the
            // date is the text in selectTime, with no member, first adviser or first beautician
            // picked.
            reveBeaId = longEmpId;
            reveBeaName = longEmpName;
            reveStartTime = longReveTime;
            reveCustomerId = "";
            reveFirstAdv = null;
            reveFirstBea = null;
            // 3 half hours, matching the 1.5小时 label set below.
            reveTimeLength = 3;
            reveDate = selectTime.getText() + "";
            selectBea.setText(longEmpName);
            storeDate.setText(reveDate);
            storeTime.setText(longReveTime);
            timeLength.setText("1.5小时");
            Calendar calendar = Calendar.getInstance();//日历对象
            // The end is the start plus 30 minutes per half hour: a cell at 10:00 with length 3
            // ends at 11:30. getDate parses only HH:mm, and only the time of day is formatted
            // back.
            calendar.setTime(getDate(reveStartTime, "HH:mm"));
            calendar.add(Calendar.MINUTE, (int) (30 * reveTimeLength));//预约结束时间
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            reveEndTime = timeFormat.format(calendar.getTime());
        }
    }

    /**
     * Hides the beautician list and resets its arrow; 360 degrees draws the same as 0 and undoes
     * the 90 set on opening. Runs from the row toggle and after a pick.
     */
    public void beaClose() {
        mBeaRecyclerView.setVisibility(View.GONE);
        iconSelectBea.setRotation(360);
        isBeaSelect = false;
    }

    /**
     * Hides the date and time lists together, since they open together.
     */
    public void timeClose() {
        mTimeRecyclerView.setVisibility(View.GONE);
        mDateRecyclerView.setVisibility(View.GONE);
        iconSelectTime.setRotation(360);
        isStarttimeSelect = false;
    }

    /**
     * Hides the length list and resets its arrow and flag; a length pick also calls this.
     */
    public void timelengthClose() {
        mTimeLengthRecyclerView.setVisibility(View.GONE);
        iconSelectTimeLength.setRotation(360);
        isTimeLengthSelect = false;
    }

    /**
     * Hides the first beautician list; called by its toggle and after a pick.
     */
    public void firstBeaClose() {
        mFirstBeaRecyclerView.setVisibility(View.GONE);
        iconFirstBea.setRotation(360);
        isFirstBeaSelect = false;
    }

    /**
     * Hides the first adviser list; called by its toggle and after a pick.
     */
    public void firstAdvClose() {
        mFirstAdvRecyclerView.setVisibility(View.GONE);
        iconFirstAdv.setRotation(360);
        isFirstAdvSelect = false;
    }

    /**
     * Builds the read-only detail dialog from a Detail object. Its experience, recharge, bill and
     * consume buttons go through initBtn with isMainBtn false, so they carry the current
     * cancelReveId and reveCustomer* values; the status decides which of them hideBtn shows.
     */
    public void confirmDialog(final JSONObject jsonObject) {
        confirmDialog = BaseDialog.showDialog(getActivity(), R.layout.query_reve, Gravity.RIGHT);
        readService = (TextView) confirmDialog.getView(R.id.readservice);
        readStore = (TextView) confirmDialog.getView(R.id.readstore);
        readTime = (TextView) confirmDialog.getView(R.id.readtime);
        readTimeLength = (TextView) confirmDialog.getView(R.id.readtimelength);
        readContent = (TextView) confirmDialog.getView(R.id.readcontent);
        readBea = (TextView) confirmDialog.getView(R.id.readbea);
        readRoom = (TextView) confirmDialog.getView(R.id.readroom);
        readMark = (TextView) confirmDialog.getView(R.id.readmark);
        closeReve = (Button) confirmDialog.getView(R.id.closereve);
        updateReve = (Button) confirmDialog.getView(R.id.updatereve);
        memberInStore = (Button) confirmDialog.getView(R.id.instore);
        deleteReve = (Button) confirmDialog.getView(R.id.deletereve);
        allState = (TextView) confirmDialog.getView(R.id.allstate);
        storeOrDoor = (TextView) confirmDialog.getView(R.id.storeordoor);
        readUserIcon = (CircleImageView) confirmDialog.getView(R.id.image);
        readNickName = (TextView) confirmDialog.getView(R.id.nickname);
        readMemberState = (TextView) confirmDialog.getView(R.id.memberstate);
        readMemberNo = (TextView) confirmDialog.getView(R.id.memberno);
        queryeExperience = (TextView) confirmDialog.getView(R.id.experience);
        queryRecharge = (TextView) confirmDialog.getView(R.id.recharge);
        quweyBill = (TextView) confirmDialog.getView(R.id.bill);
        queryConsume = (TextView) confirmDialog.getView(R.id.consume);
        initBtn(queryeExperience, queryRecharge, quweyBill, queryConsume, false);

        try {
            allState.setText(jsonObject.getString("StatusName"));
            // Status picks colour and buttons: 1 and 3 show all five, 9 hides check-in, 13 hides
            // consume and check-in, and 30 hides all five. Any other status keeps the layout's
            // colour and buttons.
            if (jsonObject.getInt("Status") == 1) {
                allState.setTextColor(getContext().getResources().getColor(R.color.reve_state_no_confirm));
                hideBtn(false, false, false, false, false);
            } else if (jsonObject.getInt("Status") == 3) {
                allState.setTextColor(getContext().getResources().getColor(R.color.pay_button));
                hideBtn(false, false, false, false, false);
            } else if (jsonObject.getInt("Status") == 9) {
                allState.setTextColor(getContext().getResources().getColor(R.color.reve_state_arrive));
                hideBtn(false, false, false, false, true);
            } else if (jsonObject.getInt("Status") == 13) {
                allState.setTextColor(getContext().getResources().getColor(R.color.reve_state_finish));
                hideBtn(false, false, false, true, true);
            } else if (jsonObject.getInt("Status") == 30) {
                allState.setTextColor(getContext().getResources().getColor(R.color.reve_state_no_finish));
                hideBtn(true, true, true, true, true);
            }

            currentState = jsonObject.getInt("Status");
            if (jsonObject.getString("ServiceTypeName").equals("http")) {
                Picasso.with(getContext()).load(jsonObject.getString("ServiceTypeName")).into(readUserIcon);
            } else {
                readUserIcon.setImageResource(R.drawable.usericon);
            }
            readNickName.setText(jsonObject.getString("MemberName"));
            readMemberNo.setText(jsonObject.getString("MemberNO"));
            readMemberState.setText(jsonObject.getString("MemberLevel"));
            readService.setText(jsonObject.getString("ServiceTypeName"));
            readStore.setText(jsonObject.getString("Address"));
            readBea.setText(jsonObject.getString("EmployeeName"));
            readTime.setText(String.format("%s", jsonObject.getString("Time")));
            readTimeLength.setText(jsonObject.getString("Hour"));
            if (jsonObject.getString("Room").equals("null")) {
                readRoom.setText("");
            } else {
                readRoom.setText(jsonObject.getString("Room"));
            }
            if (jsonObject.getString("ProductName").equals("null")) {
                readContent.setText("");
            } else {
                readContent.setText(jsonObject.getString("ProductName"));
            }
            if (jsonObject.getString("Remark").equals("null")) {
                readMark.setText("");
            } else {
                readMark.setText(jsonObject.getString("Remark"));
            }
            // IsCanEdit and IsCanCancel show or hide the edit and cancel buttons.
            if (jsonObject.getBoolean("IsCanEdit")) {
                updateReve.setVisibility(View.VISIBLE);
            } else {
                updateReve.setVisibility(View.GONE);
            }
            if (jsonObject.getBoolean("IsCanCancel")) {
                deleteReve.setVisibility(View.VISIBLE);
            } else {
                deleteReve.setVisibility(View.GONE);
            }
            // The service type name picks the label of the location row; any other name leaves the
            // layout's text.
            if (jsonObject.getString("ServiceTypeName").equals("到店护理")) {
                storeOrDoor.setText("门店");
            }
            if (jsonObject.getString("ServiceTypeName").equals("上门服务")) {
                storeOrDoor.setText("地址");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        deleteReve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialogShow();

            }
        });

        closeReve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        // Edit opens the form over this dialog from editDetailJson, not from the Detail passed in,
        // and sets isEdit first as addOrUpdatedialog needs.
        updateReve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit = true;
                addOrUpdatedialog(editDetailJson);
            }
        });

        memberInStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InStoreDialog fragment = new InStoreDialog();

                    // InStoreDialog gets the shown date, the appoint flags and times of
                    // EditDetail, the Time of Detail, the start-time list and the reservation id.
                    // A missing key throws before show, and nothing opens.
                    Bundle bundle = new Bundle();
                    bundle.putString("selectDate", selectTime.getText().toString());
                    bundle.putBoolean("appoint", editDetailJson.getBoolean("IsAppoint"));
                    bundle.putBoolean("noappoint", editDetailJson.getBoolean("IsEnableMulty"));
                    bundle.putStringArrayList("timeData", mTimeData);
                    bundle.putString("reveId", cancelReveId);
                    bundle.putString("time", detailJson.getString("Time"));
                    bundle.putString("startTime", editDetailJson.getString("StartTime"));
                    bundle.putString("endTime", editDetailJson.getString("EndTime"));
                    bundle.putString("employeeId", editDetailJson.getString("EmployeeId"));
                    bundle.putString("employeeName", editDetailJson.getString("EmployeeName"));
                    fragment.setArguments(bundle);

                    fragment.show(getFragmentManager(), "InStoreDialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        confirmDialog.setCancelable(false);//不可以用“返回键”取消

    }

    /**
     * Resets both flags to false and ties each one to its check box, so the values saved are the
     * boxes' states.
     */
    public void initCheckBox() {
        reveAppoint = false;
        reveNoAppoint = false;

        checkBoxAppoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    reveAppoint = true;
                } else {
                    reveAppoint = false;
                }
            }
        });
        checkBoxNoAppoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    reveNoAppoint = true;
                } else {
                    reveNoAppoint = false;
                }
            }
        });
    }

    /**
     * Defaults to ServiceType 1 and not arrived. The service group chooses by button label: 到店
     * gives type 1 and shows the store row, 上门 gives type 2 and shows the address field.
     */
    public void initRadioButton() {
        reveServiceType = "1";
        reveStore = false;
        groupServiceMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                String text = radioButton.getText().toString();
                if (text.equals("到店")) {
                    llStore.setVisibility(View.VISIBLE);
                    llAddress.setVisibility(View.GONE);
                    storeName.setText(myStore);
                    reveServiceType = "1";
                } else if (text.equals("上门")) {
                    llStore.setVisibility(View.GONE);
                    llAddress.setVisibility(View.VISIBLE);
                    writeAddress.getText().toString();
                    reveServiceType = "2";
                }
            }
        });
        groupInStore.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                String text = radioButton.getText().toString();
                // Arrival sets reveStore. When a member is already chosen and the member type is
                // "1", it also reloads the staff and shows the first adviser and beautician row.
                if (text.equals("已到")) {
                    if (reveCustomerName != null && "1".equals(reveMemberType)) {
                        //此处函数为获取首要美容师和首要顾问
                        employee();
                        llFirstBeaAdv.setVisibility(View.VISIBLE);
                    }
                    reveStore = true;
                } else if (text.equals("未到")) {
                    llFirstBeaAdv.setVisibility(View.GONE);
                    reveStore = false;
                }
            }
        });
    }

    /**
     * Confirm sends cancelReveId with the typed reason, which may be empty. Only a successful
     * answer closes this dialog and the detail dialog, through cancelReveHandler; an unsuccessful
     * one leaves both open and shows a toast.
     */
    public void cancelDialogShow() {
        cancelDialog = BaseDialog.showDialog(getActivity(), R.layout.cancel);
        reason = (EditText) cancelDialog.getView(R.id.reason);
        cancelDialog.getView(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
            }
        });

        cancelDialog.getView(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReservation(cancelReveId, reason.getText().toString());
            }
        });
    }

    /**
     * A new adapter for each form, bound to mBeaDatas itself, which employee() refills in place.
     * Shown in four columns, vertically. A pick stores the id and name for the save request and
     * closes the list.
     */
    public void setBeaRecyclerView() {
        mBeaAdapter = new BeaAdapter(getActivity());
        mBeaAdapter.setData(mBeaDatas);
        mBeaRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mBeaRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mBeaRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mBeaRecyclerView.setAdapter(mBeaAdapter);
        mBeaAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View itemView, final int position, Object o) {
                selectBea.setText(mBeaDatas.get(position).getbName());
                reveBeaId = mBeaDatas.get(position).getbId();
                reveBeaName = mBeaDatas.get(position).getbName();
                beaClose();

            }
        });
    }

    /**
     * Shares mBeaDatas with the beautician list. A pick only sets reveFirstBea, which
     * addReservation sends as mrss.
     */
    public void setFirstBeaRecyclerView() {
        mFirstBeaAdapter = new BeaFirstAdapter(getActivity());
        mFirstBeaAdapter.setData(mBeaDatas);
        mFirstBeaRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mFirstBeaRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mFirstBeaRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mFirstBeaRecyclerView.setAdapter(mFirstBeaAdapter);
        mFirstBeaAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View itemView, final int position, Object o) {
                firstBea.setText(mBeaDatas.get(position).getbName());
                reveFirstBea = mBeaDatas.get(position).getbId();
                firstBeaClose();

            }
        });

    }

    /**
     * Backed by mAdvDatas. A pick sets reveFirstAdv, which addReservation sends as gws.
     */
    public void setFirstAdvRecyclerView() {

        mFirstAdvAdapter = new AdvFirstAdapter(getActivity());
        mFirstAdvAdapter.setData(mAdvDatas);
        mFirstAdvRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mFirstAdvRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mFirstAdvRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mFirstAdvRecyclerView.setAdapter(mFirstAdvAdapter);
        mFirstAdvAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View itemView, final int position, Object o) {
                firstAdv.setText(mAdvDatas.get(position).getaName());
                reveFirstAdv = mAdvDatas.get(position).getaId();
                firstAdvClose();

            }
        });
    }

    /**
     * One horizontal row over mDateList, the days getTime built. A pick changes reveDate, which
     * the time check and the save use, and leaves the list open.
     */
    public void setDateRecyclerView() {
        mDateAdapter = new DateAdapter(getActivity());
        mDateAdapter.setData(mDateList);
        int spanCount = 1;
        mDateRecyclerView.setHasFixedSize(true);
        mDateRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL));
        mDateRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mDateRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mDateRecyclerView.setAdapter(mDateAdapter);
        mDateAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View itemView, final int position, Object o) {
                storeDate.setText(mDateList.get(position));
                reveDate = mDateList.get(position);

            }
        });
    }

    /**
     * A start time is accepted only when timeCompare puts now before reveDate plus that time, so a
     * changed date should be picked before the time. When a length is set, the end follows: 14:00
     * with 3 half hours gives 15:30.
     */
    public void setTimeRecyclerView() {
        mTimeAdapter = new TimeAdapter(getActivity());
        mTimeAdapter.setData(mTimeData);
        mTimeRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mTimeRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mTimeRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mTimeRecyclerView.setAdapter(mTimeAdapter);
        mTimeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View itemView, final int position, Object o) {
                String currentDateTime = getCurrentDate("yyyy-MM-dd HH:mm");
                String selectDateTime = String.format("%s %s", reveDate, mTimeData.get(position));
                if (DateUtils.timeCompare(currentDateTime, selectDateTime).equals("c1小于c2")) {
                    storeTime.setText(mTimeData.get(position));
                    reveStartTime = mTimeData.get(position);
                    timeClose();
                    //预约结束时间
                    if (reveTimeLength != 0) {
                        Calendar calendar = Calendar.getInstance();//日历对象
                        calendar.setTime(getDate(reveStartTime, "HH:mm"));
                        calendar.add(Calendar.MINUTE, (int) (30 * reveTimeLength));//预约结束时间
                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                        reveEndTime = timeFormat.format(calendar.getTime());
                    }

                } else {
                    Toast.makeText(getActivity(), "已过当前时间不能预约", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * A length needs a start time first. The label is stripped of 小时 and parsed: 1.5小时 gives 1.5,
     * stored as 3 half hours, and the end is the start plus 90 minutes.
     */
    public void setTimeLengthRecyclerView() {
        mTimeLengthAdapter = new TimeLengthAdapter(getActivity());
        mTimeLengthAdapter.setData(mTimeLengthData);
        mTimeLengthRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mTimeLengthRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mTimeLengthRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mTimeLengthRecyclerView.setAdapter(mTimeLengthAdapter);
        mTimeLengthAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View itemView, final int position, Object o) {
                timelengthClose();
                if (reveStartTime != null) {
                    timeLength.setText(mTimeLengthData.get(position));
                    String time = mTimeLengthData.get(position);
                    String newTime = getString(time, "小时");
                    reveTimeLength = Float.parseFloat(newTime) * 2;
                    Calendar calendar = Calendar.getInstance();//日历对象
                    calendar.setTime(getDate(reveStartTime, "HH:mm"));
                    // Minutes come from the hour value here, 60 × 1.5 = 90, the same as the 30 × 3
                    // used in the other places.
                    calendar.add(Calendar.MINUTE, (int) (60 * Float.parseFloat(newTime)));//预约结束时间
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    reveEndTime = timeFormat.format(calendar.getTime());
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "请先选择预约开始时间", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Parses str with the given pattern. Any failure, including a null str, returns null instead
     * of throwing. With HH:mm only the time of day carries meaning.
     */
    public Date getDate(String str, String format) {
        Date date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            date = formatter.parse(str);
        } catch (Exception e) {

        }

        return date;
    }

    /**
     * Removes the first occurrence of target from source: ("1.5小时", "小时") gives "1.5". target must
     * occur in source; otherwise indexOf gives -1 and substring(0, -1) throws.
     */
    public String getString(String source, String target) {
        String newString = "";
        int postion = source.indexOf(target);
        int length = target.length();
        int Length = source.length();
        newString = source.substring(0, postion) + source.substring(postion + length, Length);
        return newString;
    }

    /**
     * Asks for the staff of the date chosen in selectTime. IsCanVisit decides
     * whether door service may be chosen.
     */
    public void employee() {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        String url = String.format(Constants.baseUrl + "/api/pad/Reservation/GetEmployee?brandId=%s&storeId=%s&date=%s",
                brandId, storeId, selectTime.getText());

        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    // The lists are emptied before the success check, on the main thread, so a
                    // failed response leaves them empty; each list of the answer is parsed into
                    // one of its own, which takes the shown one's place right before its 444444.
                    employeeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mBeaDatas.clear();
                            mAdvDatas.clear();
                            mBeaAdapter.notifyDataSetChanged();
                            mFirstAdvAdapter.notifyDataSetChanged();
                            mFirstBeaAdapter.notifyDataSetChanged();
                        }
                    });
                    JSONObject employeeJson = new JSONObject(result);
                    if (employeeJson.getBoolean("IsSuccess")) {
                        // isDoor is written here in the callback. door.setEnabled reads it on the
                        // main thread when 444444 arrives, which takes at least one non-empty
                        // list.
                        if (!employeeJson.getBoolean("IsCanVisit")) {
                            isDoor = false;
                        } else {
                            isDoor = true;
                        }
                        JSONArray beaArray = employeeJson.getJSONArray("BeauticianList");
                        final List<Beautician> beas = new ArrayList<>();
                        if (beaArray.length() > 0) {
                            for (int i = 0; i < beaArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) beaArray.opt(i);
                                Beautician bea = new Beautician();
                                bea.setbId(jsonObject.getString("Id"));
                                bea.setbName(jsonObject.getString("Name"));
                                beas.add(bea);
                            }
                            // Posted before its 444444 on the same handler, so the swap runs first
                            // and the redraw sees the new list. An empty list sends neither,
                            // leaving the list as emptied above.
                            employeeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBeaDatas.clear();
                                    mBeaDatas.addAll(beas);
                                }
                            });
                            Message msg = new Message();
                            msg.what = 444444;
                            employeeHandler.sendMessage(msg);
                        }
                        JSONArray advArray = employeeJson.getJSONArray("AdviserList");
                        final List<Adviser> advs = new ArrayList<>();
                        if (advArray.length() > 0) {
                            for (int i = 0; i < advArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) advArray.opt(i);
                                Adviser adviser = new Adviser();
                                adviser.setaId(jsonObject.getString("Id"));
                                adviser.setaName(jsonObject.getString("Name"));
                                advs.add(adviser);
                            }
                            employeeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdvDatas.clear();
                                    mAdvDatas.addAll(advs);
                                }
                            });
                            Message msg = new Message();
                            msg.what = 444444;
                            employeeHandler.sendMessage(msg);
                        }

                    } else {
                        Message msg = new Message();
                        msg.what = 222222;
                        msg.obj = employeeJson.getString("Msg").toString();
                        toastHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void addReservation(String userId) {

        // A member must have been picked through the search dialog. reveCustomerId is set to ""
        // when the dialog opens and after each successful add, so every new reservation needs a
        // fresh pick.
        if (TextUtils.isEmpty(reveCustomerId)) {
            Toast.makeText(getActivity(), "请选择预约人", Toast.LENGTH_SHORT).show();

        } else {
            // The free-text fields are read from the form at click time; every other value comes
            // from the reve* fields that the pickers, radios and boxes set.
            OkHttpUtils okHttpUtils = new OkHttpUtils(20);
            reveDesc = writedesc.getText().toString();
            productContent = writeProductContent.getText().toString();
            reveAddress = writeAddress.getText().toString();
            RequestBody formBody = new FormBody.Builder()
                    .add("BrandId", brandId)
                    .add("StoreId", storeId)
                    .add("MemberName", reveCustomerName)
                    .add("MemberId", reveCustomerId)
                    .add("MemberNo", reveCustomerNo)
                    .add("ServiceType", reveServiceType + "")
                    .add("CityNo", "")
                    .add("Address", reveAddress)
                    .add("Date0", reveDate)
                    .add("Remark", reveDesc)
                    .add("EmployeeName", reveBeaName)
                    .add("EmployeeId", reveBeaId)
                    .add("IsAppoint", reveAppoint + "")
                    .add("StartTime", reveStartTime)
                    .add("IsEnableMulty", reveNoAppoint + "")
                    .add("ProductName", productContent)
                    .add("Room", "")
                    .add("Len", reveTimeLength + "")
                    .add("OrLocale", reveStore + "")
                    .add("EndTime", reveEndTime)
                    .build();

            // The first adviser and beautician go in the query string. String.format writes a null
            // id as the text null.
            String url = String.format(Constants.baseUrl + "/api/pad/Reservation/Add?gws=%s&mrss=%s&loginUserId=%s", reveFirstAdv, reveFirstBea, userId);
            okHttpUtils.postEnqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String result = response.body().string();
                        JSONObject reveJson = new JSONObject(result);
                        if (reveJson.getBoolean("IsSuccess")) {
                            // A success resets date, start and length before reloading the shown
                            // day; the next new form sets them again from its cell.
                            reveDate = null;
                            reveStartTime = null;
                            reveTimeLength = 0;
                            reveTableData(selectTime.getText().toString());
                            dialog.dismiss();
                            // the staff lists are emptied on the main thread, once the dialog
                            // that showed them has closed
                            employeeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBeaDatas.clear();
                                    mAdvDatas.clear();
                                }
                            });
                            reveCustomerId = "";
                        } else {
                            Message msg = new Message();
                            msg.what = 222222;
                            msg.obj = reveJson.getString("Msg").toString();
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
     * Sends the same form as addReservation plus ReservationId, but without OrLocale and without
     * the first adviser and beautician. A success closes both the form and the detail dialog
     * beneath it.
     */
    public void updateReservation(String reveId, final String userId) {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        reveDesc = writedesc.getText().toString();
        reveAddress = writeAddress.getText().toString();
        productContent = writeProductContent.getText().toString();

        RequestBody formBody = new FormBody.Builder()
                .add("ReservationId", reveId)
                .add("BrandId", brandId)
                .add("StoreId", storeId)
                .add("MemberName", reveCustomerName)
                .add("MemberId", reveCustomerId)
                .add("MemberNo", reveCustomerNo)
                .add("ServiceType", reveServiceType + "")
                .add("CityNo", "")
                .add("Address", reveAddress)
                .add("Date0", reveDate)
                .add("Remark", reveDesc)
                .add("EmployeeName", reveBeaName)
                .add("EmployeeId", reveBeaId)
                .add("IsAppoint", reveAppoint + "")
                .add("StartTime", reveStartTime)
                .add("IsEnableMulty", reveNoAppoint + "")
                .add("ProductName", productContent)
                .add("Room", "")
                .add("Len", reveTimeLength + "")
                .add("EndTime", reveEndTime)
                .build();


        String url = String.format(Constants.baseUrl + "/api/Pad/Reservation/Edit?loginUserId=%s", userId);
        okHttpUtils.postEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject reveJson = new JSONObject(result);
                    if (reveJson.getBoolean("IsSuccess")) {
                        reveDate = null;
                        reveStartTime = null;
                        reveTimeLength = 0;
                        reveTableData(selectTime.getText().toString());
                        dialog.dismiss();
                        confirmDialog.dismiss();
                        // the staff lists are emptied on the main thread, once the dialog that
                        // showed them has closed
                        employeeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mBeaDatas.clear();
                                mAdvDatas.clear();
                            }
                        });
                    } else {
                        Message msg = new Message();
                        msg.what = 222222;
                        msg.obj = reveJson.getString("Msg").toString();
                        toastHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, formBody);
    }

    /**
     * Cancels reveId with the reason and the user's id and name. Date is today from
     * getCurrentDate, not the day shown in the grid.
     */
    public void deleteReservation(String reveId, String reason) {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        RequestBody formBody = new FormBody.Builder()
                .add("ReservationId", reveId)
                .add("BrandId", brandId)
                .add("StoreId", storeId)
                .add("Reason", reason)
                .add("Date", getCurrentDate("yyyy-MM-dd"))
                .add("LoginUserId", userId)
                .add("LoginUserName", userName)
                .build();
        String url = String.format(Constants.baseUrl + "/api/pad/reservation/Cancel");
        okHttpUtils.postEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject reveJson = new JSONObject(result);
                    if (reveJson.getBoolean("IsSuccess")) {
                        Message msg = new Message();
                        msg.what = 333333;
                        cancelReveHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 222222;
                        msg.obj = reveJson.getString("Msg").toString();
                        toastHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, formBody);

    }

    /**
     * A long press starts a new reservation only on a cell whose reve_id tag is 0 and whose
     * reve_iscan tag is true, and only when its time on the shown date lies after now. It returns
     * false and does not consume the press. onClick acts only for ids above 0, so the two never
     * both open a dialog for one cell.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.ll) {
            // Tags are read through String.valueOf, so a missing reve_id tag becomes "null" and
            // parseInt throws.
            if (Integer.parseInt(String.valueOf(v.getTag(R.id.reve_id))) == 0 && Boolean.parseBoolean(String.valueOf(v.getTag(R.id.reve_iscan)))) {
                String currentDateTime = getCurrentDate("yyyy-MM-dd HH:mm");
                String selectDateTime = String.format("%s %s", selectTime.getText(), String.valueOf(v.getTag(R.id.reve_time)));
                if (DateUtils.timeCompare(currentDateTime, selectDateTime).equals("c1小于c2")) {
                    isEdit = false;
                    longEmpName = String.valueOf(v.getTag(R.id.reve_emp_name));
                    longReveTime = String.valueOf(v.getTag(R.id.reve_time));
                    longEmpId = String.valueOf(v.getTag(R.id.reve_emp_id));
                    addOrUpdatedialog(null);
                } else {
                    Toast.makeText(getActivity(), "已过当前时间不能预约", Toast.LENGTH_SHORT).show();
                }

            }
        }
        return false;
    }

    /**
     * A cell with a positive reve_id opens its detail: queryReve asks for that reservation on the
     * date in selectTime.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll) {
            if (Integer.parseInt(String.valueOf(v.getTag(R.id.reve_id))) > 0) {
                queryReve(selectTime.getText() + "", String.valueOf(v.getTag(R.id.reve_id)));
            }
        }

    }

    /**
     * Lists each day from dBegin to dEnd, both included when they share a time of day. The start
     * is added, then the calendar steps one day at a time and adds each step until it is no longer
     * before dEnd. If dEnd is not after dBegin, only dBegin is returned.
     */
    public List<Date> findDates(Date dBegin, Date dEnd) {
        List<Date> lDate = new ArrayList();
        lDate.add(dBegin);
        Calendar calBegin = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        calBegin.setTime(dBegin);
        Calendar calEnd = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        calEnd.setTime(dEnd);
        // 测试此日期是否在指定日期之后
        while (dEnd.after(calBegin.getTime())) {
            // 根据日历的规则，为给定的日历字段添加或减去指定的时间量
            calBegin.add(Calendar.DAY_OF_MONTH, 1);
            lDate.add(calBegin.getTime());
        }
        return lDate;
    }

    //生成从今天起约一个月内的可选日期列表
    public void getTime() {
        Calendar cld = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        cld.set(Calendar.YEAR, Integer.parseInt(getCurrentDate("yyyy")));
        cld.set(Calendar.MONTH, Integer.parseInt(getCurrentDate("MM")));
        cld.set(Calendar.DATE, Integer.parseInt(getCurrentDate("dd")));
        cld.add(Calendar.DATE, 30);
        StringBuffer bf = new StringBuffer();
        bf.append(cld.get(Calendar.YEAR)).append("-").append(cld.get(Calendar.MONTH)).append("-").append(cld.get(Calendar.DAY_OF_MONTH));
        // Start and end are parsed back with yyyy-MM-dd, which also accepts unpadded numbers. Each
        // day from findDates is appended to mDateList, the list the form's date row shows. A parse
        // failure leaves the list as it was.
        String start = getCurrentDate("yyyy-MM-dd");
        String end = bf.toString();
        try {
            Date dBegin = sdf.parse(start);
            Date dEnd = sdf.parse(end);
            List<Date> lDate = findDates(dBegin, dEnd);
            for (Date date : lDate) {
                System.out.println("" + sdf.format(date));
                mDateList.add("" + sdf.format(date));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limit reloadData to a started
        // fragment. Because the subscription is sticky, the last MessageEvent posted while stopped
        // arrives as soon as it registers.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Clears sticky events of every type on the default bus, not only MessageEvent, so an
        // event already handled is not delivered again on the next start.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Both events reload the day shown in selectTime. arrivalStoreSuccess also closes the detail
     * dialog, so it needs confirmDialog to have been shown. message.password must not be null.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void reloadData(MessageEvent message) {
        if (message.password.equals("tabbrReve")) {
            reveTableData(selectTime.getText().toString());
        }
        if (message.password.equals("arrivalStoreSuccess")) {
            reveTableData(selectTime.getText().toString());
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            reveCustomerId = bundle.getString("backReveCustomerId");
                            reveCustomerNo = bundle.getString("backReveCustomerNo");
                            reveCustomerName = bundle.getString("backReveCustomerName");
                            reveMemberType = "1";
                            storePerson.setText(reveCustomerName + "/" + reveCustomerNo);
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            reveCustomerName = bundle.getString("searchReveName");
                            reveCustomerId = bundle.getString("searchReveId");
                            reveCustomerNo = bundle.getString("searchReveNo");
                            reveMemberType = bundle.getString("searchReveMemberType");
                            storePerson.setText(reveCustomerName + "/" + reveCustomerNo);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Fetches the brand's stores and inserts each Text/Value pair as a StoreList row through
     * storeDBHelper. A network failure or an unsuccessful answer inserts nothing, and a JSON error
     * partway keeps the rows already inserted.
     */
    public void storeData() {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        String url = String.format(Constants.baseUrl + "/api/pad/BaseData/GetStoreList?brandId=%s", brandId);

        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("IsSuccess")) {
                        StoreList storeList;
                        JSONArray jsonArray = json.getJSONArray("ListStore");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                storeList = new StoreList();
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                String text = jsonObject.getString("Text");
                                String value = jsonObject.getString("Value");
                                storeList.setStoreId(value);
                                storeList.setStoreName(text);
                                storeDBHelper.insertStore(storeList);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
