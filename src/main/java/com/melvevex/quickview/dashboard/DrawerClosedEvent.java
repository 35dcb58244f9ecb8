package com.melvevex.quickview.dashboard;

/**
 * Event posted on the bus when the dashboard's navigation drawer finishes closing.
 */
public class DrawerClosedEvent {
    public DrawerClosedEvent() {
    }
}
