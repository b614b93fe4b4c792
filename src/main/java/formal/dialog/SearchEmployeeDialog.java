/*
 * Shows a dialog for searching employees by number or by name and picking one. Typing schedules a
 * delayed check, and once the text has settled myHandler calls addEmployee. addEmployee sends a
 * GET request and, from the network callback, posts either the parsed rows to recyclerHandler or a
 * message text to toastHandler. recyclerHandler refills mEmployeeDatas, the list the adapter also
 * holds. Tapping a row hands the employee's id and name to the target fragment and dismisses.
 * onCreateView must find every view before calling searchReverDialog, which wires the listeners
 * and creates the adapter that clearEmployeeSearchData needs.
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
import formal.adapter.EmployeeAdapter;
import formal.bean.Employee;
import formal.bean.StoreInfo;
import formal.fragment.DrividerItemDecoration;
import formal.twocodedemo.DensityUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class SearchEmployeeDialog extends DialogFragment {
	private ImageView deleteText;
	private EditText search;
	private TextView addCustomer;
	private TextView allCount;
	private LinearLayout llAllCount;
	private FrameLayout frSpinner;
	private LinearLayout llspinner;
	private TextView selectText;
	private TextView addCustomerTitle;
	private ImageView addCustomerBack;
	private LinearLayout llWhiteSpace;
	private TextView spinnerNo;
	private TextView spinnerName;
	private TextView spinnerTel;
	/**
	 * Search mode: 1 sends the text as the employee number, 2 sends it as the name. It starts at 1
	 * in searchReverDialog and changes only through the two dropdown entries.
	 */
	private int spinnerType;
	/**
	 * Written on the network callback thread from SearchCount, and read on the main thread when
	 * the count line is built.
	 */
	private int total;
	private RelativeLayout imageLyout;
	private RelativeLayout topLayout;
	private View convertViewReve;
	private RecyclerView mRecyclerView;
	private List<Employee> mEmployeeDatas;
	private EmployeeAdapter mEmployeeAdapter;
	private String searchData;
	private String brandId;
	private String storeId;
	private String sText;
	private List<StoreInfo> storeInfoList;
	private String writeCompletePhoneNumber;
	private String beforeSearchData;
	private String afterChangeData;
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the dialog. That
	 * lets network callbacks hand work back to that thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 11111) {
				// The search uses sText as it is when the message is handled, not the value
				// compared in the delayed run.
				String data = sText;
				addEmployee(data);
				searchData = data;
			}
		}
	};
	private Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// the dialog may be closed before a failing search answers
			if (getActivity() == null) {
				return;
			}
			// obj carries the text to show: either a fixed network-failure text or the server's
			// Msg field.
			if (message.what == 222222) {
				Toast.makeText(getActivity(),
						String.valueOf(message.obj), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	private Handler recyclerHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 33333) {
				// the answer's rows, parsed on the OkHttp thread, replace the shown ones here
				mEmployeeDatas.clear();
				mEmployeeDatas.addAll((List<Employee>) message.obj);
				mEmployeeAdapter.notifyDataSetChanged();
				String count;
				// With more than two rows the line always reports 2 shown; otherwise it reports
				// the row count. For example, total 10 with 5 rows gives 10 and 2, and total 1
				// with 1 row gives 1 and 1.
				if (mEmployeeDatas.size() > 2) {
					count = String.format("搜索结果为%s条，当前显示2条", total);
				} else {
					count = String.format("搜索结果为%s条，当前显示%s条", total,
							mEmployeeDatas.size());
				}
				llAllCount.setVisibility(View.VISIBLE);
				allCount.setText(count);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Title removal has to be requested before the window gets its content, which is why it
		// comes before the layout is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.add_customer, container, false);
		mEmployeeDatas = new ArrayList<>();
		// At least one stored StoreInfo row is required, or get(0) throws. The first row's brand
		// id is sent with every search.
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
		// Runs last because it attaches listeners to, and builds the adapter for, the views found
		// above.
		searchReverDialog();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams windowParams = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Offsets the window by the screen width minus 500 dp. On a 1920 px wide screen where 500
		// dp is 1000 px, x is 920.
		windowParams.x = dm.widthPixels - DensityUtil.dip2px(getContext(), 500);
		windowParams.y = DensityUtil.dip2px(getContext(), 0);
		window.setAttributes(windowParams);
		Dialog dialog = getDialog();
		if (dialog != null) {
			// The window is 500 dp wide and as tall as the screen minus 64 dp and 49 dp. With a
			// 1200 px screen where those convert to 128 and 98 px, the height is 974 px.
			dialog.getWindow().setLayout(
					DensityUtil.dip2px(getContext(), 500),
					dm.heightPixels
							- DensityUtil.dip2px(getContext(), 64)
							- DensityUtil.dip2px(getContext(), 49));
		}

	}

	protected void searchReverDialog() {
		addCustomer.setVisibility(View.GONE);
		// 设置搜索框的获取焦点和点击监听操作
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
		// Empties the result list before closing, so reopening the same fragment does not show old
		// rows.
		addCustomerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearEmployeeSearchData();
				dismiss();
			}
		});
		// The dropdown opens only here. Tapping the blank area, focusing or tapping the box, or
		// typing hides it again.
		frSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llspinner.setVisibility(View.VISIBLE);
			}
		});
		selectText.setText("员工编号");
		spinnerType = 1;
		spinnerNo.setText("员工编号");
		// Switching mode empties the box and the rows. The empty text reaches afterTextChanged
		// with length 0, so no search is scheduled.
		spinnerNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectText.setText("员工编号");
				llspinner.setVisibility(View.GONE);
				spinnerType = 1;
				search.setText("");
				clearEmployeeSearchData();
			}
		});
		spinnerName.setText("姓名");
		spinnerName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectText.setText("姓名");
				llspinner.setVisibility(View.GONE);
				spinnerType = 2;
				search.setText("");
				clearEmployeeSearchData();
			}
		});
		setIvDeleteTextOnClick();
		setESearchTextChanged();
		setEmployeeRecyclerView();
	}

	/**
	 * Clears the list shared with the adapter and redraws it. setEmployeeRecyclerView must have
	 * run first, or mEmployeeAdapter is null.
	 */
	public void clearEmployeeSearchData() {
		mEmployeeDatas.clear();
		mEmployeeAdapter.notifyDataSetChanged();
	}

	private void setIvDeleteTextOnClick() {
		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				search.setText("");
			}
		});
	}

	private void setESearchTextChanged() {
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				llspinner.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable editable) {

				sText = editable.toString();
				// Clearing the box hides the delete icon and the count line but leaves any listed
				// rows in place.
				if (editable.length() == 0) {
					deleteText.setVisibility(View.GONE);
					llAllCount.setVisibility(View.GONE);
				} else {
					beforeSearchData = search.getText().toString();
					deleteText.setVisibility(View.VISIBLE);
					// search only once the text has stayed unchanged for 800 ms: each run
					// compares the text of its own edit with the text now, so only the last
					// edit's run searches, and none after the box is cleared
					final String editData = beforeSearchData;
					// This Handler is created inside a text callback on the main thread, so run()
					// reads the EditText on that thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							afterChangeData = search.getText().toString();
							if (editData.equals(afterChangeData)) {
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
	 * Only one of the two query parameters carries the text; the other is sent empty. In name
	 * mode, "Li Na" becomes NO= and Name=Li+Na after URL encoding.
	 */
	public void addEmployee(String data) {
		String employeeNo;
		if (spinnerType == 1) {
			employeeNo = data;
		} else {
			employeeNo = "";
		}
		String employeeName;
		if (spinnerType == 2 ) {
			employeeName = data;
		} else {
			employeeName = "";
		}
		// UTF-8 is a charset every Java platform must support. If encoding failed anyway, the
		// unencoded values would be used.
		try {
			employeeNo = URLEncoder.encode(employeeNo, "UTF-8");
			employeeName = URLEncoder.encode(employeeName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		OkHttpUtils okHttpUtils = new OkHttpUtils(20);
		String url = String.format(Constants.baseUrl
						+ "/api/pad/Member/GetSearchEmployee?Brandid=%s&NO=%s&Name=%s",
				brandId, employeeNo, employeeName);
		// The request runs asynchronously and its callbacks may run off the main thread. For that
		// reason, results reach the views only through the handlers.
		okHttpUtils.getEnqueue(url, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = new Message();
				msg.what = 222222;
				msg.obj = "网络连接失败";
				toastHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				try {
					String result = response.body().string();
					JSONObject customerJson = new JSONObject(result);
					// SearchCount is read before IsSuccess is checked, so total changes even on a
					// failed answer. If the field is missing, the JSONException below is the only
					// effect.
					total = customerJson.getInt("SearchCount");
					if (customerJson.getBoolean("IsSuccess")) {
						List<Employee> employees = new ArrayList<>();
						String searchEmps = customerJson
								.getString("SearchEmps");
						// getString returns text whether SearchEmps is an array or a string
						// holding one, and JSONArray parses either.
						JSONArray jsonArray = new JSONArray(searchEmps);
						// An empty array still sends an empty list, which clears the shown rows
						// and reports the count.
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray
										.opt(i);
								Employee employee = new Employee();
								employee.setEmployeeId(jsonObject
										.getString("Id"));
								employee.setEmployeeName(jsonObject
										.getString("Name"));
								employee.setEmployeeNo(jsonObject
										.getString("NO"));
								employees.add(employee);
							}
						}
						Message msg = new Message();
						msg.what = 33333;
						msg.obj = employees;
						recyclerHandler.sendMessage(msg);
					} else {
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

	public void setEmployeeRecyclerView() {
		mEmployeeAdapter = new EmployeeAdapter(getActivity());
		// The adapter gets the same list object that recyclerHandler and clearEmployeeSearchData
		// modify in place, so it must never be replaced by a new list.
		mEmployeeAdapter.setData(mEmployeeDatas);
		mRecyclerView.setLayoutManager(new RecyclerViewLinearLayoutManager(
				getActivity()));
		mRecyclerView.setAdapter(mEmployeeAdapter);
		mRecyclerView
				.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(
						getActivity(), 5)));
		mRecyclerView.addItemDecoration(new DrividerItemDecoration(
				getActivity(), 0));
		mEmployeeAdapter
				.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View itemView, int position,
							Object o) {
						// Without a target fragment a tap does nothing. Otherwise the result goes
						// out with request code 3 and RESULT_OK, and the id and name travel under
						// the two extra keys.
						if (getTargetFragment() != null) {
							Intent intent = new Intent();
							intent.putExtra("backtwoLevelId",
									mEmployeeDatas.get(position).getEmployeeId());
							intent.putExtra("backTwoLevelName",
									mEmployeeDatas.get(position)
											.getEmployeeName());
							getTargetFragment().onActivityResult(
									3, Activity.RESULT_OK, intent);
							dismiss();
							// Clearing after dismiss still works, because the list and adapter
							// objects outlive the closed dialog.
							clearEmployeeSearchData();
						}
					}
				});
	}
}
