/*
 * Draws a row or column of gray bars, one per entry of the provider's gray list, and lets a touch
 * pick one. A touch reads the color under the finger from a bitmap copy of the last frame. It maps
 * that color back to a bar index through WheelAndBarColorProvider.findGrayIndex and reports the
 * pixel color to the IColorConsumer. A change of selection starts a four-step animation: Handler
 * callbacks set the shared mode field and invalidate, and selectPath then grows the new bar and
 * shrinks the previous one. Bar shapes are rebuilt only when the drawn width changes.
 */
package com.melvevex.quickview.campaign.pickers.wheel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvevex.quickview.campaign.pickers.IColorConsumer;

/**
 * Draws the grayscale bar user interface component and behavior.
 */
public final class GrayScaleBarGraphic extends
		View {

	/**
	 * Stroke color for the bottom line and for the outline of the first bar; onTouchEvent ignores
	 * a touch on a pixel of exactly this color.
	 */
	private static final int BASELINE_COLOR = Color.parseColor("#D4D4D4");

	/**
	 * The four modes are animation steps; selectPath maps them to path sets of growing size for
	 * the selected bar and to the same sets in reverse for the previous bar.
	 */
	private static final int MODE_ZERO = 0;

	private static final int MODE_ONE = 1;

	private static final int MODE_TWO = 2;

	private static final int MODE_THREE = 3;

	private IColorConsumer colorConsumer;

	/**
	 * Copy of the last frame, recreated on every onDraw; pixelIndexAt samples it, so touches
	 * before the first draw read nothing.
	 */
	private Bitmap cacheBitmap;

	/**
	 * One path per bar for each of the four sizes, indexed by bar position and filled by
	 * buildPaths.
	 */
	private Path[] defaultPaths;

	private Path[] mode1Paths;

	private Path[] mode2Paths;

	private Path[] mode3Paths;

	/**
	 * Current animation step, written by AnimateOnHandler callbacks and read by selectPath while
	 * drawing.
	 */
	private int mode = MODE_ZERO;

	/**
	 * Size of the last canvas drawn; the initial -1 makes the first draw build the paths.
	 */
	private float lastWidth = -1;

	private float lastHeight = -1;

	/**
	 * Bar that was selected before the current one, drawn shrinking back; -1 means none.
	 */
	private int previousIndex = -1;

	private int selectedIndex = -1;

	/**
	 * Holds the raw pixel color read at the last touch, not a bar index.
	 */
	private int touchedIndex = -1;


	private float barWidth;

	private float barHeight;

	/**
	 * Created with the constructing thread's looper, so the animation callbacks run on that
	 * thread; the four runnables are reused for every animation.
	 */
	private Handler handler = new Handler();
	private AnimateOnHandler animate3 = new AnimateOnHandler(MODE_THREE);
	private AnimateOnHandler animate1 = new AnimateOnHandler(MODE_ONE);
	private AnimateOnHandler animate2 = new AnimateOnHandler(MODE_TWO);
	private AnimateOnHandler animate0 = new AnimateOnHandler(MODE_ZERO);

	private WheelAndBarColorProvider colorProvider;


	public GrayScaleBarGraphic(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setDrawingCacheEnabled(true);
		// Installs a default provider, which sizes the path arrays to its gray count.
		setProvider(new WheelAndBarColorProvider());
	}

	public void setColorPickListener(final IColorConsumer listener) {
		colorConsumer = listener;
	}

	/**
	 * Clears the current selection unless the given value is the one last touched.
	 *
	 * @param indexToExclude
	 */
	public void resetSelection(final int indexToExclude) {
		// touchedIndex holds a pixel color, so the argument is compared against that color; when
		// the selection clears, it moves to previousIndex and the animation shrinks it back to
		// default size.
		if ((selectedIndex != -1) && (indexToExclude != touchedIndex)) {
			previousIndex = selectedIndex;
			touchedIndex = -1;
			selectedIndex = -1;
			startAnimation();
		}
	}

	/**
	 * Passes on the pixel color read at the touch; does nothing when no listener is set.
	 */
	private void notifyColorPicked(final int graySelectd) {
		if (colorConsumer != null) {
			colorConsumer.onColorChanged(graySelectd);
		}
	}


	public void setProvider(final WheelAndBarColorProvider provider) {
		colorProvider = provider;
		// The arrays are sized here but filled only when drawFrame next sees a width that differs
		// from lastWidth.
		final int paths = colorProvider.getPrimaryCount();
		defaultPaths = new Path[paths];
		mode1Paths = new Path[paths];
		mode2Paths = new Path[paths];
		mode3Paths = new Path[paths];
	}


	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Draws on screen first, then repeats the same drawing into a fresh bitmap of the canvas
		// size so later touches can sample exact pixel colors.
		drawFrame(canvas);

		// draw the cache
		cacheBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(cacheBitmap);
		drawFrame(c);
	}

	private void drawFrame(final Canvas canvas) {
		// Only the width is checked, so a height change at the same width keeps the old paths.
		if (canvas.getWidth() != lastWidth) {
			lastWidth = canvas.getWidth();
			lastHeight = canvas.getHeight();

			// With 10 bars on a 500x100 canvas, barWidth is 50 and barHeight 10; on a canvas
			// taller than wide each bar spans the full width and barHeight splits the height.
			barWidth = lastWidth / colorProvider.getPrimaryCount();
			if (lastHeight > lastWidth) {
				barWidth	= lastWidth;
			}
			barHeight = lastHeight / colorProvider.getPrimaryCount();

			buildPaths();
		}

		drawBars(canvas);
		drawBaseline(canvas);
	}

	/**
	 *
	 * @param canvas
	 *            canvas.
	 */
	private void drawBars(final Canvas canvas) {

		for (int index = 0; index < defaultPaths.length; index++) {
			final Paint barPaint = barPaint(index);
			final Path path = selectPath(index);
			canvas.drawPath(path, barPaint);
			// The first bar also gets a stroke-only outline over its fill.
			if (index == 0) {
				// left line color
				final Paint leftBar = getBaselineColor();
				canvas.drawPath(path, leftBar);
			}
		}
	}

	/**
	 * Picks the path for a bar according to its selection state and the animation mode.
	 */
	private Path selectPath(final int index) {
		Path path = null;
		// As mode goes 0 to 3, the selected bar steps through the default, mode1, mode2 and mode3
		// paths, ending at the largest.
		if (index == selectedIndex) {
			switch (mode) {
			case MODE_ONE:
				path = mode1Paths[index];
				break;
			case MODE_TWO:
				path = mode2Paths[index];
				break;
			case MODE_THREE:
				path = mode3Paths[index];
				break;
			case MODE_ZERO:
			default:
				path = defaultPaths[index];
				break;
			}
		} else if (index == previousIndex) {
			// The previous bar runs that sequence backwards: at mode 0 it is still full size, and
			// at mode 3 it is back to default.
			switch (mode) {
			case MODE_ONE:
				path = mode2Paths[index];
				break;
			case MODE_TWO:
				path = mode1Paths[index];
				break;
			case MODE_THREE:
				path = defaultPaths[index];
				break;
			case MODE_ZERO:
			default:
				path = mode3Paths[index];
				break;
			}
		} else {
			path = defaultPaths[index];
		}

		return path;
	}

	private void drawBaseline(final Canvas canvas) {
		// baseline on the bottom is a gray color
		final Paint baseline = getBaselineColor();
		// Drawn at y equal to the canvas height, along the bottom edge.
		canvas.drawLine(0, lastHeight, lastWidth, lastHeight, baseline);
	}


	private void buildPaths() {
		// On canvases wider than tall, bars sit side by side and grow upward; otherwise they are
		// stacked and grow sideways.
		if (lastWidth > lastHeight) {

			// build horizontal bars
			final float mode1 = lastHeight * 0.600f;
			// On a 100-pixel-high canvas the four sizes reach up 60, 73.3, 86.6 and the full 100
			// pixels from the bottom edge.
			final float mode2 = lastHeight * 0.733f;
			final float mode3 = lastHeight * 0.866f;
			float currentLeft = 0;

			for (int index = 0; index < (defaultPaths.length); index++) {

				final Path mainLine = new Path();
				mainLine.moveTo(currentLeft, lastHeight - mode1);
				mainLine.lineTo(barWidth + currentLeft, lastHeight - mode1);
				mainLine.lineTo(barWidth + currentLeft, lastHeight);
				mainLine.lineTo(currentLeft, lastHeight);
				mainLine.lineTo(currentLeft, lastHeight - mode1);
				defaultPaths[index] = mainLine;

				final Path modeLine1 = new Path();
				modeLine1.moveTo(currentLeft, lastHeight - mode2);
				modeLine1.lineTo(barWidth + currentLeft, lastHeight - mode2);
				modeLine1.lineTo(barWidth + currentLeft, lastHeight);
				modeLine1.lineTo(currentLeft, lastHeight);
				modeLine1.lineTo(currentLeft, lastHeight - mode2);
				mode1Paths[index] = modeLine1;

				final Path modeLine2 = new Path();
				modeLine2.moveTo(currentLeft, lastHeight - mode3);
				modeLine2.lineTo(barWidth + currentLeft, lastHeight - mode3);
				modeLine2.lineTo(barWidth + currentLeft, lastHeight);
				modeLine2.lineTo(currentLeft, lastHeight);
				modeLine2.lineTo(currentLeft, lastHeight - mode3);
				mode2Paths[index] = modeLine2;

				final Path modeLine3 = new Path();
				modeLine3.moveTo(currentLeft, 0);
				modeLine3.lineTo(barWidth + currentLeft, 0);
				modeLine3.lineTo(barWidth + currentLeft, lastHeight);
				modeLine3.lineTo(currentLeft, lastHeight);
				modeLine3.lineTo(currentLeft, 0);
				mode3Paths[index] = modeLine3;

				currentLeft += barWidth;
			}
		} else {

			// build vertical bars
			final float mode1 = barWidth * 0.300f;
			// Insets from each side as fractions of barWidth: the default shape 30%, mode1 20%,
			// mode2 10%, mode3 none; with barWidth 100 the default spans x 30 to 70.
			final float mode2 = barWidth * 0.200f;
			final float mode3 = barWidth * 0.100f;
			float currentTop = 0;

			for (int index = 0; index < (defaultPaths.length); index++) {

				final Path mainLine = new Path();
				mainLine.moveTo(mode1, currentTop);
				mainLine.lineTo(barWidth - mode1, currentTop);
				mainLine.lineTo(barWidth - mode1, barHeight + currentTop);
				mainLine.lineTo(mode1, barHeight + currentTop);
				mainLine.lineTo(mode1, currentTop);
				defaultPaths[index] = mainLine;

				final Path modeLine1 = new Path();
				modeLine1.moveTo(mode1, currentTop);
				modeLine1.lineTo(barWidth - mode2, currentTop);
				modeLine1.lineTo(barWidth - mode2, barHeight + currentTop);
				modeLine1.lineTo(mode2, barHeight + currentTop);
				modeLine1.lineTo(mode2, currentTop);
				mode1Paths[index] = modeLine1;

				final Path modeLine2 = new Path();
				modeLine2.moveTo(mode1, currentTop);
				modeLine2.lineTo(barWidth - mode3, currentTop);
				modeLine2.lineTo(barWidth - mode3, barHeight + currentTop);
				modeLine2.lineTo(mode3, barHeight + currentTop);
				modeLine2.lineTo(mode3, currentTop);
				mode2Paths[index] = modeLine2;

				final Path modeLine3 = new Path();
				modeLine3.moveTo(0, currentTop);
				modeLine3.lineTo(barWidth, currentTop);
				modeLine3.lineTo(barWidth, barHeight + currentTop);
				modeLine3.lineTo(0, barHeight + currentTop);
				modeLine3.lineTo(0, currentTop);
				mode3Paths[index] = modeLine3;


				currentTop += barHeight;

			}
		}
	}

	private Paint barPaint(final int index) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(1);
		paint.setDither(false);
		// Fill color is the provider's gray string at the same index, so bar pixels hold the
		// colors that findGrayIndex searches for.
		paint.setColor(Color.parseColor(colorProvider.getGrayColor(index)));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		return paint;
	}

	private Paint getBaselineColor() {
		final Paint baseline = new Paint(Paint.ANTI_ALIAS_FLAG);
		baseline.setStrokeWidth(1);
		baseline.setDither(false);
		baseline.setColor(BASELINE_COLOR);
		// Stroke only, so the outline on the first bar leaves its fill visible.
		baseline.setStyle(Paint.Style.STROKE);
		baseline.setAntiAlias(true);
		return baseline;
	}

	/**
	 *
	 * @param event
	 *            touch event
	 * @return true if event consumed
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		touchedIndex = pixelIndexAt(event);
		// Compares the touched pixel against the baseline color value, so a touch that reads
		// exactly the baseline gray is ignored; a miss outside the bitmap gives a transparent
		// value, which is ignored here as well.
		if ((touchedIndex != BASELINE_COLOR) && (touchedIndex != Color.TRANSPARENT)) {
			previousIndex = selectedIndex;
			selectedIndex = colorProvider.findGrayIndex(touchedIndex);
			// Animates and notifies only when a gray was matched and it differs from the current
			// selection; an unmatched pixel still sets selectedIndex to -1 and moves the old
			// selection into previousIndex.
			if ((previousIndex != selectedIndex) && (selectedIndex != -1)) {
				startAnimation();
				notifyColorPicked(touchedIndex);
			}
		}
		// Every event is consumed, so dragging across the bar keeps reselecting.
		return true;
	}

	private void startAnimation() {
		// step through the animation modes one after another
		handler.post(animate0);
		handler.postDelayed(animate1, 75);
		handler.postDelayed(animate2, 150);
		handler.postDelayed(animate3, 225);
	}

	private final class AnimateOnHandler implements
			Runnable {
		int mode;

		public AnimateOnHandler(final int mode) {
			this.mode = mode;
		}

		@Override
		public void run() {
			// Writes the outer view's mode, not this runnable's field, then requests a redraw.
			GrayScaleBarGraphic.this.mode = mode;
			GrayScaleBarGraphic.this.invalidate();
		}
	}

	/**
	 *
	 * @param event
	 *            event
	 * @return value under pixel
	 */
	private int pixelIndexAt(final MotionEvent event) {
		int result = Color.TRANSPARENT;
		// Without a bitmap the result stays Color.TRANSPARENT; coordinates outside 0..width-1 or
		// 0..height-1 also return it, because Bitmap.getPixel rejects out-of-range coordinates.
		if (cacheBitmap != null) {
			final float xLoc = event.getX();
			final float yLoc = event.getY();

			if (!((xLoc < 0) || (yLoc < 0)) && !((xLoc >= cacheBitmap.getWidth()) || (yLoc >= cacheBitmap.getHeight()))) {
				result = cacheBitmap.getPixel((int) event.getX(), (int) event.getY());
			}
		}
		return result;
	}

}
