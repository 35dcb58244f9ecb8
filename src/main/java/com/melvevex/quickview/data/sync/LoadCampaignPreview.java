package com.melvevex.quickview.data.sync;

import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.campaigns.CampaignPreview;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.quickview.data.dao.CampaignDao;
import com.melvevex.util.Ln;

/**
 * This task will retrieve a campaign preview for the given campaign. It is submitted by
 * {@link LoadCampaign} when the preview could not be downloaded together with the campaign.
 */
public class LoadCampaignPreview extends AbstractSyncTask {

    private final String campaignId;

    /**
     * Constructs the campaign preview downloader.
     */
    public LoadCampaignPreview(CampaignDataSync sync, String campaignId) {
        super(sync);
        this.campaignId = campaignId;
    }

    @Override
    public void execute() {
        CampaignDao campaignDao = sync.getCampaignDao();
        AppConnectApi api = sync.getApi();

        try {
            Result<CampaignPreview> previewResult = api.getCampaignPreview(campaignId);
            // A failed preview response is ignored without logging. Only an exception sets the
            // error state.
            if (previewResult.isSuccess()) {
                final CampaignPreview preview = previewResult.getResult();
                campaignDao.saveCampaignPreview(campaignId, preview);
            }

        } catch (MelveVexApiException e) {
            Ln.e(e);
            sync.setErrorState(true);
        }
    }
}
