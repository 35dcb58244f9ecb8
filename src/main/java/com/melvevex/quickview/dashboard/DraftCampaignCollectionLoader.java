/*
 * Loads the draft campaigns cursor from CampaignManager in the background and reloads it when
 * campaign events on the bus concern drafts. handleCampaignUpdated reloads whenever the event
 * names any draft id. Otherwise it reloads only when a row of the current cursor matches the
 * event, and every deletion event reloads.
 */
package com.melvevex.quickview.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.melvevex.quickview.data.CampaignDeletedEvent;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.data.CampaignsUpdatedEvent;
import com.melvevex.ui.SimpleCursorLoader;
import com.melvevex.util.AndroidBus;
import com.melvevex.util.ApplicationContext;
import com.melvevex.util.Ln;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.apache.commons.lang.ArrayUtils;

public class DraftCampaignCollectionLoader extends SimpleCursorLoader {

    @Inject
    protected CampaignManager _campaignManager;

    @Override
    public Cursor loadInBackground() {
        return loadDraftCursor();
    }

    @Inject
    public DraftCampaignCollectionLoader(@ApplicationContext Context context, AndroidBus bus) {
        super(context, bus);
    }

    public Cursor loadDraftCursor() {
        return _campaignManager.getDraftCampaignsCursor();
    }


    /**
     * Example: with rows a and b, no error, and an event whose sent ids are {b}, the scan reaches
     * b, calls onContentChanged and stops; with sent ids {c} nothing reloads.
     */
    @Subscribe
    public void handleCampaignUpdated(CampaignsUpdatedEvent event) {
        // draft ids in the event mean the drafts changed, so query again
        if(event.getDraftCampaignIds().length > 0) {
            Ln.debug("Draft campaigns updated: " + event.getDraftCampaignIds() + ", refreshing loader: " + getId());
            onContentChanged();
        } else if(_cursor != null && !_cursor.isClosed()) {
            try {
                // A non-empty error string is compared with the row ids in place of the scheduled
                // and sent ids.
                String error = event.getError();
                boolean hasError = !TextUtils.isEmpty(error);
                String[] scheduledCampaignIds = event.getScheduledCampaignIds();
                String[] sentCampaignIds = event.getSentCampaignIds();
                int columnIndex = _cursor.getColumnIndex(BaseColumns._ID);
                // isClosed is checked again at every step because the cursor can be closed while
                // the scan runs; an empty cursor makes moveToFirst false and ends the scan here.
                if(_cursor.isClosed() || !_cursor.moveToFirst()) {
                    return;
                }
                // otherwise query again only if a campaign in the cursor matches the event's ids
                do {
                    String campaignId = _cursor.getString(columnIndex);
                    if(hasError) {
                        if(campaignId.equals(error)) {
                            onContentChanged();
                            break;
                        }
                    } else if(ArrayUtils.contains(scheduledCampaignIds, campaignId) ||
                            ArrayUtils.contains(sentCampaignIds, campaignId)) {
                        onContentChanged();
                        break;
                    }
                } while(!_cursor.isClosed() && _cursor.moveToNext());
            } catch (IllegalStateException e) {
                // cursor was closed, so there's nothing to do
            }
        }
    }

    @Subscribe
    public void handleCampaignDeleted(CampaignDeletedEvent event) {
        // Any deletion reloads, whether or not the deleted campaign is a row in this cursor.
        Ln.debug("Campaign deleted: " +event.getCampaignId() + ", refreshing draft loader: " + getId());
        onContentChanged();
    }

}
