/*
 * Shows a StoreList as a list of store names, using the shared employee row layout. Taps do
 * nothing.
 */
package formal.adapter;

import android.content.Context;
import android.view.View;

import com.example.administrator.twocodedemo.R;

import formal.bean.StoreList;

public class StoreAdapter extends BaseRecyclerViewAdapter<StoreList> {
    private Context mContext;

    public StoreAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.employee_item;
    }

    @Override
    protected void onItemClickListener(View itemView, int position, StoreList s) {

    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, StoreList s) {
        // Only the nickname view is filled, and it gets the store name.
        holder.setText(R.id.nickname,s.getStoreName());
    }
}
