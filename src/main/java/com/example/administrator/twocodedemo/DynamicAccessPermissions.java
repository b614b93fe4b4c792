/*
 * Keeps the Android camera permission name as one public constant.
 */
package com.example.administrator.twocodedemo;

public class DynamicAccessPermissions {
    public static final String CAMERA = "android.permission.CAMERA";
}
