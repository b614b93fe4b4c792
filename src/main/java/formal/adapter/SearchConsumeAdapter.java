/*
 * Shows SearchConsume entries with number, name, original price and wages, plus a check box whose
 * image follows each bean's "0"/"1" select flag. A tap flips that flag on the bean itself and
 * redraws the whole list, so bindData repaints every check box from the beans.
 */
package formal.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.example.administrator.twocodedemo.R;

import formal.bean.SearchConsume;

public class SearchConsumeAdapter extends BaseRecyclerViewAdapter<SearchConsume> {
    private Context mContext;

    public SearchConsumeAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.fragment_product_dialog_item;
    }

    @Override
    protected void bindData(final BaseViewHolder holder, int position, SearchConsume s) {
        // String.format receives the already joined text as its format, so each value simply
        // appears after two leading spaces.
        holder.setText(R.id.no, String.format("  " + s.getNo()));
        holder.setText(R.id.name,String.format("  " + s.getName()));
        holder.setText(R.id.price, String.format("  " + s.getOriginalPrice()));
        holder.setText(R.id.value, String.format("  " + s.getWages()));
        ImageView image = holder.findViewById(R.id.select);
        // A select value other than "0" or "1" leaves the background from the view's previous use.
        if(s.getSelect().equals("0")){
            image.setBackgroundResource(R.drawable.check_no_select);
        }else if(s.getSelect().equals("1")){
            image.setBackgroundResource(R.drawable.check_select);
        }
    }

    @Override
    protected void onItemClickListener(View itemView, int position, SearchConsume searchConsume) {
        // Only "0" and "1" toggle; any other value is left as it is, although the list is still
        // redrawn.
        if(searchConsume.getSelect().equals("0")){
            searchConsume.setSelect("1");
        }else if(searchConsume.getSelect().equals("1")){
            searchConsume.setSelect("0");
        }
        notifyDataSetChanged();
    }
}
