package formal.twocodedemo;

import android.content.Context;

import utils.DensityUtils;

/**
 * Converts dp values to pixels for the screen's density.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return DensityUtils.dp2px(context, dpValue);
    }
}
