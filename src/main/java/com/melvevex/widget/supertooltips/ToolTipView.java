/*
 * One tooltip's view, inflated from a layout, and styled by setToolTip with the text, background
 * colour and shadow of a ToolTip. A tap on it detaches it from its parent and then tells the
 * listener, if one is set.
 */
package com.melvevex.widget.supertooltips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevex.R;

/**
 * A shown tooltip: its text in a coloured box below the view it points at. A tap removes it and
 * tells the listener.
 */
public class ToolTipView extends LinearLayout implements View.OnClickListener {

    public interface OnToolTipViewClickedListener {
        void onToolTipViewClicked(ToolTipView toolTipView);
    }

    private OnToolTipViewClickedListener listener;

    public ToolTipView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.supertooltip, this, true);
        setOnClickListener(this);
    }

    /**
     * Package-private, so it is reached only from this package, as ToolTipRelativeLayout does
     * before it adds the view.
     */
    void setToolTip(ToolTip toolTip) {
        TextView text = (TextView) findViewById(R.id.tooltip_contenttv);
        text.setText(toolTip.getTextResId());
        findViewById(R.id.tooltip_contentholder).setBackgroundColor(toolTip.getColor());
        findViewById(R.id.tooltip_shadow).setVisibility(toolTip.hasShadow() ? VISIBLE : GONE);
    }

    public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
        this.listener = listener;
    }

    public void remove() {
        // Does nothing when the view is not attached, so calling it twice is harmless.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The view is detached before the listener runs, so the listener sees it already gone.
        remove();
        if (listener != null) {
            // Nothing is notified when no listener is set, though the tooltip is still removed.
            listener.onToolTipViewClicked(this);
        }
    }
}
