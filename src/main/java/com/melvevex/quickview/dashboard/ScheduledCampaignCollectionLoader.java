/*
 * Loads the cursor of scheduled campaigns from CampaignManager on a background thread and uses bus
 * events to decide when to reload it. A reload is started by calling onContentChanged. An update
 * event that names any scheduled campaign always reloads. Otherwise the current cursor is scanned
 * for a campaign that the event reports, either as a single id or in the draft or sent lists,
 * which means the campaign has left the scheduled set. A deletion event always reloads, whichever
 * campaign it names.
 */
package com.melvevex.quickview.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.melvevex.quickview.data.CampaignDeletedEvent;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.data.CampaignsUpdatedEvent;
import com.melvevex.ui.SimpleCursorLoader;
import com.melvevex.util.AndroidBus;
import com.melvevex.util.ApplicationContext;
import com.melvevex.util.Ln;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

import javax.inject.Inject;

import org.apache.commons.lang.ArrayUtils;

/**
 * Loading and reloading is determined by the bus.
 */
public class ScheduledCampaignCollectionLoader extends SimpleCursorLoader
{

    @Inject
    protected CampaignManager _campaignManager;

    /**
     * Creates the loader.
     */
    @Inject
    public ScheduledCampaignCollectionLoader(@ApplicationContext Context context, AndroidBus bus)
    {
        // The bus goes to the base class together with the context.
        super(context,
              bus);
    }

    public Cursor loadCursor()
    {
        return _campaignManager.getScheduledCampaignsCursor();
    }

    @Override
    public Cursor loadInBackground()
    {
        // Background loading just delegates to loadCursor, so both paths run the same manager
        // query.
        return loadCursor();
    }

    /**
     * Handles a campaigns updated event from the CampaignManager
     * 
     * @param event
     *            the campaign updated event
     */
    @Subscribe
    public void handleCampaignUpdated(final CampaignsUpdatedEvent event)
    {

        // Any scheduled id is enough to reload, so no cursor scan is needed.
        if (event.getScheduledCampaignIds().length > 0)
        {
            // One or more scheduled campaigns changed.
            Ln.debug("Scheduled campaigns updated: " + Arrays.toString(event.getScheduledCampaignIds())
                + ", refreshing loader: " + getId(), new Object[0]);
            onContentChanged();
            return;

        }
        else if (_cursor == null || _cursor.isClosed())
        {
            // no-op
            return;
        }
        boolean singleCampaignUpdate = false;
        try
        {
            // The event's error value is read as a single campaign id. When it is non-empty, only
            // that id is matched and the draft and sent lists are ignored. For example, an error
            // value of "abc" reloads only if some row's _id is "abc".
            final String campaignId = event.getError();
            if (!TextUtils.isEmpty(campaignId))
                singleCampaignUpdate = true;

            final String[] draftIds = event.getDraftCampaignIds();
            final String[] sentIds = event.getSentCampaignIds();

            final int idCol = _cursor.getColumnIndex("_id");
            // An empty cursor fails moveToFirst, so nothing is reloaded.
            if (_cursor.isClosed() || !_cursor.moveToFirst())
                return;
            // The loop stops at the first match, so one event triggers at most one
            // onContentChanged. It also checks isClosed before each step, because the cursor can
            // be closed while it is being scanned.
            do
            {
                final String curCampaignId = _cursor.getString(idCol);
                if (singleCampaignUpdate)
                {
                    if (curCampaignId.equals(campaignId))
                    {
                        onContentChanged();
                        return;
                    }
                }
                else if (ArrayUtils.contains(draftIds, curCampaignId)
                    || ArrayUtils.contains(sentIds, curCampaignId))
                {
                    // A scheduled row whose id now shows up as a draft or as sent is stale, so the
                    // cursor is reloaded.
                    onContentChanged();
                    return;
                }
            }
            while (!_cursor.isClosed() && _cursor.moveToNext());
        }
        catch (final IllegalStateException e)
        {
            // The cursor is no longer usable; nothing to refresh.
        }
    }

    /**
     * Handles a campaign deleted event from the CampaignManager
     * 
     * @param event
     *            the campaign deleted event
     */
    @Subscribe
    public void handleCampaignDeleted(final CampaignDeletedEvent event)
    {
        Ln.debug("Campaign deleted: " + event.getCampaignId()
            + ", refreshing scheduled loader: " + getId(), new Object[0]);
        // The cursor is not checked for the deleted id; every deletion reloads.
        onContentChanged();
    }

}
