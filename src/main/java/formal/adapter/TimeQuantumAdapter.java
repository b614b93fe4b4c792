/*
 * Lists TimeQuantum entries in a RecyclerView, showing each entry's time text and painting its row
 * in the save colour when isSelect is set, white otherwise. A caller hands in a new list through
 * notifyAdapter, which swaps the reference and redraws every row. Taps are passed to the
 * registered OnItemClickListener together with the whole backing list. The listener can change
 * isSelect on those shared objects and then call notifyAdapter again, and the new colours appear
 * on the next bind.
 */
package formal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.twocodedemo.R;

import formal.bean.TimeQuantum;

import java.util.ArrayList;
import java.util.List;

public class TimeQuantumAdapter extends RecyclerView.Adapter<TimeQuantumAdapter.ViewHolder> {

    private Context context;
    private List<TimeQuantum> mTimeList;
    private OnItemClickListener mOnItemClickListener;

    public TimeQuantumAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * The list is stored as given, not copied, so later edits by the caller show up on the next
     * bind.
     */
    public void notifyAdapter(List<TimeQuantum> timeList){
        this.mTimeList = timeList;
        notifyDataSetChanged();
    }

    /**
     * Lazily swaps a null list for an empty one, so getItemCount reports 0 before notifyAdapter
     * has been called instead of dereferencing null.
     */
    public List<TimeQuantum> getmTimeList() {
        if (mTimeList == null){
            mTimeList = new ArrayList<>();
        }
        return mTimeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return getmTimeList().size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Reads the holder's current adapter position rather than the position argument, so the
        // bind follows the holder's position at bind time.
        final TimeQuantum timeQuantum = mTimeList.get(holder.getAdapterPosition());
        holder.nickName.setText(timeQuantum.getTime());
        if(timeQuantum.isSelect){
            holder.llnickname.setBackgroundColor(context.getResources().getColor(R.color.save));
        }else {
            holder.llnickname.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read again at click time, because rows may have moved since this
                // holder was bound.
                mOnItemClickListener.onItemClickListener(holder.getAdapterPosition(),mTimeList);
            }
        });
    }

    public  static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nickName;
        private LinearLayout llnickname;
        public ViewHolder(View itemView) {
            super(itemView);
            nickName = (TextView) itemView.findViewById(R.id.nickname);
            llnickname = (LinearLayout) itemView.findViewById(R.id.llnickname);
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position,List<TimeQuantum> datas);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
