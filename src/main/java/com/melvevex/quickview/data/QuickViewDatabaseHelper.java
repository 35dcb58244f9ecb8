/*
 * Opens one SQLite database for each account. The file name is built from the username, an
 * optional sub-account ID and a fixed suffix. onCreate builds every table of schema version 3.
 * onUpgrade brings older files up to date through a switch that falls through case by case.
 * deleteDatabase closes the helper and removes the file it computed, while the static
 * deleteDatabases always refuses by throwing. The upgrade path from version 2 also clears the last
 * contacts download date in UserPreferences.
 */
package com.melvevex.quickview.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melvevex.appconnect.Account;
import com.melvevex.quickview.UserPreferences;

import java.io.File;

public class QuickViewDatabaseHelper extends SQLiteOpenHelper {

    /**
     * When this number is higher than a file's stored version, SQLiteOpenHelper calls onUpgrade.
     * Raising it requires a matching case there.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DB_SUFFIX = "_emm.db";

    /**
     * Always throws, whatever context is passed.
     */
    public static void deleteDatabases(Context context) throws IllegalAccessException {
        throw new IllegalAccessException("databases cannot be deleted");
    }

    private final File databaseFile;
    private final UserPreferences userPreferences;

    public QuickViewDatabaseHelper(Context context, Account account, UserPreferences userPreferences) {
        // The name is built from the username, the sub-account ID and the suffix. For example,
        // user "u1" with no sub-account gives "u1_emm.db", and with sub-account "7" gives
        // "u1_7_emm.db".
        super(context, account.getUsername() + (TextUtils.isEmpty(account.getSubAccountId()) ? "" : "_" + account.getSubAccountId()) + DB_SUFFIX, null, DATABASE_VERSION);
        // This expression must stay identical to the name passed to super; otherwise
        // deleteDatabase would delete a different file from the one that is open.
        this.databaseFile = context.getDatabasePath(account.getUsername() + (TextUtils.isEmpty(account.getSubAccountId()) ? "" : "_" + account.getSubAccountId()) + DB_SUFFIX);
        this.userPreferences = userPreferences;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table argument carries the "TABLE " keyword because the builders prepend "CREATE ".
        // The FTS builder prepends "CREATE VIRTUAL ", which gives "CREATE VIRTUAL TABLE
        // ContactsFts USING fts4(...)".
        createContactListsTable(db, "TABLE ContactLists");
        createCampaignsTable(db, "TABLE Campaigns");
        createEventTable(db, "TABLE Opens");
        createEventTable(db, "TABLE Forwards");
        createEventTable(db, "TABLE Bounces");
        createEventTable(db, "TABLE Unsubscribes");
        createClicksTable(db, "TABLE Clicks");
        createSchedulesTable(db, "TABLE Schedules");
        createFoldersTable(db, "TABLE Folders");
        createFolderChildrenTable(db, "TABLE FolderChildren");
        createFilesTable(db, "TABLE Files");
        createContactsTable(db, "TABLE Contacts");
        createContactsFtsTable(db, "TABLE ContactsFts");
        createContactToListTable(db, "TABLE ContactToList");
    }

