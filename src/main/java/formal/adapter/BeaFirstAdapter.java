package formal.adapter;

import android.content.Context;

/**
 * The first-visit beautician list: the same cells as BeaAdapter, over the same beauticians.
 */
public class BeaFirstAdapter extends BeaAdapter {

    public BeaFirstAdapter(Context context) {
        super(context);
    }
}
