package com.melvevex.appconnect.v2.campaigns.schedule;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Class representing the schedule portion of an Email Campaign.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Schedule {

    /**
     * Schedule Id
     */
    @JsonProperty("id")
    private String _id;

    /**
     * Date the schedule is set to go out.
     */
    @JsonProperty("scheduled_date")
    private Date _scheduledDate;

    /**
     * Gets the schedule Id
     *
     * @return Id of the schedule
     */
    public String getId() {
        // Null until Jackson reads "id" or setId is called, because fields are bound directly and
        // setters are ignored.
        return _id;
    }

    /**
     * Sets the scheduled Id
     * @param id The schedule's scheduledId.
     */
    public void setId(final String id) {
        this._id = id;
    }

    /**
     * Gets the scheduled date
     *
     * @return the scheduled date
     */
    public Date getScheduledDate() {
        // Jackson converts "scheduled_date" into this Date using the mapper's configured date
        // handling. The value is null when the field is absent.
        return _scheduledDate;
    }

    /**
     * Sets the scheduled date of the schedule.
     * @param scheduledDate The scheduled date of this schedule.
     */
    public void setScheduledDate(final Date scheduledDate) {
        this._scheduledDate = scheduledDate;
    }

    /**
     * To String method
     * @return The {@link com.melvevex.appconnect.v2.campaigns.schedule.Schedule} in String format.
     */
    @Override
    public String toString() {
        // The date is printed through Date.toString, so it appears in the JVM default time zone,
        // not the API format.
        return "Schedule{" +
                "_id='" + _id + '\'' +
                ", _scheduledDate='" + _scheduledDate + '\'' +
                '}';
    }
}
