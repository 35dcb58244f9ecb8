package com.melvevex.quickview.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.CampaignDetailViewController;
import com.melvevex.util.Ln;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public abstract class CampaignPagerAdapter extends PagerAdapter {

    private static final String parentStateKey = "parent_state";
    private static final String fragmentPositionsKey = "fragment_positions";
    private Cursor cursor;
    /**
     * Index of the _id column, refreshed by changeCursor for each new cursor.
     */
    private int idColumn;
    private final LayoutInflater inflater;
    private final WeakReference<Context> contextRef;
    private LinkedList<View> views = new LinkedList<View>();

    public CampaignPagerAdapter(Context context) {
        contextRef = new WeakReference<Context>(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View dashboardView;

        if (cursor == null) {
            throw new IllegalStateException("Can't get dashboard view because Cursor is null");
        } else
        if (cursor.isClosed()) {
            throw new IllegalStateException("Can't get dashboard view because Cursor is closed");
        } else if(!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Can't get dashboard view because Cursor can't move to position " + position);
        } else {
            Ln.debug("instantiateItem - creating new view for pos: " + position);
            // The view is inflated without attaching and then added explicitly. Attaching during
            // inflate as well would make addView fail, because the view would already have a
            // parent.
            dashboardView = inflater.inflate(getLayoutResId(), container, false);
            container.addView(dashboardView);
            CampaignDetailViewController controller = createController(dashboardView, true);

            // The controller is stored on the view so getItemPosition can rebind the same
            // controller once its row moves.
            dashboardView.setTag(R.id.controller_tag, controller);
            controller.bindCursor(cursor);
            dashboardView.setTag(R.id.position_tag, Integer.valueOf(position));
            dashboardView.setTag(R.id.id_tag, cursor.getString(idColumn));
        }

        return dashboardView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View dashboardView = (View) object;

        // Let's destroy the entire view
        container.removeView(dashboardView);
        Ln.debug("destroyItem - discard view pos: " + position + " tag pos: " + dashboardView.getTag(R.id.position_tag) +
                " id: " + dashboardView.getTag(R.id.id_tag));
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
        View view = (View) object;
        String id = (String) view.getTag(R.id.id_tag);
        Integer pos = (Integer) view.getTag(R.id.position_tag);

        if (pos == null) {
            Ln.verbose("getItemPosition - Couldn't determine item position for campaign: " + id);

            return POSITION_UNCHANGED;
        }

        // A missing or empty cursor means every existing page is removed.
        if (cursor == null || cursor.getCount() == 0) {
            Ln.verbose("getItemPosition - Campaign: " + id + " pos: " + pos + " == POSITION_NONE");

            return POSITION_NONE;
        }

        CampaignDetailViewController controller = (CampaignDetailViewController) view.getTag(R.id.controller_tag);
        // moveToFirst cannot fail here because the count was checked above, so the do-while starts
        // on a valid first row.
        cursor.moveToFirst();

        do {
            // The else pairs with the inner if. A matching id at the same row keeps the page, and
            // a matching id at another row returns that row; both rebind the controller to fresh
            // data. Example: a page tagged pos 3 whose id is now at row 1 returns 1.
            if (cursor.getString(idColumn).equals(id))
                if (cursor.getPosition() == pos) {
                    Ln.verbose("getItemPosition - Campaign: " + id + " pos: " + pos + " == POSITION_UNCHANGED");
                    controller.bindCursor(cursor);

                    return POSITION_UNCHANGED;
                } else {
                    Ln.verbose("getItemPosition - Campaign: " + id + " pos: " + pos + " == " + cursor.getPosition());
                    controller.bindCursor(cursor);

                    return cursor.getPosition();
                }
        } while (cursor.moveToNext());

        Ln.verbose("getItemPosition - Campaign: " + id + " pos: " + pos + " == POSITION_NONE");

        return POSITION_NONE;
    }

    public void changeCursor(Cursor cursor) {
    	// Only a different old cursor is closed; the adapter owns whichever cursor it holds.
    	if (this.cursor != null && this.cursor != cursor) {
            this.cursor.close();
    	}

        this.cursor = cursor;
    	if (cursor != null) {
            idColumn = cursor.getColumnIndex("_id");
    	}

        notifyDataSetChanged();
    }

    /**
     * Returns null when no cursor is set. Otherwise it moves the shared cursor to position as a
     * side effect, and it throws if that row doesn't exist.
     */
    public String itemIdAt(int position) {
        String id;

        if (cursor == null) {
            id = null;
        } else if (cursor.isClosed()) {
            throw new IllegalStateException("Can't get Fragment because Cursor is closed");
        } else if(!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Can't get item id because Cursor can't move to position " + position);
        } else {
            id = cursor.getString(idColumn);
        }

        return id;
    }

    protected abstract int getLayoutResId();

    /**
     * instantiateItem always calls this with readOnly true.
     */
    protected abstract CampaignDetailViewController createController(View view, boolean readOnly);
}
