/*
 * Shows one opens-and-clicks graph page per row of a campaign Cursor inside a ViewPager.
 * changeCursor takes ownership of the cursor, caches its column indices and asks the pager to
 * refresh. instantiateItem moves the cursor to the page's row, and bindGraph copies that row's
 * date and counts into a new graph view. Each graph is tagged with its row position and id, so
 * getItemPosition can find the same campaign in a replaced cursor and rebind it.
 */
package com.melvevex.quickview.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melvevex.quickview.R;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedList;

public class CampaignGraphPagerAdapter extends PagerAdapter {
    private final WeakReference<Context> contextRef;
    private Cursor cursor;
    /**
     * Column indices are set by changeCursor and are valid only for the cursor passed there;
     * getColumnIndex gives -1 for a missing column.
     */
    private int idColumn;
    private int lastRunDateColumn;
    private int sendsColumn;
    private int opensColumn;
    private int clicksColumn;
    private int bouncesColumn;
    private LinkedList<OpensAndClicksGraph> graphs = new LinkedList<OpensAndClicksGraph>();

    public CampaignGraphPagerAdapter(FragmentActivity activity) {
        contextRef = new WeakReference<Context>(activity);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        OpensAndClicksGraph graphView;
        // bindGraph reads whatever row the cursor is on, so moveToPosition must succeed before
        // binding; a failed move throws instead of binding the wrong row.
        if (cursor == null) {
            throw new IllegalStateException("Can't get graph view because Cursor is null");
        } else if (cursor.isClosed()) {
            throw new IllegalStateException("Can't get graph view because Cursor is closed");
        } else if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Can't get graph view because Cursor can't move to position " + position);
        } else {
            graphView = new OpensAndClicksGraph(contextRef.get(), null);
            container.addView(graphView);
            bindGraph(graphView, position);
        }

        return graphView;
    }

    /**
     * Reads the cursor's current row, so the caller must first move the cursor to the row for
     * position.
     */
    private void bindGraph(OpensAndClicksGraph graph, int position) {
        Date date = new Date(cursor.getLong(lastRunDateColumn));
        int sends = cursor.getInt(sendsColumn);
        int bounces = cursor.getInt(bouncesColumn);
        int opens = cursor.getInt(opensColumn);
        int clicks = cursor.getInt(clicksColumn);

        graph.updateStats(date, sends, bounces, clicks, opens);

        // getItemPosition reads these two tags to match the page against a new cursor.
        graph.setTag(R.id.position_tag, Integer.valueOf(position));
        graph.setTag(R.id.id_tag, String.valueOf(cursor.getLong(idColumn)));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Let's destroy the entire view
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        OpensAndClicksGraph graph = (OpensAndClicksGraph) object;
        int position = ((Integer) graph.getTag(R.id.position_tag)).intValue();
        String id = (String) graph.getTag(R.id.id_tag);

        if (cursor == null || !cursor.moveToFirst()) {
            return POSITION_NONE;
        }

        // Scans from the first row for the tagged id. For example, a page tagged position 2 whose
        // campaign is now row 0 is rebound and gets 0. An id found in no row gets POSITION_NONE.
        while (!cursor.getString(idColumn).equals(id)) {
            if (!cursor.moveToNext()) {
                return POSITION_NONE;
            }
        }

        int newPosition = cursor.getPosition();
        bindGraph(graph, newPosition);

        return newPosition == position ? POSITION_UNCHANGED : newPosition;
    }

    public void changeCursor(Cursor cursor) {
        // The old cursor is closed only when a different one replaces it. Passing the same cursor
        // again just refreshes the column indices and the pages.
        if (this.cursor != null && this.cursor != cursor) {
            this.cursor.close();
        }

        this.cursor = cursor;
        if (cursor != null) {
            idColumn = cursor.getColumnIndex("_id");
            lastRunDateColumn = cursor.getColumnIndex("LastRunDate");
            sendsColumn = cursor.getColumnIndex("TrackingSends");
            bouncesColumn = cursor.getColumnIndex("TrackingBounces");
            opensColumn = cursor.getColumnIndex("TrackingOpens");
            clicksColumn = cursor.getColumnIndex("TrackingClicks");
        }

        // notifyDataSetChanged makes the pager call getItemPosition for each live page.
        notifyDataSetChanged();
    }
}
