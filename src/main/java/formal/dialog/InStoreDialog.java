/*
 * Records a reservation's arrival at the store from a side-panel dialog. Staff pick a first-visit
 * beautician and adviser, a serving beautician, a room and a time span, then the choices are
 * posted to the server. The fragment arguments seed the shown time, employee, date, reservation id
 * and the two checkboxes, and onCreateView builds five collapsible pickers over shared lists.
 * Store and login data are then loaded before the beautician, adviser and room lists are
 * requested. The OkHttp callbacks run off the main thread and pass results to three Handlers,
 * which refresh the adapters, show toasts, or dismiss the dialog and post a sticky EventBus event.
 * Taps in the pickers fill the reve* fields that arrivalStore sends.
 */
package formal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import formal.adapter.AdvFirstAdapter;
import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.BeaAdapter;
import formal.adapter.BeaFirstAdapter;
import formal.adapter.RoomAdapter;
import formal.adapter.TimeQuantumAdapter;
import formal.bean.Adviser;
import formal.bean.Beautician;
import formal.bean.MessageEvent;
import formal.bean.Room;
import formal.bean.StoreInfo;
import formal.bean.TimeQuantum;
import formal.fragment.DrividerItemDecoration;
import formal.twocodedemo.DensityUtil;

import java.io.IOException;
import java.text.ParseException;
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

import utils.DateUtils;
import utils.OkHttpUtils;
import utils.SpaceItemDecoration;

public class InStoreDialog extends DialogFragment {
    /**
     * Header rows that open and close the matching picker list; liFirstBeaAdv wraps the
     * first-visit pickers and is shown or hidden by the server's IsFirst value.
     */
    private LinearLayout liFirstBeaAdv, liFirstAdvSelect, liFirstBeaSelect, liBeaSelect, liRoomSelect, liTimeSelect;
    private TextView firstAdv, firstBea, bea, room, time;
    private ImageView back, iconFirstBea, iconFirstAdv, iconBea, iconRoom, iconTime;
    private CheckBox checkBoxAppoint, checkBoxNoAppoint;
    private RecyclerView mFirstBeaRecyclerView, mFirstAdvRecyclerView, mBeaRecyclerView, mRoomRecyclerView, mTimeRecyclerView;
    /**
     * The is*Select flags record which picker list is open, so a tap on its row either opens it or
     * closes it. isFirst comes from the employee answer. reveAppoint and reveNoAppoint mirror the
     * two checkboxes and are sent as isAppoint and isEnableMulty.
     */
    private boolean isFirst, isFirstBeaSelect, isFirstAdvSelect, isBeaSelect, isRoomSelect, isTimeSelect, reveAppoint, reveNoAppoint;
    private Button save;
    private EditText writeProductContent;
    private BeaFirstAdapter mFirstBeaAdapter;
    private AdvFirstAdapter mFirstAdvAdapter;
    private BeaAdapter mBeaAdapter;
    private List<Beautician> mBeaDatas;
    private List<Adviser> mAdvDatas;
    private List<Room> mRoomDatas;
    private RoomAdapter mRoomAdapter;
    private TimeQuantumAdapter mTimeAdapter;
    private List<TimeQuantum> mTimeDatas;
    /**
     * Time strings tapped since the last completed pair; once it holds two, they become the start
     * and end and it is cleared.
     */
    private List<String> mSecltTimeList;
    /**
     * Slot objects tapped so far, kept so their highlight can be turned off after a pair is
     * chosen.
     */
    private List<TimeQuantum> mSecltTimeQuantumList;
    /**
     * Values sent by arrivalStore. reveBeaId, reveBeaName, startTime and endTime start from the
     * arguments and are replaced by picker taps; brandId and storeId come from loginData; userId
     * and userName come from shared preferences.
     */
    private String userId, userName, reveFirstBea, reveFirstAdv, reveBeaId, reveBeaName, reveRoomId,
            brandId, storeId, startTime, endTime;
    private List<StoreInfo> storeInfoList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //在setContentView之前请求，不然会崩溃
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // attachToRoot is false because the DialogFragment places the returned view in its own
        // window.
        View v = inflater.inflate(R.layout.in_store, container, false);

