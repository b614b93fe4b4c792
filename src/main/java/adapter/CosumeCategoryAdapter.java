/*
 * Binds each ConsumeContent into an activity_consume_content row of a BaseQuickAdapter list. The
 * row shows the product number and name, a select button and a remaining/total count. The button
 * is greyed and disabled when the item's gray flag is set. Counts arrive as numeric strings, are
 * parsed as floats and are printed with no decimals.
 */
package adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import formal.bean.ConsumeContent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.twocodedemo.R;

import java.util.List;

import utils.MyApplication;

public class CosumeCategoryAdapter extends BaseQuickAdapter<ConsumeContent,com.chad.library.adapter.base.BaseViewHolder> {
    public CosumeCategoryAdapter(@Nullable List<ConsumeContent> data) {
        super(R.layout.activity_consume_content, data);

    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, ConsumeContent item) {
        // An absent product number arrives as the literal text "null". Only a real value is
        // written; otherwise the field is left untouched.
        if(!item.getProductNo().equals("null")){
            helper.setText(R.id.productno,item.getProductNo());
        }
        helper.setText(R.id.productname,item.getProductName());

        final TextView select=helper.getView(R.id.select);
        if(item.getGrayBtn()){
            select.setEnabled(false);
            select.setBackgroundColor(MyApplication.getInstance().getContext().getResources().getColor(R.color.cancel_color));
        }else{
            select.setEnabled(true);
            select.setBackgroundColor(MyApplication.getInstance().getContext().getResources().getColor(R.color.consume_select_bg));
        }
        if(item.getOrUnlimited()){//判断是否有限无限
            helper.setText(R.id.residuecount,"");
            helper.setText(R.id.allcount,"无限次");
        }else{//剩余次数
            // Remaining is times minus timesConsume, rounded by %.0f. For example, times "10" and
            // timesConsume "3.0" show "7" beside "/10". Either string failing to parse throws
            // NumberFormatException.
            helper.setText(R.id.residuecount,String.format("%.0f",Float.parseFloat(item.getTimes())-Float.parseFloat(item.getTimesConsume())));
            //总次数
            helper.setText(R.id.allcount,"/"+String.format("%.0f",Float.parseFloat(item.getTimes())));
        }
    }
}
