/*
 * Binds each BillProduct as a recharge card row. The row shows the name, a "top up X, get Y" line
 * from the paid and gift counts, the discount rate, the total price and a clear link. The clear
 * link posts a sticky "cardClear" event with the bound position. Nothing in the row is editable,
 * so no watchers are kept.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.bean.BillProduct;
import formal.bean.MessageEvent;

import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

public class SelectRechargeAdapter extends BaseRecyclerViewAdapter<BillProduct> {

    private Context mContext;
    public SelectRechargeAdapter(Context context) {
        super(context);
        mContext=context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.activity_bill_recharge_item;
    }

    @Override
    protected void bindData(final BaseViewHolder holder, final int position, final BillProduct billProduct) {

        holder.setText(R.id.name,billProduct.getName());
        holder.setText(R.id.gift,String.format("充%s送%s",billProduct.getTimesOfPaied(),billProduct.getTimesOfGift()));
        holder.setText(R.id.discount,String.format("%s折",billProduct.getConsumeRate()));
        //计算价格
        float sum;
        // A paid count of 0 falls back to the bare price; otherwise the total is price times paid
        // count. For example, price "100" and paid "3" show "  300.00". The paid count must be
        // whole-number text.
        if(Integer.parseInt(billProduct.getTimesOfPaied())==0){
            sum=Float.parseFloat(billProduct.getPrice());
        }else{
            sum= Float.parseFloat(billProduct.getPrice())*Integer.parseInt(billProduct.getTimesOfPaied());
        }
        //总金额
        holder.setText(R.id.money,String.format("  %.2f",sum));

        //清除按钮
        TextView clear=holder.getView(R.id.clear);
        // The icon font is loaded from assets on every bind for the clear link.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        clear.setTypeface(typeface);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new MessageEvent("cardClear",""+position));
            }
        });

    }

    @Override
    protected void onItemClickListener(View itemView, int position, BillProduct billProduct) {

    }
}
