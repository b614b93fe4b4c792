/*
 * Shows a side dialog listing payment modes that arrive as a sticky JSONArray of objects with
 * Value and Text, and returns the ones the user checks. Each mode carries a select flag: "0"
 * unchecked, "1" checked, "2" set by a confirm. Confirm posts the checked modes as a sticky list
 * and marks them "2", while cancel turns "1" back to "0" and leaves "2" alone. The fragment
 * registers on EventBus in onStart, after its views exist, and in onStop it unregisters and clears
 * every sticky event on the default bus.
 */
package formal.dialog;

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

import formal.adapter.PayModeAdapter;
import formal.bean.PayMode;
import formal.twocodedemo.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayDialog extends DialogFragment {

    private PayModeAdapter adapter;
    private RecyclerView recyclerView;
    private TextView cancel,confirm,payMode;
    /**
     * payModeList holds every mode received. selectPayModeList is filled when confirm is pressed
     * and is the payload it posts.
     */
    private List<PayMode> payModeList,selectPayModeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        payModeList=new ArrayList<PayMode>();
        selectPayModeList=new ArrayList<>();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v=inflater.inflate(R.layout.fragment_pay,container,false);
        recyclerView=v.findViewById(R.id.list);
        payMode=v.findViewById(R.id.paymode);

        confirm=v.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(int i=0;i<payModeList.size();i++){
                    PayMode pay=payModeList.get(i);
                    //1为被勾选中
                    if(pay.getPaySelect().equals("1")){
                        selectPayModeList.add(pay);
                        // Marking the mode "2" keeps a later cancel from unchecking it, since
                        // cancel resets only "1".
                        pay.setPaySelect("2");
                    }
                }
                EventBus.getDefault().postSticky(selectPayModeList);
                dismiss();
            }
        });

        cancel=v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(int i=0;i<payModeList.size();i++){
                    PayMode pay=payModeList.get(i);
                    if(pay.getPaySelect().equals("1")){
                       pay.setPaySelect("0");
                    }
                }
                dismiss();
            }
        });
        return v;
    }

    //show()调用
    @Override
    public void onStart() {
        super.onStart();
        //订阅
        EventBus.getDefault().register(this);
        Window window=this.getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowParams=window.getAttributes();
        windowParams.gravity= Gravity.TOP|Gravity.LEFT;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window starts 64% across and 21% down and is 31% of the screen wide. On a
        // 1280-pixel-wide screen, x is 819 and the width is 396, so the right edge sits at 1215.
        windowParams.x=(int)(dm.widthPixels*0.64);
        windowParams.y=(int)(dm.heightPixels*0.21);
        window.setAttributes(windowParams);
        Dialog dialog=getDialog();
        if(dialog !=null){
            int width= (int) (dm.widthPixels*0.31);
            // The height comes from DensityUtil.dip2px for 400 rather than from a share of the
            // screen.
            int height= DensityUtil.dip2px(getContext(), 400);
            dialog.getWindow().setLayout(width,height);
        }
    }

    //dismiss()调用
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);//反注册EventBus
        //清除所有事件粘性事件
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    /**
     * Receives any JSONArray posted on the default bus, on the main thread. Rows are appended and
     * each starts unchecked. A row missing Value or Text is skipped without notice, and the
     * adapter is rebuilt after every row.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MainThread)
    public void payData(JSONArray payArray){
        if(payArray.length()>0){
            for(int i=0;i<payArray.length();i++){
                try{
                    JSONObject jsonObject=(JSONObject) payArray.opt(i);
                    PayMode payMode=new PayMode();
                    payMode.setPayId(jsonObject.getString("Value"));
                    payMode.setPayText(jsonObject.getString("Text"));
                    payMode.setPaySelect("0");
                    payModeList.add(payMode);
                    setRecyclerView();
                }catch (Exception ignored){
                }
            }
        }
    }

    /**
     * Creates a new layout manager and adapter on each call, so the list is rebound from scratch
     * and loses its scroll position.
     */
    public void setRecyclerView(){
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter=new PayModeAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setData(payModeList);
    }
}
