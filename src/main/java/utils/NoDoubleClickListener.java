package utils;

import android.os.SystemClock;
import android.view.View;

/** Passes a click on to onNoDoubleClick only when the previous one passed is a second old. */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private long lastClickTime = -1000;

    public abstract void onNoDoubleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= 1000) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }
}
