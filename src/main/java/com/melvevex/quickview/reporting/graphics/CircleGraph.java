/*
 * Draws a ring chart of clicks per link, with the total in its centre. setClickDetails stores the
 * counts and the total and asks for a redraw. onDraw sizes the ring to the smaller side of the
 * view and draws one arc per detail, clockwise from the top. When the total is zero, a full grey
 * ring is drawn instead.
 */
package com.melvevex.quickview.reporting.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melvevex.appconnect.v2.campaigns.ClickThroughDetail;

/**
 * A ring of the clicks per link: one segment per link, in the order given and sized by its share
 * of all clicks, with the total in the middle.
 */
public class CircleGraph extends View {

    /**
     * Cycled by index through getSegmentColor, so the ninth link reuses the first colour.
     */
    private static final int[] SEGMENT_COLORS = {
            0xFF1E88E5, 0xFFFB8C00, 0xFF43A047, 0xFF8E24AA, 0xFFE53935, 0xFF00ACC1, 0xFFFDD835, 0xFF6D4C41};

    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Never null, because setClickDetails turns null into an empty array.
     */
    private ClickThroughDetail[] details = new ClickThroughDetail[0];
    private int totalClicks;

    public CircleGraph(Context context) {
        this(context, null);
    }

    public CircleGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        segmentPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    /**
     * The colour of the link at the given index of the click details; the legend uses the same.
     */
    public static int getSegmentColor(Context context, int index) {
        // The context is not used. Index 9 gives 9 % 8 = 1, the second colour.
        return SEGMENT_COLORS[index % SEGMENT_COLORS.length];
    }

    public void setClickDetails(ClickThroughDetail[] details, int totalClicks) {
        this.details = details == null ? new ClickThroughDetail[0] : details;
        this.totalClicks = totalClicks;
        // The total is also given as the view's content description for accessibility services.
        setContentDescription(String.valueOf(totalClicks));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 8f;
        segmentPaint.setStrokeWidth(stroke);
        // The stroke is drawn centred on the arc's path, so the oval is inset by half a stroke to
        // keep the ring inside the square. For a 160 px square the stroke is 20 px and the oval is
        // 140 px across.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        bounds.set(left, top, left + size - stroke, top + size - stroke);

        float start = -90f;
        // The totalClicks > 0 check keeps the sweep division from running with a zero total.
        for (int i = 0; i < details.length && totalClicks > 0; i++) {
            // Each segment's share of 360 degrees: counts 3 and 1 with a total of 4 give 270 and
            // 90, starting at -90, the top.
            float sweep = 360f * details[i].getClickCount() / totalClicks;
            segmentPaint.setColor(getSegmentColor(getContext(), i));
            canvas.drawArc(bounds, start, sweep, false, segmentPaint);
            start += sweep;
        }
        if (totalClicks == 0) {
            segmentPaint.setColor(Color.LTGRAY);
            canvas.drawArc(bounds, 0, 360, false, segmentPaint);
        }
        textPaint.setTextSize(size / 5f);
        // The baseline is moved down a third of the text size so the digits sit roughly at the
        // vertical centre.
        canvas.drawText(String.valueOf(totalClicks), getWidth() / 2f, getHeight() / 2f + textPaint.getTextSize() / 3f, textPaint);
    }
}