        liFirstBeaAdv = (LinearLayout) v.findViewById(R.id.lifirstbeaadv);
        liFirstAdvSelect = (LinearLayout) v.findViewById(R.id.lifirstadvselect);
        liFirstBeaSelect = (LinearLayout) v.findViewById(R.id.lifirstbeaselect);
        liBeaSelect = (LinearLayout) v.findViewById(R.id.libeaselect);
        liRoomSelect = (LinearLayout) v.findViewById(R.id.liroomselect);
        liTimeSelect = (LinearLayout) v.findViewById(R.id.litimeselect);

        iconFirstBea = (ImageView) v.findViewById(R.id.iconfirstbea);
        iconFirstAdv = (ImageView) v.findViewById(R.id.iconfirstadv);
        iconBea = (ImageView) v.findViewById(R.id.iconbea);
        iconRoom = (ImageView) v.findViewById(R.id.iconroom);
        iconTime = (ImageView) v.findViewById(R.id.icontime);

        firstAdv = (TextView) v.findViewById(R.id.firstadv);
        firstBea = (TextView) v.findViewById(R.id.firstbea);
        bea = (TextView) v.findViewById(R.id.bea);
        room = (TextView) v.findViewById(R.id.room);
        time = (TextView) v.findViewById(R.id.time);

        mFirstBeaRecyclerView = (RecyclerView) v.findViewById(R.id.firstbeaList);
        mFirstAdvRecyclerView = (RecyclerView) v.findViewById(R.id.firstadvList);
        mBeaRecyclerView = (RecyclerView) v.findViewById(R.id.beaList);
        mRoomRecyclerView = (RecyclerView) v.findViewById(R.id.roomList);
        mTimeRecyclerView = (RecyclerView) v.findViewById(R.id.timeList);

        checkBoxAppoint = (CheckBox) v.findViewById(R.id.checkappoint);
        checkBoxNoAppoint = (CheckBox) v.findViewById(R.id.checknoappoint);
        writeProductContent = (EditText) v.findViewById(R.id.writeproductcontent);

        mBeaDatas = new ArrayList<>();
        mAdvDatas = new ArrayList<>();
        mRoomDatas = new ArrayList<>();
        mTimeDatas = new ArrayList<>();
        mSecltTimeList = new ArrayList<>();
        mSecltTimeQuantumList = new ArrayList<>();

