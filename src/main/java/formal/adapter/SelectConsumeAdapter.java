/*
 * Binds each selected consume item to an editable row showing its name, its chosen beauticians
 * with their wages, and either a money field or a quantity stepper. Edits are written straight
 * back into the SelectConsume bean. The add and delete actions leave as sticky MessageEvents that
 * carry the row position, for a subscriber to act on. Rows are recycled, so each bind works in a
 * fixed order: it detaches the watcher stored in the view's tag on the previous bind, then sets
 * the text, then attaches and stores a new watcher. That order must be kept.
 */
package formal.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import formal.bean.MessageEvent;
import formal.bean.SelectBea;
import formal.bean.SelectConsume;

import utils.AmountView;

public class SelectConsumeAdapter extends BaseRecyclerViewAdapter<SelectConsume> {
    private Context mContext;

    public SelectConsumeAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.activity_select_consume;
    }

    @Override
    protected void bindData(final BaseViewHolder holder, final int position, final SelectConsume s) {
        holder.setText(R.id.name, s.getName());
        TextView textView = holder.getView(R.id.addbea);
        // The font is loaded on every bind; the entity in text is meant to be drawn with this
        // typeface.
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        String text = "<font color='#ff7aa6'>&#xe665; </font><font color='#ff7aa6'>添加美容师</font>";
        textView.setText(Html.fromHtml(text));
        textView.setTypeface(iconfont);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a beautician is left to whoever subscribes to "addBea"; the adapter only
                // reports which row asked.
                EventBus.getDefault().postSticky(new MessageEvent("addBea",""+position));
            }
        });

        // Builds "name:wages," for each attached SelectBea. For example, A with wages 10 and B
        // with wages 20 give "A:10,B:20,", including the trailing comma. A null or empty list
        // gives an empty line.
        StringBuilder sb = new StringBuilder();
        if(s.getSelectBea() != null){
            for (int i = 0; i < s.getSelectBea().size(); i++) {
                sb.append(s.getSelectBea().get(i).getName());
                sb.append(":");
                sb.append(s.getSelectBea().get(i).getWages());
                sb.append(",");
            }
        }
        holder.setText(R.id.bea,sb.toString());

        final RelativeLayout rlAmount = (RelativeLayout)holder.getView(R.id.rlamount);
        final RelativeLayout rlMoney = (RelativeLayout)holder.getView(R.id.rlmoney);
        // Type "11", or a worth type name equal to "圆", selects the money layout; every other item
        // gets the quantity stepper. Exactly one of the two layouts is visible per row.
        if(s.getType().equals("11") || (s.getWorthTypeName() != null && s.getWorthTypeName().equals("圆"))){
            //金钱
            rlAmount.setVisibility(View.GONE);
            rlMoney.setVisibility(View.VISIBLE);
            EditText money = holder.getView(R.id.money);
            // The previous bind's watcher goes before setText, or it would write this money into that row.
            if (money.getTag(R.id.money) instanceof TextWatcher) {
                money.removeTextChangedListener((TextWatcher) money.getTag(R.id.money));
            }
            holder.setText(R.id.money, s.getCount());
            money.setText(s.getCount());

            TextWatcher moneyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    /* do nothing*/
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    /* do nothing*/
                }

                @Override
                public void afterTextChanged(Editable e) {
                    // Stores the raw text as typed, including an empty string when the field is
                    // cleared.
                    s.setCount(e.toString());
                }
            };
            money.addTextChangedListener(moneyWatcher);
            money.setTag(R.id.money, moneyWatcher);
            // The enabled state is applied on every bind, so a recycled row takes the current
            // item's state.
            if(s.isEnable()){
                money.setEnabled(true);
            }else{
                money.setEnabled(false);
                money.setTextColor(mContext.getResources().getColor(R.color.wechat_cotent));
                money.setBackground(mContext.getResources().getDrawable(R.color.search_bg));
            }
        }else{
            //数量
            rlAmount.setVisibility(View.VISIBLE);
            rlMoney.setVisibility(View.GONE);
            final AmountView amountView = holder.getView(R.id.amount);
            // This is the same detach step as for the money field, here keyed by R.id.amount on
            // the AmountView.
            if (amountView.getTag(R.id.amount) != null && amountView.getTag(R.id.amount) instanceof TextWatcher) {
                amountView.removeTextWatcher((TextWatcher) amountView.getTag(R.id.amount));
            }
            amountView.setGoods_storage(1000);
            String count = s.getCount();
            // The count is a string that may carry decimals. Everything from the first dot on is
            // cut off before parsing, so "3.50" becomes 3. A count that is not numeric makes
            // parseInt throw here.
            if(count.contains(".")){
                String countNum = count.substring(0, count.indexOf("."));
                amountView.setAmount(Integer.parseInt(countNum));
                amountView.setBillProductCount(countNum);
            }else{
                amountView.setAmount(Integer.parseInt(count));
                amountView.setBillProductCount(count);
            }
            // The watcher handed back by the AmountView is kept in its tag, so the next bind of
            // this view can remove it.
            TextWatcher tw = amountView.setTextChangeListener();
            amountView.setTag(R.id.amount,tw);
            if(s.isEnable()){
                amountView.setBtnEnable(true);
                amountView.setProductCountBg(R.color.white);
                amountView.setBillProductColor(R.color.brand_color);
                amountView.setBtnDecreaseBg(R.color.white);
                amountView.setBtnIncreaseBg(R.color.white);
                amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
                    @Override
                    public void onAmountChange(View view, int amount) {
                        // The new amount is saved as a whole-number string, replacing any decimal
                        // count, and is then pushed back into the view.
                        s.setCount(amount + "");
                        amountView.setAmount(Integer.parseInt(s.getCount()));
                    }
                });
            }else{
                amountView.setBtnEnable(false);
                amountView.setProductCountBg(R.color.search_bg);
                amountView.setBillProductColor(R.color.wechat_cotent);
                amountView.setBtnDecreaseBg(R.color.search_bg);
                amountView.setBtnIncreaseBg(R.color.search_bg);
            }
        }

        TextView del = (TextView)holder.getView(R.id.delete);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is left to the subscriber of "selectConsumeDelete"; the adapter itself
                // does not remove the row.
                EventBus.getDefault().postSticky(new MessageEvent("selectConsumeDelete",""+position));
            }
        });
    }

    @Override
    protected void onItemClickListener(View itemView, int position, SelectConsume selectConsume) {
    }
}
