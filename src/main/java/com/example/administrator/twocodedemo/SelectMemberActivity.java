package com.example.administrator.twocodedemo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import fragment.SearchDialog;

/**
 * Member picker for RechargeActivity: shows the member search and closes with it. A tapped member
 * is posted by SearchDialog as a sticky Member, which RechargeActivity receives on its return.
 */
public class SelectMemberActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment f) {
                // The search goes away when a member is picked or the search is closed.
                if (f instanceof SearchDialog && !isChangingConfigurations()) {
                    finish();
                }
            }
        }, false);
        if (savedInstanceState == null) {
            new SearchDialog().show(getSupportFragmentManager(), "SearchDialog");
        }
    }
}