        back = (ImageView) v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        save = (Button) v.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrivalStore();
            }
        });

        // The arguments must be present with these keys; a missing "timeData" list would fail in
        // the loop below.
        time.setText(getArguments().getString("time"));
        reveBeaId = getArguments().getString("employeeId");
        reveBeaName = getArguments().getString("employeeName");
        bea.setText(reveBeaName);
        startTime = getArguments().getString("startTime");
        endTime = getArguments().getString("endTime");
        // Room "0" is what gets sent when no room is picked.
        reveRoomId = "0";
        // Each offered slot is wrapped in an unselected TimeQuantum, in the order the caller gave.
        List<String> times = getArguments().getStringArrayList("timeData");
        for(int i=0;i<times.size();i++) {
            TimeQuantum timeQuantum = new TimeQuantum();
            timeQuantum.setTime(times.get(i));
            timeQuantum.setSelect(false);
            mTimeDatas.add(timeQuantum);
        }
        // One more slot, 30 minutes after the last offered one, is appended so the last slot can
        // also serve as an end point; for a last slot of "17:30" the extra one is "18:00". The
        // list must hold at least one entry, since its last element is read here.
        TimeQuantum extraTimeQuantum = new TimeQuantum();
        extraTimeQuantum.setTime(addTime(mTimeDatas.get(mTimeDatas.size()-1).getTime()));
        mTimeDatas.add(extraTimeQuantum);

        // Each of the five header rows follows the same toggle: when closed, it shows its list and
        // turns the arrow icon 90 degrees; when open, the matching *Close method hides the list
        // and resets the flag.
        liFirstBeaSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFirstBeaSelect == false) {
                    mFirstBeaRecyclerView.setVisibility(View.VISIBLE);
                    iconFirstBea.setRotation(90);
                    isFirstBeaSelect = true;
                } else {
                  firstBeaClose();
                }
            }
        });
        liFirstAdvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFirstAdvSelect == false) {
                    mFirstAdvRecyclerView.setVisibility(View.VISIBLE);
                    iconFirstAdv.setRotation(90);
                    isFirstAdvSelect = true;
                } else {
                    firstAdvClose();
                }
            }
        });
        liBeaSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isBeaSelect == false) {
                    mBeaRecyclerView.setVisibility(View.VISIBLE);
                    iconBea.setRotation(90);
                    isBeaSelect = true;
                } else {
                    beaClose();
                }
            }
        });
        liRoomSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRoomSelect == false) {
                    mRoomRecyclerView.setVisibility(View.VISIBLE);
                    iconRoom.setRotation(90);
                    isRoomSelect = true;
                } else {
                    roomClose();
                }
            }
        });
        liTimeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTimeSelect == false) {
                    mTimeRecyclerView.setVisibility(View.VISIBLE);
                    iconTime.setRotation(90);
                    isTimeSelect = true;
                } else {
                    timeClose();
                }
            }
        });

        // The adapters are built before the request goes out, because the refresh handler notifies
        // four of them. loginData must run before employee, since the request URL uses brandId and
        // storeId.
        setFirstAdvRecyclerView();
        setFirstBeaRecyclerView();
        setBeaRecyclerView();
        setRoomRecyclerView();
        setTimeRecyclerView();
        loginData();
        employee();
        initCheckBox();
        return v;
    }
    /**
     * Sets the checkboxes and flags from the "noappoint" and "appoint" arguments (absent keys read
     * as false) before the listeners are attached, so from then on the flags follow the user's
     * ticks.
     */
    public void initCheckBox() {
        if(getArguments().getBoolean("noappoint") == true) {
            checkBoxNoAppoint.setChecked(true);
            reveNoAppoint = true;
        } else {
            reveNoAppoint = false;
        }
        if(getArguments().getBoolean("appoint") == true) {
            checkBoxAppoint.setChecked(true);
            reveAppoint = true;
        } else {
            reveAppoint = false;
        }

        // Keeps reveAppoint equal to the box's state; the value is sent as isAppoint.
        checkBoxAppoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //勾上复选框后的操作逻辑
                    reveAppoint = true;
                } else {
                    //取消勾选后的操作逻辑
                    reveAppoint = false;
                }
            }
        });
        // Keeps reveNoAppoint equal to the box's state; the value is sent as isEnableMulty.
        checkBoxNoAppoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //勾上复选框后的操作逻辑
                    reveNoAppoint = true;
                } else {
                    //取消勾选后的操作逻辑
                    reveNoAppoint = false;
                }
            }
        });
    }
    /* 刷新员工 */
    private Handler employeeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any arg1 other than 1 or 2 is handled as a room list.
            if(msg.what == 444444) {
                // the answer's rows (arg1: 1 beauticians, 2 advisers, 3 rooms), parsed on the
                // OkHttp thread, replace the shown ones here
                if(msg.arg1 == 1) {
                    mBeaDatas.clear();
                    mBeaDatas.addAll((List<Beautician>) msg.obj);
                } else if(msg.arg1 == 2) {
                    mAdvDatas.clear();
                    mAdvDatas.addAll((List<Adviser>) msg.obj);
                } else {
                    mRoomDatas.clear();
                    mRoomDatas.addAll((List<Room>) msg.obj);
                }
                // The first-visit pickers are shown only when the last answer's IsFirst was true.
                if(isFirst == true) {
                    liFirstBeaAdv.setVisibility(View.VISIBLE);
                } else {
                    liFirstBeaAdv.setVisibility(View.GONE);
                }
                // All four staff and room adapters are notified whichever list changed; the time
                // adapter is left alone.
                mFirstAdvAdapter.notifyDataSetChanged();
                mFirstBeaAdapter.notifyDataSetChanged();
                mBeaAdapter.notifyDataSetChanged();
                mRoomAdapter.notifyDataSetChanged();
            }
        }
    };

    /* 到店成功 */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the dialog may be closed before the arrival answers
            if (getActivity() == null) {
                return;
            }
            // 11111 is sent only when the arrival post answered IsSuccess true.
            switch(msg.what) {
                case 11111:
                    Toast.makeText(getActivity(), "到店成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                    // Posting it as sticky lets a subscriber that registers after this point still
                    // receive the event.
                    EventBus.getDefault().postSticky(new MessageEvent("", "arrivalStoreSuccess"));
                    break;
                default:
                    break;
            }
        }
    };

    /* 显示toast信息 */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch(msg.what) {
                case 222222:
                    // msg.obj holds the server's "Msg" text from a failed arrival, or the
                    // network failure's text.
                    Toast.makeText(getActivity(), String.valueOf((String) msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The first-visit beautician picker and the serving beautician picker share mBeaDatas, so one
     * beautician answer fills both. Each picker is a four-column vertical staggered grid.
     */
    public void setFirstBeaRecyclerView() {
        mFirstBeaAdapter = new BeaFirstAdapter(getActivity());
        mFirstBeaAdapter.setData(mBeaDatas);
        mFirstBeaRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mFirstBeaRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mFirstBeaRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mFirstBeaRecyclerView.setAdapter(mFirstBeaAdapter);

        // 单击事件
        mFirstBeaAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // The position indexes mBeaDatas directly, so the adapter's rows must stay in that
                // list's order. Only reveFirstBea is set, and arrivalStore sends it as the mrss
                // query value.
                firstBea.setText(mBeaDatas.get(position).getbName());
                reveFirstBea = mBeaDatas.get(position).getbId();
                firstBeaClose();
            }
        });
    }
    public void setFirstAdvRecyclerView() {
        mFirstAdvAdapter = new AdvFirstAdapter(getActivity());
        mFirstAdvAdapter.setData(mAdvDatas);
        mFirstAdvRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mFirstAdvRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mFirstAdvRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mFirstAdvRecyclerView.setAdapter(mFirstAdvAdapter);

        // 单击事件
        mFirstAdvAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // The chosen adviser's id is sent as the gws query value.
                firstAdv.setText(mAdvDatas.get(position).getaName());
                reveFirstAdv = mAdvDatas.get(position).getaId();
                firstAdvClose();
            }
        });
    }
    public void setBeaRecyclerView() {
        mBeaAdapter = new BeaAdapter(getActivity());
        mBeaAdapter.setData(mBeaDatas);
        mBeaRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mBeaRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mBeaRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mBeaRecyclerView.setAdapter(mBeaAdapter);

        // 单击事件
        mBeaAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // A tap replaces the employee id and name that came in the arguments.
                bea.setText(mBeaDatas.get(position).getbName());
                reveBeaId = mBeaDatas.get(position).getbId();
                reveBeaName = mBeaDatas.get(position).getbName();
                beaClose();
            }
        });
    }
    public void setRoomRecyclerView() {
        mRoomAdapter = new RoomAdapter(getActivity());
        mRoomAdapter.setData(mRoomDatas);
        mRoomRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mRoomRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mRoomRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mRoomRecyclerView.setAdapter(mRoomAdapter);

        // 单击事件
        mRoomAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // reveRoomId changes from its "0" default only through this tap.
                room.setText(mRoomDatas.get(position).getRoomName());
                reveRoomId = mRoomDatas.get(position).getRoomId();
                roomClose();
            }
        });
    }
    /**
     * Time slots are shown six per row and loaded through the adapter's notifyAdapter rather than
     * setData.
     */
    public void setTimeRecyclerView() {
        mTimeAdapter = new TimeQuantumAdapter(getActivity());
        mTimeAdapter.notifyAdapter(mTimeDatas);
        mTimeRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL));
        mTimeRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        mTimeRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        mTimeRecyclerView.setAdapter(mTimeAdapter);

        // 单击事件
        mTimeAdapter.setOnItemClickListener(new TimeQuantumAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int pos, List<TimeQuantum> mTimeList) {
                // Each tap highlights the slot and appends it; nothing else happens until a second
                // slot is tapped.
                TimeQuantum timeQuantum = mTimeList.get(pos);
                timeQuantum.setSelect(true);
                mTimeAdapter.notifyDataSetChanged();

                mSecltTimeList.add(timeQuantum.getTime());
                mSecltTimeQuantumList.add(timeQuantum);

                // The two times are compared as full date-times on selectDate and ordered. For
                // taps "15:00" then "14:00", the first is not reported earlier, so startTime is
                // "14:00", endTime is "15:00", and the label reads "14:00-15:00".
                if(mSecltTimeList.size() == 2) {//选中2个
                    Log.e("selectDate", getArguments().getString("selectDate"));
                    String compareResult = DateUtils.timeCompare(String.format("%s %s:00", getArguments().getString("selectDate"), mSecltTimeList.get(0)), String.format("%s %s:00", getArguments().getString("selectDate"), mSecltTimeList.get(1)));
                    if(compareResult.equals("c1小于c2")) {
                        startTime = mSecltTimeList.get(0);
                        endTime = mSecltTimeList.get(1);
                        time.setText(String.format("%s-%s", mSecltTimeList.get(0), mSecltTimeList.get(1)));
                    } else {
                        startTime = mSecltTimeList.get(1);
                        endTime = mSecltTimeList.get(0);
                        time.setText(String.format("%s-%s", mSecltTimeList.get(1), mSecltTimeList.get(0)));
                    }
                    // Removes the highlight from the tapped slots, so the next pair starts from an
                    // unmarked grid.
                    for(int i=0;i<mSecltTimeQuantumList.size();i++) {
                        mSecltTimeQuantumList.get(i).setSelect(false);
                    }
                    mTimeAdapter.notifyDataSetChanged();
                    timeClose();
                    // Emptying the strings means the next tap begins a new pair.
                    mSecltTimeList.clear();
                }
            }

        });
    }

    /**
     * The pattern is fixed width, which lets addTime cut out characters 11 to 15 as the HH:mm
     * part.
     */
    private static String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * 时间操作：在lastTime上加30分钟
     */
    public String addTime(String lastTime) {
        // Stays empty and is returned as "" if the date text cannot be parsed.
        String time = "";
        try {
            // Expects selectDate in yyyy-MM-dd and lastTime in HH:mm. The Calendar rolls past
            // midnight but only the time is kept, so "23:45" gives "00:15".
            String lastDate = String.format("%s %s:00", getArguments().getString("selectDate"), lastTime);
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MINUTE, 30);
            String reve = formatDate(calendar.getTime());
            time = reve.substring(11, 16);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Each *Close method hides its list, turns the arrow back to upright (360 degrees is the same
     * as 0), and clears its flag so the next header tap reopens the list.
     */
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
    public void beaClose() {
        mBeaRecyclerView.setVisibility(View.GONE);
        iconBea.setRotation(360);
        isBeaSelect = false;
    }
    public void roomClose() {
        mRoomRecyclerView.setVisibility(View.GONE);
        iconRoom.setRotation(360);
        isRoomSelect = false;
    }
    public void timeClose() {
        mTimeRecyclerView.setVisibility(View.GONE);
        iconTime.setRotation(360);
        isTimeSelect = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // A transparent window background lets the layout's own background and shape show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowParams = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Places the window against the right edge: x is the screen width minus the 500dp width
        // set below, and y is 0.
        windowParams.x = dm.widthPixels - DensityUtil.dip2px(getContext(), 500);  //设置x坐标
        windowParams.y = DensityUtil.dip2px(getContext(), 0);  //设置y坐标
        window.setAttributes(windowParams);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is 500dp wide and as tall as the screen minus 64dp and 49dp.
            dialog.getWindow().setLayout(DensityUtil.dip2px(getContext(), 500), dm.heightPixels - DensityUtil.dip2px(getContext(), 64) - DensityUtil.dip2px(getContext(), 49));
        }
    }

    public void loginData() {
        // Uses the first stored StoreInfo row; at least one row must exist, or get(0) throws.
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        brandId = storeInfoList.get(0).getBrandId();
        storeId = storeInfoList.get(0).getStoreId();

        // The logged-in user's id and name are read from the "ftpFileUrl" preferences, with ""
        // when they are absent.
        SharedPreferences sp = getActivity().getSharedPreferences("ftpFileUrl", Context.MODE_PRIVATE);
        userId = sp.getString("loginUserId", "");
        userName = sp.getString("loginUserName", "");
    }
    public void employee() {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // The request covers the brand, the store and the selected date.
        String url = String.format(Constants.baseUrl + "/api/pad/Reservation/GetEmployee?brandId=%s&storeId=%s&date=%s", brandId, storeId, getArguments().getString("selectDate"));
        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are sent to toastHandler because this callback does not run on the main
                // thread.
                Message msg = new Message();
                msg.what = 222222;
                msg.obj = "网络连接失败";
                toastHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    // Each list is parsed into a list of its own, and the main thread puts it
                    // into the list the adapters show, so a response replaces their contents.
                    JSONObject employeeJson = new JSONObject(result);
                    // set before the refresh messages go, so they show or hide the first-visit
                    // row by this answer (a missing value leaves it hidden)
                    isFirst = employeeJson.optBoolean("IsFirst");
                    // When IsSuccess is false, nothing is sent, so the lists keep what they
                    // showed; only isFirst has been updated.
                    if (employeeJson.getBoolean("IsSuccess")) {
                        JSONArray beaArray = employeeJson.getJSONArray("BeauticianList");
                        // An empty array sends no message, so that list keeps its current
                        // contents.
                        if(beaArray.length() > 0){
                            List<Beautician> beas = new ArrayList<>();
                            for (int i = 0; i < beaArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) beaArray.opt(i);
                                Beautician beautician = new Beautician();
                                beautician.setbId(jsonObject.getString("Id"));
                                beautician.setbName(jsonObject.getString("Name"));
                                beas.add(beautician);
                            }
                            Message msg = new Message();
                            msg.what = 444444;
                            msg.arg1 = 1;
                            msg.obj = beas;
                            employeeHandler.sendMessage(msg);
                        }
                        JSONArray advArray = employeeJson.getJSONArray("AdviserList");
                        if(advArray.length() > 0){
                            List<Adviser> advs = new ArrayList<>();
                            for (int i = 0; i < advArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) advArray.opt(i);
                                Adviser adviser = new Adviser();
                                adviser.setaId(jsonObject.getString("Id"));
                                adviser.setaName(jsonObject.getString("Name"));
                                advs.add(adviser);
                            }
                            Message msg = new Message();
                            msg.what = 444444;
                            msg.arg1 = 2;
                            msg.obj = advs;
                            employeeHandler.sendMessage(msg);
                        }
                        // Rooms use "Value" for the id and "Text" for the name, unlike the staff
                        // lists.
                        JSONArray roomArray = employeeJson.getJSONArray("RoomList");
                        if(roomArray.length() > 0){
                            List<Room> rooms = new ArrayList<>();
                            for (int i = 0; i < roomArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) roomArray.opt(i);
                                Room room = new Room();
                                room.setRoomId(jsonObject.getString("Value"));
                                room.setRoomName(jsonObject.getString("Text"));
                                rooms.add(room);
                            }
                            Message msg = new Message();
                            msg.what = 444444;
                            msg.arg1 = 3;
                            msg.obj = rooms;
                            employeeHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Sends the picked employee, time span, room, product text and reservation id as form fields;
     * brand, store and date go in the same body.
     */
    public void arrivalStore() {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        RequestBody requestBody = new FormBody.Builder()
                .add("EmployeeId", reveBeaId)
                .add("EmployeeName", reveBeaName)
                .add("StartTime", startTime)
                .add("EndTime", endTime)
                .add("ProductName", writeProductContent.getText().toString())
                .add("Room", reveRoomId)
                .add("ReservationId", getArguments().getString("reveId"))
                .add("BrandId", brandId)
                .add("StoreId", storeId)
                .add("Date0", getArguments().getString("selectDate"))
                .build();
        // The first-visit picks and the login user go in the query string. String.format writes a
        // field that was never set as "null", and the checkbox flags as "true" or "false".
        String url = String.format(Constants.baseUrl + "/api/pad/Reservation/Arrive?gws=%s&mrss=%s&loginUserId=%s&loginUserName=%s&isAppoint=%s&isEnableMulty=%s", reveFirstAdv, reveFirstBea, userId, userName, reveAppoint, reveNoAppoint);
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
                    JSONObject jsonObject = new JSONObject(result);
                    // Success goes to myHandler, which dismisses the dialog. A refusal sends the
                    // server's "Msg" text to toastHandler, and the dialog stays open.
                    if(jsonObject.getBoolean("IsSuccess") == true){
                        Message msg = new Message();
                        msg.what = 11111;
                        myHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 222222;
                        msg.obj = jsonObject.getString("Msg").toString();
                        toastHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, requestBody);
    }

}
