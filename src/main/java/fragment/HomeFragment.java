/*
 * Runs a store's booking board: it loads one day's booking table from the server, shows it through
 * VHTableAdapter, and opens dialogs to view, add, edit, cancel or record arrival for a
 * reservation. Requests run on OkHttpUtils callbacks off the main thread and reach the UI through
 * Handler posts and messages. Each message code (11111, 555555, 666666, 444444, 333333, 222222) is
 * matched by exactly one handler. The reve* fields hold one shared form: a long press on a free
 * cell or the detail dialog's edit button fills them, the pickers change them, and addReservation
 * or updateReservation sends them. onCreateView must run first, since it binds the board and reads
 * brandId and storeId, which every request needs.
 */
package fragment;

import formal.fragment.DrividerItemDecoration;
import formal.adapter.AdvFirstAdapter;
import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.BeaAdapter;
import formal.adapter.BeaFirstAdapter;
import formal.adapter.DateAdapter;
import formal.adapter.TimeAdapter;
import formal.adapter.TimeLengthAdapter;
import formal.adapter.VHTableAdapter;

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

import formal.bean.Adviser;
import formal.bean.Beautician;
import formal.bean.MessageEvent;
import formal.bean.Reve;
import formal.bean.StoreInfo;
import formal.bean.StoreList;

import com.example.administrator.twocodedemo.BillActivity;
import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.ConsumeActivity;
import com.example.administrator.twocodedemo.LoginActivity;
import com.example.administrator.twocodedemo.R;
import com.example.administrator.twocodedemo.RechargeActivity;
import formal.twocodedemo.VHTableView;
import com.squareup.picasso.Picasso;

import formal.db.StoreDBHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import formal.dialog.AddCustomerDialog;
import formal.dialog.InStoreDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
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
 * Passed to VHTableAdapter as itself twice. onClick opens the details of an existing reservation
 * cell, and onLongClick opens a new-reservation form for a free cell that is still in the future.
 * Both read their data from tags on views whose id is ll.
 */
public class HomeFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener {

    private static final String TAG = "HomeFragment";
    private String afterChangeData;
    private ArrayAdapter<String> arr_adapter;
    private String beforeSearchData;
    private TextView experience;
    private TextView recharge;
    private TextView bill;
    private TextView consume;
    private TextView customer;
    private TextView selectTime;
    private TextView currentStore;
    private TextView useDesc;
    private Button storeSituation;
    private Button restToday;
    private Button refresh;
    private TextView rest;
    private TextView arrival;
    private TextView complete;
    private TextView nursing;
    private TextView member;
    private TextView reveTotal;
    private TextView loginOut;
    /**
     * Holds the last BookingTable answer with IsSuccess true. The store-situation popup, the
     * rest-today popup and the rest count beside its button all read their numbers from this
     * object, so they only change after a table load succeeds.
     */
    private JSONObject tableJson;
    private RelativeLayout topLayout;
    private View newsLayout;
    private RelativeLayout imageLyout;
    private int selectPersonPosion;
    private TextView restTodayCount;
    /**
     * Employee id, employee name and slot time of the last long-pressed free cell, copied from its
     * view tags in onLongClick. They become the starting employee and start time of a new
     * reservation in addOrUpdatedialog.
     */
    private String longEmpId;
    private String longEmpName;
    private String longReveTime;
    private VHTableView vht_table;
    private int total;
    private int row;
    private TextView firstAdv;
    private TextView firstBea;
    private StoreDBHelper storeDBHelper;
    /**
     * Chooses the mode of addOrUpdatedialog and of its save button. It is true when the form is
     * opened from the detail dialog's edit button and false when it is opened by a long press. It
     * is a Boolean object and is assigned before every addOrUpdatedialog call.
     */
    private Boolean isEdit;
    /**
     * All StoreInfo rows, read through LitePal in onCreateView. Element 0 supplies brandId,
     * storeId and the store name, so at least one row must be stored before this screen is
     * created, or get(0) throws.
     */
    private List<StoreInfo> storeInfoList;
    /**
     * The "ftpFileUrl" preferences. Its loginUserId and loginUserName entries go into the add,
     * edit and cancel requests, and the logout confirm blanks some of its entries.
     */
    private SharedPreferences sp;
    private String userId;
    private String userName;
    /**
     * The add/edit form shown by addOrUpdatedialog, replaced on each open. The add and edit
     * callbacks dismiss whichever form is current.
     */
    private BaseDialog dialog;
    private RelativeLayout storeRL;
    private LinearLayout selectPersion;
    private RadioGroup groupServiceMethod;
    private EditText writeAddress;
    private RadioGroup groupInStore;
    private TextView storeName;
    private BeaAdapter mBeaAdapter;
    private List<Beautician> mBeaDatas;
    private RecyclerView mBeaRecyclerView;
    private RelativeLayout llAddress;
    private RelativeLayout llStore;
    /**
     * Name of the first stored store. It is shown in the board header and put in the form's store
     * field, and the "到店" service choice puts it back there.
     */
    private String myStore;
    private String brandId;
    private String storeId;
    private TextView storePerson;
    private TextView selectBea;
    private TextView timeLength;
    private TextView storeTime;
    private TextView storeDate;
    private RecyclerView mDateRecyclerView;
    private RecyclerView mTimeRecyclerView;
    private RecyclerView mTimeLengthRecyclerView;
    private RecyclerView mFirstBeaRecyclerView;
    private RecyclerView mFirstAdvRecyclerView;
    /**
     * From here down, the reve* fields hold the form being edited. A long-pressed cell or the
     * EditDetail JSON fills them, the pickers, radio groups and checkboxes change them, and the
     * Add and Edit requests read them one by one into their form bodies.
     */
    private String reveAddress;
    private String reveStartTime;
    private String reveMemberType;
    /**
     * Length in half-hour units, as in the server's Len: 3 means 1.5 hours. The end time is the
     * start plus 30 minutes per unit, and the edit form shows Len / 2 as hours.
     */
    private float reveTimeLength;
    private String reveEndTime;
    private String reveDesc;
    private String productContent;
    /**
     * Ids picked in the first adviser list and the first Bea list. They are null until picked and
     * go only into the Add URL, as gws and mrss.
     */
    private String reveFirstAdv;
    private String reveFirstBea;
    private String reveBeaName;
    private String reveBeaId;
    private String reveDate;
    private String reveCustomerId;
    private String reveCustomerName;
    private String reveCustomerNo;
    /**
     * Mirror the two checkboxes of the form and are sent as IsAppoint and IsEnableMulty.
     */
    private boolean reveAppoint;
    private boolean reveNoAppoint;
    /**
     * "1" for the "到店" service choice and "2" for "上门", set by the service radio group and sent as
     * ServiceType.
     */
    private String reveServiceType;
    /**
     * True while "已到" is checked in the arrival group. It is sent as OrLocale, by addReservation
     * only.
     */
    private boolean reveStore;
    private CheckBox checkBoxAppoint;
    private CheckBox checkBoxNoAppoint;
    private TextView title;
    private Button cancelReve;
    private Button saveReve;
    private String selectOneTitle;
    /**
     * Dates offered in the form's date strip, in "yyyy-MM-dd" form. getTime fills it once, from
     * today to an end about 30 days later.
     */
    private List<String> mDateList;
    private DateAdapter mDateAdapter;
    private TimeAdapter mTimeAdapter;
    private TimeLengthAdapter mTimeLengthAdapter;
    private EditText writeProductContent;
    private EditText writedesc;
    private ImageView iconSelectBea;
    private ImageView iconSelectTime;
    private ImageView iconSelectTimeLength;
    private ImageView iconFirstAdv;
    private ImageView iconFirstBea;
    private LinearLayout beaSelectLi;
    private LinearLayout starttimeSelectLi;
    private LinearLayout timeLengthSelectLi;
    private LinearLayout firstBeaSelectLi;
    private LinearLayout firstAdvSelectLi;
    /**
     * Open state of each drop-down list in the form. A click on a list's header opens the list
     * when its flag is false and calls the matching close method when it is true.
     */
    private boolean isBeaSelect;
    private boolean isStarttimeSelect;
    private boolean isTimeLengthSelect;
    private boolean isFirstBeaSelect;
    private boolean isFirstAdvSelect;
    private AdvFirstAdapter mFirstAdvAdapter;
    private List<Adviser> mAdvDatas;
    private BeaFirstAdapter mFirstBeaAdapter;
    private LinearLayout llFirstBeaAdv;
    private RadioButton door;
    private RadioButton store;
    private RadioButton inStore;
    private RadioButton noStore;
    /**
     * The detail dialog of one reservation. A successful cancel, a successful edit and an arrival
     * event each close it.
     */
    private BaseDialog confirmDialog;
    /**
     * Id of the reservation whose details were last requested, set in queryReve before the answer
     * comes. The cancel request, the arrival dialog bundle and the detail row's action extras all
     * read it.
     */
    private String cancelReveId;
    private TextView readService;
    private TextView readStore;
    private TextView readTime;
    private TextView readTimeLength;
    private TextView readContent;
    private TextView readBea;
    private TextView readRoom;
    private TextView readMark;
    private EditText reason;
    private BaseDialog cancelDialog;
    private Button closeReve;
    private Button updateReve;
    private Button memberInStore;
    private Button deleteReve;
    private TextView allState;
    private TextView storeOrDoor;
    private TextView queryeExperience;
    private TextView queryRecharge;
    private TextView quweyBill;
    private TextView queryConsume;
    private BaseDialog loginOutDialog;
    private Button cancel;
    private Button confirm;
    private RadioButton sexMen;
    private RadioButton sexWomen;
    private CircleImageView readUserIcon;
    private TextView readNickName;
    private TextView readMemberState;
    private TextView readMemberNo;
    private BaseDialog restTodayDialog;
    private BaseDialog storeSituationDialog;

