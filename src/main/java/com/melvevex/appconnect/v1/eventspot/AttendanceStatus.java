/*
 * Pairs an attendance status with a status type for rendering into an attendance update. The
 * fields have no setters, so the constructor used fixes their values.
 */
package com.melvevex.appconnect.v1.eventspot;

public class AttendanceStatus {

    private AttendanceStatusStatusType status;
    private AttendanceStatusTypeType type;
    
    /**
     * Leaves both fields null, which renderAttendanceStatusEntry rejects by returning null.
     */
    public AttendanceStatus() {
        
    }
    
    public AttendanceStatus(AttendanceStatusStatusType status) {
        this.status = status;
        this.type = AttendanceStatusTypeType.GROUP;
    }
    
    public AttendanceStatus(AttendanceStatusStatusType status, AttendanceStatusTypeType type) {
        this.status = status;
        this.type = type;
    }
    
    public AttendanceStatus(AttendanceStatus other) {
        this.status = other.status;
        this.type = other.type;
    }
    
    public AttendanceStatusStatusType getStatus() {
        return this.status;
    }
    
    public AttendanceStatusTypeType getType() {
        return this.type;
    }
}
