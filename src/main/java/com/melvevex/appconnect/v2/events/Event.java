/*
 * Models an event with its id, name and status, which Jackson binds straight to the private
 * fields. Unlike the contact models it is not Parcelable, so it cannot be put into an Android
 * Bundle as it is.
 */
package com.melvevex.appconnect.v2.events;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Event {

    @JsonProperty("id")
    private String _id;

    @JsonProperty("name")
    private String _name;

    /**
     * The status text must match an EventStatus constant under Jackson's default enum handling.
     */
    @JsonProperty("status")
    private EventStatus _status;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public EventStatus getStatus() {
        return _status;
    }

    public void setStatus(EventStatus status) {
        this._status = status;
    }

    @Override
    public String toString() {
        return "Event{_id=" + _id +
                ", _name=" + _name +
                ", _status=" + _status +
                '}';
    }
}
