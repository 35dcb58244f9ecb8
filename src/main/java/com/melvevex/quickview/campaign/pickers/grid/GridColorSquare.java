/*
 * A View that keeps the last color passed to setBackgroundColor, so getBackgroundColor can return
 * it; ColorGridFragment reads a tapped cell's color this way.
 */
package com.melvevex.quickview.campaign.pickers.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Color square
 */
public final class GridColorSquare extends View
{
  /**
   * Stays white until setBackgroundColor is first called.
   */
  private int color = Color.WHITE;

  public GridColorSquare(final Context context)
  {
    super(context);
  }

  public GridColorSquare(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
  }

  public GridColorSquare(final Context context, final AttributeSet attrs, final int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public int getBackgroundColor()
  {
    return color;
  }

  @Override
  public void setBackgroundColor(final int newColor)
  {
    // Recolors an existing GradientDrawable or ColorDrawable in place, so a shaped background from
    // the layout keeps its shape. Any other background, or none, is replaced by a plain color.
    final Drawable background = super.getBackground();

    if (background instanceof GradientDrawable)
      ((GradientDrawable)background).setColor(newColor);
    else if (background instanceof ColorDrawable)
      ((ColorDrawable)background).setColor(newColor);
    else
      super.setBackgroundColor(newColor);

    color = newColor;
  }
}
