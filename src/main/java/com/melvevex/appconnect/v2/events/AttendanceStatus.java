/*
 * Names the three attendance states, including one for unknown attendance.
 */
package com.melvevex.appconnect.v2.events;

public enum AttendanceStatus {
    ATTENDED, NOT_ATTENDED, UNKNOWN;
}
