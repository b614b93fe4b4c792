/*
 * Binds each BillProduct on a bill to a row with its name, an AmountView quantity counter, a clear
 * link and an editable line total. Quantity changes are not applied here. They are posted as a
 * sticky "countChange" event with "amount,position", and the counter is reset to the stored count.
 * Editing the total rewrites the unit price as total divided by count and posts "priceChange".
 * Gifts (type "5") get a disabled, greyed counter. Both editors remove the previous bind's
 * TextWatcher, found through view tags, before new values are set.
 */
package adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.bean.BillProduct;
import formal.bean.MessageEvent;

import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import utils.AmountView;

public class SelectProductAdapter extends BaseRecyclerViewAdapter<BillProduct> {

    private Context mContext;
    public SelectProductAdapter(Context context) {
        super(context);
        mContext=context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.activity_bill_item;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void bindData(final BaseViewHolder holder, final int position, final BillProduct billProduct) {

        holder.setText(R.id.name,billProduct.getName());
        final AmountView amountView=holder.getView(R.id.amount);
        //解决view复用问题，原有的view可能绑定有TextWatcher
        if(amountView.getTag(R.id.amount)!=null&&amountView.getTag(R.id.amount) instanceof TextWatcher){
            amountView.removeTextWatcher((TextWatcher) amountView.getTag(R.id.amount));
        }

        amountView.setGoods_storage(1000);
        // The count must be whole-number text; "2.0" would throw NumberFormatException here.
        amountView.setAmount(Integer.parseInt(billProduct.getCount()));
        amountView.setBillProductCount(billProduct.getCount());
        TextWatcher tw=amountView.setTextChangeListener();
        //设置tag
        amountView.setTag(R.id.amount,tw);

        if (billProduct.getType().equals("5")) {//如果是赠品
            amountView.setBtnEnable(false);
            amountView.setProductCountBg(R.color.search_bg);
            amountView.setBillProductColor(R.color.wechat_cotent);
            amountView.setBtnDecreaseBg(R.color.search_bg);
            amountView.setBtnIncreaseBg(R.color.search_bg);
        }else{
            amountView.setBtnEnable(true);
            amountView.setProductCountBg(R.color.white);
            amountView.setBillProductColor(R.color.brand_color);
            amountView.setBtnDecreaseBg(R.color.white);
            amountView.setBtnIncreaseBg(R.color.white);


            //加减输入框结果监听
            amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {

                @Override
                public void onAmountChange(View view, int amount) {
                    // Only a real change posts. For example, count "2" and amount 3 at position 4
                    // post "3,4", and the counter snaps back to 2. The shown quantity therefore
                    // follows the item's count, not the click.
                    if(!String.valueOf(amount).equals(billProduct.getCount())){
                        EventBus.getDefault().postSticky(new MessageEvent("countChange",amount+","+position));
                        amountView.setAmount(Integer.parseInt(billProduct.getCount()));
                    }
                }
            });
        }



        TextView clear=holder.getView(R.id.clear);
        //清除按钮
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        clear.setTypeface(typeface);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; the subscriber of "productClear" does the
                // removal.
                EventBus.getDefault().postSticky(new MessageEvent("productClear",""+position));
            }
        });

        //价格
        EditText editText=holder.getView(R.id.money);
        //解决view复用问题，原有的view可能绑定有TextWatcher
        if(editText.getTag()!=null&&editText.getTag() instanceof TextWatcher){
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }

        //开单产品总金额
        float money=Float.parseFloat(billProduct.getPrice())*Integer.parseInt(billProduct.getCount());
        editText.setText(String.format("  %.2f",money));
        TextWatcher textWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(s.toString()!=null&&!TextUtils.isEmpty(s.toString())){
                    // The entered total is divided by the count and stored as the unit price in
                    // the same spaced, two-decimal form; e.g. "40" over count 3 stores "  13.33".
                    // Unparsable input is caught and only printed, leaving the price unchanged.
                    try{
                        //单价
                        billProduct.setPrice(String.format("  %.2f",Float.parseFloat(s.toString())/Integer.parseInt(billProduct.getCount())));
                        //通知更新合计
                        EventBus.getDefault().postSticky(new MessageEvent("priceChange",""));

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        };
        // The watcher is attached after setText, so the bind's own text does not rewrite the
        // price.
        editText.addTextChangedListener(textWatcher);
        editText.setTag(textWatcher);
    }



    @Override
    protected void onItemClickListener(View itemView, int position, BillProduct billProduct) {

    }
}
