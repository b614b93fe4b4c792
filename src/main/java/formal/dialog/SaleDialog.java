/*
 * Shows a list of salespeople to pick from, filled by a sticky EventBus event that carries a
 * JSONArray. onStart registers the fragment, so salesData receives the array, builds one SalesMan
 * per element and rebinds the list. onStop unregisters and removes every sticky event. Confirm
 * posts the rows marked "1" as a sticky event, each with rate "100". Cancel resets the marks and
 * closes.
 */
package formal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.TextView;

import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import formal.adapter.SalesManAdapter;
import formal.bean.SalesMan;
import formal.twocodedemo.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleDialog extends DialogFragment {
    private RecyclerView recyclerView;
    private TextView cancel;
    private TextView confirm;
    private List<SalesMan> salesManList;
    private List<SalesMan> selectSalesManList;
    private SalesManAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        salesManList = new ArrayList<>();
        selectSalesManList = new ArrayList<>();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.fragment_pay, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        confirm = (TextView) v.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row marked "1" is added to selectSalesManList and then given rate "100".
                // The list holds the same objects, so the posted rows carry that rate.
                for (int i = 0; i < salesManList.size(); i++) {
                    SalesMan sales = salesManList.get(i);
                    if (sales.getSalesSelect().equals("1")) {
                        selectSalesManList.add(sales);
                        sales.setSalesRate("100");
                    }
                }
                EventBus.getDefault().postSticky(selectSalesManList);
                dismiss();
            }
        });
        cancel = (TextView) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the marks on these SalesMan objects to "0" before closing, so nothing
                // stays selected.
                for (int i = 0; i < salesManList.size(); i++) {
                    SalesMan sales = salesManList.get(i);
                    if (sales.getSalesSelect().equals("1")) {
                        sales.setSalesSelect("0");
                    }
                }
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering as a sticky subscriber delivers the latest posted JSONArray to salesData
        // right away. This happens after onCreateView has created salesManList and recyclerView.
        EventBus.getDefault().register(this);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = getActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, on a 1280x800 screen the dialog sits at x=819, y=168 and is 396 pixels
        // wide. Its height is 400dp, converted to pixels by DensityUtil.
        windowParams.x = (int) (dm.widthPixels * 0.64);
        windowParams.y = (int) (dm.heightPixels * 0.21);
        window.setAttributes(windowParams);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.31), DensityUtil.dip2px(getContext(), 400));
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Clears every sticky event on the default bus, not only the sales array.
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    /**
     * MainThread mode runs this on the main thread, so it can touch the RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MainThread, sticky = true)
    public void salesData(JSONArray saleArray) {
        // An empty array adds nothing. Each element needs "Value" and "Text". Because the try is
        // inside the loop, a failing element is skipped and the others are still added.
        if (saleArray.length() > 0) {
            for (int i = 0; i < saleArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) saleArray.opt(i);
                    SalesMan salesMan = new SalesMan();
                    salesMan.setSalesId(jsonObject.getString("Value"));
                    salesMan.setSalesText(jsonObject.getString("Text"));
                    salesMan.setSalesSelect("0");
                    salesManList.add(salesMan);
                    setRecyclerView();
                } catch (Exception e) {

                }
            }
        }
    }

    public void setRecyclerView() {
        // Creates a new layout manager and adapter on each call and binds the whole salesManList
        // again.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SalesManAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setData(salesManList);
    }


}
