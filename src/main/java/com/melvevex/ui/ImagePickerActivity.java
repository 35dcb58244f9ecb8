/*
 * Hosts one image-picking fragment and is launched for a result through the static helper, so the
 * images chosen there come back to the caller with its request code. onCreate puts a new fragment
 * into the container, and the up button just closes the screen.
 */
package com.melvevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.melvevex.R;

public class ImagePickerActivity extends FragmentActivity {

    public static void startActivity(FragmentActivity fragmentActivity, int requestCode) {
        // Because this uses startActivityForResult, the Intent the fragment sets on submit is
        // delivered back to fragmentActivity under requestCode.
        fragmentActivity.startActivityForResult(new Intent(fragmentActivity, ImagePickerActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_picker);
        FragmentManager fm = getSupportFragmentManager();
        ImagePickerFragment frag = new ImagePickerFragment();
        // Using replace rather than add keeps at most one fragment in the container.
        fm.beginTransaction().replace(R.id.fragment_container, frag, null).commit();
        // Shows the up affordance, whose clicks arrive in onOptionsItemSelected as
        // android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {
            case android.R.id.home:
                // No result is set on this path, so the caller receives RESULT_CANCELED.
                finish();
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }
}
