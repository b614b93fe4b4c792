package formal.adapter;

import android.content.Context;
import android.view.View;

import com.example.administrator.twocodedemo.R;

/**
 * Dates in the date_item cell; the tapped date stays highlighted as TimeQuantumAdapter marks its
 * slot, while the caller's listener takes the date.
 */
public class DateAdapter extends BaseRecyclerViewAdapter<String> {
    private Context mContext;
    private int selected = -1;

    public DateAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.date_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, String date) {
        holder.setText(R.id.nickname, date);
        // Both branches set a colour because a recycled holder keeps the previous row's
        // background.
        holder.getView(R.id.llnickname).setBackgroundColor(mContext.getResources()
                .getColor(position == selected ? R.color.save : R.color.white));
    }

    @Override
    protected void onItemClickListener(View itemView, int position, String date) {
        selected = position;
        notifyDataSetChanged();
    }
}
