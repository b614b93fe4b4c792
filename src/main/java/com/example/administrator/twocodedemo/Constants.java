/*
 * Holds three base address strings as public static, non-final fields that any class can read or
 * reassign.
 */
package com.example.administrator.twocodedemo;

public class Constants {
    public static String loginbaseUrl = "https://y1.shop-backend.example";
    public static String baseUrl = "https://y.shop-backend.example";
    public static String ygbaseUrl = "https://yg.shop-backend.example";
}
