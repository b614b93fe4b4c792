package formal.adapter;

import android.content.Context;
import android.view.View;

import com.example.administrator.twocodedemo.R;

import formal.bean.Coupons;

/**
 * Coupon names, placeholders such as "请选择优惠券" included, in the shared employee_item row; the
 * caller's listener applies the pick.
 */
public class CouponsAdapter extends BaseRecyclerViewAdapter<Coupons> {

    public CouponsAdapter(Context context) {
        super(context);
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.employee_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, Coupons data) {
        holder.setText(R.id.nickname, data.getCouponsName());
    }

    @Override
    protected void onItemClickListener(View itemView, int position, Coupons data) {
    }
}
