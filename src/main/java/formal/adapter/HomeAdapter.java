package formal.adapter;

import android.content.Context;
import android.view.View;

import com.example.administrator.twocodedemo.R;

import formal.bean.Customer;

/**
 * Members found by a search, one customer_item row each: name, member number and member type;
 * the caller's listener takes the pick.
 */
public class HomeAdapter extends BaseRecyclerViewAdapter<Customer> {

    public HomeAdapter(Context context) {
        super(context);
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.customer_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, Customer customer) {
        holder.setText(R.id.name, customer.getName());
        holder.setText(R.id.no, customer.getCno());
        holder.setText(R.id.type, customer.getMemberTypeName());
    }

    @Override
    protected void onItemClickListener(View itemView, int position, Customer customer) {
    }
}
