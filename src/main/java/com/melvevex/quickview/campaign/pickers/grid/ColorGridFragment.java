/*
 * Shows the document's colors in a grid and passes a tapped cell's color to the IColorConsumer set
 * through setColorConsumer. onViewCreated binds the GridView through ButterKnife. It then builds a
 * ColorGridAdapter that registers on the shared bus and requests the colors. onDestroyView takes
 * that adapter off the bus again.
 */
package com.melvevex.quickview.campaign.pickers.grid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.pickers.IColorConsumer;
import com.melvevex.quickview.campaign.pickers.IColorProducer;

public final class ColorGridFragment extends AbstractBaseFragment implements IColorProducer
{
  /**
   * May be null or set at any time; it is read when a cell is clicked, and clicks are dropped
   * while it is null.
   */
  private IColorConsumer consumer;

  // Injected by ButterKnife.
  protected GridView grid;


  public static Fragment newInstance(final Context ctx)
  {
    // Passes no arguments bundle, so the fragment needs no state to be created.
    return Fragment.instantiate(ctx, ColorGridFragment.class.getName(), null);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.frag_color_picker_grid, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Must run before grid is used below, since this call assigns the field.
    ButterKnife.inject(this, view);


    // Create the adapter
    final ColorGridAdapter adapter = new ColorGridAdapter(getActivity(), _bus, null, null);
    grid.setAdapter(adapter);

    // Add listeners
    grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View itemView, final int pos, final long row)
      {
        if (itemView != null && consumer != null)
        {
          // The cast needs the cell layout's root to be a GridColorSquare; its getBackgroundColor
          // returns the color that getView last applied.
          consumer.onColorChanged(((GridColorSquare) itemView).getBackgroundColor());
        }
      }
    });
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // The adapter registered itself on the bus; a recreated view builds a new one.
    _bus.unregister(grid.getAdapter());
  }

  @Override
  public void setColorConsumer(final IColorConsumer consumer)
  {
    this.consumer = consumer;
  }
}
