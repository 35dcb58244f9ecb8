/*
 * Draws a touchable wheel of primary-color segments around a white center. Releasing over the ring
 * switches to a bar mode that fans out the shades of the hovered primary, and a tap on the center
 * switches back. Colors and their indices come from WheelAndBarColorProvider. Hit testing samples
 * the pixel under the finger from an offscreen bitmap of the current mode and maps that color back
 * to an index. Each hover or selection change restarts a ValueAnimator, whose six steps choose
 * among precomputed path sets of growing length, so the new segment grows while the previous one
 * shrinks.
 */
package com.melvevex.quickview.campaign.pickers.wheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvevex.quickview.campaign.pickers.IColorConsumer;

import java.util.HashMap;

public class ColorWheelGraphic extends View
{
  // View Constants
  private static final int LEVEL_5 = 5;
  /**
   * Animation steps 0 to 5; getAnimatedPath and getAlternatePath map each step to one of six
   * segment lengths.
   */
  private static final int LEVEL_4 = 4;
  private static final int LEVEL_3 = 3;
  private static final int LEVEL_2 = 2;
  private static final int LEVEL_1 = 1;
  private static final int LEVEL_0 = 0;
  /**
   * Role prefixes for the paintCache keys, each joined with the decimal color int.
   */
  private static final String PRIMARY_KEY = "primary";
  private static final String SECONDARY_KEY = "secondary";
  private static final String RING_KEY = "ring";
  private static final String FILLER_KEY = "filler";
  /**
   * Sentinel for an unset index or color; as an ARGB int, -1 is 0xFFFFFFFF, the same value as
   * opaque white.
   */
  private static final int NO_COLOR = -1;
  /**
   * pi / 180, used by polarX and polarY to turn degrees into the radians that Math.cos and
   * Math.sin take.
   */
  private static final float DEGREES_TO_RADIANS = 0.017453292f;
  /**
   * MODE_WHEEL shows the primary ring; MODE_BAR shows the shades of hoverIndex's primary.
   */
  private static final int MODE_WHEEL = 0;
  private static final int MODE_BAR = 1;

  /**
   * Static, so every ColorWheelGraphic shares these Paint objects, one per role and color. For
   * example, the white center paint has key "filler-1".
   */
  private static final HashMap<String, Paint> paintCache = new HashMap<String, Paint>();

  private IColorConsumer consumer;

  /**
   * Gives segment colors as hex strings and maps a sampled color back to a primary or shade index;
   * its level count sizes every path array.
   */
  private WheelAndBarColorProvider colorProvider;

  /**
   * Offscreen copy of the view as drawn when the mode last changed; getPixelColor reads it, and it
   * stays null until the first onDraw.
   */
  private Bitmap drawingCache;

  /**
   * Steps animatedStep through 0..5 over 100 ms and redraws on each update.
   */
  private ValueAnimator animator;

  // Computed state
  private int animatedStep = LEVEL_0;
  /**
   * Canvas size, refreshed on every drawWheel call; computeGeometry and the offscreen bitmap use
   * these values.
   */
  private int viewWidth, viewHeight;
  /**
   * Radii derived from the smaller view dimension in computeGeometry.
   */
  private float outerRadius, ringRadius, fillerRadius, clipRadius;
  private float centerX, centerY;
  /**
   * Half the width of each rectangular segment.
   */
  private float segmentHalfWidth;

  // Precomputed paths
  private Path[] primaryPaths,
      innerRingPaths,
      ringPaths44, ringPaths46, ringPaths48,
      outerRingPaths,
      fillerPaths;

  // Current mode: wheel, or monochrome bar
  private int mode = MODE_WHEEL;

  /**
   * The mode captured in drawingCache; -1 matches no mode, so the next onDraw rebuilds the bitmap.
   */
  private int drawnMode = -1;

