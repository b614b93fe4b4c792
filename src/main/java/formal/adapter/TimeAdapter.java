/*
 * Shows plain strings in the employee row layout. A tap pops a short toast with "position:", the
 * row index and the row's text.
 */
package formal.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.example.administrator.twocodedemo.R;

public class TimeAdapter extends BaseRecyclerViewAdapter<String> {
    private Context mContext;

    public TimeAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.employee_item;
    }

    @Override
    protected void onItemClickListener(View itemView, int position, String s) {
        Toast.makeText(mContext,"position:"+position+ " "+s,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, String s) {
        // The string itself is the whole item, so it is put into the nickname view unchanged.
        holder.setText(R.id.nickname,s);
    }
}
