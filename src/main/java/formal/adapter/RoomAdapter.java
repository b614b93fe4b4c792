package formal.adapter;

import android.content.Context;
import android.view.View;

import com.example.administrator.twocodedemo.R;

import formal.bean.Room;

/**
 * Rooms by name in the shared employee_item cell; the caller's listener takes the pick.
 */
public class RoomAdapter extends BaseRecyclerViewAdapter<Room> {

    public RoomAdapter(Context context) {
        super(context);
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.employee_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, Room data) {
        holder.setText(R.id.nickname, data.getRoomName());
    }

    @Override
    protected void onItemClickListener(View itemView, int position, Room data) {
    }
}
