/*
 * Used by ButterKnife.inject: inject binds the GridView with id color_grid to
 * ColorGridFragment.grid, and reset clears the field. findRequiredView fails, naming field
 * '_grid', when the layout has no view with that id.
 */
package com.melvevex.quickview.campaign.pickers.grid;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;

public class ColorGridFragment$$ViewInjector
{
  public static void inject(final ButterKnife.Finder finder, final com.melvevex.quickview.campaign.pickers.grid.ColorGridFragment target, final Object source)
  {
    final View view = finder.findRequiredView(source, R.id.color_grid, "field '_grid'");
    target.grid = (GridView) view;
  }

  public static void reset(final com.melvevex.quickview.campaign.pickers.grid.ColorGridFragment target)
  {
    target.grid = null;
  }
}
