/*
 * Shows one of three picker children (wheel, grid or camera) in a placeholder, together with a
 * color preview and an editable hex field. State comes from the arguments on first creation and
 * from saved instance state afterwards, and is then pushed into the hex field. Tab clicks change
 * currentControl and call showSelectedPicker, which detaches the old child and adds or reattaches
 * the new one by a tag equal to the control number. Colors arrive from the active picker through
 * IColorConsumer or from hex typing, and each change is posted on the Otto bus as a
 * ColorSelectedEvent. The fragment also answers DocumentColorsRequestEvent with its list.
 */
package com.melvevex.quickview.campaign.pickers;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.pickers.camera.ColorCameraFragment;
import com.melvevex.quickview.campaign.pickers.grid.ColorGridFragment;
import com.melvevex.quickview.campaign.pickers.wheel.ColorWheelFragment;
import com.melvevex.quickview.campaign.view.HexTextWatcher;
import com.melvevex.util.ColorUtils;
import com.melvevex.util.analytics.KeyValuePairs;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * This is a simple fragment used to display a color picker view.
 */
public final class ColorPickerFragment extends AbstractBaseFragment implements IColorConsumer {

  /**
   * Written only by onSaveInstanceState; arguments never contain it, so a first start reads the
   * default in restoreState.
   */
  private static final String COLOR_SOURCE_KEY = "COLOR_SOURCE";

  private final static String COLORS_IN_DOCUMENT_KEY = "COLORS_IN_DOCUMENT_KEY";
  private final static String EDITED_COLOR_KEY = "EDITED_COLOR_KEY";
  private final static String CURRENT_COLOR_KEY = "CURRENT_COLOR_KEY";
  private final static String CURRENT_CONTROL_KEY = "CURRENT_CONTROL_KEY";

  protected View colorDisplayView;
  protected EditText hexDisplay;
  protected View gridSelectView;
  protected View wheelSelectView;
  protected View cameraSelectView;

  private ArrayList<Integer> documentColors;
  private String currentHex;
  private int currentColor;
  // 0 = wheel, 1 = grid, 2 = camera
  private int currentControl;
  private EditedColor editedColor;
  /**
   * Source type handed to the camera picker; it is copied back from that picker when state is
   * saved.
   */
  private int colorSource;

  public static ColorPickerFragment newInstance(FragmentActivity activity,
      ArrayList<Integer> documentColors,
      EditedColor editedColor,
      int currentColor,
      int currentControl) {
    // Capacity 4 matches the four entries put into the arguments.
    Bundle args = new Bundle(4);
    args.putIntegerArrayList(COLORS_IN_DOCUMENT_KEY, documentColors);
    args.putSerializable(EDITED_COLOR_KEY, editedColor);
    args.putInt(CURRENT_COLOR_KEY, currentColor);
    args.putInt(CURRENT_CONTROL_KEY, currentControl);
    return (ColorPickerFragment) instantiate(activity,
        ColorPickerFragment.class.getName(),
        args);
  }

