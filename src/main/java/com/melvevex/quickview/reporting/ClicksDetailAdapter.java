/*
 * Lists one row per ClickThroughDetail, showing its click count and URL beside a colored swatch
 * that matches the segment at the same position in CircleGraph. Rows are recycled through an
 * ItemHolder stored as the view tag. Rows with zero clicks hide the swatch, draw the count in the
 * disabled text color and report themselves as disabled, so they cannot be clicked.
 */
package com.melvevex.quickview.reporting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.campaigns.ClickThroughDetail;
import com.melvevex.quickview.R;
import com.melvevex.quickview.reporting.graphics.CircleGraph;
import com.melvevex.util.Ln;

public class ClicksDetailAdapter extends ArrayAdapter<ClickThroughDetail> {

    private LayoutInflater inflater;

    private Context context;

    public ClicksDetailAdapter(Context context, int resId, ClickThroughDetail[] details) {
        super(context, resId, details);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
        // The inflater is fetched once and reused for every new row.
        inflater= (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Ln.debug("ClicksDetailAdapter position = " + String.valueOf(position));
        ItemHolder holder;
        // A recycled view already carries its holder in the tag, so inflation and view lookup
        // happen once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.li_clicks_detail, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        final ClickThroughDetail detail = getItem(position);

        // This is the color for zero-click rows; a positive count switches to the holder's
        // original text color.
        int color = context.getResources().getColor(R.color.disabled_text);
        int vColorVisibility = View.VISIBLE;
        if (detail.getClickCount() > 0) {
            // The color comes from the position, so row 2 uses segment color 2 and the swatch
            // lines up with the graph's segment order.
            holder.colorPatternView.setBackgroundColor(CircleGraph.getSegmentColor(context, position));
            color = holder.getTextColor();
        } else {
            // INVISIBLE rather than GONE keeps the swatch's space, so the text stays aligned with
            // other rows.
            vColorVisibility = View.INVISIBLE;
        }
        // Color and visibility are set on both branches because a recycled row may still carry the
        // other state.
        holder.countText.setTextColor(color);
        holder.colorPatternView.setVisibility(vColorVisibility);

        holder.countText.setText(String.valueOf(detail.getClickCount()));
        holder.linkText.setText(detail.getUrl());

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        ClickThroughDetail item = getItem(position);
        // A null item or a count of 0 or less disables the row.
        return item != null && item.getClickCount() > 0;
    }

    protected static class ItemHolder {
        private int textColor;

        public View colorPatternView;
        public TextView countText;
        public TextView linkText;

        public ItemHolder(View view) {
            ButterKnife.inject(this, view);
            // Captures the layout's original count color before getView overwrites it, so recycled
            // rows can get it back.
            textColor = countText.getCurrentTextColor();
        }

        public int getTextColor() {
            return textColor;
        }

    }

}
