/*
 * Shows the second-level source types passed in its arguments as a three-column grid under the
 * given title, and returns the tapped entry's id and name to the target fragment. The caller must
 * set a Bundle with a parcelable list under "twoList" and a title under "sourceTypeName";
 * onCreateView reads both before setTwoLevelSourceTypeRecyclerView builds the grid. onStart then
 * sizes and places the window with the same sums as SearchMemberDialog.
 */
package formal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.twocodedemo.R;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.adapter.TwoLevelSourceTypetAdapter;
import formal.bean.TwoLevelSourceType;
import formal.fragment.DrividerItemDecoration;
import formal.twocodedemo.DensityUtil;

import java.util.List;

import utils.SpaceItemDecoration;

public class TwoLevelDialog extends DialogFragment {
    private RecyclerView twoLevelList;
    private TextView twoLevelTitle;
    private List<TwoLevelSourceType> mTwoLevelSourceTypeDatas;
    private TwoLevelSourceTypetAdapter mTwoLevelSourceTypeAdapter;
    private EditText writeName;

    /**
     * Set on every tap, even when there is no target fragment to receive the result.
     */
    private String readSourceName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.two_level, container, false);

        twoLevelTitle = (TextView) v.findViewById(R.id.twoleveltitle);
        twoLevelList = (RecyclerView) v.findViewById(R.id.twolevellist);

        writeName = (EditText) v.findViewById(R.id.writemembername);

        // getArguments is null if the caller set no Bundle, and the next line would then throw
        // NullPointerException.
        Bundle bundle = getArguments();
        mTwoLevelSourceTypeDatas = bundle.getParcelableArrayList("twoList");
        twoLevelTitle.setText(bundle.getString("sourceTypeName"));
        setTwoLevelSourceTypeRecyclerView();


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//把系统自带的背景去掉
        WindowManager.LayoutParams wlp = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // With a 1280 px screen and dip2px giving 750 for 500, x is 530, the same as in
        // SearchMemberDialog.
        wlp.x = dm.widthPixels - DensityUtil.dip2px(getContext(), 500);
        wlp.y = DensityUtil.dip2px(getContext(), 0);

        window.setAttributes(wlp);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The height leaves out dip2px of 64 and of 49 from the screen height, matching
            // SearchMemberDialog.
            dialog.getWindow().setLayout(DensityUtil.dip2px(getContext(), 500),
                    dm.heightPixels - DensityUtil.dip2px(getContext(), 64) - DensityUtil.dip2px(getContext(), 49));
        }
    }

    public void setTwoLevelSourceTypeRecyclerView() {
        mTwoLevelSourceTypeAdapter = new TwoLevelSourceTypetAdapter(getActivity());
        // The adapter gets the list taken from the arguments, so positions in onItemClick index
        // that same list.
        mTwoLevelSourceTypeAdapter.setData(mTwoLevelSourceTypeDatas);

        // Three columns, filled vertically.
        twoLevelList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        twoLevelList.addItemDecoration(new DrividerItemDecoration(getActivity(), 1));
        twoLevelList.addItemDecoration(new SpaceItemDecoration(0));
        twoLevelList.setAdapter(mTwoLevelSourceTypeAdapter);

        mTwoLevelSourceTypeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object o) {
                readSourceName = mTwoLevelSourceTypeDatas.get(position).getSourceName();
                if (getTargetFragment() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("backtwoLevelId", mTwoLevelSourceTypeDatas.get(position).getSourceId());
                    intent.putExtra("backTwoLevelName", mTwoLevelSourceTypeDatas.get(position).getSourceName());
                    // Request code 1 lets the target tell this picker's result from
                    // SearchMemberDialog's code 2, since both use the same extra keys.
                    getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);
                    dismiss();
                }
            }
        });
    }

}
