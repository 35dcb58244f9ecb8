package com.melvevex.quickview.dashboard;

/**
 * Event posted on the bus when the dashboard's navigation drawer finishes opening.
 */
public class DrawerOpenedEvent {
    public DrawerOpenedEvent() {
    }
}
