/*
 * Hosts the color wheel and the gray-scale bar from its layout and links them with one
 * IColorConsumer. A color picked on either view resets the other and is passed on to the consumer
 * set through setColorConsumer. The link is made in onStart, after the view exists, and it
 * replaces the previous listeners each time the fragment starts.
 */
package com.melvevex.quickview.campaign.pickers.wheel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.pickers.IColorConsumer;
import com.melvevex.quickview.campaign.pickers.IColorProducer;

public final class ColorWheelFragment extends AbstractBaseFragment implements IColorProducer
{
  /**
   * May be null; picks still update the wheel and the bar.
   */
  private IColorConsumer consumer;

  public static Fragment newInstance(final Context ctx)
  {
    return Fragment.instantiate(ctx, ColorWheelFragment.class.getName(), null);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.frag_color_picker_wheel, container, false);
  }

  @Override
  public void onStart()
  {
    super.onStart();

    final View container = getView();
    // Both views must be in the layout with these ids and types, or the casts and the listener
    // setup below fail.
    final ColorWheelGraphic wheel = (ColorWheelGraphic)container.findViewById(R.id.color_wheel);
    final GrayScaleBarGraphic bar = (GrayScaleBarGraphic)container.findViewById(R.id.monochrome_bar);

    // Create single listener to push the click color change into the wheel & bar.
    final IColorConsumer listener = new IColorConsumer()
    {
      @Override
      public void onColorChanged(final int color)
      {
        // A pick from the wheel comes back to applyColor with the color the wheel just stored, so
        // only the bar changes. A pick from the bar makes the wheel clear its selection.
        bar.resetSelection(color);
        wheel.applyColor(color);

        if (consumer != null)
          consumer.onColorChanged(color);
      }
    };

    wheel.setColorPickListener(listener);
    bar.setColorPickListener(listener);
  }

  @Override
  public void setColorConsumer(final IColorConsumer consumer)
  {
    this.consumer = consumer;
  }
}
