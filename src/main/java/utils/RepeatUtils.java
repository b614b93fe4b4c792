package utils;

import android.os.SystemClock;

public class RepeatUtils {
    private static long lastClickTime = -1000;

    /** True when called again within a second of the last call that was not fast. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
