/*
 * Carries no data; posting it on the bus is the whole request to switch to drafts.
 */
package com.melvevex.quickview.dashboard;

public class SwitchToDraftEvent {
}
