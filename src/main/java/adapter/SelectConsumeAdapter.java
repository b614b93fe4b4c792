/*
 * Binds each SelectConsume in a chosen-items list: its name, an add link, a summary of the
 * attached SelectBea entries with wages, a count or amount editor and a delete link. Entries of
 * type "11", or with worth type name "圆", edit a money EditText; all others use an AmountView
 * counter. Edits are written straight back into the SelectConsume. The add and delete clicks post
 * sticky EventBus messages ("addBea", "selectConsumeDelete") carrying the bound position as text.
 * Each editor keeps its TextWatcher in a view tag so the next bind of the reused view can remove
 * it before new values are set.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.bean.MessageEvent;
import formal.bean.SelectConsume;

import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import utils.AmountView;

public class SelectConsumeAdapter extends BaseRecyclerViewAdapter<SelectConsume> {

    private Context mContext;
    public SelectConsumeAdapter(Context context) {
        super(context);
        mContext=context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.activity_select_consume;
    }

    @Override
    protected void bindData(final BaseViewHolder holder, final int position, final SelectConsume selectConsume) {
        holder.setText(R.id.name,selectConsume.getName());

        //添加美容师
        TextView addbea=holder.getView(R.id.addbea);
        // The font is loaded from assets on every bind. It supplies the glyph written by the HTML
        // entity in the first span.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        String entity="<font color='#ff7aa6'>&#xe665; </font>";
        String entityTwo="<font color='#ff7aa6'>添加美容师</font>";
        addbea.setText(Html.fromHtml(entity+entityTwo));
        addbea.setTypeface(typeface);
        addbea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, not re-read when clicked.
                EventBus.getDefault().postSticky(new MessageEvent("addBea",""+position));
            }
        });

        //美容师
        StringBuilder sb = new StringBuilder();
        if(selectConsume.getSelectBea()!=null){//需要显示的美容师对象集合
            for(int i = 0; i< selectConsume.getSelectBea().size(); i++){
                // Each entry becomes "name:wages," so the text ends with a comma; e.g. two entries
                // give "A:50,B:30,". With no list, the field is set to an empty string.
                sb.append(selectConsume.getSelectBea().get(i).getName()).append(":").append(selectConsume.getSelectBea().get(i).getWages()).append(",");
            }
        }

        holder.setText(R.id.bea,sb.toString());


        //次数和金额
        final RelativeLayout rlAmount=holder.getView(R.id.rlamount);
        final RelativeLayout rlMoney=holder.getView(R.id.rlmoney);
        // Either condition picks the money editor; the counter layout is hidden so only one of the
        // two shows.
        if(selectConsume.getType().equals("11")||(selectConsume.getWorthTypeName()!=null&&selectConsume.getWorthTypeName().equals("圆"))){//如果是储值卡
            rlAmount.setVisibility(View.GONE);
            rlMoney.setVisibility(View.VISIBLE);
            final EditText money=holder.getView(R.id.money);
            // The previous bind's watcher goes before setText, or it would write this money into that row.
            if(money.getTag(R.id.money) instanceof TextWatcher){
                money.removeTextChangedListener((TextWatcher) money.getTag(R.id.money));
            }
            holder.setText(R.id.money,selectConsume.getCount());
            money.setText(selectConsume.getCount());
            //金额输入改变
            TextWatcher moneyWatcher=new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    selectConsume.setCount(s.toString());
                }
            };
            // The watcher is added after the text is set, so binding itself does not write back
            // into the item. From then on, every edit, an empty one included, replaces the count.
            money.addTextChangedListener(moneyWatcher);
            // It is keyed by the view id so the next bind of this EditText finds and drops it.
            money.setTag(R.id.money,moneyWatcher);

            //设置是否可操作
            if(selectConsume.isEnable()){
                money.setEnabled(true);
            }else{
                money.setEnabled(false);
                money.setTextColor(mContext.getResources().getColor(R.color.wechat_cotent));
                money.setBackground(mContext.getResources().getDrawable(R.color.search_bg));
            }

        }else{//次卡
            rlAmount.setVisibility(View.VISIBLE);
            rlMoney.setVisibility(View.GONE);
            final AmountView amountView=holder.getView(R.id.amount);
            //解决view复用问题，原有的view可能绑定有TextWatcher
            if(amountView.getTag(R.id.amount)!=null&&amountView.getTag(R.id.amount) instanceof TextWatcher){
                amountView.removeTextWatcher((TextWatcher) amountView.getTag(R.id.amount));
            }

            amountView.setGoods_storage(1000);
            String num=selectConsume.getCount();
            // A count may come as decimal text, and only the part before the dot is used; e.g.
            // "3.0" becomes 3. Text such as ".5", or any non-numeric text, throws
            // NumberFormatException.
            if(num.contains(".")){//如果是float型
                String s=num.substring(0,num.indexOf("."));
                amountView.setAmount(Integer.parseInt(s));
                amountView.setBillProductCount(s);
            }else{
                amountView.setAmount(Integer.parseInt(num));
                amountView.setBillProductCount(num);
            }
            // The returned watcher is stored under R.id.amount, so the check at the top of the
            // next bind removes it.
            TextWatcher tw=amountView.setTextChangeListener();
            //设置tag
            amountView.setTag(R.id.amount,tw);
            //设置是否可操作
            if(selectConsume.isEnable()){
                amountView.setBtnEnable(true);
                amountView.setProductCountBg(R.color.white);
                amountView.setBillProductColor(R.color.brand_color);
                amountView.setBtnDecreaseBg(R.color.white);
                amountView.setBtnIncreaseBg(R.color.white);

                //点加减按钮
                amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
                    @Override
                    public void onAmountChange(View view, int amount) {
                        // The new amount is stored as whole-number text and pushed back into the
                        // view, keeping the view and the item in step.
                        selectConsume.setCount(""+amount);
                        amountView.setAmount(Integer.parseInt(selectConsume.getCount()));
                    }
                });
            }else{
                // Disabled entries get greyed buttons and count, and no change listener is set
                // here.
                amountView.setBtnEnable(false);
                amountView.setProductCountBg(R.color.search_bg);
                amountView.setBillProductColor(R.color.wechat_cotent);
                amountView.setBtnDecreaseBg(R.color.search_bg);
                amountView.setBtnIncreaseBg(R.color.search_bg);
            }
        }

        //删除
        TextView delete=holder.getView(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is left to the subscriber of "selectConsumeDelete"; this adapter
                // changes no data on click.
                EventBus.getDefault().postSticky(new MessageEvent("selectConsumeDelete",""+position));
            }
        });
    }

    /**
     * Row clicks do nothing; all actions go through the links and editors.
     */
    @Override
    protected void onItemClickListener(View itemView, int position, SelectConsume selectConsume) {

    }
}
