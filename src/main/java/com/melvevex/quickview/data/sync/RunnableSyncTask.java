/*
 * Marker interface that lets sync tasks be typed as a Runnable while adding no members.
 */
package com.melvevex.quickview.data.sync;

public interface RunnableSyncTask extends Runnable {
}
