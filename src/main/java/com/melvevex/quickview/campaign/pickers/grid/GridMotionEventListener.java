package com.melvevex.quickview.campaign.pickers.grid;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melvevex.quickview.campaign.pickers.IColorConsumer;

/**
 * Maps a touch on a grid cell to a position by geometry, sends that cell's color to the consumer,
 * and consumes every touch.
 */
public final class GridMotionEventListener implements View.OnTouchListener
{
  private final GridView gridView;
  private final IColorConsumer consumer;

  private int itemCount;
  private int columnCount;
  private int columnWidth;
  private View firstChild;

  public GridMotionEventListener(final GridView gridView, final IColorConsumer consumer)
  {
    super();
    this.itemCount = 0;
    this.columnCount = 0;
    this.columnWidth = 0;
    this.gridView = gridView;
    this.consumer = consumer;
  }


  @Override
  public boolean onTouch(final View view, final MotionEvent event)
  {
    final int pos = getPositionAt(event.getX(), event.getY());

    if (pos != AdapterView.INVALID_POSITION)
    {
      final ColorGridAdapter adapter = (ColorGridAdapter)gridView.getAdapter();
      final int color = adapter.getColorAt(pos);

      if (consumer != null)
        consumer.onColorChanged(color);
    } // endif

    // Returning true consumes the touch, so the grid's own click handling does not see it.
    return true;
  } // end onTouch() function


  /**
   * Item count, column count, column width and the first child are read on the first touch only,
   * so later changes to the grid are not seen.
   */
  private int getPositionAt(final float x, final float y)
  {
    int position = AdapterView.INVALID_POSITION;
    int row, column, rowCount;

    if (firstChild == null)
    {
      firstChild = gridView.getChildAt(0);
      itemCount = gridView.getCount();
      columnCount = gridView.getNumColumns();
      columnWidth = computeColumnWidth();
    }

    if (itemCount == 0)
    {
      position = AdapterView.INVALID_POSITION;
    }
    else
    {
      final int childHeight = firstChild.getHeight();
      // Rounded up to a one-based column, then clamped to columnCount. Example: width 100, x 250
      // gives 2, rounded up to 3.
      column = (int)x / columnWidth;

      // If we aren't dealing with an evenly distributed grid, we must round this up!
      if (x % columnWidth > 0)
        column++;

      if (column > columnCount)
        column = columnCount;

      // Ceiling of itemCount over columnCount; 10 items in 4 columns give 3 rows.
      rowCount = itemCount / columnCount;

      // If we aren't dealing with an evenly distributed grid, we must round this up!
      if (itemCount % columnCount > 0)
        rowCount++;

      // Row under the touch point.
      row = (int)(y / childHeight);

      // If we aren't dealing with an evenly distributed grid, we must round this up!
      if (y % childHeight > 0)
        row++;

      if (row > rowCount)
        row = rowCount;

      // Converts the one-based row to zero-based; the column stays one-based, hence the minus one
      // below.
      row--;

      position = column + row * columnCount - 1;

      // Touches past the last item, or at exactly 0 on an axis, fall outside the range and yield
      // no position.
      if (position > itemCount - 1 || position < 0)
        position = AdapterView.INVALID_POSITION;
    } // endif

    return position;
  } // end getPositionAt() function


  private int computeColumnWidth()
  {
    // getColumnWidth only exists after API 15, so older versions use the ceiling of the grid width
    // over columnCount.
    return Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? gridView.getColumnWidth() :
        (int)Math.ceil((double)gridView.getWidth() / columnCount);
  }
} // end final class GridMotionEventListener
