/*
 * Lists attendance states whose toString text is written into the Status element of an attendance
 * entry.
 */
package com.melvevex.appconnect.v1.eventspot;

public enum AttendanceStatusStatusType {
    ATTENDED("ATTENDED"), NOT_ATTENDED("NOT_ATTENDED"), UNKNOWN("UNKNOWN");
    
    private final String val;

    private AttendanceStatusStatusType(String val) { this.val = val; }
    @Override
    public String toString() { return val; }

}
