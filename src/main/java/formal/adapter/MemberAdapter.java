package formal.adapter;

import android.content.Context;

/**
 * Members found when picking the member who introduced a new customer: the same rows as
 * HomeAdapter.
 */
public class MemberAdapter extends HomeAdapter {

    public MemberAdapter(Context context) {
        super(context);
    }
}
