package com.melvevex.quickview.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.melvevex.quickview.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Draws an open-rate bar and a click-rate bar with percent labels and the campaign date, either
 * side by side or stacked when vertical is set.
 */
public class OpensAndClicksGraph extends View
{
    private static final int DEFAULT_WIDTH_DP = 200;
    private static final int DEFAULT_HEIGHT_DP = 200;

    /**
     * The paints are static and built by the first instance only, so every later instance reuses
     * the first instance's colors and text size even if resources differ.
     */
    private static Paint backgroundPaint;
    private static Paint opensPaint;
    private static Paint clicksPaint;
    private static Paint datePaint;

    private int clickCount = 0;
    private int openCount = 0;

    /** The percentage of emails opened. */
    private int openRatePercent;

    /** The percentage of opened emails with clicks. */
    private int clickRatePercent;

    private String dateText = "";

    /** If true, the bars are stacked vertically and extend horizontally. */
    private boolean vertical = false;

    private final int barWidth;
    private final Rect textBounds = new Rect();
    private final int defaultWidthPx;
    private final int defaultHeightPx;

    public OpensAndClicksGraph(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        // onDraw is overridden, so drawing must stay enabled.
        setWillNotDraw(false);
        // Goes through the override below, so the view always starts in software rendering.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final Resources resources = getResources();
        final float textSize = resources.getDimension(R.dimen.graph_text_size);
        barWidth = resources.getDimensionPixelSize(R.dimen.graph_bar_width);

        if (backgroundPaint == null)
        {
            final int color = resources.getColor(R.color.bg_opens_clicks_graph);
            backgroundPaint = new Paint();
            backgroundPaint.setStyle(Style.FILL);
            backgroundPaint.setColor(color);
        }

        if (opensPaint == null)
        {
            final int color = resources.getColor(R.color.opens_graph);
            opensPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            opensPaint.setStyle(Style.FILL_AND_STROKE);
            opensPaint.setAntiAlias(true);
            opensPaint.setTextSize(textSize);
            opensPaint.setColor(color);
        }

        if (clicksPaint == null)
        {
            final int color = resources.getColor(R.color.clicks_graph);
            clicksPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            clicksPaint.setStyle(Style.FILL_AND_STROKE);
            clicksPaint.setAntiAlias(true);
            clicksPaint.setTextSize(textSize);
            clicksPaint.setColor(color);
        }

        if (datePaint == null)
        {
            final int color = resources.getColor(R.color.open_clicks_graph_date);
            datePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            datePaint.setAntiAlias(true);
            datePaint.setTextSize(textSize);
            datePaint.setColor(color);
            final Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            if (typeface != null)
            {
                datePaint.setTypeface(typeface);
            }
        }

        // Turns the 200dp defaults into pixels for this screen, truncated to int; at density 2.0
        // each is 400px.
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        defaultWidthPx =
            (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_WIDTH_DP, metrics);
        defaultHeightPx =
            (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT_DP, metrics);
    }

    /**
     * Update this view and redraw.
     * 
     * @param campaignDate
     *            the date of this campaign
     * @param totalRecipients
     *            the total number of recipients
     * @param bounceCount
     *            the number of bounced emails
     * @param clickCount
     *            the number of clicks
     * @param openCount
     *            the number of opens
     */
    public void updateStats(final Date campaignDate,
                            final int totalRecipients,
                            final int bounceCount,
                            final int clickCount,
                            final int openCount)
    {
        dateText =
            DateFormat.getDateInstance(DateFormat.MEDIUM)
                .format(campaignDate)
                .toUpperCase(Locale.getDefault());

        this.clickCount = clickCount;
        this.openCount = openCount;

        // Bounces are taken out so the open rate is over delivered mail, not all recipients.
        final int delivered = totalRecipients - bounceCount;
        // With nothing delivered the open rate is 0 rather than divided by zero.
        if (delivered > 0)
        {
            // Integer division truncates: 37 opens of 120 delivered gives 30, not 31.
            openRatePercent = 100 * this.openCount / delivered;
        }
        else
        {
            openRatePercent = 0;
        }
        // With no opens the click rate is 0.
        if (openCount > 0)
        {
            // Rounded rather than truncated: 2 clicks of 3 opens gives 67.
            clickRatePercent = Math.round(100.0f * this.clickCount / openCount);
        }
        else
        {
            clickRatePercent = 0;
        }

        // Only the drawing is redone; the size does not depend on the stats, so no new layout is
        // requested.
        invalidate();
    }

