package utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Count editor: a "−" button, an editable integer count and a "+" button. The count stays between 1
 * and the storage limit; every change made by the buttons, or typed while the watcher from
 * setTextChangeListener() is attached, is reported to the OnAmountChangeListener.
 */
public class AmountView extends LinearLayout implements View.OnClickListener {

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }

    private int amount = 1;
    private int goods_storage = Integer.MAX_VALUE;
    private OnAmountChangeListener listener;
    private final TextView btnDecrease;
    private final EditText etAmount;
    private final TextView btnIncrease;

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        btnDecrease = addPart(new TextView(context), "−");
        etAmount = addPart(new EditText(context), "1");
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        etAmount.setPadding(0, 0, 0, 0);
        btnIncrease = addPart(new TextView(context), "+");
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
    }

    private <T extends TextView> T addPart(T v, String text) {
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        addView(v, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return v;
    }

    @Override
    public void onClick(View v) {
        int n = amount + (v == btnIncrease ? 1 : -1);
        if (n >= 1 && n <= goods_storage) {
            changeTo(n);
        }
    }

    /** Takes n as the new amount, shows it and tells the listener; an unchanged amount is ignored. */
    private void changeTo(int n) {
        if (n == amount) {
            return;
        }
        setAmount(n);
        if (listener != null) {
            listener.onAmountChange(this, n);
        }
    }

    /** Sets the amount without telling the listener. */
    public void setAmount(int amount) {
        this.amount = amount;
        String text = String.valueOf(amount);
        if (!text.equals(etAmount.getText().toString())) {
            etAmount.setText(text);
        }
    }

    public void setBillProductCount(String count) {
        etAmount.setText(count);
    }

    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        this.listener = listener;
    }

    /** Attaches a watcher that reports typed counts (capped at the storage limit) and returns it. */
    public TextWatcher setTextChangeListener() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int n;
                try {
                    n = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                if (n > goods_storage) {
                    etAmount.setText(String.valueOf(goods_storage));
                } else if (n >= 1) {
                    changeTo(n);
                }
            }
        };
        etAmount.addTextChangedListener(watcher);
        return watcher;
    }

    public void removeTextWatcher(TextWatcher watcher) {
        etAmount.removeTextChangedListener(watcher);
    }

    public void setBtnEnable(boolean enable) {
        btnDecrease.setEnabled(enable);
        etAmount.setEnabled(enable);
        btnIncrease.setEnabled(enable);
    }

    /** Colour resource id for the count field's background. */
    public void setProductCountBg(int colorRes) {
        etAmount.setBackgroundResource(colorRes);
    }

    /** Colour resource id for the count and the button signs. */
    public void setBillProductColor(int colorRes) {
        int color = getResources().getColor(colorRes);
        btnDecrease.setTextColor(color);
        etAmount.setTextColor(color);
        btnIncrease.setTextColor(color);
    }

    public void setBtnDecreaseBg(int colorRes) {
        btnDecrease.setBackgroundResource(colorRes);
    }

    public void setBtnIncreaseBg(int colorRes) {
        btnIncrease.setBackgroundResource(colorRes);
    }
}
