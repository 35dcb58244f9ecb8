package com.melvevex.quickview.data.sync;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.quickview.R;
import com.melvevex.quickview.UserPreferences;
import com.melvevex.quickview.data.QuickViewDatabaseHelper;
import com.melvevex.quickview.data.dao.CampaignDao;
import com.melvevex.quickview.data.dao.ContactDao;
import com.melvevex.quickview.data.dao.ContactListsDao;
import com.melvevex.quickview.data.dao.EmailActivitiesDao;
import com.melvevex.quickview.data.dao.FilesDao;
import com.melvevex.quickview.data.dao.FoldersDao;
import com.melvevex.quickview.data.dao.ScheduleDao;
import com.melvevex.util.AndroidBus;
import com.melvevex.util.Ln;

import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton class that can be used to initiate campaign data synching.
 * <p/>
 * A full sync loads
 * - Contacts
 * - Contact Lists
 * - Email Campaigns, with their previews, schedules and tracking data
 * - Folders
 * - Files
 * <p/>
 * The task is designed to be run in the background and will submit tasks to
 * a runnable queue. Sync tasks submitted to this class will cascade into retrieval
 * sub-tasks so that all relevant data for a specific user is retrieved.
 */
@Singleton
public class CampaignDataSync {

    /**
     * Instance of the local cache this loader uses.
     */
    private final QuickViewDatabaseHelper databaseHelper;

    /**
     * The finished-sync dates for campaigns, contact lists and collections are kept in these
     * preferences, so they survive between sync sessions.
     */
    protected final UserPreferences preferences;
    private final CampaignDao campaignDao;
    private final EmailActivitiesDao emailActivitiesDao;
    private final ScheduleDao scheduleDao;
    private final ContactDao contactDao;
    private final ContactListsDao contactListsDao;
    private final FilesDao filesDao;
    private final FoldersDao foldersDao;

    /**
     * This is true if some sort of error prevented a complete sync of the data. Not having
     * a complete sync will prevent us from recording the latest sync date.
     */
    private boolean errorState = false;

    /**
     * This flag indicates that the sync has been stopped and the task queue
     * is now closed.
     */
    private volatile boolean stopped = false;

    /**
     * Tracks number of tasks run.
     */
    private int taskCount = 0;
    // Tasks submitted and not yet finished; the sync has ended when this drops to zero.
    private final java.util.concurrent.atomic.AtomicInteger pendingTasks = new java.util.concurrent.atomic.AtomicInteger();

    /**
     * Tracks starting time of sync session.
     */
    private long startTime = 0;

    /**
     * Tracks sync session starting date.
     */
    private Date startDate;

    /**
     * The number of threads we use to synchronize data.
     */
    private static final int CORE_THREADS = 5;

    /**
     * Maximum threads we create.
     */
    private static final int MAX_THREADS = 5;

    /**
     * Queue length below which the queue is considered to have room.
     */
    private static final int QUEUE_ROOM_LIMIT = 2;

    /**
     * Queue of runnables for the executor.
     */
    private LinkedBlockingQueue<Runnable> queue;

    /**
     * We use a fixed thread pool to implement a sort of throttling.
     */
    private ThreadPoolExecutor executor;

    /**
     * This flag is use to see if a full sync task has been submitted to make sure we
     * don't submit more than one.
     */
    private boolean fullSyncRunning = false;

    /**
     * The ID of the notification we show while syncing is running in the background.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Application context used for notifications and resources.
     */
    @Inject
    protected Application context;

    /**
     * The SDK class used to access API requests.
     */
    @Inject
    protected AppConnectApi _api;

    /**
     * Bus used to send campaign update events out to a receiver.
     */
    @Inject
    protected AndroidBus _bus;

    /**
     * Constructs the sync manager.
     * <p/>
     * Normally injected by the object graph.
     */
    @Inject
    public CampaignDataSync(QuickViewDatabaseHelper databaseHelper, UserPreferences preferences,
            CampaignDao campaignDao, EmailActivitiesDao emailActivitiesDao, ScheduleDao scheduleDao,
            ContactDao contactDao, ContactListsDao contactListsDao, FilesDao filesDao, FoldersDao foldersDao) {
        this.databaseHelper = databaseHelper;
        this.preferences = preferences;
        this.campaignDao = campaignDao;
        this.emailActivitiesDao = emailActivitiesDao;
        this.scheduleDao = scheduleDao;
        this.contactDao = contactDao;
        this.contactListsDao = contactListsDao;
        this.filesDao = filesDao;
        this.foldersDao = foldersDao;
    }

    /**
     * Gets the database helper of the local cache.
     *
     * @return the database helper
     */
    QuickViewDatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    FilesDao getFilesDao() {
        return filesDao;
    }

    FoldersDao getFoldersDao() {
        return foldersDao;
    }

    ContactDao getContactDao() {
        return contactDao;
    }

    ContactListsDao getContactListsDao() {
        return contactListsDao;
    }

