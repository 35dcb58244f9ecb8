/*
 * Loads the sent-campaigns cursor from the campaign manager on a background thread and reloads it
 * when bus events show that a relevant campaign changed. The handlers marked with Otto's
 * @Subscribe do no work of their own: each decides whether to call onContentChanged, and a started
 * Loader then starts a new load. Any deletion causes a reload. An update causes one when it names
 * sent campaigns or matches a row in the current cursor.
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

import javax.inject.Inject;

import org.apache.commons.lang.ArrayUtils;

public class SentCampaignCollectionLoader extends SimpleCursorLoader {

    @Inject
    protected CampaignManager _campaignManager;

    @Override
    public Cursor loadInBackground() {
        return loadCursor();
    }

    @Inject
    public SentCampaignCollectionLoader(@ApplicationContext Context context, AndroidBus dataEventBus) {
        super(context, dataEventBus);
    }

    public Cursor loadCursor() {
        return _campaignManager.getSentCampaignsCursor();
    }

    @Subscribe
    public void handleCampaignUpdated(CampaignsUpdatedEvent event) {
        // Any sent id in the event triggers a reload without looking at the cursor.
        if (event.getSentCampaignIds().length > 0) {
            Ln.logFormatted("Sent campaigns updated: " + event.getSentCampaignIds() + ", refreshing loader: " + getId());
            onContentChanged();
        } else {
            // Otherwise the current cursor is scanned. When getError returns a non-empty value,
            // that value is the single id to match; otherwise rows are matched against the
            // combined scheduled and draft ids.
            if ((_cursor != null) && (!_cursor.isClosed())) {
                try {
                    String updatedCampaignId = event.getError();
                    boolean updatedById = (!TextUtils.isEmpty(updatedCampaignId));
                    String[] updatedCampaigns = (String[]) ArrayUtils.addAll(event.getScheduledCampaignIds(), event.getDraftCampaignIds());
                    String[] sentCampaignIds = event.getSentCampaignIds();
                    int campaignIdIndex = _cursor.getColumnIndex("_id");

                    // The closed check is repeated at each step because the cursor can be closed
                    // during the scan; the catch covers a close between a check and a read.
                    if ((!_cursor.isClosed()) && _cursor.moveToFirst()) {
                        do {
                            String campaignId = _cursor.getString(campaignIdIndex);

                            if (updatedById) {
                                // The first matching row triggers one reload and ends the scan.
                                if (campaignId.equals(updatedCampaignId)) {
                                    onContentChanged();
                                    break;
                                }
                            } else {
                                if (ArrayUtils.contains(updatedCampaigns, campaignId) || ArrayUtils.contains(sentCampaignIds, campaignId)) {
                                    onContentChanged();
                                    break;
                                }
                            }
                        } while ((!_cursor.isClosed()) && _cursor.moveToNext());
                    }
                } catch (IllegalStateException exception) {
                    //Cursor is already closed
                }
            }
        }
    }

    @Subscribe
    public void handleCampaignDeleted(CampaignDeletedEvent event) {
        Ln.logFormatted("Campaign deleted: " + event.getCampaignId() + ", refreshing sent loader: " + getId());
        onContentChanged();
    }
}
