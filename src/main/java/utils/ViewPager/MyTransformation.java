package utils.ViewPager;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Pages shrink to 85% as they move away from the centre. */
public class MyTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(0.85f, 1 - Math.abs(position) * 0.15f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
