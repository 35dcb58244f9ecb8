package com.melvevex.appconnect.v2.events;

/**
 * Enum representing a notification type
 */
public enum NotificationType {
    /**
     * JSON values must match these names exactly for default enum binding.
     */
    SO_REGISTRATION_NOTIFICATION,
    SO_REGISTRANT_LIMIT_NOTIFICATION
}
