/*
 * Inflates fragment_punch without attaching it, because the fragment manager adds the returned
 * view to the container itself.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.administrator.twocodedemo.R;

/**
 * The punch (打卡) tab of Main2Activity: a plain page.
 */
public class PunchFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_punch, container, false);
    }
}
