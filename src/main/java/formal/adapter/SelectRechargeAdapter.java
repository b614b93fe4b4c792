/*
 * Shows recharge BillProduct rows with name, paid and gift counts, discount and an amount, plus a
 * clear button. The button posts a sticky "cardClear" event carrying the row position and leaves
 * the actual removal to the subscriber.
 */
package formal.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import formal.bean.BillProduct;
import formal.bean.MessageEvent;

public class SelectRechargeAdapter extends BaseRecyclerViewAdapter<BillProduct> {
    private Context mContext;

    public SelectRechargeAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.activity_bill_recharge_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder,final int position, final BillProduct billProduct) {
        holder.setText(R.id.name,billProduct.getName());
        // The paid and gift counts fill the two placeholders of the template in that order, and
        // the consume rate is shown in front of its suffix.
        holder.setText(R.id.gift,String.format("充%s送%s", billProduct.getTimesOfPaied(), billProduct.getTimesOfGift()));
        holder.setText(R.id.discount,String.format("%s折", billProduct.getConsumeRate()));
        float price = 0;
        // A paid count of 0 shows the price alone; otherwise the amount is price times paid count,
        // so "100" and "3" show "  300.00". Both values must parse as numbers, or the bind throws.
        if(Integer.parseInt(billProduct.getTimesOfPaied()) == 0){
            price = Float.parseFloat(billProduct.getPrice());
        }else{
            price = Float.parseFloat(billProduct.getPrice())*Integer.parseInt(billProduct.getTimesOfPaied());
        }
        holder.setText(R.id.money,String.format("  %.2f",price));

        TextView clear = (TextView)holder.getView(R.id.clear);
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        clear.setTypeface(iconfont);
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
