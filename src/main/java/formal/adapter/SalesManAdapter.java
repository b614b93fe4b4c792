/*
 * Shows each SalesMan as a row with its text and a check mark, coloured by the bean's selection
 * code, and lets a tap flip that code. BaseRecyclerViewAdapter asks inflaterItemLayout for the row
 * layout, calls bindData for each visible row and calls onItemClickListener on a tap. The tap
 * edits the bean in place and then redraws every row, so bindData repaints from the new code.
 */
package formal.adapter;

import android.content.Context;
import android.view.View;

import com.example.administrator.twocodedemo.R;

import formal.bean.SalesMan;

public class SalesManAdapter extends BaseRecyclerViewAdapter<SalesMan> {
    private Context mContext;

    public SalesManAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.fragment_pay_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, final SalesMan salesMan) {
        holder.setText(R.id.paytext, salesMan.getSalesText());
        holder.setText(R.id.paystate, "√");
        // The code is compared as a string. Each of "0", "1" and "2" gives both the mark and the
        // text one colour; any other value leaves the colours the recycled view already had.
        if(salesMan.getSalesSelect().equals("0")){
            holder.setTextColor(R.id.paystate, mContext.getResources().getColor(R.color.brand_color));
            holder.setTextColor(R.id.paytext, mContext.getResources().getColor(R.color.brand_color));
        }else if(salesMan.getSalesSelect().equals("1")){
            holder.setTextColor(R.id.paystate, mContext.getResources().getColor(R.color.save));
            holder.setTextColor(R.id.paytext, mContext.getResources().getColor(R.color.save));
        }else if(salesMan.getSalesSelect().equals("2")){
            holder.setTextColor(R.id.paystate, mContext.getResources().getColor(R.color.wechat_cotent));
            holder.setTextColor(R.id.paytext, mContext.getResources().getColor(R.color.wechat_cotent));
        }
    }

    @Override
    protected void onItemClickListener(View itemView, int position, SalesMan salesMan) {
        // Only "0" and "1" swap with each other. A row holding "2" keeps its code, but the whole
        // list is still redrawn.
        if(salesMan.getSalesSelect().equals("0")){
            salesMan.setSalesSelect("1");
        }else if(salesMan.getSalesSelect().equals("1")){
            salesMan.setSalesSelect("0");
        }
        notifyDataSetChanged();
    }
}
