/*
 * Binds each SelectBea to a row with its name, an editable wages field and a clear link. Wage
 * edits are written back into the SelectBea as they are typed. The clear link posts a sticky
 * "beaClear" event with the bound position. The EditText's watcher is kept in a tag keyed by
 * R.id.money, so each bind can detach the watcher left by the previous bind before setting new
 * text.
 */
package adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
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
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void bindData(final BaseViewHolder holder, final int position, final SelectBea selectBea) {

        holder.setText(R.id.name,selectBea.getName());
        EditText editText=holder.getView(R.id.money);
        // The previous bind's watcher goes first, or setting these wages would write them into that
        // row. They are set before this bind's watcher is added, so this bind does not write back.
        if(editText.getTag(R.id.money) instanceof TextWatcher){
            editText.removeTextChangedListener((TextWatcher) editText.getTag(R.id.money));
        }
        holder.setText(R.id.money,selectBea.getWages());
        TextView clear=holder.getView(R.id.clear);
        //清除按钮
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        clear.setTypeface(typeface);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when bound; removing the entry is left to the event's
                // subscriber.
                EventBus.getDefault().postSticky(new MessageEvent("beaClear",""+position));
            }
        });

        TextWatcher wagesWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input is not stored, so clearing the field keeps the last non-empty wages
                // in the item. For example, deleting "80" one character at a time stores "8" and
                // then stops.
                if(!s.toString().isEmpty()){
                    selectBea.setWages(s.toString());
                }
            }
        };
        editText.addTextChangedListener(wagesWatcher);
        // It is stored under R.id.money so the check at the start of the next bind removes it.
        editText.setTag(R.id.money,wagesWatcher);

    }

    @Override
    protected void onItemClickListener(View itemView, int position, SelectBea selectBea) {

    }
}
