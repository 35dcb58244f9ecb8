package com.melvevex.quickview.data.sync;

import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.campaigns.schedule.Schedule;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.quickview.data.dao.ScheduleDao;
import com.melvevex.util.Ln;

/**
 * This task will download the schedules of a campaign from the service. This is usually chained from
 * {@link LoadCampaign} for scheduled campaigns.
 */
public class LoadCampaignSchedule extends AbstractSyncTask {

    private final String campaignId;

    /**
     * Constructs the schedule downloader.
     */
    public LoadCampaignSchedule(CampaignDataSync sync, String campaignId) {
        super(sync);
        this.campaignId = campaignId;
    }

    @Override
    public void execute() {
        try {
            final Result result = sync.getApi().getCampaignSchedules(campaignId);
            // A failed result is ignored without logging.
            if (result.isSuccess()) {
                final ScheduleDao scheduleDao = sync.getScheduleDao();
                final Schedule[] schedules = (Schedule[]) result.getResult();
                // An empty or null schedule array leaves the stored schedules unchanged, so old
                // schedules are not removed.
                if (schedules != null && schedules.length > 0) {
                    scheduleDao.replaceSchedules(campaignId, schedules);
                }
            }

        } catch (MelveVexApiException e) {
            Ln.e(e);
            sync.setErrorState(true);
        }
    }
}
