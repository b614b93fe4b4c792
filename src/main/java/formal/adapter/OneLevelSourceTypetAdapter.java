package formal.adapter;

import android.content.Context;
import android.view.View;

import com.example.administrator.twocodedemo.R;

import formal.bean.OneLevelSourceType;

/**
 * First-level customer sources by name in the shared employee_item cell, like
 * TwoLevelSourceTypetAdapter; the caller's listener takes the pick.
 */
public class OneLevelSourceTypetAdapter extends BaseRecyclerViewAdapter<OneLevelSourceType> {

    public OneLevelSourceTypetAdapter(Context context) {
        super(context);
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.employee_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, OneLevelSourceType data) {
        holder.setText(R.id.nickname, data.getSourceName());
    }

    @Override
    protected void onItemClickListener(View itemView, int position, OneLevelSourceType data) {
    }
}
