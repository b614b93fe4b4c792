package utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.example.administrator.twocodedemo.R;

/**
 * Dialog showing one layout, placed by gravity: at the right edge it takes the full height, with
 * LEFT|TOP it stands at the offset x, y. getView looks up views of that layout.
 */
public class BaseDialog extends Dialog {

    private BaseDialog(Activity activity, int layoutRes) {
        super(activity, R.style.BaseDialog);
        setContentView(layoutRes);
    }

    public View getView(int id) {
        return findViewById(id);
    }

    public static BaseDialog showDialog(Activity activity, int layoutRes) {
        return showDialog(activity, layoutRes, Gravity.CENTER);
    }

    public static BaseDialog showDialog(Activity activity, int layoutRes, int gravity) {
        return showDialog(activity, layoutRes, gravity, 0, 0);
    }

    public static BaseDialog showDialog(Activity activity, int layoutRes, int gravity, int x, int y) {
        BaseDialog dialog = new BaseDialog(activity, layoutRes);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        if (gravity == Gravity.RIGHT) {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        dialog.getWindow().setAttributes(params);
        dialog.show();
        return dialog;
    }

    /** The update notice after login: it can only be closed by its own button. */
    public static BaseDialog showLoginDialog(Activity activity, int layoutRes, int gravity) {
        BaseDialog dialog = showDialog(activity, layoutRes, gravity);
        dialog.setCancelable(false);
        return dialog;
    }
}