    /**
     * Set orientation.
     * 
     * @param value
     *            If true, the bars are stacked vertically and extend horizontally.
     */
    public void setVertical(final boolean value)
    {
        // No invalidate here, so a change shows only on the next redraw.
        vertical = value;
    }

    /**
     * Uses software rendering when no layer type is requested.
     * 
     * @see android.view.View#setLayerType(int, android.graphics.Paint)
     */
    @Override
    public void setLayerType(final int layerType, final Paint paint)
    {
        // LAYER_TYPE_NONE is mapped to software rendering, so the view never drops out of software
        // rendering.
        super.setLayerType(layerType == View.LAYER_TYPE_NONE ? View.LAYER_TYPE_SOFTWARE : layerType,
                           paint);
    }

    /**
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
        if (vertical)
        {
            drawVerticalBars(canvas);
        }
        else
        {
            drawHorizontalBars(canvas);
        }
    }

    /**
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // The size set by super is replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int width;
        final int height;
        if (widthMode == MeasureSpec.EXACTLY)
        {
            width = widthSize;
        }
        else if (widthMode == MeasureSpec.AT_MOST)
        {
            // Wrap-content uses the default size but never more than the parent allows.
            width = Math.min(defaultWidthPx, widthSize);
        }
        else
        {
            width = defaultWidthPx;
        }

        if (heightMode == MeasureSpec.EXACTLY)
        {
            height = heightSize;
        }
        else if (heightMode == MeasureSpec.AT_MOST)
        {
            height = Math.min(defaultHeightPx, heightSize);
        }
        else
        {
            height = defaultHeightPx;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Draws the main bar graph.
     * 
     * @param canvas
     *            the canvas to draw to
     */
    private void drawHorizontalBars(final Canvas canvas)
    {
        final int canvasWidth = canvas.getWidth();
        final int canvasHeight = canvas.getHeight();
        final int width = canvasWidth - getPaddingLeft() - getPaddingRight();
        // Integer division before the float cast drops the half pixel; left padding is not added,
        // so the pair sits left of center when padding is uneven.
        final float centerX = (width / 2);
        final float leftPatternX = centerX - barWidth;
        final float rightPatternX = centerX + barWidth;
        // Bars grow up from 75% of the height and a full bar reaches 15%; on 400px the base is at
        // 300 and the tallest bar is 240px.
        final float bottom = canvasHeight * 0.75f;

        final float maxBarHeight = bottom - (canvasHeight * 0.15f);

        // Draw the open and click rate patterns
        final float openbarTop;
        // With zero opens a flat line is drawn at the base so the empty bar still shows.
        if (openCount == 0)
        {
            openbarTop = bottom;
            canvas.drawLine(leftPatternX, openbarTop, centerX, openbarTop, opensPaint);
        }
        else
        {
            openbarTop = bottom - (openRatePercent * maxBarHeight / 100.0f);
            canvas.drawRect(leftPatternX, openbarTop, centerX, bottom, opensPaint);
        }
        // The label is drawn even for 0%, sitting just above the base line.
        drawPercentLabel(canvas, openRatePercent, leftPatternX, openbarTop, barWidth, opensPaint);

        final float clickbarTop;
        // A zero click count draws only a line.
        if (clickCount == 0)
        {
            clickbarTop = bottom;
            canvas.drawLine(centerX, clickbarTop, rightPatternX, clickbarTop, clicksPaint);
        }
        else
        {
            clickbarTop = bottom - (clickRatePercent * maxBarHeight / 100.0f);
            canvas.drawRect(centerX, clickbarTop, rightPatternX, bottom, clicksPaint);
        }
        drawPercentLabel(canvas, clickRatePercent, centerX, clickbarTop, barWidth, clicksPaint);

        // Draw the campaign date text
        drawDateLabel(canvas, leftPatternX, bottom, rightPatternX - leftPatternX);
    }