    /**
     * Builds the contacts schema without the Status and CompanyName columns that
     * createContactsTable adds.
     */
    private void createLegacyContactsTable(SQLiteDatabase db, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE " + table);
        sql.append("(Id VARCHAR NOT NULL PRIMARY KEY,");
        sql.append("EmailAddress VARCHAR NOT NULL,");
        sql.append("LastName VARCHAR NOT NULL,");
        sql.append("FirstName VARCHAR NOT NULL,");
        sql.append("MiddleName VARCHAR,");
        sql.append("JSON VARCHAR NOT NULL");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    private void createContactListsTable(SQLiteDatabase db, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE " + table);
        sql.append("(Id VARCHAR NOT NULL PRIMARY KEY,");
        sql.append("Name VARCHAR NOT NULL,");
        sql.append("Status VARCHAR NOT NULL,");
        sql.append("CreatedDate INTEGER NOT NULL,");
        sql.append("ModifiedDate INTEGER NOT NULL,");
        sql.append("ContactCount INTEGER NOT NULL");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    /**
     * One schema serves Opens, Forwards, Bounces and Unsubscribes, and each of them names its date
     * column DateOpened. Under the key, a contact can appear more than once for a campaign only
     * with different DateOpened values.
     */
    private void createEventTable(SQLiteDatabase db, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE " + table);
        sql.append("(CampaignId   VARCHAR NOT NULL,");
        sql.append("ContactId    VARCHAR NOT NULL,");
        sql.append("EmailAddress VARCHAR NOT NULL,");
        sql.append("DateOpened   INTEGER NOT NULL, ");
        sql.append("PRIMARY KEY (CampaignId, ContactId, DateOpened)");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    private void createClicksTable(SQLiteDatabase db, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE " + table);
        sql.append("(CampaignId   VARCHAR NOT NULL,");
        sql.append("ContactId    VARCHAR NOT NULL,");
        sql.append("LinkId       VARCHAR NOT NULL,");
        sql.append("EmailAddress VARCHAR NOT NULL,");
        sql.append("DateClicked  INTEGER NOT NULL,");
        // LinkId is part of the key, so clicks on different links by the same contact at the same
        // time are separate rows.
        sql.append("PRIMARY KEY (CampaignId, ContactId, LinkId, DateClicked)");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    private void createSchedulesTable(SQLiteDatabase db, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE " + table);
        sql.append("(CampaignId   VARCHAR NOT NULL,");
        sql.append("Id           VARCHAR NOT NULL,");
        sql.append("ScheduleDate INTEGER NOT NULL,");
        sql.append("PRIMARY KEY (CampaignId, Id)");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    /**
     * LastModifiedDate is required, while the created, last-run and next-run dates may be null.
     */
    private void createCampaignsTable(SQLiteDatabase db, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE " + table);
        sql.append("(Id VARCHAR NOT NULL PRIMARY KEY,");
        sql.append("Name VARCHAR NOT NULL,");
        sql.append("Subject VARCHAR NOT NULL,");
        sql.append("Status VARCHAR NOT NULL,");
        sql.append("TrackingOpens INTEGER NOT NULL,");
        sql.append("TrackingClicks INTEGER NOT NULL,");
        sql.append("TrackingUnsubscribes INTEGER NOT NULL,");
        sql.append("TrackingBounces INTEGER NOT NULL,");
        sql.append("TrackingSends INTEGER NOT NULL,");
        sql.append("TrackingForwards INTEGER NOT NULL,");
        sql.append("TrackingSpam INTEGER NOT NULL,");
        sql.append("JSON VARCHAR NOT NULL,");
        sql.append("CreatedDate INTEGER ,");
        sql.append("LastRunDate INTEGER ,");
        sql.append("NextRunDate INTEGER ,");
        sql.append("LastModifiedDate INTEGER NOT NULL,");
        sql.append("SentToListIds VARCHAR,");
        sql.append("TemplateType VARCHAR,");
        sql.append("PreviewHtml VARCHAR,");
        sql.append("PreviewText VARCHAR");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    private void createFoldersTable(SQLiteDatabase db, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE " + table);
        // In the Folders and Files tables, Id has no NOT NULL constraint, unlike the Id key of the
        // other tables.
        sql.append("(Id VARCHAR PRIMARY KEY,");
        sql.append("Name VARCHAR NOT NULL,");
        sql.append("ItemCount INTEGER NOT NULL,");
        sql.append("Level INTEGER NOT NULL,");
        sql.append("ParentId VARCHAR NOT NULL");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    /**
     * This table has no key, so the same folder-child pair can be stored more than once.
     */
    private void createFolderChildrenTable(SQLiteDatabase db, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE " + table);
        sql.append("(FolderId VARCHAR NOT NULL,");
        sql.append("ChildId VARCHAR NOT NULL");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    private void createFilesTable(SQLiteDatabase db, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE " + table + " ");
        sql.append("(Id VARCHAR PRIMARY KEY,");
        sql.append("Name VARCHAR NOT NULL,");
        sql.append("Description VARCHAR NOT NULL,");
        sql.append("Folder VARCHAR NOT NULL,");
        sql.append("FolderId VARCHAR,");
        sql.append("Height INTEGER NOT NULL,");
        sql.append("Width INTEGER NOT NULL,");
        sql.append("Size INTEGER NOT NULL,");
        sql.append("Url VARCHAR NOT NULL,");
        sql.append("Source VARCHAR NOT NULL,");
        sql.append("Type VARCHAR NOT NULL,");
        sql.append("Status VARCHAR NOT NULL,");
        sql.append("ThumbnailUrl VARCHAR NOT NULL,");
        sql.append("ThumbnailHeight INTEGER NOT NULL,");
        sql.append("ThumbnailWidth INTEGER NOT NULL,");
        sql.append("IsImage BOOLEAN NOT NULL,");
        sql.append("ModifiedDate INTEGER,");
        sql.append("CreatedDate INTEGER");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    private void createContactsTable(SQLiteDatabase db, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE " + table);
        sql.append("(Id VARCHAR NOT NULL PRIMARY KEY,");
        sql.append("EmailAddress VARCHAR NOT NULL,");
        sql.append("LastName VARCHAR NOT NULL,");
        sql.append("FirstName VARCHAR NOT NULL,");
        sql.append("MiddleName VARCHAR,");
        sql.append("Status VARCHAR NOT NULL,");
        sql.append("CompanyName VARCHAR,");
        sql.append("JSON VARCHAR NOT NULL");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    private void createContactsFtsTable(SQLiteDatabase db, String table) {
        StringBuilder sql = new StringBuilder();
        // fts4 columns carry no types. DateAdded exists only here, not in the Contacts table.
        sql.append("CREATE VIRTUAL " + table);
        sql.append(" USING fts4(");
        sql.append("Id,");
        sql.append("EmailAddress,");
        sql.append("LastName,");
        sql.append("FirstName,");
        sql.append("CompanyName,");
        sql.append("DateAdded");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    private void createContactToListTable(SQLiteDatabase db, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE " + table);
        sql.append("(ContactId VARCHAR,");
        sql.append("ContactListId VARCHAR,");
        sql.append("PRIMARY KEY (ContactId, ContactListId)"); // Composite Key so you don't add same ID twice
        sql.append(");");
        db.execSQL(sql.toString());
    }


    /**
     * Dropping the table discards every stored contact row before the new schema is created.
     */
    private void recreateContactsTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE Contacts");
        createContactsTable(db, "TABLE Contacts");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases have no break, so upgrades chain. Version 1 runs the case 1 steps and then the
        // case 2 steps, while version 2 runs only case 2. Both end at version 3.
        switch (oldVersion) {
            case 1:
                createFilesTable(db, "TABLE Files");
                createFoldersTable(db, "TABLE Folders");
                createFolderChildrenTable(db, "TABLE FolderChildren");

            case 2: {
                // The Contacts table is rebuilt because the schema from version 2 lacks Status and
                // CompanyName.
                recreateContactsTable(db);
                createContactsFtsTable(db, "TABLE ContactsFts");
                createContactToListTable(db, "TABLE ContactToList");
                // After this upgrade, reset the last contacts download date.
                userPreferences.clearLastContactsDownloadDate();

            }
        }
    }

    public void deleteDatabase() {
        // The helper is closed first so that no open connection still holds the file when it is
        // deleted.
        close();
        //noinspection ResultOfMethodCallIgnored
        databaseFile.delete();
    }
}
