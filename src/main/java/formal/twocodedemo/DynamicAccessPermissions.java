/*
 * Holds the Android camera permission name as a shared constant.
 */
package formal.twocodedemo;

public class DynamicAccessPermissions {
    public static final String CAMERA = "android.permission.CAMERA";

}