    /**
     * Data shown by VHTableAdapter: the column titles, the cell texts of each row and the Reve
     * objects of each row. reveTableData clears and refills these same list objects on the main
     * thread and never replaces them with new objects.
     */
    private ArrayList<ArrayList<String>> contentData1 = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<Reve>> reveContentData1 = new ArrayList<>();
    ArrayList<String> titleData1 = new ArrayList<String>();
    /**
     * Start times taken from the Time value of each table row. They back the form's start-time
     * grid and are handed to InStoreDialog.
     */
    ArrayList<String> mTimeData = new ArrayList<String>();
    /**
     * Labels of the length picker, filled by initTimeLengthData and backing the TimeLengthAdapter.
     */
    ArrayList<String> mTimeLengthData = new ArrayList<String>();
    private BaseDialog useDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated board is kept in newsLayout and reused if the view is created again. The
        // lists, adapters and listeners below are still set up anew on each call.
        if (newsLayout == null) {
            newsLayout = inflater.inflate(R.layout.activity_reservation, container, false);
        }
        storeDBHelper = new StoreDBHelper(getContext());
        newsLayout.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        mBeaDatas = new ArrayList<Beautician>();
        mAdvDatas = new ArrayList<Adviser>();
        mDateList = new ArrayList<String>();
        experience = (TextView) newsLayout.findViewById(R.id.experience);
        recharge = (TextView) newsLayout.findViewById(R.id.recharge);
        bill = (TextView) newsLayout.findViewById(R.id.bill);
        consume = (TextView) newsLayout.findViewById(R.id.consume);
        customer = (TextView) newsLayout.findViewById(R.id.customer);
        imageLyout = (RelativeLayout) newsLayout.findViewById(R.id.imageLayout);
        topLayout = (RelativeLayout) newsLayout.findViewById(R.id.top);
        vht_table = (VHTableView) newsLayout.findViewById(R.id.vht_table);
        selectTime = (TextView) newsLayout.findViewById(R.id.selecttime);
        // The user id and name are read once, here, when the view is created. The add, edit and
        // cancel requests send these copies.
        sp = getActivity().getSharedPreferences("ftpFileUrl", Context.MODE_PRIVATE);
        userId = sp.getString("loginUserId", "");
        userName = sp.getString("loginUserName", "");
        // The board starts on today's date as zero-padded "yyyy-MM-dd". The date picker later
        // writes its dates without padding. Each reload, staff lookup and new form takes its date
        // from this text.
        selectTime.setText(getCurrentDate("yyyy-MM-dd"));
        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date the board shows.
                Calendar calendar = Calendar.getInstance();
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
        // brandId and storeId scope every request on this screen, so they are set before the first
        // table load below.
        brandId = storeInfoList.get(0).getBrandId();
        storeId = storeInfoList.get(0).getStoreId();
        myStore = storeInfoList.get(0).getStoreName();
        // The stored name can be the text "null". In that case only the label prefix is shown.
        if (myStore.equals("null")) {
            currentStore.setText("当前门店：");
        } else {
            currentStore.setText("当前门店：" + myStore);
        }
        fresh = true;
        // The first table load is for today. initTimeLengthData and getTime fill the lists that
        // the form's pickers use later, so they run before any form can open.
        reveTableData(getCurrentDate("yyyy-MM-dd"));
        initTimeLengthData();
        getTime();
        // With true, the home row's four buttons open their screens without reservation or member
        // extras.
        initBtn(experience, recharge, bill, consume, true);
        initCustomerBtn();

        restTodayCount = (TextView) newsLayout.findViewById(R.id.resttodaycount);
        storeSituation = (Button) newsLayout.findViewById(R.id.storesituation);
        storeSituation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DensityUtils converts 130 dp and 74 dp to pixels for BaseDialog.showDialog. The
                // popup's counters are refilled from tableJson each time it opens, so they show
                // the last successful table answer.
                storeSituationDialog = BaseDialog.showDialog(getActivity(), R.layout.fragment_home_store_situation, Gravity.TOP | Gravity.LEFT, DensityUtils.dp2px(getContext(), 130), DensityUtils.dp2px(getContext(), 74));
                arrival = (TextView) storeSituationDialog.getView(R.id.instore);
                complete = (TextView) storeSituationDialog.getView(R.id.finish);
                nursing = (TextView) storeSituationDialog.getView(R.id.nursing);
                reveNum = (TextView) storeSituationDialog.getView(R.id.revenum);
                newCustomer = (TextView) storeSituationDialog.getView(R.id.newcustomer);
                member = (TextView) storeSituationDialog.getView(R.id.member);
                reveTotal = (TextView) storeSituationDialog.getView(R.id.revetotal);

