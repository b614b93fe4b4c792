package adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import formal.adapter.BaseRecyclerViewAdapter;
import formal.bean.MessageEvent;
import formal.bean.SelectBea;

import com.example.administrator.twocodedemo.R;

import de.greenrobot.event.EventBus;

/**
 * Rows of selected beauticians, each with editable wages and a clear button.
 */
public class SelectConsumeBeaAdapter extends BaseRecyclerViewAdapter<SelectBea> {

    private Context mContext;
    public SelectConsumeBeaAdapter(Context context) {
        super(context);
        mContext=context;
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.activity_cosume_bea_select;
    }

    @Override
    @TargetApi(16)
    protected void bindData(final BaseViewHolder holder, final int position, final SelectBea selectBea) {

        holder.setText(R.id.name,selectBea.getName());
        // The wages are set on the money EditText before the watcher below is added, so this bind
        // does not write back.
        holder.setText(R.id.money,selectBea.getWages());
        TextView clear=holder.getView(R.id.clear);
        //清除按钮
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        clear.setTypeface(typeface);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the bind-time index, captured as the final position parameter.
                EventBus.getDefault().postSticky(new MessageEvent("beaClear",""+position));
            }
        });

        EditText editText=holder.getView(R.id.money);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored, so clearing the field keeps the last non-empty wage in
                // the item.
                if(!s.toString().isEmpty()){
                    selectBea.setWages(s.toString());
                }
            }
        });

    }

    @Override
    protected void onItemClickListener(View itemView, int position, SelectBea selectBea) {

    }
}
