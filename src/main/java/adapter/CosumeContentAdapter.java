/*
 * Renders a sectioned list where each order is a ConsumeHeader head row and each of its products
 * is a ConsumeHeader wrapping a ConsumeContent in t. Head rows show the order id, debt and type.
 * Content rows show the product number and name, a select button styled by the gray flag, and the
 * counts still available. The button is hidden when the available count formats to "0". A click
 * posts a sticky "SearchConsume" event carrying the row's adapter position as text.
 */
package adapter;

import android.view.View;
import android.widget.TextView;

import formal.bean.ConsumeContent;
import formal.bean.ConsumeHeader;
import formal.bean.MessageEvent;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import utils.MyApplication;

public class CosumeContentAdapter extends BaseSectionQuickAdapter<ConsumeHeader,com.chad.library.adapter.base.BaseViewHolder> {

    /**
     * The raw list holds both head and content entries, and the base adapter picks the header or
     * content layout for each one.
     */
    public CosumeContentAdapter(List data) {
        super(R.layout.activity_consume_content, R.layout.activity_consume_header, data);
    }

    @Override
    protected void convertHead(com.chad.library.adapter.base.BaseViewHolder helper, final ConsumeHeader item) {
        helper.setText(R.id.orderid,item.getOrderId());
        // Debt must be numeric text. Only a positive value shows the debt label; otherwise it is
        // emptied, as the row may be reused from an order with debt.
        if(Float.parseFloat(item.getDebt())>0){
            helper.setText(R.id.debt,"(欠款"+item.getDebt()+")");
        }else{
            helper.setText(R.id.debt,"");
        }
        helper.setText(R.id.type,item.getType());
    }

    @Override
    protected void convert(final com.chad.library.adapter.base.BaseViewHolder helper, ConsumeHeader item) {
        String availableCount;//可消费次数
        // Content rows carry their product in the entry's t field; head rows are drawn by
        // convertHead instead.
        final ConsumeContent consumeContent=item.t;
        if(!consumeContent.getProductNo().equals("null")){
            helper.setText(R.id.productno,consumeContent.getProductNo());
        }else{
            // The field is emptied here, unlike the head-less adapter, so a reused row does not
            // keep another product's number.
            helper.setText(R.id.productno,"");
        }
        helper.setText(R.id.productname,consumeContent.getProductName());

        final TextView select=helper.getView(R.id.select);
        if(consumeContent.getGrayBtn()){
            select.setEnabled(false);
            select.setBackgroundColor(MyApplication.getInstance().getContext().getResources().getColor(R.color.cancel_color));
        }else{
            select.setEnabled(true);
            select.setBackgroundColor(MyApplication.getInstance().getContext().getResources().getColor(R.color.consume_select_bg));
        }
        if(consumeContent.getOrUnlimited()){//判断是否有限无限
            helper.setText(R.id.residuecount,"");
            helper.setText(R.id.allcount,"无限次");
            // Unlimited items always count as available, so this non-"0" placeholder keeps the
            // button visible below.
            availableCount="1";
        }else{//剩余次数
            if(consumeContent.getProductSuperType().equals("11")){//代表问多层疗程卡
               // Type "11" paired with a different product type swaps the meaning of the counts.
               // Times is shown as the remaining number and timesConsume as the total, and times
               // alone decides availability; e.g. times "4" shows "4" and keeps the button.
               if(!consumeContent.getProductSuperType().equals(consumeContent.getProductType())){
                   String s=String.format("%.0f",Float.parseFloat(consumeContent.getTimes()));
                   helper.setText(R.id.residuecount,String.format("%.0f",Float.parseFloat(consumeContent.getTimes())));
                   helper.setText(R.id.allcount,"/"+String.format("%.0f",Float.parseFloat(consumeContent.getTimesConsume())));
                   availableCount=s;
               }else{
                   // When both types are "11", remaining is times minus timesConsume over times,
                   // the same as for every other super type.
                   availableCount=String.format("%.0f",Float.parseFloat(consumeContent.getTimes())-Float.parseFloat(consumeContent.getTimesConsume()));
                   helper.setText(R.id.residuecount,String.format("%.0f",Float.parseFloat(consumeContent.getTimes())-Float.parseFloat(consumeContent.getTimesConsume())));
                   //总次数
                   helper.setText(R.id.allcount,"/"+String.format("%.0f",Float.parseFloat(consumeContent.getTimes())));
               }
            }else{//不是多层疗程卡
                availableCount=String.format("%.0f",Float.parseFloat(consumeContent.getTimes())-Float.parseFloat(consumeContent.getTimesConsume()));
                helper.setText(R.id.residuecount,String.format("%.0f",Float.parseFloat(consumeContent.getTimes())-Float.parseFloat(consumeContent.getTimesConsume())));
                //总次数
                helper.setText(R.id.allcount,"/"+String.format("%.0f",Float.parseFloat(consumeContent.getTimes())));
            }
        }
        // availableCount is always a %.0f string, so a zero remainder reads "0"; e.g. times 5 and
        // timesConsume 5 hide the button. A negative result such as "-1" does not equal "0" and
        // keeps it shown.
        if(availableCount.equals("0")){//可消费次数为0时隐藏按钮
            select.setVisibility(View.GONE);
        }else{
            select.setVisibility(View.VISIBLE);
        }
        //点击消费
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the posted index follows the row
                // after items shift. It indexes the mixed list, head rows included.
                EventBus.getDefault().postSticky(new MessageEvent("SearchConsume",""+helper.getAdapterPosition()));
            }
        });
    }
}
