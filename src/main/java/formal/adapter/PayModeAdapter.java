/*
 * Binds the mark and the name in one colour chosen by the selection state, and changes that state
 * on a tap. bindData maps the state to a colour resource and resolves it through the context.
 * onItemClickListener changes the bean itself and redraws the rows, and only then does the base
 * adapter pass the tap to the caller's listener.
 */
package formal.adapter;

import android.content.Context;
import android.view.View;

import com.example.administrator.twocodedemo.R;

import formal.bean.PayMode;

/**
 * Pay modes in the fragment_pay_item row, coloured by getPaySelect as SalesManAdapter colours
 * salesmen: "0" free, "1" ticked, "2" taken by an earlier confirm. A tap flips "0" and "1".
 */
public class PayModeAdapter extends BaseRecyclerViewAdapter<PayMode> {
    /**
     * This is kept to resolve colour resource ids; the base class holds only an inflater.
     */
    private Context mContext;

    public PayModeAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.fragment_pay_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, PayMode payMode) {
        holder.setText(R.id.paytext, payMode.getPayText());
        holder.setText(R.id.paystate, "√");
        int color;
        // getPaySelect must not be null, or equals throws. Any value other than "1" or "2" gets
        // the brand colour.
        if (payMode.getPaySelect().equals("1")) {
            color = R.color.save;
        } else if (payMode.getPaySelect().equals("2")) {
            color = R.color.wechat_cotent;
        } else {
            color = R.color.brand_color;
        }
        // Until this line color holds a resource id; from here on it holds the resolved colour
        // value.
        color = mContext.getResources().getColor(color);
        holder.setTextColor(R.id.paystate, color);
        holder.setTextColor(R.id.paytext, color);
    }

    @Override
    protected void onItemClickListener(View itemView, int position, PayMode payMode) {
        // For example, "0" becomes "1" and "1" becomes "0". "2" is left unchanged, so a pay mode
        // already used cannot be ticked.
        if (payMode.getPaySelect().equals("0")) {
            payMode.setPaySelect("1");
        } else if (payMode.getPaySelect().equals("1")) {
            payMode.setPaySelect("0");
        }
        // This rebinds the rows so the new colour shows.
        notifyDataSetChanged();
    }
}
