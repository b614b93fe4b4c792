package formal.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.example.administrator.twocodedemo.R;

import formal.bean.BillProduct;

/**
 * Search results of the bill's product dialog: number, name, list price and selling price, with a
 * check box that follows getProductSelect; a tap flips "0" and "1", and the dialog's confirm
 * collects the "1" rows.
 */
public class ProductAdapter extends BaseRecyclerViewAdapter<BillProduct> {

    public ProductAdapter(Context context) {
        super(context);
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.fragment_product_dialog_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, BillProduct billProduct) {
        holder.setText(R.id.no, billProduct.getNo());
        holder.setText(R.id.name, billProduct.getName());
        holder.setText(R.id.price, billProduct.getOriginalPrice());
        holder.setText(R.id.value, billProduct.getPrice());
        ImageView image = holder.getView(R.id.select);
        image.setBackgroundResource(billProduct.getProductSelect().equals("1")
                ? R.drawable.check_select : R.drawable.check_no_select);
    }

    @Override
    protected void onItemClickListener(View itemView, int position, BillProduct billProduct) {
        billProduct.setProductSelect(billProduct.getProductSelect().equals("1") ? "0" : "1");
        notifyDataSetChanged();
    }
}