    /**
     * Draws the vertical version of the bar graph.
     * 
     * @param canvas
     *            the canvas to draw to
     */
    private void drawVerticalBars(final Canvas canvas)
    {
        final int canvasWidth = canvas.getWidth();
        final int canvasHeight = canvas.getHeight();
        // Bars take the band from 40% to 99% of the width and grow leftward from the right edge;
        // 100% spans the whole band.
        final float left = canvasWidth * 0.40f;
        final float right = canvasWidth * 0.99f;
        final float top = canvasHeight * 0.10f;
        final float bottom = canvasHeight * 0.80f;
        final float width = right - left;

        // Draw the open rate pattern
        final float openbarLeft = right - (openRatePercent * width / 100.0f);
        // The upper half of the band holds the open bar and the lower half the click bar.
        final float verticalCenterY = top + (bottom - top) / 2.0f;
        canvas.drawRect(openbarLeft, top, right, verticalCenterY, opensPaint);

        // Drawn in the space below the bars, which end at 80% of the height.
        drawVerticalDateLabel(canvas, left, bottom, right);

        // Draw the click rate pattern
        final float clickbarLeft = right - (clickRatePercent * width / 100.0f);
        canvas.drawRect(clickbarLeft, verticalCenterY, right, bottom, clicksPaint);

        // Draw the Open percent label
        drawVerticalPercentLabel(canvas, openRatePercent, openbarLeft, top + verticalCenterY / 2.0f,
                                 opensPaint);

        // Draw the Click percent label
        drawVerticalPercentLabel(canvas, clickRatePercent, clickbarLeft, bottom
            - (bottom - verticalCenterY) / 2.0f, clicksPaint);
    }

    /**
     * Draws the text for the date at the bottom center of the pattern.
     * 
     * @param canvas
     *            the canvas to draw to
     * @param left
     *            the left boundary of the full bar graph
     * @param top
     *            the bottom of the bars
     * @param width
     *            the width of the full bar graph, including space between the bars
     */
    private void drawDateLabel(final Canvas canvas,
                               final float left,
                               final float top,
                               final float width)
    {
        // dateText is empty until updateStats, so drawing before the first update shows no date.
        datePaint.getTextBounds(dateText, 0, dateText.length(), textBounds);

        final float x = left + (width - textBounds.width()) / 2.0f;
        // Text is drawn from its baseline, so adding the text height puts the date under the bars,
        // 10px below their base.
        final float y = textBounds.height() + top + 10.0f;
        canvas.drawText(dateText, x, y, datePaint);
    }

    /**
     * Draws the text for the date on the right of the pattern.
     * 
     * @param canvas
     *            the canvas to draw to
     * @param left
     *            the left boundary of the full bar graph
     * @param top
     *            the bottom of the bars
     * @param right
     *            the right boundary of the full bar graph
     */
    private void drawVerticalDateLabel(final Canvas canvas,
                                       final float left,
                                       final float top,
                                       final float right)
    {
        datePaint.getTextBounds(dateText, 0, dateText.length(), textBounds);

        // Right-aligned with 30px left clear before the right edge.
        final float x = right - (textBounds.width() + 30);
        final float y = textBounds.height() + top;
        canvas.drawText(dateText, x, y, datePaint);
    }

    /**
     * Draw the percentage above the bar that represents it.
     * 
     * @param canvas
     *            the canvas to draw to
     * @param percent
     *            the percentage to draw
     * @param left
     *            the left boundary of the bar this percentage belongs to.
     * @param barTop
     *            the top of the bar
     * @param width
     *            the width of the bar
     * @param textPaint
     *            the paint to draw with
     */
    private void drawPercentLabel(final Canvas canvas,
                                  final int percent,
                                  final float left,
                                  final float barTop,
                                  final float width,
                                  final Paint textPaint)
    {
        final String text = Integer.toString(percent) + "%";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        final float x = left + (width - textBounds.width()) / 2.0f;
        // The baseline is one text height above the bar top, lowered by 8px so the label sits
        // close to the bar.
        final float y = barTop - textBounds.height() + 8.0f;
        canvas.drawText(text, x, y, textPaint);
    }

    /**
     * Draw the percentage to the left of the appropriate bar.
     * 
     * @param canvas
     *            the canvas to draw to
     * @param percent
     *            the percentage to draw
     * @param right
     *            the left edge of the bar
     * @param centerY
     *            the vertical center of the bar
     * @param textPaint
     *            the paint to draw with
     */
    private void drawVerticalPercentLabel(final Canvas canvas,
                                          final float percent,
                                          final float right,
                                          final float centerY,
                                          final Paint textPaint)
    {
        // percent is a float, so the text reads like "45.0%".
        final String text = percent + "%";
        final Rect textRect = new Rect();
        // Measures the text without the final "%", so the width leaves that sign out.
        textPaint.getTextBounds(text, 0, text.length() - 1, textRect);
        // Ends the label 50px left of the bar's left edge, roughly centered on centerY.
        canvas.drawText(text, right - (textRect.width() + 50), centerY - textRect.height() / 2 + 10,
                        textPaint);
    }
}
