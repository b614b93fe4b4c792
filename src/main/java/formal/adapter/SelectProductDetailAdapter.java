/*
 * Shows read-only rows for the bill's BillProducts, each with name, unit price, count and a unit
 * label. Nothing in a row responds to taps.
 */
package formal.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.twocodedemo.R;

import formal.bean.BillProduct;

public class SelectProductDetailAdapter extends BaseRecyclerViewAdapter<BillProduct> {
    private Context mContext;

    public SelectProductDetailAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.activity_bill_detail_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, BillProduct billProduct) {
        holder.setText(R.id.name,billProduct.getName());
        // The price must parse as a float. It is shown with the yuan sign and two decimals, so
        // "12.5" becomes "￥12.50".
        float price = Float.parseFloat(billProduct.getPrice());
        holder.setText(R.id.money,String.format("￥%.2f",price));
        holder.setText(R.id.count,billProduct.getCount());
        TextView textView = holder.getView(R.id.unit);
        // Rows of type "11" get the "圆" label; every other type gets "次".
        if(billProduct.getType().equals("11")){
            textView.setText("圆");
        }else{
            textView.setText("次");
        }
    }

    @Override
    protected void onItemClickListener(View itemView, int position, BillProduct billProduct) {

    }
}
