package formal.twocodedemo;

import android.view.View;

import formal.fragment.SearchDialog;

/**
 * Click listener that opens the member search dialog under the tag "SearchDialog", the same action
 * as the inline listener.
 */
class RechargeActivity$4 implements View.OnClickListener {
    final RechargeActivity activity;

    RechargeActivity$4(final RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final SearchDialog dialog = new SearchDialog();
        dialog.show(this.activity.getSupportFragmentManager(), "SearchDialog");
    }
}
