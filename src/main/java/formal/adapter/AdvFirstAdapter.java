/*
 * Puts each Adviser's aName into the nickname view of employee_item. A row tap adds no behaviour
 * here, so BaseRecyclerViewAdapter passes the Adviser straight to the caller's listener.
 */
package formal.adapter;

import android.content.Context;
import android.view.View;

import com.example.administrator.twocodedemo.R;

import formal.bean.Adviser;

/**
 * Advisers by name in the shared employee_item cell; the caller's listener takes the pick.
 */
public class AdvFirstAdapter extends BaseRecyclerViewAdapter<Adviser> {

    public AdvFirstAdapter(Context context) {
        super(context);
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.employee_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, Adviser data) {
        holder.setText(R.id.nickname, data.getaName());
    }

    /**
     * This does nothing; the base class then calls the caller's OnItemClickListener, if one is
     * set.
     */
    @Override
    protected void onItemClickListener(View itemView, int position, Adviser data) {
    }
}
