/*
 * Hosts one support Fragment in the content view. Its class comes from the intent extra
 * bundle_key_fragment_class, and its arguments are those same extras.
 */
package com.wellebex.hybrid.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * "fragment_wrapper"模板：显示bundle_key_fragment_class指定的Fragment，参数为intent的extras
 */
public class FragmentWrapperActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            Fragment fragment = Fragment.instantiate(this, extras.getString("bundle_key_fragment_class"), extras);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
