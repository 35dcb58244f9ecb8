/*
 * Names the three actions a schedule screen can take: SaveDraft, Schedule and Unschedule.
 */
package com.melvevex.quickview.campaign;

public enum ScheduleFragmentAction {
    SaveDraft, Schedule, Unschedule
}
