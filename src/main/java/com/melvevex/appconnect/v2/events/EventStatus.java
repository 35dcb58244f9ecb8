/*
 * Lifecycle states an event can be in: draft, active, complete, cancelled or deleted.
 */
package com.melvevex.appconnect.v2.events;

/**
 * Event statuses
 */
public enum EventStatus {
    DRAFT,
    ACTIVE,
    COMPLETE,
    CANCELLED,
    DELETED
}