  public EditedColor getEditedColor(){
    return editedColor;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only phones in landscape get the landscape layout; tablets always use the default one.
    if (!configuration.isTablet() && configuration.isLandscape()) {
      return inflater.inflate(R.layout.frag_color_picker_land, container, false);
    }
    return inflater.inflate(R.layout.frag_color_picker, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Typed hex goes through HexTextWatcher. The stored hex is reformatted from the int, so
    // currentHex always uses ColorUtils' format rather than the raw text.
    hexDisplay.addTextChangedListener(
        new HexTextWatcher(hexDisplay, new HexTextWatcher.HexToIntColorListener() {
          @Override
          public void onColorChanged(int color, String hexString) {
            currentColor = color;
            currentHex = ColorUtils.formatHexColor(currentColor);

            Drawable background = colorDisplayView.getBackground();
            // Gradient and color drawables are recolored in place, which keeps the drawable
            // itself, e.g. a GradientDrawable's shape; any other background is replaced by a plain
            // color.
            if (background instanceof GradientDrawable) {
              ((GradientDrawable) background).setColor(color);
            } else if (background instanceof ColorDrawable) {
              ((ColorDrawable) background).setColor(color);
            } else {
              colorDisplayView.setBackgroundColor(color);
            }
            _bus.post(new ColorSelectedEvent(currentColor, currentHex));
          }
        }));

    // Reset before restoring so restoreState's default for a missing source key is 0.
    colorSource = 0;

    // Restore state. Saved state takes precedence over the arguments.
    if (savedInstanceState == null) {
      restoreState(getArguments());
    } else {
      restoreState(savedInstanceState);
      // Source values 3 and 1 are not carried over a recreation; the camera picker then receives
      // 0.
      if(colorSource == 3 || colorSource == 1){
        // reset the photo source after the state was restored
        colorSource = 0;
      }
    }

    // Runs after the watcher is attached, so the restored hex passes through the same text-change
    // path as typed input.
    hexDisplay.setText(currentHex);

    gridSelectView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Clicking the tab that is already active does nothing, which avoids a redundant
        // transaction and screen event; the other two tabs follow the same rule.
        if (currentControl != 1) {
          currentControl = 1;
          showSelectedPicker();
        }
      }
    });
    wheelSelectView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        if (currentControl != 0) {
          currentControl = 0;
          showSelectedPicker();
        }
      }
    });
    cameraSelectView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        if (currentControl != 2) {
          currentControl = 2;
          showSelectedPicker();
        }
      }
    });

    // Shows the restored control on first view creation and after recreation.
    showSelectedPicker();
  }

  @Override
  public void onDestroyView() {
    // Records the hex current when the view is torn down, whether or not the user saved.
    KeyValuePairs action = new KeyValuePairs("Color Picked", currentHex);
    _analytics.trackEvent("Color Picked", action);
    super.onDestroyView();
  }

  /**
   * Forward the event to the child fragment.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Child pickers are tagged with their control number, e.g. "2" for the camera, so only the
    // visible picker gets the result; with no such child the result is dropped.
    Fragment picker =
        getChildFragmentManager().findFragmentByTag(String.valueOf(currentControl));
    if (picker != null) {
      picker.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putIntegerArrayList(COLORS_IN_DOCUMENT_KEY, documentColors);
    outState.putInt(CURRENT_COLOR_KEY, currentColor);
    outState.putInt(CURRENT_CONTROL_KEY, currentControl);
    outState.putSerializable(EDITED_COLOR_KEY, editedColor);
    // The camera picker's source type is read only while it is the active control; otherwise the
    // field's current value is saved.
    Fragment picker = getChildFragmentManager().findFragmentByTag(String.valueOf(currentControl));
    if(picker instanceof ColorCameraFragment){
      colorSource = ((ColorCameraFragment) picker).getSourceType();
    }
    outState.putInt(COLOR_SOURCE_KEY, colorSource);
  }

  private void restoreState(Bundle state) {
    // Bundle.getInt returns 0 for a missing key, so an absent control means the wheel and an
    // absent color means 0. The hex is always rebuilt from the int rather than stored.
    documentColors = state.getIntegerArrayList(COLORS_IN_DOCUMENT_KEY);
    currentColor = state.getInt(CURRENT_COLOR_KEY);
    currentControl = state.getInt(CURRENT_CONTROL_KEY);
    editedColor = (EditedColor) state.getSerializable(EDITED_COLOR_KEY);
    currentHex = ColorUtils.formatHexColor(currentColor);
    colorSource = state.getInt(COLOR_SOURCE_KEY, colorSource);
  }

  @Override
  public void onColorChanged(int newColor) {
    currentHex = ColorUtils.formatHexColor(newColor);
    currentColor = newColor;
    // Updating the text field also keeps the hex display in step with colors that come from a
    // picker.
    hexDisplay.setText(currentHex);
    _bus.post(new ColorSelectedEvent(currentColor, currentHex));
  }


  @Subscribe
  public void handleRequestForDocumentColors(DocumentColorsRequestEvent event) {
    // The list sent is the same one this fragment holds, and it may be null if none was supplied.
    DocumentColorsResponseEvent response =
        new DocumentColorsResponseEvent(documentColors);
    _bus.post(response);
  }

  public ArrayList<Integer> getDocumentColors() {
    return documentColors;
  }

  public String getCurrentHex() {
    return currentHex;
  }

  public int getCurrentColor() {
    return currentColor;
  }

  public int getCurrentControl() {
    return currentControl;
  }

  /**
   * The switch drives both the highlighted tab and the analytics screen name. createPickerFragment
   * uses the same mapping, so tab and child stay in step.
   */
  private void showSelectedPicker() {
    switch (currentControl) {
      case 1:
        _analytics.trackScreen("Color Picker Grid");
        setSelectedControl(gridSelectView);
        break;
      case 0:
        _analytics.trackScreen("Color Picker Wheel");
        setSelectedControl(wheelSelectView);
        break;
      case 2:
        _analytics.trackScreen("Color Picker Photo");
        setSelectedControl(cameraSelectView);
        break;
      // Values outside 0 to 2 fall back to the wheel, though the child's tag is still the raw
      // number, e.g. "5".
      default:
        _analytics.trackScreen("Color Picker Wheel");
        setSelectedControl(wheelSelectView);
    }
    FragmentManager fm = getChildFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();

    // Detach the current picker instead of removing it.
    Fragment current = fm.findFragmentById(R.id.fragment_placeholder);
    if (current != null && current.isAdded()) {
      ft.detach(current);
    }

    // A new picker is created only the first time its control is shown; later it is found by tag
    // and attached.
    Fragment picker = fm.findFragmentByTag(String.valueOf(currentControl));
    if (picker == null) {
      picker = createPickerFragment();
      ft.add(R.id.fragment_placeholder, picker, String.valueOf(currentControl));
    } else {
      ft.attach(picker);
    }
    ft.commit();

    // The calls below act on the instance directly, so they take effect without waiting for the
    // committed transaction. The cast requires every picker fragment to implement IColorProducer.
    if(picker instanceof ColorCameraFragment){
      ((ColorCameraFragment) picker).setSourceType(colorSource);
    }

    ((IColorProducer) picker).setColorConsumer(this);
  }

  /**
   * Maps the control number to a picker class, with the wheel for 0 and for any unknown value.
   */
  private Fragment createPickerFragment() {
    switch (currentControl) {
      case 1:
        return ColorGridFragment.newInstance(getActivity());
      case 0:
        return ColorWheelFragment.newInstance(getActivity());
      case 2:
        return ColorCameraFragment.newInstance(getActivity());
      default:
        return ColorWheelFragment.newInstance(getActivity());
    }
  }

  private void setSelectedControl(View selectedControl) {
    // Exactly one of the three tabs is marked selected: the one passed in.
    gridSelectView.setSelected(selectedControl == gridSelectView);
    cameraSelectView.setSelected(selectedControl == cameraSelectView);
    wheelSelectView.setSelected(selectedControl == wheelSelectView);
  }

  public void updateColors(ArrayList<Integer> documentColors,
      EditedColor editedColor,
      int currentColor) {
    this.documentColors = documentColors;
    this.editedColor = editedColor;
    this.currentColor = currentColor;
    this.currentHex = ColorUtils.formatHexColor(currentColor);
    // hexDisplay must already be bound, so this is usable only after the view has been created.
    hexDisplay.setText(currentHex);

  }
}
