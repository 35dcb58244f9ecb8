package com.melvevex.quickview.data.sync;

import com.melvevex.appconnect.Account;

import java.util.Date;

/**
 * The abstract sync task is the class we will derive all other tasks from. It encapsulates standard
 * behavior of syncing tasks and wraps the methods we call for sub classes so they can be sure
 * these methods are called.
 * <p/>
 * All other loader tasks extend the generic sync task so the sync manager does not have to know
 * any task specific details.
 * <p/>
 * The general pattern for tasks looks like this:
 * - prepare
 * - execute
 * - finish
 * <p/>
 * Tasks can be chained and pass on state from one task to the next one.
 */
public abstract class AbstractSyncTask implements RunnableSyncTask {

    /**
     * Reference to the sync manager this task is running in.
     */
    protected CampaignDataSync sync;

    /**
     * Reference to the account used by the API to access data.
     */
    protected Account account = null;

    /**
     * Timestamp passed along to dependent tasks.
     */
    protected Date syncDate = null;

    /**
     * Constructs a sync task.
     */
    public AbstractSyncTask(CampaignDataSync sync) {
        this.sync = sync;
        // The account is read once at construction, so a task keeps the account that was current
        // when it was created even if the API's account changes later.
        account = sync.getApi().getAccount();
    }

    /**
     * Sets the timestamp the synchronization run started.
     * If the task is a dependent task then it is recommended to chain
     * tasks and pass this data along.
     *
     * @param syncDate the date the sync started
     */
    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    @Override
    public void run() {
        // The three steps run in this order, so an unchecked exception from any of them skips
        // the rest, but onTaskFinished is still called.
        try {
            prepare();
            execute();
            finish();
        } finally {
            // This must come last because the manager ends the sync when no submitted task is left
            // unfinished, and tasks this one submitted are counted before it reports.
            sync.onTaskFinished();
        }
    }

    /**
     * Called before the {@link #execute()} method. The default implementation does nothing.
     */
    protected void prepare() {
    }

    /**
     * The actual work of the task. This is a standard Java pattern called "template method".
     * <p/>
     * This method needs to be implemented by classes deriving from the abstract
     * task!
     */
    public abstract void execute();

    /**
     * Called after the {@link #execute()} method. The default implementation does nothing.
     */
    protected void finish() {
    }
}