    ScheduleDao getScheduleDao() {
        return scheduleDao;
    }

    CampaignDao getCampaignDao() {
        return campaignDao;
    }

    EmailActivitiesDao getEmailActivitiesDao() {
        return emailActivitiesDao;
    }

    /**
     * Gets the event bus used to send out sync events.
     *
     * @return the event bus object, ready to be posted to
     */
    protected AndroidBus getBus() {
        return _bus;
    }

    /**
     * Gets the API object that applications can access data with.
     *
     * @return API object
     */
    protected AppConnectApi getApi() {
        return _api;
    }

    /**
     * Gets the last time email campaigns have been completely synced.
     * <p/>
     * The user preferences keep this information.
     *
     * @return last campaigns sync date
     */
    protected Date getCampaignsSyncDate() {
        return preferences.getLastCampaignsDownloadDate();
    }

    /**
     * Sets campaigns sync date. This is done by the
     * {@link LoadCampaignCollection} class on completion.
     *
     * @param date the timestamp to set
     */
    protected void setCampaignsSyncDate(Date date) {
        preferences.setLastCampaignsDownloadDate(date);
    }

    /**
     * Gets the last time contact lists have been completely synced.
     * <p/>
     * The user preferences keep this information.
     *
     * @return last contact lists sync date
     */
    protected Date getContactListsSyncDate() {
        return preferences.getLastContactListDownloadDate();
    }

    /**
     * Sets the contact lists sync date. This is the date we finished syncing
     * all modified or newly added contact lists. Typically this is done by
     * the {@link LoadContactLists} class on completion.
     *
     * @param date last contact lists sync date
     */
    protected void setContactListsSyncDate(Date date) {
        preferences.setLastContactListDownloadDate(date);
    }

    /**
     * Gets the stored collection sync date.
     *
     * @return last collection sync date
     */
    protected Date getCollectionSyncDate() {
        return preferences.getLastContactsDownloadDate();
    }

    /**
     * Sets the collection sync date.
     *
     * @param date last collection sync date
     */
    protected void setCollectionSyncDate(Date date) {
        preferences.setLastContactsDownloadDate(date);
    }

    /**
     * Starts the sync module. This will start the background threads we use to sync.
     * <p/>
     * Calling this multiple times will not recreate the internal structures.
     */
    public void start() {
        // The manager counts as running only while both the queue and the executor exist, and stop
        // sets both to null.
        if (isRunning()) {
            Ln.info("Sync manager already started.");
            return;
        }

        startDate = new Date();
        startTime = System.currentTimeMillis();
        errorState = false;
        // These are reset only here, so a sync that follows a failed one starts with the error
        // flag cleared.
        stopped = false;
        pendingTasks.set(0);

        // Create the executor queue classes on the first start up after they have been
        // previously stopped
        createExecutor();
    }

    /**
     * Stops the sync module. Calling this will close the task queue and executor.
     * <p/>
     * Calling this repeatedly does nothing.
     */
    public void stop() {
        if (stopped) {
            return;
        }
        // The flag is set before shutdown, so a task that finishes later sees stopped and takes
        // the early exit in onTaskFinished.
        stopped = true;

        // Release the queue and executor so they are recreated on the next start.
        if (executor != null) {
            // The queue is cleared before shutdownNow. shutdownNow interrupts running tasks, which
            // LoadCampaignCollection handles by returning during its retry sleep.
            queue.clear();
            executor.shutdownNow();
            queue = null;
            executor = null;
        }

        // Clearing this flag lets a later startFullSync submit a new full sync.
        fullSyncRunning = false;
        cancelSyncNotification();
    }

    /**
     * This runs a full sync in the background. The synchronization runs
     * in its own threads and you can call {@link #isBusy()} to determine
     * if it is still running.
     * <p/>
     * A full sync will submit tasks to:
     * <p/>
     * - Download contacts
     * - Download contact lists
     * - Download campaign collection
     * - Download folders
     * - Download files
     *
     * @return true if the synchronization has been submitted, false otherwise
     */
    public boolean startFullSync() {
        if (!isRunning()) {
            // start returns early if already running, so this call only creates the executor when
            // it is missing.
            start();
        }

        // This check and the set below are not atomic, so it only guards against repeated calls
        // made on the same thread.
        if (fullSyncRunning) {
            Ln.info("Full sync is already running, won't start another");
            return false;
        }

        fullSyncRunning = true;
        showSyncNotification();

        Ln.info("Sync - Submitting full sync");
        // All five top-level tasks go into the same pool of five threads. Campaign and activity
        // subtasks are queued behind whatever is already waiting.
        submit(new LoadContacts(this));
        submit(new LoadContactLists(this));
        submit(new LoadCampaignCollection(this));
        submit(new LoadFolders(this));
        submit(new LoadFiles(this));
        return true;
    }

