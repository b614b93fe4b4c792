/*
 * Lists TwoLevelSourceType items with the employee_item layout, showing each item's source name in
 * the nickname view. Taps are received but produce no action here.
 */
package formal.adapter;

import android.content.Context;
import android.view.View;

import com.example.administrator.twocodedemo.R;

import formal.bean.TwoLevelSourceType;

public class TwoLevelSourceTypetAdapter extends BaseRecyclerViewAdapter<TwoLevelSourceType> {

    private Context mContext;

    public TwoLevelSourceTypetAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.employee_item;
    }

    @Override
    protected void onItemClickListener(View itemView, int position, TwoLevelSourceType data) {

    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, TwoLevelSourceType twoLevelSourceType) {
        holder.setText(R.id.nickname, twoLevelSourceType.getSourceName());
    }

}