  // Hover and selection indices, or NO_COLOR when unset
  private int previousHoverIndex = -1;
  /**
   * In wheel mode, the primary under the finger; in bar mode it still names the primary whose
   * shades are shown.
   */
  private int hoverIndex = -1;

  /**
   * The previous selection is drawn shrinking while the current one grows; in bar mode
   * selectedIndex holds a shade index from findSecondaryIndex.
   */
  private int previousSelectedIndex = -1;
  private int selectedIndex = -1;

  /**
   * The last color passed to notifyColorPicked; applyColor ignores a color equal to it.
   */
  private int selectedColor;

  /**
   * Makes computeGeometry run only once, using the size of the first canvas drawn; later size
   * changes do not rebuild the paths.
   */
  private boolean initialized = false;

  /**
   * The only constructor takes an AttributeSet, so the view can be created from a layout but not
   * from a Context alone.
   */
  public ColorWheelGraphic(final Context ctx, final AttributeSet attrs)
  {
    super(ctx, attrs);

    // onDraw is called only when willNotDraw is false.
    setWillNotDraw(false);
    setDrawingCacheEnabled(true);

    // The provider must be set before the first draw, because it sizes the path arrays that
    // computeGeometry fills.
    setProvider(new WheelAndBarColorProvider());
    initAnimator();
  }

  private void initAnimator()
  {
    animator = new ValueAnimator();
    // The values are ints, so the update listener can cast getAnimatedValue to Integer.
    animator.setIntValues(LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5);
    animator.setDuration(100);
    animator.addUpdateListener(new AnimatorUpdateListenerCallout());
  }

