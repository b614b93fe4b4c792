// Stand-in for AndPermission 1.x (com.yanzhenjie:permission), which no registry serves: only the
// members the app calls. Results go to the target's methods annotated @PermissionYes/@PermissionNo
// with the request code.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import java.lang.reflect.Method;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static Request with(Fragment fragment) {
        return new Request(fragment);
    }

    /** To be called from the target's own onRequestPermissionsResult. */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callBack(target, requestCode, granted);
    }

    static void callBack(Object target, int requestCode, boolean granted) {
        for (Method m : target.getClass().getDeclaredMethods()) {
            PermissionYes yes = m.getAnnotation(PermissionYes.class);
            PermissionNo no = m.getAnnotation(PermissionNo.class);
            if (granted ? yes != null && yes.value() == requestCode : no != null && no.value() == requestCode) {
                try {
                    m.setAccessible(true);
                    m.invoke(target);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
