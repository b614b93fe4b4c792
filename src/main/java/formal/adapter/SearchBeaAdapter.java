/*
 * Lists SearchBea entries with a name and a picture, and turns a tap on a row's select control
 * into a sticky "selectBea" event that carries the row position. On every bind, the picture path
 * is joined to a base string read from the "ftpFileUrl" shared preferences. A tap on the row
 * itself does nothing.
 */
package formal.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.twocodedemo.R;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import formal.bean.MessageEvent;
import formal.bean.SearchBea;

public class SearchBeaAdapter extends BaseRecyclerViewAdapter<SearchBea> {
    private Context mContext;

    public SearchBeaAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.activity_consume_bea;
    }

    @Override
    protected void bindData(BaseViewHolder holder,final int position, final SearchBea searchBea) {
        holder.setText(R.id.name,String.format("  " + searchBea.getName()));
        ImageView userIcon = (ImageView) holder.getView(R.id.image);
        SharedPreferences preferences = mContext.getSharedPreferences("ftpFileUrl", Context.MODE_PRIVATE);
        String ftpFileUrl = preferences.getString("ftpFileUrl", "");
        // The stored base and the image path are joined with no separator. If nothing is stored,
        // the result is only the image path.
        String imageUrl = String.format("%s%s", ftpFileUrl, searchBea.getImage());
        // Picasso loads the picture only when the joined text contains "http" somewhere; otherwise
        // the bundled default icon is shown.
        if (imageUrl.contains("http")) {
            Picasso.with(mContext)
                    .load(imageUrl)
                    .into(userIcon);
        }else{
            userIcon.setImageResource(R.drawable.usericon);
        }

        TextView select = (TextView)holder.getView(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at this bind. EventBus keeps this as the latest
                // sticky event of its class for subscribers that register later.
                EventBus.getDefault().postSticky(new MessageEvent("selectBea",""+position));
            }
        });
    }

    @Override
    protected void onItemClickListener(View itemView, int position, SearchBea s) {

    }
}
