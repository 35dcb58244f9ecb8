/*
 * Loads one campaign by id from CampaignManager in loadInBackground and keeps it current through
 * bus events: an update event matching the id triggers onContentChanged so the loader reloads, and
 * a deletion of the same id calls onReset.
 */
package com.melvevex.quickview.campaign;

import android.content.Context;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.quickview.data.CampaignDeletedEvent;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.data.CampaignManagerLoader;
import com.melvevex.quickview.data.CampaignsUpdatedEvent;
import com.melvevex.util.AndroidBus;
import com.melvevex.util.Ln;
import com.squareup.otto.Subscribe;

public final class CampaignLoader extends CampaignManagerLoader {
    
    private final String campaignId;
    
    @Override
    public Object loadInBackground() {
        return loadCampaign();
    }

    public CampaignLoader(final Context context, final CampaignManager campaignManager, final AndroidBus bus, final String campaignId) {
        super(context, campaignManager, bus);
        this.campaignId = campaignId;
    }

    public Campaign loadCampaign() {
        return campaignManager.getCampaign(campaignId);
    }

    @Subscribe
    public void handleCampaignUpdated(final CampaignsUpdatedEvent event) {
        if (event.matches(campaignId)) {
            Ln.debug("Campaign (id: " + campaignId + ") updated, reloading");
            onContentChanged();
        }
    }

    @Subscribe
    public void handleCampaignDeleted(final CampaignDeletedEvent event) {
        // The comparison starts from this loader's id, so a null id in the event simply does not
        // match.
        if (campaignId.equals(event.getCampaignId())) {
            Ln.debug("Campaign (id: " + campaignId + ") deleted, resetting");
            onReset();
        }
    }

}
