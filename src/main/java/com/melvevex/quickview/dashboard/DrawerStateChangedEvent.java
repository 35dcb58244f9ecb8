package com.melvevex.quickview.dashboard;

/**
 * Bus event carrying the DrawerLayout state int that the toggle's onDrawerStateChanged received.
 */
public class DrawerStateChangedEvent {

    private final int state;

    public DrawerStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
