/*
 * Shows a dialog for finding entries in a local database by name, picking some into a second list,
 * and handing the picked list to other screens through EventBus. A sticky JSONArray event replaces
 * the stored entries and fills beaList, and typing in the SearchView reloads beaList from the
 * database. MessageEvent posts carry a list index in their password field and either add a picked
 * entry to selectList or remove one. onCreateView builds the view and both adapters before onStart
 * registers on the bus, because the subscriber methods use them. Confirm posts selectList as a
 * sticky event, and onStop unregisters and clears every sticky event on the default bus.
 */
package formal.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import formal.adapter.SearchBeaAdapter;
import formal.adapter.SelectConsumeBeaAdapter;
import formal.bean.MessageEvent;
import formal.bean.SearchBea;
import formal.bean.SelectBea;
import formal.db.MyDBHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaDialog extends DialogFragment {

    private View v;
    private TextView cancel,confirm,beaIcon;
    private RecyclerView recyclerView,beaRecyclerView;
    /**
     * Rows shown in the upper list. Each search replaces it, and each JSONArray event appends to
     * it.
     */
    private List<SearchBea> beaList;
    /**
     * Entries picked so far. Its size decides whether the list or the placeholder is shown, and it
     * is the payload posted on confirm.
     */
    private List<SelectBea> selectList;
    private SearchBeaAdapter adapter;
    private SelectConsumeBeaAdapter beaAdapter;
    private MyDBHelper dbHelper;
    private RelativeLayout beaDefault;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        v=inflater.inflate(R.layout.fragment_consume_bea_dialog,container,false);
        beaList=new ArrayList<SearchBea>();
        selectList=new ArrayList<SelectBea>();
        dbHelper=new MyDBHelper(getActivity());
        recyclerView=v.findViewById(R.id.beaList);
        beaRecyclerView=v.findViewById(R.id.selectBeaList);
        beaDefault=v.findViewById(R.id.beadefault);
        //小恋爱表情
        beaIcon=v.findViewById(R.id.beaicon);
        // The HTML entity is a glyph in the bundled icon font, so the view must use that typeface
        // to draw it as an icon. Html.fromHtml applies the grey colour.
        Typeface iconfont=Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
        String experienceStr = "<font color='#cccccc'>&#xe66e;</font>";
        beaIcon.setText(Html.fromHtml(experienceStr));
        beaIcon.setTypeface(iconfont);
        initUI();
        setRecyclerView();
        setSelectBeaRecyclerView();
        beaDefault();
        return v;
    }

    /**
     * Shows the picked list when it has at least one entry and the placeholder when it is empty.
     * Call it after every change to selectList so the two views stay in step.
     */
    public void beaDefault(){
        if(selectList.size()>0){
            beaRecyclerView.setVisibility(View.VISIBLE);
            beaDefault.setVisibility(View.GONE);
        }
        else {
            beaRecyclerView.setVisibility(View.GONE);
            beaDefault.setVisibility(View.VISIBLE);
        }
    }

    public void initUI(){
        //设置监听事件
        final SearchView searchView = (SearchView)v.findViewById(R.id.searchview);
        // SearchView has no public accessor for its inner text field, so the framework id is
        // looked up by name and used to style that field.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        textView.setHeight(50);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        //去除searchview下方的蓝线
        if (searchView != null) {
            // Reads the private mSearchPlate field by reflection to clear its background. If the
            // field does not exist on the running platform, the exception is printed and the
            // SearchView keeps its default look.
            try {
                Field underlineId = searchView.getClass().getDeclaredField("mSearchPlate");
                underlineId.setAccessible(true);
                View underlineView = (View) underlineId.get(searchView);
                underlineView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                //每次输入将beaList清空
                beaList.clear();
                // Every keystroke, including one that empties the box, queries the database with
                // the whole current text. The list refresh is then sent through searchHandler
                // rather than done here.
                beaList=dbHelper.getSearchBeaWithName(getContext(),s);
                Message msg=new Message();
                msg.what=111111;
                searchHandler.sendMessage(msg);
                return false;
            }
        });

        cancel=v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });

        confirm=v.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //在事件总线发送选择小恋爱的list（postSticky发送粘性事件）
                EventBus.getDefault().postSticky(selectList);
                dismiss();
            }
        });
    }

    /**
     * Handles only code 111111, which must match the one sent from onQueryTextChange, and rebuilds
     * the result list from the new beaList.
     */
    private Handler searchHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==111111){
                setRecyclerView();
            }
        }
    };

    /**
     * Makes a new layout manager and adapter on every call, so the list is rebound from scratch
     * and goes back to the top. It runs once per search and once per row of a JSONArray event.
     */
    public void setRecyclerView(){
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter=new SearchBeaAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setData(beaList);
    }

    public void setSelectBeaRecyclerView(){
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity());
        beaRecyclerView.setLayoutManager(layoutManager);
        beaAdapter=new SelectConsumeBeaAdapter(getActivity());
        beaRecyclerView.setAdapter(beaAdapter);
        beaAdapter.setData(selectList);
    }

    @Override
    public void onStart() {
        super.onStart();
        //订阅
        EventBus.getDefault().register(this);
        // Registration happens here rather than in onCreateView, so a sticky JSONArray or
        // MessageEvent is delivered only after the views and adapters exist.
        Window window=this.getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Places the dialog 15% in from the left and top and sizes it to 70% of each screen
        // dimension, which centres it. On a 1280×800 screen it starts at (192, 120) and measures
        // 896×560.
        WindowManager.LayoutParams windowParams=window.getAttributes();
        windowParams.gravity= Gravity.TOP|Gravity.LEFT;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowParams.x=(int)(dm.widthPixels*0.15);
        windowParams.y=(int)(dm.heightPixels*0.15);
        window.setAttributes(windowParams);
        Dialog dialog=getDialog();
        if(dialog !=null){
            int width= (int) (dm.widthPixels*0.7);
            int height= (int) (dm.heightPixels*0.7);
            dialog.getWindow().setLayout(width, height);
        }
    }
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);//反注册EventBus
        //清除所有事件粘性事件
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    /**
     * Receives any JSONArray posted on the default bus, including the last sticky one at
     * registration, on the main thread so it can touch views. Stored entries are deleted first.
     * Then each object with Id, Name and FaceImage is appended to beaList and inserted into the
     * database. An object missing a key is skipped, and the rows before it stay.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MainThread)
    public void beaList(JSONArray beaArray){
        //先将数据库中小恋爱信息全部清除
        dbHelper.deleteAllBea();
        for(int i=0;i<beaArray.length();i++){
            try{
                //通过遍历将小恋爱列表添加到小恋爱集合中
                JSONObject jsonObject=(JSONObject)beaArray.opt(i);
                SearchBea searchBea=new SearchBea();
                searchBea.setbId(jsonObject.getString("Id"));
                searchBea.setName(jsonObject.getString("Name"));
                searchBea.setImage(jsonObject.getString("FaceImage"));
                beaList.add(searchBea);
                // Rebuilds the adapter after every row, so a 10-row array rebinds the list 10
                // times.
                setRecyclerView();
                dbHelper.insertSearchBea(searchBea);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The password field carries a list index: for selectBea it indexes beaList, and for beaClear
     * it indexes selectList. A non-numeric or out-of-range value throws here.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MainThread)
    public void selectBeaList(MessageEvent event){
        if(event.name.equals("selectBea")){
            SearchBea select=beaList.get(Integer.parseInt(event.password));
            SelectBea selectBea=new SelectBea();
            selectBea.setbId(select.getbId());
            selectBea.setName(select.getName());
            // Every picked entry gets the same wages value from the fragment arguments. Picking
            // the same row twice adds two entries.
            selectBea.setWages(getArguments().getString("wages"));
            selectList.add(selectBea);
            beaDefault();
            // An addition only needs a notify on the existing adapter, while the removal branch
            // below rebuilds the adapter instead.
            beaAdapter.notifyDataSetChanged();
        }
        else if(event.name.equals("beaClear")){
            selectList.remove(selectList.get(Integer.parseInt(event.password)));
            beaDefault();
            setSelectBeaRecyclerView();
        }
    }
}
