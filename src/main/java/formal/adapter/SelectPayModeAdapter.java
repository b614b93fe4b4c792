package formal.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import formal.bean.MessageEvent;
import formal.bean.PayMode;

/**
 * Rows of chosen pay modes with an editable amount and a clear button. An edit is stored in the
 * pay mode and announced as "edittextChange", a clear as "payClear" with the row index; the
 * screen then recomputes what is left to pay.
 */
public class SelectPayModeAdapter extends BaseRecyclerViewAdapter<PayMode> {
    private Context mContext;

    public SelectPayModeAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.fragment_select_pay_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position, final PayMode payMode) {
        holder.setText(R.id.paytext, payMode.getPayText());
        holder.setText(R.id.unit, "元");

        EditText editText = holder.findViewById(R.id.paymoney);
        // setText fires attached TextWatchers, so the previous bind's watcher is removed first or
        // it would write this amount into another pay mode; this row's own watcher hears it, so the
        // screen sums a prefilled amount too.
        if (editText.getTag() instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                payMode.setPayMoney(e.toString());
                EventBus.getDefault().postSticky(new MessageEvent("edittextChange", ""));
            }
        };
        editText.addTextChangedListener(textWatcher);
        editText.setTag(textWatcher);
        editText.setText(payMode.getPayMoney());

        TextView clear = holder.findViewById(R.id.payclear);
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        clear.setTypeface(iconfont);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new MessageEvent("payClear", "" + position));
            }
        });
    }

    @Override
    protected void onItemClickListener(View itemView, int position, PayMode payMode) {
    }
}
