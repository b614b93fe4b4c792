/*
 * Shows a list of plain strings with the employee_item layout, putting each string in its nickname
 * view; tapping a row shows a short toast with that row's position and text.
 */
package formal.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.example.administrator.twocodedemo.R;

public class TimeLengthAdapter extends BaseRecyclerViewAdapter<String> {

    /**
     * Kept so the click handler can build the toast.
     */
    private Context mContext;

    public TimeLengthAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.employee_item;
    }

    @Override
    protected void onItemClickListener(View itemView, int position, String s) {
        Toast.makeText(mContext,"position:" + position + " " + s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, String s) {
        holder.setText(R.id.nickname, s);
    }

}
