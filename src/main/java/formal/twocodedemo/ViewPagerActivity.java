/*
 * Reads the URL list and the start index from the launching intent and builds a black ViewPager in
 * code as the whole content view. Its adapter creates one ImageView per page and returns that view
 * as the page key, so the view is both what is shown and what the pager tracks.
 */
package formal.twocodedemo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Full-screen picture browser: pages through the URLs in the extra "mList", starting at the page
 * given as a String in "currentItem".
 */
public class ViewPagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final List<String> urls = (List<String>) getIntent().getSerializableExtra("mList");
        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself, so a page matches its key by
                // identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ViewPagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Picasso loads asynchronously: the view is added to the container at once and
                // shows the picture when it arrives.
                Picasso.with(ViewPagerActivity.this).load(urls.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after setAdapter so the index refers to the adapter's pages; "2" with five URLs
        // opens the third picture.
        viewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("currentItem")));
        setContentView(viewPager);
    }
}
