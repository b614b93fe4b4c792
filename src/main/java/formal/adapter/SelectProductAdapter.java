/*
 * Binds each BillProduct on a bill to a row with its name, a quantity stepper, a clear button and
 * an editable line total. Quantity changes and clears are not applied here; they go out as the
 * sticky MessageEvents "countChange" and "productClear" for a subscriber to handle. A typed total,
 * by contrast, is turned back into a unit price on the bean and announced with "priceChange".
 * Every listener is detached from a recycled view before its text is set and reattached
 * afterwards, using the R.id.amount tag on the stepper and the plain tag on the total field.
 */
package formal.adapter;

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

import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import formal.bean.BillProduct;
import formal.bean.MessageEvent;

import utils.AmountView;

public class SelectProductAdapter extends BaseRecyclerViewAdapter<BillProduct> {
    private Context mContext;

    public SelectProductAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.activity_bill_item;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void bindData(final BaseViewHolder holder, final int position, final BillProduct billProduct) {
        holder.setText(R.id.name, billProduct.getName());

        final AmountView amountView = holder.getView(R.id.amount);
        if (amountView.getTag(R.id.amount) != null && amountView.getTag(R.id.amount) instanceof TextWatcher) {
            amountView.removeTextWatcher((TextWatcher) amountView.getTag(R.id.amount));
        }
        amountView.setGoods_storage(1000);
        // The count must be an integer string; a decimal such as "2.0" makes parseInt throw.
        amountView.setAmount(Integer.parseInt(billProduct.getCount()));
        amountView.setBillProductCount(billProduct.getCount());
        TextWatcher tw = amountView.setTextChangeListener();
        amountView.setTag(R.id.amount,tw);
        // Rows of type "5" get a disabled, greyed stepper with no change listener; all other rows
        // are enabled.
        if(billProduct.getType().equals("5")){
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
            amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
                @Override
                public void onAmountChange(View view, int amount) {
                    // After posting, the view is put back to the stored count, so the shown number
                    // changes only once a subscriber updates the bean and the list is rebound. For
                    // example, with count "2" at position 4, tapping plus gives 3, posts "3,4",
                    // and the view returns to 2.
                    if (!String.valueOf(amount).equals(billProduct.getCount())) {
                        EventBus.getDefault().postSticky(new MessageEvent("countChange",amount+","+position));
                        amountView.setAmount(Integer.parseInt(billProduct.getCount()));
                    }
                }
            });
        }

        TextView clear = holder.getView(R.id.clear);
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        clear.setTypeface(iconfont);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new MessageEvent("productClear",""+position));
            }
        });

        EditText editText = holder.getView(R.id.money);
        if (editText.getTag()!= null && editText.getTag() instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }
        // The line total is unit price times count, so price "12.5" with count "2" shows "
        // 25.00".
        float money = Float.parseFloat(billProduct.getPrice()) * Integer.parseInt(billProduct.getCount());
        // This text is set before the new watcher is attached, so showing the total does not write
        // a price back into the bean.
        editText.setText(String.format("  %.2f",money));
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() == null || TextUtils.isEmpty(s.toString()))
                    return;
                try {
                    // The typed total is divided by the count to get a unit price, so typing 30
                    // with count 2 stores "  15.00". Text that does not parse is caught and only
                    // logged, leaving the price unchanged.
                    billProduct.setPrice(String.format("  %.2f",Float.parseFloat(s.toString()) / Integer.parseInt(billProduct.getCount())));
                    EventBus.getDefault().postSticky(new MessageEvent("priceChange", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
        editText.setTag(textWatcher);
    }

    @Override
    protected void onItemClickListener(View itemView, int position, BillProduct billProduct) {
    }
}
