/*
 * Shows a dialog for picking entries from a searchable list and gathering them into a selection
 * list, which is posted on the default EventBus when the user confirms. onCreateView builds both
 * RecyclerViews from empty lists. onStart registers with the bus, and that is when sticky events
 * arrive: a JSONArray refills the searchable list and the local database table, and MessageEvents
 * add or remove selected entries by index. Typing in the search view re-reads matching rows from
 * MyDBHelper and rebuilds the upper list through searchHandler. onStop unregisters from the bus
 * and clears its sticky events.
 */
package dialog;

import formal.adapter.SearchBeaAdapter;
import adapter.SelectConsumeBeaAdapter;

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

import formal.bean.MessageEvent;
import formal.bean.SearchBea;
import formal.bean.SelectBea;

import com.example.administrator.twocodedemo.R;

import formal.db.MyDBHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaDialog extends DialogFragment {
    private View v;
    private MyDBHelper dbHelper;
    private RecyclerView recyclerView;
    /**
     * Rows of the upper list. Each search replaces this list, and the JSONArray subscriber appends
     * to it. MessageEvent indices point into it, so an index is only meaningful for what the list
     * holds at that moment.
     */
    private List<SearchBea> beaList;
    private SearchBeaAdapter adapter;
    private SelectConsumeBeaAdapter beaAdapter;
    private RecyclerView beaRecyclerView;

    private RelativeLayout beaDefault;
    private TextView beaIcon;
    /**
     * Entries chosen so far, shown in the lower list. This same list object is handed to the
     * adapter and posted on confirm.
     */
    private List<SelectBea> selectList;
    private TextView cancel;
    private TextView confirm;

    /**
     * Bound to the looper of the thread that builds the fragment. Code 111111 rebuilds the upper
     * list from whatever beaList holds when the message is handled.
     */
    private Handler searchHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 111111:
                    setRecyclerView();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before the dialog's content is set; asking for a window feature after that
        // throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        v = inflater.inflate(R.layout.fragment_consume_bea_dialog, container, false);
        beaList = new ArrayList<>();
        selectList = new ArrayList<>();
        dbHelper = new MyDBHelper(getActivity());

        recyclerView = (RecyclerView) v.findViewById(R.id.beaList);
        beaRecyclerView = (RecyclerView) v.findViewById(R.id.selectBeaList);
        beaDefault = (RelativeLayout) v.findViewById(R.id.beadefault);
        beaIcon = (TextView) v.findViewById(R.id.beaicon);
        /**
         * 设置字体
         */
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
        String experienceStr = "<font color='#cccccc'>&#xe66e;</font>";
        beaIcon.setText(Html.fromHtml(experienceStr));
        beaIcon.setTypeface(iconfont);
        // initUI attaches the listeners first. Both setRecyclerView calls then bind still-empty
        // lists, so beaDefault shows the placeholder until a selection arrives.
        initUI();
        setRecyclerView();
        setSelectBeaRecyclerView();
        beaDefault();

        return v;
    }

    /**
     * Shows the selection list when it has at least one entry, and the placeholder otherwise. It
     * is called after every change to selectList.
     */
    public void beaDefault() {
        if (selectList.size() > 0) {
            beaRecyclerView.setVisibility(View.VISIBLE);
            beaDefault.setVisibility(View.GONE);
        } else {
            beaRecyclerView.setVisibility(View.GONE);
            beaDefault.setVisibility(View.VISIBLE);

        }
    }

    public void initUI() {
        SearchView searchView = (SearchView) v.findViewById(R.id.searchview);
        // 获取该searchView内的文本输入框resId
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // 获取该searchView内的文本输入框
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        textView.setHeight(50);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (null != searchView) {
            try {
                // mSearchPlate is a private field of the platform SearchView, read by reflection
                // to clear its background. If the field is absent, the exception is printed and
                // only this styling is skipped.
                Field underlineId = searchView.getClass().getDeclaredField("mSearchPlate");
                underlineId.setAccessible(true);
                View mSearchPlateView = (View) underlineId.get(searchView);
                mSearchPlateView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                beaList.clear();
                // The query runs on the main thread on every keystroke. Its result replaces
                // beaList, and code 111111 then binds a new adapter to that list.
                beaList = dbHelper.getSearchBeaWithName(getContext(), newText);

                Message msg = new Message();
                msg.what = 111111;
                searchHandler.sendMessage(msg);

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        cancel = (TextView) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm = (TextView) v.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the selection list object itself as a sticky event, so a subscriber gets
                // the same list this dialog fills.
                EventBus.getDefault().postSticky(selectList);
                dismiss();
            }
        });
    }

    /**
     * Creates a new layout manager and adapter on each call, so the scroll position starts over.
     * It is used for the first bind, after each search and after each received row.
     */
    public void setRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter = new SearchBeaAdapter(getActivity()));
        adapter.setData(beaList);
    }

    /**
     * Rebuilding the adapter is how a removal is shown; an addition only notifies the existing
     * adapter.
     */
    public void setSelectBeaRecyclerView() {
        beaRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        beaRecyclerView.setAdapter(beaAdapter = new SelectConsumeBeaAdapter(getActivity()));
        beaAdapter.setData(selectList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any sticky JSONArray or MessageEvent posted earlier. By this
        // point onCreateView has already built the lists and dbHelper that the subscribers use.
        EventBus.getDefault().register(this);
        /**
         * 设置透明背景
         **/
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        /**
         * 设置dialog在父Activity中的位置
         **/
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: on a 1280 by 800 display the window's top-left corner sits at x 192, y 120, and
        // its size is 896 by 560, which leaves 15 percent on every side.
        windowParams.x = (int) (dm.widthPixels * 0.15);
        windowParams.y = (int) (dm.heightPixels * 0.15);
        window.setAttributes(windowParams);
        /**
         * 设置dialog的宽和高
         **/
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.7),
                    (int) (dm.heightPixels * 0.7));
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Clears every sticky event on the default bus, not only the ones this dialog received, so
        // a later registration does not replay an old array or selection.
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    /**
     * Empties the stored table, then turns each object with Id, Name and FaceImage strings into a
     * row. Each row is appended to beaList, shown, and inserted into the database. An object
     * missing a key is printed and skipped while the rest continue. Rows are appended to beaList,
     * not swapped in for it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void beaList(JSONArray jsonArray) {
        dbHelper.deleteAllBea();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                SearchBea searchBea = new SearchBea();
                searchBea.setbId(jsonObject.getString("Id"));
                searchBea.setName(jsonObject.getString("Name"));
                searchBea.setImage(jsonObject.getString("FaceImage"));
                beaList.add(searchBea);
                setRecyclerView();

                dbHelper.insertSearchBea(searchBea);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * password holds a decimal index, into beaList for selectBea or into selectList for beaClear.
     * A non-numeric value or an out-of-range index throws here. Any other name is ignored. Each
     * new selection copies the wages argument.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void selectBeaList(MessageEvent event) {
        if (event.name.equals("selectBea")) {
            SearchBea searchBea = beaList.get(Integer.parseInt(event.password));
            SelectBea selectBea = new SelectBea();
            selectBea.setbId(searchBea.getbId());
            selectBea.setName(searchBea.getName());
            selectBea.setWages(getArguments().getString("wages"));
            selectList.add(selectBea);

            beaDefault();
            beaAdapter.notifyDataSetChanged();
        } else if (event.name.equals("beaClear")) {
            selectList.remove(selectList.get(Integer.parseInt(event.password)));
            beaDefault();
            setSelectBeaRecyclerView();
        }
    }
}
