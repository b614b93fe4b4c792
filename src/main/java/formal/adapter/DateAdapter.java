/*
 * Shows each date string exactly as given in the nickname view of date_item. Row taps add nothing
 * here, so only the caller's listener reacts to them.
 */
package formal.adapter;

import android.content.Context;
import android.view.View;

import com.example.administrator.twocodedemo.R;

/**
 * Dates in the date_item cell; the caller's listener takes the tapped date.
 */
public class DateAdapter extends BaseRecyclerViewAdapter<String> {

    public DateAdapter(Context context) {
        super(context);
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.date_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, String date) {
        holder.setText(R.id.nickname, date);
    }

    @Override
    protected void onItemClickListener(View itemView, int position, String date) {
    }
}
