package com.melvevex.appconnect.v2.events;

import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Paged response whose results are held as events
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class RegistrantCollection extends BaseResponseWithMeta {
    /**
     * The paged "results" array is bound to Event objects, not Registrant, despite the class name.
     */
    @JsonProperty("results")
    private Event[] _events;

    /**
     * Returns the held array itself; null when results was absent.
     */
    public Event[] getEvents() {
        return _events;
    }

    public void setEvents(Event[] events) {
        _events = events;
    }

    @Override
    public String toString() {
        // A raw array prints as a type and hash, not its elements; Arrays.toString would list
        // them.
        return "RegistrantCollection{" +
                "_events=" + _events +
                "} " + super.toString();
    }
}