                // tableJson is null until a table has loaded. The catch then leaves the
                // counters as laid out.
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
            public void onClick(View view) {
                // Same pattern with 200 dp. The popup shows the EmployeeNoWork text, while the
                // count beside the button comes from EmployeeNoWorkNum in myHandler.
                restTodayDialog = BaseDialog.showDialog(getActivity(), R.layout.fragment_home_rest_today, Gravity.TOP | Gravity.LEFT, DensityUtils.dp2px(getContext(), 200), DensityUtils.dp2px(getContext(), 74));
                rest = (TextView) restTodayDialog.getView(R.id.rest);
                // tableJson is null until a table has loaded. The text then stays as laid out.
                try {
                    rest.setText(tableJson.getString("EmployeeNoWork"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        refresh = (Button) newsLayout.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the date the board shows, which can differ from today.
                reveTableData(selectTime.getText().toString());
            }
        });
        // Stored stores are deleted first. storeData then inserts one row for each store in the
        // brand's list when its answer arrives.
        storeDBHelper.deletStore();
        storeData();
        initLoginOut();
        return newsLayout;
    }

    /**
     * Styles the logout text with the icon font and opens a confirm dialog on click. Confirm
     * blanks the stored user name and password and starts LoginActivity. Cancel only closes the
     * dialog.
     */
    public void initLoginOut() {
        loginOut = (TextView) newsLayout.findViewById(R.id.loginout);
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
        // The font tags color both parts red. The entity is a glyph code of the iconfont typeface
        // applied just below, which must be set for the glyph to show.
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
                        // commit writes synchronously, so the blanked name and password are stored
                        // before LoginActivity starts.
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
     * Sets up a row of four action texts and is used twice: for the home row with isMainBtn true,
     * and for the detail dialog's row with false. In the false case, each click adds the
     * reservation id and the member id, name and number as extras. These values are read from the
     * fields at click time, so they come from the last detail that confirmHandler loaded.
     */
    public void initBtn(TextView experienceBtn, TextView rechargeBtn, TextView billBtn, TextView consumeBtn, final Boolean isMainBtn) {
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
        String experienceStr = "<font color='#ff7aa6'>&#xe66b; </font><font color='#333333'>体验</font>";
        experienceBtn.setText(Html.fromHtml(experienceStr));
        experienceBtn.setTypeface(iconfont);
        experienceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BillActivity.class);
                // Experience and bill both open BillActivity and differ only in the "type" extra:
                // "21" here and "23" for bill.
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
            public void onClick(View v) {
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
            public void onClick(View v) {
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
            public void onClick(View v) {
                // Statuses 1 and 3 of the reservation shown in the detail dialog block its
                // consumption until arrival is recorded.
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
     * Shows or hides the detail dialog's experience, recharge, bill, consume and arrival buttons,
     * with true meaning GONE. These fields are bound in confirmDialog, so this may only be called
     * after confirmDialog has bound them.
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
     * Opens a new AddCustomerDialog on each click. Nothing here waits for its result or reloads
     * the board afterwards.
     */
    public void initCustomerBtn() {
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
        String customerStr = "<font color='#ff7aa6'>&#xe665; </font><font color='#333333'>新增客户</font>";
        customer.setText(Html.fromHtml(customerStr));
        customer.setTypeface(iconfont);
        customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AddCustomerDialog addCustomerDialog = new AddCustomerDialog();
                addCustomerDialog.show(getFragmentManager(), "AddCustomerDialog");
            }
        });
    }

    //时长数据
    public void initTimeLengthData() {
        // Every label must contain "小时". The picker strips it and parses the rest as hours. They
        // take the place of those of an earlier view.
        mTimeLengthData.clear();
        // Ten labels from 0.5 to 5 hours in steps of 0.5. The picker doubles each into half-hour
        // units, so "0.5小时" becomes 1 and "5小时" becomes 10.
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

    //记录当前时间
    public String getCurrentDate(String dateformat) {
        // Creates a new SimpleDateFormat on every call, using the device's default locale and time
        // zone. The callers use "yyyy-MM-dd", "yyyy-MM-dd HH:mm", and the single fields "yyyy",
        // "MM" and "dd" that getTime reads.
        SimpleDateFormat format = new SimpleDateFormat(dateformat);
        Date currentDate = new Date(System.currentTimeMillis());
        String currentDateText = format.format(currentDate);
        return currentDateText;
    }

    //显示时间
    public void showDatePickerDialog(Context contenxt, int themeResId, Calendar calendar) {
        // Opens a date picker on the given calendar's day. Picking a date reloads the board for
        // that date and then writes it into selectTime.
        new DatePickerDialog(contenxt, themeResId, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the + 1. The parts are joined without zero
                // padding, so monthOfYear 2 and dayOfMonth 5 end in "-3-5", unlike the padded text
                // set at start. String.format gets no arguments here and returns the joined text
                // unchanged.
                String selectDate = String.format(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                fresh = false;
                // The request starts before selectTime is updated. Because reveTableData takes the
                // date as an argument, this order does not change what is queried.
                reveTableData(selectDate);
                selectTime.setText(selectDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    //预约表
    public void reveTableData(final String currentDate) {
        // Fetches the booking table for one date and parses it on the callback thread. If
        // IsCreateTable is false, it sends 555555 to show the empty image. If IsSuccess is false,
        // the server's Msg goes to toastHandler. A non-empty Table swaps the shared lists and
        // sends 11111. A successful answer with an empty Table sends nothing, so the board keeps
        // what it showed.
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        final String url = String.format(Constants.baseUrl + "/api/pad/reservation/BookingTable?brandId=%s&storeId=%s&date=%s", brandId, storeId, currentDate);
        okHttpUtils.getEnqueue(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject reveJson = new JSONObject(result);

                    // IsCreateTable is checked before IsSuccess, so the empty image appears
                    // whatever IsSuccess says.
                    if (reveJson.getBoolean("IsCreateTable") == false) {
                        Message msg = new Message();
                        msg.what = 555555;
                        noReveHandler.sendMessage(msg);
                    } else {
                        if (reveJson.getBoolean("IsSuccess")) {
                            // The table is parsed into lists of its own, which take the place of
                            // the shown ones on the main thread, so a failed request keeps the
                            // previous table data.
                            final ArrayList<String> titles = new ArrayList<String>();
                            final ArrayList<ArrayList<String>> contents = new ArrayList<ArrayList<String>>();
                            final ArrayList<ArrayList<Reve>> reves = new ArrayList<ArrayList<Reve>>();
                            final ArrayList<String> times = new ArrayList<String>();
                            // tableJson is replaced on every IsSuccess answer, including one whose
                            // Table is empty. The popup counters therefore follow the latest
                            // successful answer even when the board does not change.
                            tableJson = reveJson;
                            JSONArray jsonArray = reveJson.getJSONArray("Table");
                            if (jsonArray.length() > 0) {
                                // The first title labels the time column. Each content row also
                                // starts with its Time, so column 0 is the time column in both the
                                // titles and the rows.
                                titles.add("时间/姓名");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArrayList<String> contentRowData = new ArrayList<String>();
                                    ArrayList<Reve> reveList = new ArrayList<Reve>();
                                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                    final String time = jsonObject.getString("Time");
                                    JSONArray gridArray = jsonObject.getJSONArray("Grids");
                                    if (gridArray.length() > 0) {
                                        for (int j = 0; j < gridArray.length(); j++) {
                                            JSONObject gridObject = (JSONObject) gridArray.opt(j);
                                            // Every grid gets one Reve, the header row's grids
                                            // too. The header row's list is then dropped below.
                                            Reve reve = new Reve();
                                            reve.setReservationId(gridObject.getString("ReservationId"));
                                            reve.setEmployeeId(gridObject.getInt("EmployeeId"));
                                            reve.setText(gridObject.getString("Text"));
                                            reve.setStart(gridObject.getBoolean("IsFirstStart")); //是否开始预约
                                            reve.setFirstStatus(gridObject.getInt("FirstStatus")); //第一合并
                                            reve.setTwoStatus(gridObject.getInt("TwoStatus")); //第二合并
                                            reve.setAppoint(gridObject.getBoolean("IsAppoint")); //是否选人
                                            reve.setCanReserve(gridObject.getBoolean("IsCanReserve")); //是否可预约
                                            reve.setTwoStart(gridObject.getBoolean("IsTwoStart")); //是否为分界行
                                            reve.setEmployeeName(gridObject.getString("EmpName")); //人员姓名
                                            reve.setReservationTime(gridObject.getString("Time")); //预约时间
                                            reve.setConfrimArrive(gridObject.getBoolean("IsConfrimArrive")); //是否确认到店
                                            reveList.add(reve);

                                            // In each row after the header, the first grid gets a
                                            // second Reve that also carries IsCanvs. With three
                                            // grids, a row's Reve list holds four entries, the
                                            // same count as its content row: the Time plus three
                                            // texts.
                                            if (i > 0 && j == 0) {
                                                Reve reve1 = new Reve();
                                                reve1.setReservationId(gridObject.getString("ReservationId"));
                                                reve1.setEmployeeId(gridObject.getInt("EmployeeId"));
                                                reve1.setText(gridObject.getString("Text"));
                                                reve1.setStart(gridObject.getBoolean("IsFirstStart")); //是否开始预约
                                                reve1.setFirstStatus(gridObject.getInt("FirstStatus")); //第一合并
                                                reve1.setTwoStatus(gridObject.getInt("TwoStatus")); //第二合并
                                                reve1.setAppoint(gridObject.getBoolean("IsAppoint")); //是否选人
                                                reve1.setCanReserve(gridObject.getBoolean("IsCanReserve")); //是否可预约
                                                reve1.setTwoStart(gridObject.getBoolean("IsTwoStart")); //是否为分界行
                                                reve1.setCanvs(gridObject.getBoolean("IsCanvs")); //在可预约中取反
                                                reve1.setEmployeeName(gridObject.getString("EmpName")); //人员姓名
                                                reve1.setReservationTime(gridObject.getString("Time")); //预约时间
                                                reve1.setConfrimArrive(gridObject.getBoolean("IsConfrimArrive")); //是否确认到店
                                                reveList.add(reve1);
                                            }
                                            // Only rows after the header produce cells. The row's
                                            // Time goes in front of the first grid text and also
                                            // into the times, which later feed the start-time
                                            // picker.
                                            if (i > 0) {
                                                if (j == 0) {
                                                    contentRowData.add(time);
                                                    times.add(time);
                                                }
                                                contentRowData.add(gridObject.getString("Text"));
                                            }
                                            // Row 0 of Table is the header row. Its non-empty Text
                                            // values become the column titles after the leading
                                            // "时间/姓名" label. It is never added to the table's
                                            // rows.
                                            if (i == 0) {
                                                if (!gridObject.getString("Text").equals("")) {
                                                    titles.add(gridObject.getString("Text"));
                                                }
                                            }
                                        }
                                        row = gridArray.length() - 1;
                                        // Only rows after the header are kept. A row whose Grids
                                        // array is empty is skipped entirely, so it adds neither a
                                        // content row nor a Reve row.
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
                            // The server's Msg text becomes the toast shown by toastHandler.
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

    //预约表数据渲染
    private Handler myHandler = new Handler() {
        // A Handler built with no looper binds to the looper of the thread that creates the
        // fragment. The UI work below relies on that being the main thread. On 11111 it hides the
        // empty image, shows the board and builds a new VHTableAdapter over the shared lists.
        @Override
        public void handleMessage(Message msg) {
            // the screen may be gone by the time the answer comes
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 11111) {
                imageLyout.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                // The adapter gets dm.widthPixels, the full display width in pixels, not the width
                // of the board view.
                int width = dm.widthPixels;
                // The fragment goes to the adapter twice. Its onClick and onLongClick below read
                // the reve_* tags of views whose id is ll.
                VHTableAdapter tableAdapter = new VHTableAdapter(getActivity(), titleData1, contentData1, reveContentData1, HomeFragment.this, width, HomeFragment.this);
                vht_table.setAdapter(tableAdapter);
                try {
                    // EmployeeNoWorkNum is read from tableJson, which the same answer set before
                    // this message was sent.
                    restTodayCount.setText(tableJson.getString("EmployeeNoWorkNum"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 无预约表时显示空白图
    private Handler noReveHandler = new Handler() {
        // Shows the empty image and hides the board. The table lists keep their previous contents.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 555555) {
                imageLyout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
            }
        }
    };

    //今日预约详情Dialog
    public void queryReve(final String currentDate, final String reservationId) {
        // Loads one reservation's details for the date shown. The id is stored before the request,
        // so the cancel, edit and action buttons use the clicked reservation. On success, the
        // whole answer goes to confirmHandler as 666666. Otherwise its Msg goes to toastHandler.
        cancelReveId = reservationId;
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        final String url = String.format(Constants.baseUrl + "/api/Pad/Reservation/GetReservationDetail?brandId=%s&storeId=%s&date=%s&reservationId=%s", brandId, storeId, currentDate, reservationId);
        okHttpUtils.getEnqueue(url, new okhttp3.Callback() {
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
     * Detail part of the last detail answer. confirmDialog shows it read-only, and the arrival
     * button reads its Time.
     */
    JSONObject detailJson;
    /**
     * EditDetail part of the same answer. It fills the edit form and supplies the member and
     * employee values handed to InStoreDialog.
     */
    JSONObject editDetailJson;

    /**
     * Reads Detail, EditDetail and the member id, name and number before confirmDialog runs, so
     * the action buttons built there carry this member. Any JSON error skips the dialog without a
     * message.
     */
    private Handler confirmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 666666) {
                final JSONObject reveJson = (JSONObject) msg.obj;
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
     * Counters of the store-situation popup, bound each time the popup opens.
     */
    private TextView newCustomer;
    private TextView reveNum;
    /**
     * Status of the reservation last shown in the detail dialog. That dialog's consume button
     * reads it at click time.
     */
    private int currentState;

    // 取消预约dialog
    public void cancelDialogShow() {
        // Asks for a reason and cancels the reservation in cancelReveId. The reason is sent as
        // typed, even when empty. The dialog stays open until a cancel succeeds, and then
        // cancelReveHandler closes it together with the detail dialog.
        cancelDialog = BaseDialog.showDialog(getActivity(), R.layout.cancel);
        reason = (EditText) cancelDialog.getView(R.id.reason);
        cancelDialog.getView(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
            }
        });
        cancelDialog.getView(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteReservation(cancelReveId, reason.getText().toString());
            }
        });
    }

    /**
     * Each close method hides its list, turns its arrow back to 360 degrees (the same look as 0,
     * against 90 when open), and clears its open flag so the next header click opens the list
     * again.
     */
    public void beaClose() {
        mBeaRecyclerView.setVisibility(View.GONE);
        iconSelectBea.setRotation(360);
        isBeaSelect = false;
    }

    public void timeClose() {
        // The start-time grid and the date strip open and close together under one header.
        mTimeRecyclerView.setVisibility(View.GONE);
        mDateRecyclerView.setVisibility(View.GONE);
        iconSelectTime.setRotation(360);
        isStarttimeSelect = false;
    }

    public void timelengthClose() {
        mTimeLengthRecyclerView.setVisibility(View.GONE);
        iconSelectTimeLength.setRotation(360);
        isTimeLengthSelect = false;
    }

    public void firstBeaClose() {
        mFirstBeaRecyclerView.setVisibility(View.GONE);
        iconFirstBea.setRotation(360);
        isFirstBeaSelect = false;
    }

    public void firstAdvClose() {
        mFirstAdvRecyclerView.setVisibility(View.GONE);
        iconFirstAdv.setRotation(360);
        isFirstAdvSelect = false;
    }

    /**
     * Builds the detail dialog from the Detail JSON. The state color and visible buttons follow
     * Status, the texts come from Detail, and the edit and cancel buttons follow IsCanEdit and
     * IsCanCancel. Its buttons lead to the cancel dialog, to the edit form filled from
     * editDetailJson, and to InStoreDialog.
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
        // The four query fields bound just above are what hideBtn needs. With false, initBtn makes
        // them pass the reservation and member extras.
        initBtn(queryeExperience, queryRecharge, quweyBill, queryConsume, false);
        try {
            allState.setText(jsonObject.getString("StatusName"));
            // Status 1 and 3 show every button. Status 9 hides the arrival button, 13 also hides
            // consume, and 30 hides all five. Any other Status keeps the color and visibility the
            // layout gives.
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
            // Saved after the checks. A JSON error earlier in the try leaves the previous value,
            // which the consume button would then read.
            currentState = jsonObject.getInt("Status");
            if (jsonObject.getString("ServiceTypeName").equals("http")) {
                Picasso.with(getContext()).load(jsonObject.getString("ServiceTypeName"))
                        .into(readUserIcon);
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
            // For a JSON null, org.json's getString returns the text "null". These checks turn
            // that text into an empty field.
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
            // The label beside the address reads "门店" or "地址" depending on the two service names.
            // Any other name keeps the layout's label.
            if (jsonObject.getString("ServiceTypeName").equals("到店护理")) {
                storeOrDoor.setText("门店");
            }
            if (jsonObject.getString("ServiceTypeName").equals("上门服务")) {
                storeOrDoor.setText("地址");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listeners are attached after the try, so the buttons work even when a field above
        // failed to parse.
        deleteReve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialogShow();
            }
        });
        closeReve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        updateReve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode is set before the form reads it. The form is filled from EditDetail,
                // not from the Detail shown here.
                isEdit = true;
                addOrUpdatedialog(editDetailJson);
            }
        });
        memberInStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InStoreDialog fragment = new InStoreDialog();
                    Bundle bundle = new Bundle();
                    // The arrival dialog gets the date shown, the table's time list, and the
                    // reservation's id, times and employee. A missing EditDetail or Detail key
                    // throws, and then nothing is shown.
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
        // Not cancelable. It closes through its close button or through the dismissals after a
        // cancel, an edit or an arrival event.
        confirmDialog.setCancelable(false);
    }

    /**
     * IsCanVisit from the last GetEmployee answer. It is false until the first answer arrives, so
     * the door option starts disabled.
     */
    private boolean isDoor;
    private boolean fresh;

    //预约弹出框
    public void addOrUpdatedialog(final JSONObject jsonObject) {
        // Opens the add/edit form. When isEdit is true, jsonObject is EditDetail and fills the
        // reve* fields and the form. For a new reservation, jsonObject is null and the
        // long-pressed cell supplies the employee and start time, with the date taken from the
        // board. The radio groups and checkboxes are wired before the edit values are set, because
        // setting them fires those listeners.
        dialog = BaseDialog.showDialog(getActivity(), R.layout.add_reve, Gravity.RIGHT);
        storeRL = (RelativeLayout) dialog.getView(R.id.storerl);
        title = (TextView) dialog.getView(android.support.v4.R.id.title);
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
        // The form starts with the current store's name. The edit branch replaces it with the
        // reservation's address when there is one.
        storeName.setText(myStore);
        // The first adviser and first Bea lists start hidden each time the form opens.
        mFirstBeaRecyclerView.setVisibility(View.GONE);
        mFirstAdvRecyclerView.setVisibility(View.GONE);
        // In edit mode, the reve* fields are copied from EditDetail, with Len read as an int in
        // half-hour units. initRadioButton then resets reveServiceType to "1" and initCheckBox
        // clears both checkbox flags. The edit branch's setChecked calls restore them through the
        // listeners.
        try {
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
                reveTimeLength = jsonObject.getInt("Len");
                reveEndTime = jsonObject.getString("EndTime");
                reveStartTime = jsonObject.getString("StartTime");
                productContent = jsonObject.getString("ProductName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each header toggles only its own list. Opening one list does not close the others.
        starttimeSelectLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isStarttimeSelect == false) {
                    mTimeRecyclerView.setVisibility(View.VISIBLE);
                    mDateRecyclerView.setVisibility(View.VISIBLE);
                    iconSelectTime.setRotation(90);
                    isStarttimeSelect = true;
                } else {
                    timeClose();
                }
            }
        });
        timeLengthSelectLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTimeLengthSelect == false) {
                    mTimeLengthRecyclerView.setVisibility(View.VISIBLE);
                    iconSelectTimeLength.setRotation(90);
                    isTimeLengthSelect = true;
                } else {
                    timelengthClose();
                }
            }
        });
        beaSelectLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBeaSelect == false) {
                    mBeaRecyclerView.setVisibility(View.VISIBLE);
                    iconSelectBea.setRotation(90);
                    isBeaSelect = true;
                } else {
                    beaClose();
                }
            }
        });
        firstBeaSelectLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFirstBeaSelect == false) {
                    mFirstBeaRecyclerView.setVisibility(View.VISIBLE);
                    iconFirstBea.setRotation(90);
                    isFirstBeaSelect = true;
                } else {
                    firstBeaClose();
                }
            }
        });
        firstAdvSelectLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFirstAdvSelect == false) {
                    mFirstAdvRecyclerView.setVisibility(View.VISIBLE);
                    iconFirstAdv.setRotation(90);
                    isFirstAdvSelect = true;
                } else {
                    firstAdvClose();
                }
            }
        });
        cancelReve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Edit sends the ReservationId of EditDetail. If that key is missing, the error is only
        // logged and nothing is sent.
        saveReve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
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
        // Request code 1 on the target fragment returns the picked customer through case 1 of
        // onActivityResult.
        selectPersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDialog dialog = new SearchDialog();
                dialog.setTargetFragment(HomeFragment.this, 1);
                dialog.show(getFragmentManager(), "SearchDialog");
            }
        });
        dialog.setCancelable(false);
        // These must run before the edit branch below. They reset reveServiceType, reveStore and
        // the checkbox flags, and attach the listeners that the edit branch's setChecked calls
        // trigger.
        initRadioButton();
        initCheckBox();
        // employee() only starts a request. Its answer is handled on the main thread after this
        // method returns, by which time the adapters below exist and door is bound.
        employee();
        // The employee adapter and the first-Bea adapter share mBeaDatas, so one staff answer
        // fills both lists.
        setBeaRecyclerView();
        setFirstAdvRecyclerView();
        setFirstBeaRecyclerView();
        setDateRecyclerView();
        setTimeRecyclerView();
        setTimeLengthRecyclerView();
        // isDoor comes from the most recent completed employee() response. The request started
        // just above may not have returned yet; its answer sets the door option again.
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
                storePerson.setText(detailJsonObject.getString("MemberName"));
                // A non-empty Address replaces the store name here and also fills the address
                // field below.
                if (detailJsonObject.getString("Address").length() > 0) {
                    storeName.setText(detailJsonObject.getString("Address"));
                } else {
                    storeName.setText(storeInfoList.get(0).getStoreName());
                }
                selectBea.setText(detailJsonObject.getString("EmployeeName"));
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
                // Len is in half-hour units, so 3 shows as "1.5". Unlike the picker labels, this
                // text has no "小时".
                timeLength.setText(Float.parseFloat(detailJsonObject.getString("Len")) / 2 + "");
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
                // The arrival choice is hidden when editing, so reveStore keeps the false set by
                // initRadioButton. The edit request has no OrLocale field.
                storeRL.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.d("", e.toString());
            }

        } else {
            title.setText("新建预约");
            cancelReve.setBackgroundResource(0);
            cancelReve.setText("取消");
            storeRL.setVisibility(View.VISIBLE);
            // A new reservation starts from the long-pressed cell: its employee and time, and the
            // date shown in selectTime, with no member, first adviser or first beautician picked.
            reveBeaId = longEmpId;
            reveBeaName = longEmpName;
            reveStartTime = longReveTime;
            reveCustomerId = "";
            reveFirstAdv = null;
            reveFirstBea = null;
            // A new reservation lasts 3 half-hour units, matching the "1.5小时" label. For example,
            // a slot at 09:30 ends at 09:30 + 90 minutes = 11:00.
            reveTimeLength = 3;
            reveDate = selectTime.getText() + "";
            selectBea.setText(longEmpName);
            storeDate.setText(reveDate);
            storeTime.setText(longReveTime);
            timeLength.setText("1.5小时");
            Calendar calendar = Calendar.getInstance();
            // getDate parses only "HH:mm", and only hour and minute are formatted back, so the end
            // wraps past midnight: a start of 23:30 with 3 units gives "01:00".
            calendar.setTime(getDate(reveStartTime, "HH:mm"));
            calendar.add(Calendar.MINUTE, (int) (30 * reveTimeLength));
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            reveEndTime = timeFormat.format(calendar.getTime());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Acts only on cells (id ll) whose reve_id tag is 0 and whose reve_iscan tag reads "true".
        // The date shown plus the cell's time must still be ahead of the current minute, which
        // holds when DateUtils.timeCompare returns "c1小于c2". Otherwise a toast refuses the slot.
        if (v.getId() == R.id.ll) {
            if (Integer.parseInt(String.valueOf(v.getTag(R.id.reve_id))) == 0 && Boolean.parseBoolean(String.valueOf(v.getTag(R.id.reve_iscan)))) {
                if (DateUtils.timeCompare(getCurrentDate("yyyy-MM-dd HH:mm"), String.format("%s %s", selectTime.getText(), String.valueOf(v.getTag(R.id.reve_time)))).equals("c1小于c2")) {
                    // jsonObject stays null, and the new-reservation path of addOrUpdatedialog and
                    // its save button never read it.
                    isEdit = false;
                    JSONObject jsonObject = null;
                    longEmpName = String.valueOf(v.getTag(R.id.reve_emp_name));
                    longReveTime = String.valueOf(v.getTag(R.id.reve_time));
                    longEmpId = String.valueOf(v.getTag(R.id.reve_emp_id));
                    addOrUpdatedialog(jsonObject);
                } else {
                    Toast.makeText(getActivity(), "已过当前时间不能预约", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Returning false leaves the long press unconsumed. onClick ignores cells whose id is 0,
        // so a free cell opens only the new form.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only cells with a positive reve_id open details, which are loaded for the date shown.
        if (v.getId() == R.id.ll) {
            if (Integer.parseInt(String.valueOf(v.getTag(R.id.reve_id))) > 0) {
                queryReve(selectTime.getText() + "", String.valueOf(v.getTag(R.id.reve_id)));
            }
        }
    }

    /**
     * Called each time the form opens. It clears both flags, and from then on each checkbox is
     * mirrored into its flag.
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
     * The service group sets reveServiceType and swaps the store row for the address row. Only the
     * labels "到店" and "上门" are recognized, and any other label changes nothing.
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
                if (text.equals("已到")) {
                    // Checking "已到" reloads the staff and shows the first adviser and first Bea
                    // row only when a customer was picked with member type "1". In either case
                    // reveStore becomes true.
                    if (reveCustomerName != null && "1".equals(reveMemberType)) {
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
     * Four-column vertical grid over mBeaDatas. A pick sets the employee's name and id, updates
     * the label and closes the list.
     */
    public void setBeaRecyclerView() {
        mBeaAdapter = new BeaAdapter(getActivity());
        mBeaAdapter.setData(mBeaDatas);
        mBeaRecyclerView.setLayoutManager(
                new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mBeaRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mBeaRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mBeaRecyclerView.setAdapter(mBeaAdapter);
        mBeaAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object object) {
                selectBea.setText(mBeaDatas.get(position).getbName());
                reveBeaId = mBeaDatas.get(position).getbId();
                reveBeaName = mBeaDatas.get(position).getbName();
                beaClose();
            }
        });
    }

    /**
     * Uses the same list as the employee picker. A pick sets only reveFirstBea and the label, and
     * leaves the reservation's employee as it was.
     */
    public void setFirstBeaRecyclerView() {
        mFirstBeaAdapter = new BeaFirstAdapter(getActivity());
        mFirstBeaAdapter.setData(mBeaDatas);
        mFirstBeaRecyclerView.setLayoutManager(
                new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mFirstBeaRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mFirstBeaRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mFirstBeaRecyclerView.setAdapter(mFirstBeaAdapter);
        mFirstBeaAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object object) {
                firstBea.setText(mBeaDatas.get(position).getbName());
                reveFirstBea = mBeaDatas.get(position).getbId();
                firstBeaClose();
            }
        });
    }

    /**
     * Four-column grid over mAdvDatas. A pick sets reveFirstAdv and its label, then closes the
     * list.
     */
    public void setFirstAdvRecyclerView() {
        mFirstAdvAdapter = new AdvFirstAdapter(getActivity());
        mFirstAdvAdapter.setData(mAdvDatas);
        mFirstAdvRecyclerView.setLayoutManager(
                new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mFirstAdvRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mFirstAdvRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mFirstAdvRecyclerView.setAdapter(mFirstAdvAdapter);
        mFirstAdvAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object object) {
                firstAdv.setText(mAdvDatas.get(position).getaName());
                reveFirstAdv = mAdvDatas.get(position).getaId();
                firstAdvClose();
            }
        });
    }

    /**
     * One-row horizontal strip over mDateList. A pick sets reveDate and the date text, but leaves
     * the strip open and does not recompute the end time.
     */
    public void setDateRecyclerView() {
        mDateAdapter = new DateAdapter(getActivity());
        mDateAdapter.setData(mDateList);
        int spanCount = 1; //行数 或者列数
        mDateRecyclerView.setHasFixedSize(true);
        mDateRecyclerView.setLayoutManager(
                new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL));
        mDateRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mDateRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mDateRecyclerView.setAdapter(mDateAdapter);
        mDateAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object object) {
                storeDate.setText(mDateList.get(position));
                reveDate = mDateList.get(position);
            }
        });
    }

    /**
     * Four-column grid over mTimeData. A time is taken only if reveDate plus that time is still
     * ahead of now. reveDate is the strip's pick, the board's date for a new form, or EditDetail's
     * Date when editing.
     */
    public void setTimeRecyclerView() {
        mTimeAdapter = new TimeAdapter(getActivity());
        mTimeAdapter.setData(mTimeData);
        mTimeRecyclerView.setLayoutManager(
                new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mTimeRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mTimeRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mTimeRecyclerView.setAdapter(mTimeAdapter);
        mTimeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object object) {
                if (DateUtils.timeCompare(getCurrentDate("yyyy-MM-dd HH:mm"), String.format("%s %s", reveDate, mTimeData.get(position))).equals("c1小于c2")) {
                    storeTime.setText(mTimeData.get(position));
                    reveStartTime = mTimeData.get(position);
                    timeClose();
                    // End time is start plus 30 × reveTimeLength minutes. It is skipped while
                    // reveTimeLength is 0, its value after a save, and then stays as it was until
                    // a length is picked.
                    if (reveTimeLength != 0) {
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(getDate(reveStartTime, "HH:mm"));
                        ca.add(Calendar.MINUTE, (int) (30 * reveTimeLength));

                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                        reveEndTime = timeFormat.format(ca.getTime()).toString();
                    }
                } else {
                    Toast.makeText(getActivity(), "已过当前时间不能预约", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A pick closes the list first and then requires a start time. For example, "2.5小时" is
     * stripped to "2.5", reveTimeLength becomes 5.0, and a start of 14:00 ends at 14:00 + 150
     * minutes = 16:30. The minutes here come from 60 × hours, which equals 30 × units.
     */
    public void setTimeLengthRecyclerView() {
        mTimeLengthAdapter = new TimeLengthAdapter(getActivity());
        mTimeLengthAdapter.setData(mTimeLengthData);
        mTimeLengthRecyclerView.setLayoutManager(
                new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mTimeLengthRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mTimeLengthRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mTimeLengthRecyclerView.setAdapter(mTimeLengthAdapter);
        mTimeLengthAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object object) {
                timelengthClose();
                if (reveStartTime != null) {
                    timeLength.setText(mTimeLengthData.get(position));
                    String time = mTimeLengthData.get(position);
                    String newTime = getString(time, "小时");
                    reveTimeLength = 2 * Float.parseFloat(newTime);
                    Calendar ca = Calendar.getInstance();
                    ca.setTime(getDate(reveStartTime, "HH:mm"));
                    ca.add(Calendar.MINUTE, (int) (60 * Float.parseFloat(newTime)));

                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    reveEndTime = timeFormat.format(ca.getTime()).toString();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "请先选择预约开始时间", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns null when str does not match format, without reporting an error.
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

    // 去掉字符串中第一次出现的子串
    public String getString(String source, String target) {
        int postion = source.indexOf(target);
        int length = target.length();
        int Length = source.length();
        // source must contain target, or indexOf returns -1 and substring throws. Only the first
        // occurrence is removed, so "1.5小时" with "小时" gives "1.5".
        String newString = source.substring(0, postion) + source.substring(postion + length, Length);
        return newString;
    }

    //获取员工数据
    public void employee() {
        // Loads the staff for the board's date. It stores IsCanVisit in isDoor, refills mBeaDatas
        // from BeauticianList and mAdvDatas from AdviserList, and sends one 444444 for each
        // non-empty list. When both lists are empty, no 444444 is sent, so the lists stay cleared
        // and door is not updated.
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // Staff are fetched for the date the table shows.
        final String url = String.format(Constants.baseUrl + "/api/pad/Reservation/GetEmployee?brandId=%s&storeId=%s&date=%s", brandId, storeId, selectTime.getText());
        okHttpUtils.getEnqueue(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    // The lists are emptied before parsing, on the main thread, so a failed parse
                    // leaves them empty; each list of the answer is parsed into one of its own,
                    // which takes the shown one's place right before its 444444.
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
                        // IsCanVisit decides whether the door option is enabled, in the open
                        // reservation dialog and the next time it opens.
                        if (employeeJson.getBoolean("IsCanVisit") == false) {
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
                        // The server's Msg becomes a toast, and the lists stay as cleared by the
                        // first post.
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

    /**
     * On 444444 it also shows the board and hides the empty image, even on a day whose table was
     * not created. door is the form's radio button, bound before any employee() call.
     */
    private Handler employeeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 444444) {
                imageLyout.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                // The dialog's door option, open before the answer came, follows its isDoor.
                door.setEnabled(isDoor);
                mBeaAdapter.notifyDataSetChanged();
                mFirstAdvAdapter.notifyDataSetChanged();
                mFirstBeaAdapter.notifyDataSetChanged();
                // The start-time grid is refreshed too, so it shows mTimeData as the last table
                // load left it.
                mTimeAdapter.notifyDataSetChanged();
            }
        }
    };

    //Toast信息
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the server's Msg text, shown as a short toast.
            if (msg.what == 222222) {
                Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };

    //取消预约
    private Handler cancelReveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 333333) {
                cancelDialog.dismiss();
                confirmDialog.dismiss();
                // The reload of the date shown runs 100 ms later.
                cancelReveHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reveTableData(selectTime.getText().toString());
                    }
                }, 100);
            }
        }
    };

    //新增预约
    public void addReservation(String userId) {
        // A customer must be picked. reveCustomerId is cleared when the dialog opens and after a
        // successful add, so each new reservation needs a fresh pick.
        if (TextUtils.isEmpty(reveCustomerId)) {
            Toast.makeText(getActivity(), "请选择预约人", Toast.LENGTH_SHORT).show();
        } else {
            // The three text fields are read from the form at this moment. Booleans are sent as
            // "true" or "false", and Len as a float text such as "3.0".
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
                    .add("ServiceType", "" + reveServiceType)
                    .add("CityNo", "")
                    .add("Address", reveAddress)
                    .add("Date0", reveDate)
                    .add("Remark", reveDesc)
                    .add("EmployeeName", reveBeaName)
                    .add("EmployeeId", reveBeaId)
                    .add("IsAppoint", "" + reveAppoint)
                    .add("StartTime", reveStartTime)
                    .add("IsEnableMulty", "" + reveNoAppoint)
                    .add("ProductName", productContent)
                    .add("Room", "")
                    .add("Len", "" + reveTimeLength)
                    .add("OrLocale", "" + reveStore)
                    .add("EndTime", reveEndTime)
                    .build();
            // gws and mrss carry the first adviser and first Bea ids. When none was picked they
            // are null, and String.format writes the text "null".
            String url = String.format(Constants.baseUrl + "/api/pad/Reservation/Add?gws=%s&mrss=%s&loginUserId=%s", reveFirstAdv, reveFirstBea, userId);
            okHttpUtils.postEnqueue(url, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String result = response.body().string();
                        JSONObject reveJson = new JSONObject(result);
                        if (reveJson.getBoolean("IsSuccess")) {
                            // These are reset so the next new reservation does not start with the
                            // old date, start or length. The table of the date shown is reloaded.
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

    //编辑预约
    public void updateReservation(final String reveId, String userId) {
        // Sends the same fields as addReservation plus ReservationId, without OrLocale and without
        // the first adviser and Bea ids. On success it resets date, start and length, reloads the
        // board and closes both the form and the detail dialog. reveCustomerId is left as it is.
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
                .add("ServiceType", "" + reveServiceType)
                .add("CityNo", "")
                .add("Address", reveAddress)
                .add("Date0", reveDate)
                .add("Remark", reveDesc)
                .add("EmployeeName", reveBeaName)
                .add("EmployeeId", reveBeaId)
                .add("IsAppoint", "" + reveAppoint)
                .add("StartTime", reveStartTime)
                .add("IsEnableMulty", "" + reveNoAppoint)
                .add("ProductName", productContent)
                .add("Room", "")
                .add("Len", "" + reveTimeLength)
                .add("EndTime", reveEndTime)
                .build();
        String url = String.format(Constants.baseUrl + "/api/Pad/Reservation/Edit?loginUserId=%s", userId);
        okHttpUtils.postEnqueue(url, new okhttp3.Callback() {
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
                        // the staff lists are emptied on the main thread, once the dialog
                        // that showed them has closed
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

    //删除预约
    public void deleteReservation(final String reveId, String reason) {
        // Cancels by id, sending the typed reason and the logged-in user's id and name. Date is
        // today's date from the device clock, whatever date the board shows. Success goes to
        // cancelReveHandler as 333333.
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
        okHttpUtils.postEnqueue(url, new okhttp3.Callback() {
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

    //预约选人接口回掉
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Receives the customer picked for the open form. Code 1 comes from the person picker in
        // addOrUpdatedialog and always sets member type "1". Code 2 carries its own member type.
        // Both need RESULT_OK and non-null extras, and both show the pick as "name/number".
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        reveCustomerId = bundle.getString("backReveCustomerId");
                        reveCustomerNo = bundle.getString("backReveCustomerNo");
                        reveCustomerName = bundle.getString("backReveCustomerName");
                        reveMemberType = "1";
                        storePerson.setText(reveCustomerName + "/" + reveCustomerNo);
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        reveCustomerName = bundle.getString("searchReveName");
                        reveCustomerId = bundle.getString("searchReveId");
                        reveCustomerNo = bundle.getString("searchReveNo");
                        reveMemberType = bundle.getString("searchReveMemberType");
                        storePerson.setText(reveCustomerName + "/" + reveCustomerNo);
                    }
                }
                break;
            default:
                break;
        }
    }

    //门店
    public void storeData() {
        // Fetches the brand's store list and inserts one StoreList row per entry through
        // storeDBHelper, with Value as the id and Text as the name. An empty or failed answer
        // inserts nothing.
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        final String url = String.format(Constants.baseUrl + "/api/pad/BaseData/GetStoreList?brandId=%s", brandId);
        okHttpUtils.getEnqueue(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("IsSuccess")) {
                        JSONArray jsonArray = json.getJSONArray("ListStore");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                StoreList storeList = new StoreList();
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

    //查找日期时间
    public List<Date> findDates(Date dBegin, Date dEnd) {
        // Returns every day from dBegin to dEnd inclusive, one Date per day. A begin on day 1 and
        // an end on day 3 give days 1, 2 and 3. If dEnd is not after dBegin, the list holds only
        // dBegin.
        List<Date> lDate = new ArrayList<>();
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

    //获取时间
    public void getTime() {
        // Appends today and each following day up to the end date built below to mDateList. It
        // does not clear the list. onCreateView creates the list new just before calling this.
        Calendar cld = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The month is set from the one-based "MM" text and read back from the zero-based
        // Calendar.MONTH field, so the two offsets cancel in the printed month. The 30 days are
        // added in between, giving an end about 30 days after today, written without zero padding.
        cld.set(Calendar.YEAR, Integer.parseInt(getCurrentDate("yyyy")));
        cld.set(Calendar.MONTH, Integer.parseInt(getCurrentDate("MM")));
        cld.set(Calendar.DATE, Integer.parseInt(getCurrentDate("dd")));
        cld.add(Calendar.DATE, 30);
        StringBuffer bf = new StringBuffer();
        bf.append(cld.get(Calendar.YEAR))
                .append("-")
                .append(cld.get(Calendar.MONTH))
                .append("-")
                .append(cld.get(Calendar.DAY_OF_MONTH));
        String start = getCurrentDate("yyyy-MM-dd");
        String end = bf.toString();
        // The end text is parsed back with "yyyy-MM-dd". A parse failure is caught before anything
        // is added, leaving the date strip empty.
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
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Removes every sticky event of the default bus, not only those this screen subscribes to.
        EventBus.getDefault().removeAllStickyEvents();//移除所有粘性事件
    }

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
}
