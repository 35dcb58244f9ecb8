/*
 * Binds the grid fragment's StaggeredGridView from the android.R.id.list view, failing if that
 * view is absent, and nulls it on reset.
 */
package com.melvevex.imagepicker;

import butterknife.ButterKnife;

import com.etsy.android.grid.StaggeredGridView;

public class ImagePickerGridFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.melvevex.imagepicker.ImagePickerGridFragment target, Object source) {
    target.gridView = (StaggeredGridView) finder.findRequiredView(source, android.R.id.list, "field '_gridView'");
  }

  public static void reset(com.melvevex.imagepicker.ImagePickerGridFragment target) {
    target.gridView = null;
  }
}
