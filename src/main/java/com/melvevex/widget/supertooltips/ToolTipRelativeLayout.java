/*
 * A RelativeLayout that places each tooltip as a new child, aligned to the left edge of a target
 * view and just below its bottom edge. Positions come from the global visible rectangles of the
 * target and of this layout.
 */
package com.melvevex.widget.supertooltips;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The layer tooltips are shown in, laid over the screen's content.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the tooltip just below the view.
     */
    public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
        ToolTipView toolTipView = new ToolTipView(getContext());
        toolTipView.setToolTip(toolTip);
        Rect viewRect = new Rect();
        view.getGlobalVisibleRect(viewRect);
        Rect layoutRect = new Rect();
        getGlobalVisibleRect(layoutRect);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margins are the target's offset inside this layout. For a target with left 120 and
        // bottom 300 inside a layout whose top is 80, the tooltip sits at 120, 220. A target above
        // or left of the layout is clamped to 0.
        params.leftMargin = Math.max(0, viewRect.left - layoutRect.left);
        params.topMargin = Math.max(0, viewRect.bottom - layoutRect.top);
        // Each call adds one more view. Earlier tooltips stay until they are removed.
        addView(toolTipView, params);
        return toolTipView;
    }
}
