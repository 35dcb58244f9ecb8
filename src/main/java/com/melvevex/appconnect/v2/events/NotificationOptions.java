/*
 * Holds whether the account is opted in to one kind of event notification. Jackson reads and
 * writes the two private fields directly under the keys shown and ignores the accessors, so a
 * missing is_opted_in key leaves false.
 */
package com.melvevex.appconnect.v2.events;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class representing NotificationOptions
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class NotificationOptions {
    @JsonProperty("is_opted_in")
    private boolean _isOptedIn;
    @JsonProperty("notification_type")
    private NotificationType _notificationType;

    public boolean isOptedIn() {
        return _isOptedIn;
    }

    /**
     * The setter is named setOptedIn while the key is is_opted_in; only the field annotation
     * decides the JSON name.
     */
    public void setOptedIn(boolean optedIn) {
        _isOptedIn = optedIn;
    }

    public NotificationType getNotificationType() {
        return _notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        _notificationType = notificationType;
    }

    @Override
    public String toString() {
        return "NotificationOptions{" +
                "_isOptedIn=" + _isOptedIn +
                ", _notificationType=" + _notificationType +
                "} " + super.toString();
    }
}
