/*
 * Shows the selected folder's images in a staggered grid and ends the picker when one is tapped,
 * returning that image's URI as an OK result. The loaded cursor is handed to the activity's
 * retained data fragment and read back from there through onCursorLoaded and queryCursor. Column
 * counts switch between two resource sets, depending on whether the folder panel or selection mode
 * is showing.
 */
package com.melvevex.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;
import com.melvevex.util.analytics.KeyValuePairs;
import com.etsy.android.grid.StaggeredGridView;

public class ImagePickerGridFragment extends AbstractFolderContentFragment {
  /**
   * ImagePickerActivity uses this tag to find an existing instance and to replace the files
   * container.
   */
  public static final String TAG = "LibraryGridFragment";

  protected StaggeredGridView gridView;

  /**
   * The argument keys are the same strings ImagePickerActivity uses for its extras, and
   * Fragment.instantiate attaches them as the fragment's arguments.
   */
  public static ImagePickerGridFragment newInstance(FragmentActivity activity,
      ImagePickerImageSource imageSource, boolean canMultiselect) {
    Bundle args = new Bundle();
    args.putSerializable("image_source", imageSource);
    args.putBoolean("can_multiselect", canMultiselect);
    return (ImagePickerGridFragment) Fragment.instantiate(activity,
        ImagePickerGridFragment.class.getName(), args);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frag_library_file_grid, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ButterKnife.inject(this, view);

    // Determine if the folders list is visible.  If it is, then adjust the column count.
    if ((activityConfiguration.isLargeScreen() && activityConfiguration.isLandscape())
        || (activityConfiguration.isXLargeScreen() && !activityConfiguration.isLandscape())) {
      // With the folder panel on screen, the grid gets the folders-visible column counts, the same
      // set that selection mode uses.
      updateColumnCount(true);
    }
    adapter.setDisplayType(ImagePickerDisplayType.Grid);
    gridView.setAdapter(adapter);
    gridView.setEmptyView(ButterKnife.findById(view, android.R.id.empty));
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        String itemUri = adapter.getItemUri(position);
        result.setData(Uri.parse(itemUri));
        // Analytics records the grid mode and the current sort order with each pick.
        KeyValuePairs properties = new KeyValuePairs(new Object[] { "Display Mode",
            String.valueOf(ImagePickerDisplayType.Grid), "Sort Order",
            String.valueOf(getSortOrder()) });
        _analytics.trackEvent("Image Selected", properties);

        FragmentActivity activity = getActivity();
        // RESULT_OK with the URI as data, set before finish(), is what the launching screen
        // receives, and it replaces the RESULT_CANCELED set in onCreate.
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
      }
    });
  }

  @Override protected void onCursorLoaded(Cursor cursor) {
    retainDataFragment.setCursor(cursor);
  }

  /**
   * Reads back the cursor kept in the retained data fragment, where onCursorLoaded stores it.
   */
  @Override protected Cursor queryCursor() {
    return retainDataFragment.getCursor();
  }

  @Override protected void onSelectionModeChanged(boolean inSelectionMode) {
    super.onSelectionModeChanged(inSelectionMode);
    updateColumnCount(inSelectionMode);
  }

  /**
   * true selects the folders-visible integer resources for landscape and portrait, and false
   * selects the normal ones; both orientations are set on each call.
   */
  private void updateColumnCount(boolean inSelectionMode) {
    if (inSelectionMode) {
      gridView.setColumnCountLandscape(getResources().getInteger(
          R.integer.image_picker_grid_columns_landscape_folders_visible));
      gridView.setColumnCountPortrait(getResources().getInteger(
          R.integer.image_picker_grid_columns_portrait_folders_visible));
    } else {
      gridView.setColumnCountLandscape(getResources()
          .getInteger(R.integer.image_picker_grid_columns_landscape));
      gridView.setColumnCountPortrait(getResources()
          .getInteger(R.integer.image_picker_grid_columns_portrait));
    }

  }
}
