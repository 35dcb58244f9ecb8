/*
 * Supplies grid cells for a list of color ints that arrives over the event bus. The constructor
 * registers with the bus and posts a request, and the response handler swaps in the returned list.
 * getView inflates a new cell or reuses a recycled one, then paints it with the color at its
 * position. That color goes out as a hex string from ColorUtils.formatHexColor and comes back as
 * an int through Color.parseColor. While no list is present, getCount is 0 and the grid shows no
 * cells.
 */
package com.melvevex.quickview.campaign.pickers.grid;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.pickers.DocumentColorsRequestEvent;
import com.melvevex.quickview.campaign.pickers.DocumentColorsResponseEvent;
import com.melvevex.util.AndroidBus;
import com.melvevex.util.ColorUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

public final class ColorGridAdapter extends BaseAdapter
{
  private final LayoutInflater inflater;
  private final AndroidBus bus;
  private final GridMotionEventListener touchListener;
  /**
   * Null until a list is passed in or a response arrives; this class replaces the whole list and
   * never edits it.
   */
  private List<Integer> colors;

  public ColorGridAdapter(final Activity activity, final AndroidBus bus, final List<Integer> initialColorList,
      final GridMotionEventListener listener)
  {
    this.inflater = LayoutInflater.from(activity);
    this.bus = bus;
    this.colors = initialColorList;
    this.touchListener = listener;

    // Registration comes before the post, so the adapter is already subscribed if the reply is
    // posted back while the request is still being dispatched.
    if (this.bus != null)
    {
      this.bus.register(this);
      requestColors();
    }
  }

  @Override
  public int getCount()
  {
    return colors == null ? 0 : colors.size();
  }

  @Override
  public Object getItem(final int i)
  {
    return null;
  }

  // == If return value of hasStableIds is FALSE, then this can return 0 (which is done) ==
  @Override
  public long getItemId(final int i)
  {
    return 0;
  }

  @Override
  public View getView(final int i, final View v, final ViewGroup viewGroup)
  {
    // A recycled cell already carries its touch listener, so only a newly inflated cell is given
    // one.
    View view = v;

    if (view == null)
    {
      // attachToRoot is false because the AdapterView adds the returned view itself.
      view = inflater.inflate(R.layout.color_grid_item, viewGroup, false);
      view.setOnTouchListener(touchListener);
    } // endif

    // Set the thumbnail Color Int directly through the GradientDrawable in the GridSquare.
    view.setBackgroundColor(Color.parseColor(getColorHex(i)));

    return view;
  }

  private class ViewHolder
  {
    GridColorSquare square;
  }

  // Force to enabled so that no clicking gray-out occurs.
  @Override
  public boolean isEnabled(final int position)
  {
    return true;
  }

  public void requestColors()
  {
    if (bus != null)
      bus.post(new DocumentColorsRequestEvent());
  }

  public int getColorAt(final int pos)
  {
    // Converts int to hex to int, so the result is the color as ColorUtils formats it.
    return Color.parseColor(getColorHex(pos));
  }

  public String getColorHex(final int pos)
  {
    // pos must be a valid index into the list; List.get throws otherwise.
    return colors == null ? "" : ColorUtils.formatHexColor(colors.get(pos).intValue());
  }

  /**
   * Event handlers
   ****************************************************************************************/
  @Subscribe
  public void handleDocumentColorsResponseEvent(final DocumentColorsResponseEvent event)
  {
    // Replaces the list reference; getCount and getView see the new colors on their next call.
    colors = event.getColors();
  }

}
