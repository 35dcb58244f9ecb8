/*
 * Hosts the physical address editor fragment in a dialog-sized activity that callers open for a
 * result through either startForResult overload. The fragment sets RESULT_OK and finishes after a
 * successful save, while the up button and the back press set RESULT_CANCELED. A single editor
 * fragment lives in the content container and is reused across recreation.
 */
package com.melvevex.quickview.campaign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;
import com.melvevex.util.ActivityUtils;

public class PhysicalAddressEditorActivity extends LoggedInBaseActivity {

  private static final float WIDTH_RATIO = 2f / 3f;
  private static final float HEIGHT_RATIO = 3f / 4f;


  public static void startForResult(Activity activity, int requestCode) {
    Intent intent = new Intent(activity, PhysicalAddressEditorActivity.class);
    activity.startActivityForResult(intent, requestCode);
  }

  public static void startForResult(Fragment fragment, int requestCode) {
    Intent intent = new Intent(fragment.getActivity(), PhysicalAddressEditorActivity.class);
    fragment.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The size is set before super.onCreate and setContentView, so it is in place before any
    // content is laid out.
    ActivityUtils.setDialogSize(this, WIDTH_RATIO, HEIGHT_RATIO, WIDTH_RATIO, WIDTH_RATIO, 500f, 500f);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_physical_address);
    getActionBar().setDisplayHomeAsUpEnabled(true);
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    Fragment addressEditorFragment = supportFragmentManager.findFragmentById(android.R.id.content);
    // After recreation the fragment manager has already restored the editor, so a new one is added
    // only on first creation; adding unconditionally would stack two editors.
    if (addressEditorFragment == null) {
      addressEditorFragment = PhysicalAddressEditorFragment.newInstance(this);
      supportFragmentManager.beginTransaction()
              .add(android.R.id.content, addressEditorFragment, PhysicalAddressEditorFragment.TAG)
              .commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      // Up navigation finishes with RESULT_CANCELED, so the caller's result handler sees that no
      // save happened.
      setResult(RESULT_CANCELED);
      finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    setResult(RESULT_CANCELED);
  }

  @Override
  protected String getScreenName() {
    return null;
  }
}