    /**
     * Submits a synchronization task to the sync queue.
     *
     * @param task the task to submit to the queue.
     * @return true if the task was queued, false if it could not be queued
     */
    public boolean submit(RunnableSyncTask task) {
        // If the manager has been stopped, chained subtasks are dropped here and the call returns
        // false.
        if (!isRunning()) {
            return false;
        }

        // The queue is unbounded, so this call never rejects a task for lack of space. Callers
        // should use hasQueueRoom if they want to throttle.
        pendingTasks.incrementAndGet();
        executor.submit(task);
        return true;
    }

    /**
     * The client can check if the queue has room in order to make sure we don't overflow
     * the task queue.
     *
     * @return true if there is room in the queue, false otherwise
     */
    public boolean hasQueueRoom() {
        // This dereferences the queue without a running check, so it must only be called while the
        // manager is running.
        return queue.size() < QUEUE_ROOM_LIMIT;
    }

    /**
     * Checks if the job queue is running. This can return false if the
     * executor hasn't been created yet or the instance has been destroyed.
     *
     * @return true if the queue has been opened, false otherwise
     */
    public boolean isRunning() {
        return queue != null && executor != null;
    }

    /**
     * Returns true while there are jobs pending or active.
     * <p/>
     * This will return false if the processor queue hasn't been opened yet,
     * meaning the process was not started or has been stopped.
     *
     * @return true if the sync module is busy.
     */
    public boolean isBusy() {
        // The check counts both queued tasks and active ones. For example, 0 queued and 1 active
        // still counts as busy.
        return isRunning() && (queue.size() > 0 || executor.getActiveCount() > 0);
    }

    /**
     * Tasks call this after they complete the work and finish retrieving data
     * from the service.
     * <p/>
     * This uses the executor information to check the task queue length and active
     * tasks and will leave the state untouched unless all tasks have been completed.
     */
    public void onTaskFinished() {
        taskCount++;
        int remaining = pendingTasks.decrementAndGet();
        // The queue and executor are read once into locals, since stop may clear them while a
        // late-finishing task is still running.
        LinkedBlockingQueue<Runnable> currentQueue = queue;
        ThreadPoolExecutor currentExecutor = executor;
        if (currentQueue != null && currentExecutor != null) {
            Ln.info("Sync: Pending Tasks: " + currentQueue.size() + " Active Tasks: " + currentExecutor.getActiveCount());
        }

        // Check error state and stop sync, if necessary
        if (errorState || stopped) {
            // Stopping the manager discards every task still queued. The pending campaign IDs are
            // still flushed to the bus so the UI gets what was loaded.
            stop();
            cancelSyncNotification();
            Ln.info("Exiting sync task, not saving date.");
            LoadCampaign.flushUpdates(_bus);
            fullSyncRunning = false;
            return;
        }

        // Counting finished tasks, not active threads, so two tasks finishing together cannot
        // both miss the end.
        if (remaining == 0) {
            long millis = System.currentTimeMillis() - startTime;

            Ln.info("Sync Completed - Started at: " + startDate);
            // Elapsed milliseconds are converted to minutes, for example 90000 ms becomes 1.5.
            Ln.info("Sync run time in minutes:" + (((float) millis / 1000) / 60));
            Ln.info("Sync total tasks run:" + taskCount);

            cancelSyncNotification();
            LoadCampaign.flushUpdates(_bus);
            fullSyncRunning = false;
        }
    }

    /**
     * Call this when an error occurs - this will set a flag so we know this task
     * encountered problems and didn't complete properly.
     *
     * @param state if true an error state was set and the synchronization will stop
     */
    public void setErrorState(boolean state) {
        Ln.info("Error state set");
        this.errorState = state;
    }

    /**
     * Determines if the sync failed somewhere.
     *
     * @return true if a non-recoverable error occurred during sync
     */
    public boolean hasError() {
        return errorState;
    }

    /**
     * Gets task count. During testing this allows checking if all subtasks
     * have been run.
     *
     * @return number of tasks
     */
    public int getTaskCount() {
        return taskCount;
    }

    /**
     * This shows a notification that the synchronization is running in the
     * background.
     */
    private void showSyncNotification() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify
                (NOTIFICATION_ID, new NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.sync_title))
                .setContentText(context.getResources().getString(R.string.sync_text))
                .setProgress(0, 0, true)
                .setAutoCancel(true)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .build());
    }

    /**
     * This tears down the sync notification.
     */
    private void cancelSyncNotification() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /**
     * This is implemented to start all the backing structures for the task processing.
     */
    private void createExecutor() {
        if (queue == null) {
            Ln.debug("Creating a queue and thread pool");
            queue = new LinkedBlockingQueue<Runnable>();
            // Core and maximum pool sizes are equal, so the keep-alive of one minute never
            // applies. Core threads do not time out unless that is enabled separately.
            executor = new ThreadPoolExecutor(CORE_THREADS, MAX_THREADS, 1, TimeUnit.MINUTES, queue);
            // The threads are started now instead of on first submit, so the active and queued
            // counts are accurate from the beginning.
            executor.prestartAllCoreThreads();
        }
    }
}
