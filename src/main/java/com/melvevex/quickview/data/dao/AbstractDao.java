package com.melvevex.quickview.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvevex.quickview.data.QuickViewDatabaseHelper;
import com.melvevex.util.Ln;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Common data access logic for abstract DAO implementations.
 */
public abstract class AbstractDao {

    /**
     * Column constant for the JSON blob that is stored in the DB
     */
    public static final String JSON_COLUMN = "JSON";

    // DB related constants
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String TIME_ZONE_ID = "GMT";
    private static final String[] COLUMNS = new String[]{JSON_COLUMN};
    /**
     * A default filter that excludes nothing, so any class with a filter id serializes all its
     * properties instead of failing for lack of a registered filter.
     */
    private static final SimpleFilterProvider FILTER_PROVIDER = new SimpleFilterProvider().setDefaultFilter(
            SimpleBeanPropertyFilter.serializeAllExcept()
    );
    protected final ObjectMapper mapper;
    protected QuickViewDatabaseHelper dbHelper;

    /**
     * Creates a DAO instance to interact with the specified database helper instance
     *
     * @param dbHelper {@link com.melvevex.quickview.data.QuickViewDatabaseHelper} instance passed in by sub-classes
     */
    public AbstractDao(QuickViewDatabaseHelper dbHelper) {
        mapper = new ObjectMapper();
        // Unknown JSON fields are skipped, so stored blobs with extra fields still map onto the
        // class.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Dates are written as text in DATE_FORMAT instead of epoch numbers, so written and read
        // blobs use the same form.
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        // The format and the mapper both use GMT, so a stored time reads back unchanged whatever
        // the device time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        mapper.setDateFormat(dateFormat);
        mapper.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        this.dbHelper = dbHelper;
    }

    /**
     * Clears the entire database table with the specified name.
     *
     * @param tableName the database table to clear.
     */
    public void clearTable(String tableName) {
        SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
        // A null where clause deletes every row in the table.
        dbWrite.delete(tableName, null, null);
    }

    /**
     * Removes a record with the specified id from the given table
     *
     * @param id    the id of the record.
     * @param table the table containing the record.
     */
    protected void deleteById(String table, String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String where = "Id=?";

        db.delete(table, where, new String[]{id});
    }

    /**
     * Checks if a record with the specified id is stored in the given table.
     *
     * @param id    the id of the record.
     * @param table the table containing the record.
     */
    protected boolean exists(String table, String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return hasRecord(db, table, id);
    }

    /**
     * Finds record with the specified id in the given table and maps it to an object corresponding with the provided
     * class if successful
     *
     * @param id      the id of the record.
     * @param table   the table containing the record.
     * @param objType class used to de-serialize the JSON object stored in the table.
     * @return objType instance mapped from the json blob.
     */
    protected Object findById(String table, String id, Class objType) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return queryObject(db, table, id, objType);
    }

    /**
     * Executes a query to return the desired resource from the DB. De-serializes the JSON blob and returns the object.
     *
     * @param db         Database instance to run the query against.
     * @param tableName  Name of the db table to query
     * @param whereValue value to limit the query by.
     * @param objType    class used to de-serialize the JSON blob.
     * @return objType instance mapped from the json blob returned by the query.
     */
    private Object queryObject(SQLiteDatabase db, String tableName, String whereValue, Class objType) {
        Cursor cursor = null;
        try {
            // Only the JSON column is selected, and only the first matching row is mapped; further
            // rows with the same Id are ignored.
            cursor = db.query(tableName, COLUMNS, "Id=?", new String[]{whereValue}, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                // The JSON column is never null; a blob that fails to map lands in the catch blocks
                // below, so callers see null for both a missing row and an unreadable one.
                return mapper.readValue(cursor.getString(0), objType);
            }
        } catch (JsonMappingException e) {
            Ln.e(e);
        } catch (JsonParseException e) {
            Ln.e(e);
        } catch (IOException e) {
            Ln.e(e);
        } finally {
            // The cursor is closed on every path, including the early returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Executes a query to determine if a record exists in the db. Actual de-serialization is not performed here.
     *
     * @param db         Database instance to run the query against.
     * @param whereValue value to limit the query by.
     * @param tableName  Name of the db table to query
     */
    private boolean hasRecord(SQLiteDatabase db, String tableName, String whereValue) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // The table name is concatenated into the SQL, so it must be a known table name; only
            // the id goes through the bound "?" argument.
            String sqlQuery = "select COUNT(Id) from " + tableName + " where Id=?";
            cursor = db.rawQuery(sqlQuery, new String[]{whereValue});
            if (cursor == null) {
                return false;
            }
            // COUNT always yields exactly one row, so moving to the first row and reading column 0
            // needs no emptiness check; zero matches gives a count of 0 and a false result.
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            Ln.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Serializes an object using the <code>ObjectMapper</code> of this class
     *
     * @param object the object to be serialized.
     * @return the JSON blob or {@code null} if the request failed
     */
    protected String toJson(Object object){
        String json = null;
        try {
            // On failure this returns null, which callers must handle before storing the result.
            json = mapper.writer(FILTER_PROVIDER).writeValueAsString(object);
        } catch (JsonProcessingException e) {
            Ln.e(e);
        }
        return json;
    }
}
