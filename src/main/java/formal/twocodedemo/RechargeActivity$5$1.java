package formal.twocodedemo;

import android.text.Editable;

import formal.bean.PayMode;

import utils.BigDecimalUtils;

/**
 * Runnable posted 500 ms after an amount edit. It sets remaining as amount minus the sum of pay
 * mode amounts, counting blanks as 0, and reads the Editable at run time, not at keystroke time.
 */
class RechargeActivity$5$1 implements Runnable {
    final RechargeActivity$5 owner;
    final Editable editable;

    RechargeActivity$5$1(final RechargeActivity$5 owner, final Editable editable) {
        this.owner = owner;
        this.editable = editable;
    }

    @Override
    public void run() {
        this.owner.activity.allCountPayMoney = 0;
        if (this.owner.activity.selectPayList.size() > 0) {
            for (int i = 0; i < this.owner.activity.selectPayList.size(); i++) {
                final PayMode mode = (PayMode) this.owner.activity.selectPayList.get(i);
                if (mode.getPayMoney().equals("")) {
                    this.owner.activity.allCountPayMoney = BigDecimalUtils.add(Double.valueOf(0), this.owner.activity.allCountPayMoney);
                } else {
                    this.owner.activity.allCountPayMoney = BigDecimalUtils.add(Double.valueOf(mode.getPayMoney()), this.owner.activity.allCountPayMoney);
                }
            }
        }
        // Empty text leaves shouldPay and the label unchanged.
        if (!this.editable.toString().isEmpty()) {
            this.owner.activity.shouldPay = Double.parseDouble(this.editable.toString());
            final Double shouldPay = BigDecimalUtils.sub(this.owner.activity.shouldPay, this.owner.activity.allCountPayMoney);
            if (shouldPay > 0) {
                this.owner.activity.rightShouldpPay.setText("￥" + shouldPay);
            } else this.owner.activity.rightShouldpPay.setText("￥0.00");
        }
    }
}
