/*
 * Lists the chosen salesmen, each with an editable percentage rate and a clear button that posts a
 * sticky "saleClear" event carrying the row position. Typed rates go straight into the SalesMan
 * bean. The EditText's plain tag holds the current watcher so that a recycled row can drop it
 * before its text is reset.
 */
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
import formal.bean.SalesMan;

public class SelectSalesManAdapter extends BaseRecyclerViewAdapter<SalesMan> {
    private Context mContext;

    public SelectSalesManAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.fragment_select_pay_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position, final SalesMan salesMan) {
        EditText editText = (EditText)holder.findViewById(R.id.paymoney);
        // The previous bind's watcher goes before setText, or it would write this rate into that row.
        if (editText.getTag() instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }
        holder.setText(R.id.paytext, salesMan.getSalesText());
        holder.setText(R.id.paymoney, salesMan.getSalesRate());
        // The unit label is fixed, so the stored rate is the bare number without a percent sign.
        holder.setText(R.id.unit,"%");

        TextWatcher textWatcher = new TextWatcher() {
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
                    // Every change is stored as the raw string, including an empty one when the
                    // field is cleared.
                    salesMan.setSalesRate(e.toString());
            }
        };
        editText.addTextChangedListener(textWatcher);
        // The plain tag of this view is kept for the watcher. Anything else stored there would
        // fail the instanceof check at the next bind, and the old watcher would stay attached.
        editText.setTag(textWatcher);

        TextView clear = (TextView)holder.findViewById(R.id.payclear);
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        clear.setTypeface(iconfont);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the salesman is left to the subscriber of "saleClear".
                EventBus.getDefault().postSticky(new MessageEvent("saleClear",""+position));
            }
        });
    }

    @Override
    protected void onItemClickListener(View itemView, int position, SalesMan salesMan) {

    }
}