  public void setColorPickListener(final IColorConsumer consumer)
  {
    this.consumer = consumer;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void notifyColorPicked(final int pickedColor)
  {
    // Stores the color before calling out. The fragment's listener then calls applyColor with this
    // same color, which now equals selectedColor, so that call leaves the wheel unchanged.
    selectedColor = pickedColor;
    if (consumer != null)
    {
      consumer.onColorChanged(pickedColor);
    } // endif
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  // Wheel Segment Colors Provider
  void setProvider(final WheelAndBarColorProvider theProvider)
  {
    // Allocates one slot per level in each of the seven path arrays; computeGeometry fills them
    // only once, on the first draw.
    colorProvider = theProvider;

    final int levels = colorProvider.getLevelCount();
    primaryPaths = new Path[levels];
    fillerPaths = new Path[levels];
    outerRingPaths = new Path[levels];
    innerRingPaths = new Path[levels];
    ringPaths44 = new Path[levels];
    ringPaths46 = new Path[levels];
    ringPaths48 = new Path[levels];
  } // end final method setProvider()


  ///////////////////////////////////////////////////////////////////////////////////////////

  // Clears the current selection when a different color is applied from outside.
  public void applyColor(final int newColor)
  {
    // Example: a shade picked on the gray bar arrives here with a color different from
    // selectedColor, so the wheel drops its selection. The bar branch keeps the shades on screen.
    // The wheel branch also clears the hover and resets drawnMode, so the next onDraw captures the
    // bitmap again.
    if (newColor != selectedColor)
    {
      selectedColor = NO_COLOR;

      if (mode == MODE_BAR)
      {
        selectedIndex = NO_COLOR;
        previousSelectedIndex = NO_COLOR;

        restartAnimation();
      }
      else
      {
        // 0 is MODE_WHEEL.
        mode = 0;
        drawnMode = -1;

        hoverIndex = NO_COLOR;
        previousHoverIndex = NO_COLOR;

        selectedIndex = NO_COLOR;
        previousSelectedIndex = NO_COLOR;

        restartAnimation();
      } // endif
    } // endif
  } // end function applyColor()


  /**
   * Draws to the screen first. Only when the mode has changed since the last capture does it draw
   * the same frame again into a new ARGB_8888 bitmap the size of the view, for getPixelColor.
   */
  @Override
  public void onDraw(final Canvas canvas)
  {
    drawWheel(canvas);

    // ----------------------------------------------------------------------------------
    // Draw offscreen & store as the mode bitmap cache.
    if (drawnMode != mode)
    {
      final Canvas inner;

      // viewWidth and viewHeight were just set by the drawWheel call above.
      drawingCache = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

      inner = new Canvas(drawingCache);
      drawWheel(inner);
      drawnMode = mode;
    } // endif
  } // end onDraw() function

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void drawWheel(final Canvas canvas)
  {
    // Reads the size from whichever canvas is passed, so the screen canvas and the bitmap canvas
    // each set it. Touch code uses centerX and centerY because events arrive in view coordinates.
    viewWidth = canvas.getWidth();
    viewHeight = canvas.getHeight();

    // Set the origin to the center of the canvas.
    canvas.translate(viewWidth / 2, viewHeight / 2);

    if (!initialized)
    {
      // Needs viewWidth and viewHeight, so it can only run here, after they have been read.
      computeGeometry();
      initialized = true;
    } // endif

    if (mode == MODE_WHEEL)
      drawRing(canvas);
    else
      drawSelectedSegments(canvas);

    drawOverlay(canvas);

    // Segments start at the origin, so the white disc of clipRadius hides their inner ends.
    if (mode == MODE_WHEEL)
    {
      // Cover the center of the wheel.
      canvas.drawCircle(0, 0, clipRadius, getClipInnerPaint());
    } // endif
  } // end drawWheel() function

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void drawRing(final Canvas canvas)
  {
    // Draws each primary segment once, in the order 11, 0, 1, ... 10 for 12 levels; later paths
    // paint over earlier ones. The hovered segment uses the growing path for the current step, and
    // the previously hovered segment uses the shrinking path.
    int pIndex;
    Path path;
    Paint paint;

    // Start with index 11 and wrap around.
    pIndex = 11;

    for (int ithNumber = 0; ithNumber < primaryPaths.length; ithNumber++)
    {
      paint = getPrimaryPaint(pIndex);

      if (hoverIndex == pIndex)
      {
        path = getAnimatedPath(pIndex);
        canvas.drawPath(path, getPrimaryPaint(hoverIndex));
      }
      else if (previousHoverIndex == pIndex)
      {
        path = getAlternatePath(pIndex);
        canvas.drawPath(path, getPrimaryPaint(previousHoverIndex));
      }
      else
      {
        canvas.drawPath(primaryPaths[pIndex], paint);
      } // endif

      pIndex++;

      // Wraps back to 0 after the last level.
      if (pIndex >= primaryPaths.length)
        pIndex = 0;
    } // endfor
  } // end drawRing() array

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void drawSelectedSegments(final Canvas canvas)
  {
    // Lays the shades of the hovered primary into the wedges, starting one past hoverIndex.
    // Example with 12 levels and hoverIndex 3: pIndex runs 4..11 then 0..3, while sIndex runs
    // 1..11 then 0. So shade s lands in wedge (3 + s) mod 12, and shade 0 in wedge 3.
    Paint paint;
    Path path;

    // levels is the highest index, so the loop runs getLevelCount times.
    final int levels = colorProvider.getLevelCount() - 1;
    int pIndex, sIndex, colorInt;

    pIndex = hoverIndex;
    sIndex = 0;

    for (int ithNumber = 0; ithNumber <= levels; ithNumber++)
    {
      if (++pIndex > levels)
        pIndex = 0;

      if (++sIndex > levels)
        sIndex = 0;

      paint = getSecondaryPaint(hoverIndex, sIndex);
      colorInt = paint.getColor();

      // DRAW COLORED WEDGES
      canvas.drawPath(primaryPaths[pIndex], paint);

      // A wedge grows when its shade equals the last picked color. If no color is picked, the
      // wedge whose index equals selectedIndex grows instead.
      if (selectedIndex != NO_COLOR && selectedColor == colorInt)
      {
        canvas.drawPath(getAnimatedPath(pIndex), paint);
      }
      else if (selectedColor == NO_COLOR && pIndex == selectedIndex)
      {
        path = getAnimatedPath(pIndex);
        canvas.drawPath(path, paint);
      } // endif

      // Previously selected wedge
      if (sIndex == previousSelectedIndex)
        canvas.drawPath(getAlternatePath(pIndex), paint);
    } // endfor
  } // drawSelectedSegments()

  ///////////////////////////////////////////////////////////////////////////////////////////

  private Path getAnimatedPath(final int index)
  {
    // The segment length grows with the step: step 0 gives primaryPaths at factor 4, and steps 1
    // to 5 give 4.2, 4.4, 4.6, 4.8 and 4.9 times clipRadius.
    Path path;
    switch (animatedStep)
    {
      case LEVEL_1:
        path = innerRingPaths[index];
        break;
      case LEVEL_2:
        path = ringPaths44[index];
        break;
      case LEVEL_3:
        path = ringPaths46[index];
        break;
      case LEVEL_4:
        path = ringPaths48[index];
        break;
      case LEVEL_5:
        path = outerRingPaths[index];
        break;
      default:
        path = primaryPaths[index];
    } // endswitch

    return path;
  } // end getAnimatedPath() method

  ///////////////////////////////////////////////////////////////////////////////////////////

  private Path getAlternatePath(final int index)
  {
    // The same lengths in reverse order, so a segment losing hover or selection shrinks while the
    // new one grows. At step 2, for example, the new segment uses 4.4 and the old one 4.6.
    Path path;
    switch (animatedStep)
    {
      case LEVEL_5:
        path = primaryPaths[index];
        break;
      case LEVEL_4:
        path = innerRingPaths[index];
        break;
      case LEVEL_3:
        path = ringPaths44[index];
        break;
      case LEVEL_2:
        path = ringPaths46[index];
        break;
      case LEVEL_1:
        path = ringPaths48[index];
        break;
      default:
        path = outerRingPaths[index];
    } // endswitch

    return path;
  } // end getAlternatePath() function

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void drawOverlay(final Canvas canvas)
  {
    // Draws only in bar mode. It fills colored wedges between fillerRadius and ringRadius, then
    // adds a white disc and a white outline at the edge of the area that isInsideCenter treats as
    // the way back to the wheel.
    if (mode == MODE_BAR)
    {
      // Fill in cutout pieces between the squares with
      // the correct color for that segment.
      int index = 12;

      for (int ithNumber = 0; ithNumber < primaryPaths.length; ithNumber++)
      {
        // index is decremented before use, so with 12 levels filler i gets primary 11 - i. Fillers
        // advance by +seg degrees while segments turn by -delta, so the two index orders run in
        // opposite directions.
        if (--index < 0)
          index = primaryPaths.length - 1;

        canvas.drawPath(fillerPaths[ithNumber], getPrimaryPaint(index));
      } // endfor

      // Cover the center and draw the white border around it.
      canvas.drawCircle(0, 0, fillerRadius, getClipInnerPaint());
      // The 3 px stroke at ringRadius - 2 lies just inside the ringRadius boundary that
      // isInsideCenter tests.
      canvas.drawCircle(0, 0, ringRadius - 2, getPaintForWhiteBorder());
    } // endif
  } // end drawOverlay() function

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void computeGeometry()
  {
    // Layout parameters
    centerX = viewWidth / 2;
    centerY = viewHeight / 2;

    // Example for a 600 x 800 view: min is 600, clipRadius 60, segmentHalfWidth 50, outerRadius
    // 255, fillerRadius about 36.4 and ringRadius 85. The resting segments then reach 240 from the
    // center and the longest reach 294.
    final float min = Math.min(viewWidth, viewHeight);
    clipRadius = min / 10f;
    segmentHalfWidth = min / 12f;
    outerRadius = min * 0.85f / 2f;
    fillerRadius = outerRadius / 7f;
    ringRadius = outerRadius / 3f;

    // Predefined arrays for easy animations
    buildPrimaryPaths();
    // Every path builder reads the radii above, so they must be set first.
    buildFillerPaths();
    buildRingPaths();
  } // end computeGeometry() function

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void buildPrimaryPaths()
  {
    // Factor 4 makes the resting segment 4 x clipRadius long.
    fillSegmentPaths(4, primaryPaths);
  } // end buildPrimaryPaths() function

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void buildRingPaths()
  {
    // The animation lengths, from longest to shortest; getAnimatedPath and getAlternatePath choose
    // among them by step.
    fillSegmentPaths(4.9f, outerRingPaths);
    fillSegmentPaths(4.8f, ringPaths48);
    fillSegmentPaths(4.6f, ringPaths46);
    fillSegmentPaths(4.4f, ringPaths44);
    fillSegmentPaths(4.2f, innerRingPaths);
  } // end buildRingPaths() function

  ///////////////////////////////////////////////////////////////////////////////////////////

  // Creates an unrotated segment pointing up from the origin.
  private Path createSegmentPath(final float factor)
  {
    // A closed rectangle 2 x segmentHalfWidth wide, running from the origin to -clipRadius x
    // factor on y, which points up on screen. With clipRadius 60 and factor 4 it spans y 0 to
    // -240.
    final Path path = new Path();
    path.moveTo(-segmentHalfWidth, 0);
    path.lineTo(segmentHalfWidth, 0);
    path.lineTo(segmentHalfWidth, -clipRadius * factor);
    path.lineTo(-segmentHalfWidth, -clipRadius * factor);
    path.lineTo(-segmentHalfWidth, 0);

    return path;
  } // end method createSegmentPath() method

  ///////////////////////////////////////////////////////////////////////////////////////////

  // Precompute segment paths
  private void fillSegmentPaths(final float factor, final Path[] target)
  {
    // With 12 levels, delta is 30 and each step adds a 330 degree turn to m. So path 1 is turned
    // 330 degrees, path 2 660 (equal to 300), and path i ends up i x 30 degrees counterclockwise
    // on screen.
    final Matrix m = new Matrix();
    final float delta = 360f / primaryPaths.length;
    final RectF r = new RectF();
    Path path;

    for (int ithNumber = 0; ithNumber < target.length; ithNumber++)
    {
      path = createSegmentPath(factor);

      // Path 0 stays upright.
      if (ithNumber >= 1)
      {
        path.computeBounds(r, true);

        // The rotation accumulates, so each segment is turned one step further than the previous one.
        m.postRotate(360.0f - delta, 0, 0);

        path.transform(m);

      } // endif

      target[ithNumber] = path;
    } // endfor
  } // end fillSegmentPaths() function

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void buildFillerPaths()
  {
    // Each filler is a quadrilateral between fillerRadius and ringRadius spanning seg degrees,
    // starting from angle 0 on the +x axis. With 12 levels, filler 0 covers 0 to 30 degrees,
    // measured clockwise on screen because y grows downward.
    float seg = 360f / primaryPaths.length, a = 0;
    double x, y;
    Path p;

    for (int i = 0; i < primaryPaths.length; i++, a += seg)
    {
      p = new Path();
      x = polarX(fillerRadius, a);
      y = polarY(fillerRadius, a);

      p.moveTo((float)x, (float)y);
      p.lineTo((float)polarX(ringRadius, a), (float)polarY(ringRadius, a));
      p.lineTo((float)polarX(ringRadius, a + seg), (float)polarY(ringRadius, a + seg));
      p.lineTo((float)polarX(fillerRadius, a + seg), (float)polarY(fillerRadius, a + seg));
      p.lineTo((float)x, (float)y);

      fillerPaths[i] = p;
    } // endfor
  } // end buildFillerPaths() function

  ///////////////////////////////////////////////////////////////////////////////////////////

  private double polarX(final float radius, final float angle)
  {
    // x = radius x cos(angle), with the angle in degrees.
    return radius * Math.cos(DEGREES_TO_RADIANS * angle);
  }

  private double polarY(final float radius, final float angle)
  {
    return radius * Math.sin(DEGREES_TO_RADIANS * angle);
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  // Avoids re-creating paint objects needlessly during touch move events
  private Paint getPrimaryPaint(final int pIndex)
  {
    // Parses the provider's hex string on every call; only the Paint object is reused, so each
    // color appears once in the cache however often it is drawn.
    final String hexColor = colorProvider.getPrimaryColor(pIndex);
    final int colorInt = Color.parseColor(hexColor);

    return getPaint(PRIMARY_KEY, 1, Paint.Style.FILL_AND_STROKE, colorInt);
  }


  /**
   * Returns the shade at sIndex of primary pIndex; drawSelectedSegments reads the color back from
   * this paint to compare it with selectedColor.
   */
  private Paint getSecondaryPaint(final int pIndex, final int sIndex)
  {
    final String hexColor = colorProvider.getSecondaryColor(pIndex, sIndex);
    final int colorInt = Color.parseColor(hexColor);

    return getPaint(SECONDARY_KEY, 1, Paint.Style.FILL_AND_STROKE, colorInt);
  } // end getSecondaryPaint() method

  ///////////////////////////////////////////////////////////////////////////////////////////

  private Paint getClipInnerPaint()
  {
    return getPaint(FILLER_KEY, 1, Paint.Style.FILL_AND_STROKE, 0xFFFFFFFF);
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  private Paint getPaintForWhiteBorder()
  {
    return getPaint(RING_KEY, 3, Paint.Style.STROKE, 0xFFFFFFFF);
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  private Paint getPaint(final String key, final int strokeWidth, final Paint.Style paintStyle, final int colorInt)
  {
    // The key is the prefix plus the decimal color, so strokeWidth and style are applied only when
    // a paint is first created. A later call with the same key returns that first paint unchanged.
    // The returned Paint is shared through the cache, so callers must not modify it.
    Paint paint = paintCache.get(key + String.valueOf(colorInt));

    final int ANTI_ALIAS = Paint.ANTI_ALIAS_FLAG;

    if (paint == null)
    {
      paint = new Paint(ANTI_ALIAS);
      paint.setStrokeWidth(strokeWidth);
      paint.setDither(false);
      paint.setColor(colorInt);
      paint.setStyle(paintStyle);
      paint.setAntiAlias(true);
      paintCache.put(key + String.valueOf(colorInt), paint);
    } // endif

    return paint;
  } // end getPaint() function

  ///////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public boolean onTouchEvent(final MotionEvent event)
  {
    // Returning true claims the gesture, so the view keeps receiving MOVE and UP events after
    // DOWN.
    handleTouch(event);
    return true;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void handleTouch(final MotionEvent event)
  {
    // Each event is routed by the mode at the moment it arrives.
    if (mode == MODE_WHEEL)
    {
      handleWheelTouch(event);
    }
    else
    {
      handleBarTouch(event);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void handleWheelTouch(final MotionEvent event)
  {
    // An UP inside the ring between ringRadius and outerRadius, with a primary already hovered,
    // enters bar mode for that primary. Any other event samples the pixel to choose the hover, so
    // dragging across the wheel reports each newly entered primary once.
    if (isActionUp(event) && hoverIndex != -1 && isOnRing(event))
    {
      // Releasing on the ring switches from the primary wheel to the shade bar.
      mode = MODE_BAR;
      // The hovered primary index seeds selectedIndex for the bar's first draw.
      selectedIndex = hoverIndex;
      previousSelectedIndex = NO_COLOR;
      restartAnimation();
    }
    else
    {
      // Get the primary color that was hovered/clicked on.
      final int pixelColor = getPixelColor(event);
      // Maps the sampled color back to a segment index; a result of NO_COLOR is ignored, and so is
      // the index already hovered.
      final int pIndex = colorProvider.findPrimaryIndex(pixelColor);

      if (pIndex != hoverIndex && pIndex != NO_COLOR)
      {
        previousHoverIndex = hoverIndex;
        hoverIndex = pIndex;

        restartAnimation();
        notifyColorPicked(pixelColor);
      } // endif
    } // endif
  } // end handleWheelTouch() function

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void handleBarTouch(final MotionEvent event)
  {
    // A touch within ringRadius of the center returns to the wheel and clears hover, selection and
    // the picked color. The mode change makes the next onDraw capture the wheel bitmap again.
    if (isInsideCenter(event))
    {
      mode = 0;
      selectedIndex = NO_COLOR;
      previousHoverIndex = NO_COLOR;
      hoverIndex = NO_COLOR;
      selectedColor = NO_COLOR;

      restartAnimation();
    }
    else
    {
      final int color = getPixelColor(event);
      // Skips a color equal to the last one reported, so moving within one wedge reports it only
      // once.
      if (color != selectedColor)
      {
        // Looks the color up among the shades of the shown primary, hoverIndex.
        final int sIndex = colorProvider.findSecondaryIndex(hoverIndex, color);
        if (sIndex != NO_COLOR)
        {
          previousSelectedIndex = selectedIndex;
          selectedIndex = sIndex;
          restartAnimation();

          notifyColorPicked(color);
        }
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  private boolean isActionUp(final MotionEvent event)
  {
    return event.getAction() == MotionEvent.ACTION_UP;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  private boolean isInsideCenter(final MotionEvent event)
  {
    // Distance from the view center in view coordinates. With ringRadius 85, a touch 30 right of
    // and 40 below the center is 50 away, so it counts as inside.
    final float xTouchPos = Math.abs(event.getX() - centerX);
    final float yTouchPos = Math.abs(event.getY() - centerY);

    return Math.sqrt(xTouchPos * xTouchPos + yTouchPos * yTouchPos) < ringRadius;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  private boolean isOnRing(final MotionEvent event)
  {
    final float xTouchPos = Math.abs(event.getX() - centerX);
    final float yTouchPos = Math.abs(event.getY() - centerY);

    final double magnitude = Math.sqrt(xTouchPos * xTouchPos + yTouchPos * yTouchPos);

    // Both bounds are strict: a touch exactly at ringRadius or at outerRadius counts as off the
    // ring.
    return magnitude > ringRadius && magnitude < outerRadius;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  private int getPixelColor(final MotionEvent event)
  {
    // Returns NO_COLOR before the first draw, or when the touch lies outside the bitmap, as in a
    // drag that leaves the view. The bounds checks keep Bitmap.getPixel from throwing, and
    // coordinates are truncated to whole pixels.
    int pixel = NO_COLOR;

    if (drawingCache != null)
    {
      float x = event.getX();
      float y = event.getY();

      if (x < 0 || y < 0)
        return pixel;

      if (x >= drawingCache.getWidth() || y >= drawingCache.getHeight())
        return pixel;

      pixel = drawingCache.getPixel((int)event.getX(), (int)event.getY());
    } // endif

    return pixel;
  } // end getPixelColor() function

  ///////////////////////////////////////////////////////////////////////////////////////////

  private void restartAnimation()
  {
    // Called after each hover, selection or mode change; the animation's updates redraw the view.
    animator.start();
  }


  /**
   * An inner class, so each update writes this view's animatedStep. invalidate then schedules
   * onDraw, which draws the paths for that step.
   */
  class AnimatorUpdateListenerCallout implements ValueAnimator.AnimatorUpdateListener
  {
    @Override
    public void onAnimationUpdate(final ValueAnimator animation)
    {
      animatedStep = (Integer)animation.getAnimatedValue();
      invalidate();
    }
  } // end class AnimatorUpdateListenerCallout


} // end public class ColorWheelGraphic
