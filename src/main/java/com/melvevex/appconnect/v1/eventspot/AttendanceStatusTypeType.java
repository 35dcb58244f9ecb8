/*
 * The sole status type; its toString text fills the Type element.
 */
package com.melvevex.appconnect.v1.eventspot;

public enum AttendanceStatusTypeType {
    GROUP("GROUP");

    private final String val;

    private AttendanceStatusTypeType(String val) { this.val = val; }
    @Override
    public String toString() { return val; }

}
