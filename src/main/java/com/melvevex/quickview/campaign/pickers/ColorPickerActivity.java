/*
 * Hosts ColorPickerFragment in a screen started for result, passing document colors, the edited
 * color kind and the current color through intent extras. The fragment is created once and reused
 * after recreation, and a result intent is kept across instance-state saves. The save and close
 * menu items post a ColorSelectedEvent on the Otto bus. The activity's own subscriber writes the
 * color into the result intent, sets the result code and finishes on dismiss. Activity results are
 * passed down to the fragment, which routes them to its active picker.
 */
package com.melvevex.quickview.campaign.pickers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public final class ColorPickerActivity extends LoggedInBaseActivity {

  public static final String DOCUMENT_COLORS_EXTRA = "document.colors";
  public static final String CURRENT_COLOR_EXTRA = "current.color";
  public static final String COLOR_SOURCE_EXTRA = "color.source";
  public static final String RESULT_HEX_COLOR_STRING_KEY = "RESULT_HEX_COLOR_STRING_INTENT_KEY";
  public static final String RESULT_COLOR_INT_KEY = "RESULT_COLOR_INT_INTENT_KEY";

  /**
   * Bundle key for the pending result intent, so the last chosen color survives recreation.
   */
  private static final String RESULT_DATA_INTENT_KEY = "KEY_RESULT_DATA_INTENT";

  private ColorPickerFragment colorPickerFragment;
  private Intent resultIntent;

  /**
   * @param from               starting fragment
   * @param documentColors     array of colors going to color pickers which contains document colors
   * @param colorSource        what the origin of the color was, e.g. button color, background
   *                           color, text color
   * @param currentColorInt    ARGB int of currently selected color
   * @param pickerResultCodeId request code for the color picker
   */
  public static void start(Fragment from,
      ArrayList<Integer> documentColors,
      EditedColor colorSource,
      int currentColorInt,
      int pickerResultCodeId) {
    // The caller fragment's request code is used, so the result comes back to that fragment's
    // onActivityResult.
    Intent intent = new Intent(from.getActivity(), ColorPickerActivity.class);
    intent.putIntegerArrayListExtra(DOCUMENT_COLORS_EXTRA, documentColors);
    intent.putExtra(COLOR_SOURCE_EXTRA, colorSource);
    intent.putExtra(CURRENT_COLOR_EXTRA, currentColorInt);
    from.startActivityForResult(intent, pickerResultCodeId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_color_picker);

    FragmentManager fragmentManager = getSupportFragmentManager();
    // After a configuration change the fragment manager has already restored the fragment, so it
    // is looked up rather than added twice.
    Fragment content = fragmentManager.findFragmentById(android.R.id.content);

    if (content == null) {
      Intent intent = getIntent();
      EditedColor editedColor = (EditedColor) intent.getSerializableExtra(COLOR_SOURCE_EXTRA);
      updateActionBarForColor(editedColor);
      // The picker starts on control 0 (the wheel); a missing current color falls back to -1, the
      // ARGB int 0xFFFFFFFF.
      colorPickerFragment =
          ColorPickerFragment.newInstance(this,
              intent.getIntegerArrayListExtra(DOCUMENT_COLORS_EXTRA),
              editedColor,
              intent.getIntExtra(CURRENT_COLOR_EXTRA, -1),
              0);
      fragmentManager.beginTransaction().add(android.R.id.content, colorPickerFragment).commit();
    } else {
      colorPickerFragment = (ColorPickerFragment) content;
    }

    // A fresh result intent is made only on first creation; otherwise the saved one keeps extras
    // from earlier events.
    if (savedInstanceState == null) {
      resultIntent = new Intent();
    } else {
      resultIntent = savedInstanceState.getParcelable(RESULT_DATA_INTENT_KEY);
    }
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.act_color_picker, menu);
    return true;
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    // Save posts event type 3 and close posts type 1; any other item goes to the default handling
    // and posts nothing.
    int evtType;
    if (item.getItemId() == R.id.save_picker) {
      evtType = 3;
    } else if (item.getItemId() == R.id.close_picker) {
      evtType = 1;
    } else {
      return super.onMenuItemSelected(featureId, item);
    }

    // The color and hex are read from the fragment at tap time, so the event carries whatever the
    // fragment currently shows.
    _bus.post(new ColorSelectedEvent(evtType,
        colorPickerFragment.getCurrentColor(),
        colorPickerFragment.getCurrentHex()));
    return true;
  }

  /**
   * Forward the event to the child fragment.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the low 16 bits of the request code are kept, e.g. 0x00010007 becomes 7, matching the
    // code a child started with.
    colorPickerFragment.onActivityResult(0xffff & requestCode, resultCode, data);
  }


  /**
   * Store the selected color in the result intent and finish when the event asks for it.
   *
   * @param event the selected color event
   */
  @Subscribe
  public void handleColorSelectedEvent(ColorSelectedEvent event) {
    // Both extras are overwritten on every delivered event, so the intent always holds the most
    // recent color.
    resultIntent.putExtra(RESULT_HEX_COLOR_STRING_KEY, event.getHexColor());
    resultIntent.putExtra(RESULT_COLOR_INT_KEY, event.getColor());
    // A save sets RESULT_OK and a dismiss sets RESULT_CANCELED; both still carry the color extras,
    // and an event that is neither leaves the result code as it was.
    if (event.isSave()) {
      setResult(RESULT_OK, resultIntent);
    } else if (event.isDismiss()) {
      setResult(RESULT_CANCELED, resultIntent);
    }
    // Only a dismiss closes the screen; a save alone records the result and stays open.
    if (event.isDismiss()) {
      finish();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(RESULT_DATA_INTENT_KEY, resultIntent);
  }

  /**
   * Sets the action bar icon and title for TEXT, BACKGROUND or BUTTON; any other value, including
   * null, leaves the action bar unchanged.
   */
  public void updateActionBarForColor(EditedColor editedColor) {
    if (EditedColor.TEXT == editedColor) {
      getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_edit_text_color));
      getActionBar().setTitle(R.string.color_picker_text_color);
    } else if (EditedColor.BACKGROUND == editedColor) {
      getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_edit_bg_color));
      getActionBar().setTitle(R.string.color_picker_background_color);
    } else if (EditedColor.BUTTON == editedColor) {
      getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_edit_btn_color));
      getActionBar().setTitle(R.string.color_picker_button_color);
    }
  }

  @Override
  protected String getScreenName() {
    return "Color Picker Wheel";
  }
}
