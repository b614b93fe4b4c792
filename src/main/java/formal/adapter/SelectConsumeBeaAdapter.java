/*
 * Edits the wage of each SelectBea attached to a consume item, with a clear button per row that
 * posts a sticky "beaClear" event carrying the row position. Wage edits go straight into the bean
 * through a TextWatcher. Because rows are recycled, the watcher from the previous bind is removed
 * before new text is set, and the fresh watcher is attached only afterwards, under the same
 * R.id.money tag key.
 */
package formal.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

import formal.bean.MessageEvent;
import formal.bean.SelectBea;

public class SelectConsumeBeaAdapter extends BaseRecyclerViewAdapter<SelectBea> {
    private Context mContext;

    public SelectConsumeBeaAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.activity_cosume_bea_select;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void bindData(final BaseViewHolder holder, final int position, final SelectBea s) {
        holder.setText(R.id.name, s.getName());
        EditText editText = (EditText)holder.getView(R.id.money);
        // The previous bind's watcher goes before setText, or it would write this wage into that row.
        if (editText.getTag(R.id.money) instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag(R.id.money));
        }
        holder.setText(R.id.money, s.getWages());
        TextView clear = (TextView)holder.getView(R.id.clear);
        // The icon font is read from assets on every bind so that the clear glyph renders in it.
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        clear.setTypeface(iconfont);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is left to the subscriber; nothing in this adapter changes the list.
                EventBus.getDefault().postSticky(new MessageEvent("beaClear",""+position));
            }
        });
        TextWatcher wageWatcher = new TextWatcher() {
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
                // An empty field leaves the last non-empty wage in the bean, so clearing the text
                // does not erase the stored value.
                if (!e.toString().isEmpty()) {
                    s.setWages(e.toString());
                }
            }
        };
        editText.addTextChangedListener(wageWatcher);
        // Storing the watcher under the same key is what lets the next bind of this view find and
        // remove it.
        editText.setTag(R.id.money, wageWatcher);
    }

    @Override
    protected void onItemClickListener(View itemView, int position, SelectBea selectBea) {
    }
}
