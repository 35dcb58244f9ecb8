/*
 * Describes a schedule attempt that went wrong, carrying either the returned Result<Schedule> or a
 * thrown Exception; each constructor sets one and leaves the other null, so readers must check
 * which getter returns non-null.
 */
package com.melvevex.quickview.campaign;

import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.campaigns.schedule.Schedule;

public class CampaignScheduleFailedEvent {
    private final Result<Schedule> result;
    private final Exception exception;

    public CampaignScheduleFailedEvent(final Result<Schedule> result) {
        this.result = result;
        this.exception = null;
    }

    public CampaignScheduleFailedEvent(final Exception exception) {
        this.exception = exception;
        this.result = null;
    }

    public Result<Schedule> getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
