/*
 * Keeps application metadata for downloads in an SQLite table reached through a media3
 * DatabaseProvider. A row holds the download id, metadata id, type, extra info and a raw data
 * blob. Every public method first calls ensureInitialized, which creates the table once per
 * instance if VersionTable has no version recorded for this name. Reads go through getCursor,
 * ordered by creation time. Writes use replaceOrThrow or delete. SQLite failures surface as
 * DatabaseIOException.
 */
package co.belnetra.platform;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.media3.database.DatabaseIOException;
import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.VersionTable;

import co.belnetra.platform.common.OfflineDownloadsMetadataEntry;
import co.belnetra.platform.common.OfflineDownloadsMetadataType;

import java.util.ArrayList;

public final class DefaultDownloadsAppMetadataIndex implements WritableDownloadsAppMetadataIndex {
    final private static String TAG = "DefaultDownloadsAppMetadataIndex";
    /**
     * Written to VersionTable after the table is created. Raising it would make ensureInitialized
     * drop and recreate the table, deleting existing rows.
     */
    static final int TABLE_VERSION = 0;
    private static final String COLUMN_ID = "id";
    private static final int COLUMN_INDEX_ID = 0;
    private static final String COLUMN_DOWNLOAD_ID = "download_id";
    private static final int COLUMN_INDEX_DOWNLOAD_ID = 1;
    private static final String COLUMN_METADATA_ID = "metadata_id";
    private static final int COLUMN_INDEX_METADATA_ID = 2;
    private static final int COLUMN_INDEX_TYPE = 3;
    private static final String COLUMN_TYPE = "integer";
    private static final String COLUMN_CREATE_TIME_MS = "create_time_ms";
    private static final int COLUMN_INDEX_CREATE_TIME_MS = 4;
    private static final String COLUMN_UPDATE_TIME_MS = "update_time_ms";
    private static final int COLUMN_INDEX_UPDATE_TIME_MS = 5;
    private static final String COLUMN_EXTRA_INFO = "extra_info";
    private static final int COLUMN_INDEX_EXTRA_INFO = 6;
    private static final String COLUMN_DATA = "data";
    private static final int COLUMN_INDEX_DATA = 7;
    /**
     * The getters read by position, so the order here must match the COLUMN_INDEX_* constants. The
     * type column's SQL name is the string "integer".
     */
    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_DOWNLOAD_ID,
            COLUMN_METADATA_ID,
            COLUMN_TYPE,
            COLUMN_CREATE_TIME_MS,
            COLUMN_UPDATE_TIME_MS,
            COLUMN_EXTRA_INFO,
            COLUMN_DATA
    };
    private static final String TABLE_PREFIX = "downloads_app_metadata";
    /**
     * The "?" placeholders are bound from the selectionArgs passed to getCursor, so ids are never
     * spliced into the SQL text.
     */
    private static final String WHERE_DOWNLOAD_ID = COLUMN_DOWNLOAD_ID + " = ?";
    private static final String WHERE_DOWNLOAD_ID_AND_METADATA_ID =
            COLUMN_DOWNLOAD_ID + " = ? AND " + COLUMN_METADATA_ID + " = ?";

    /**
     * Read and written only while holding initializationLock.
     */
    private boolean initialized;
    private final String tableName;
    private final String name;
    private final DatabaseProvider databaseProvider;
    private final Object initializationLock;

    /**
     * @param databaseProvider Provides the database in which the index is stored.
     */
    public DefaultDownloadsAppMetadataIndex(DatabaseProvider databaseProvider) {
        this(databaseProvider, /* name= */ "");
    }

    public DefaultDownloadsAppMetadataIndex(DatabaseProvider databaseProvider, String name) {
        this.name = name;
        this.databaseProvider = databaseProvider;
        // The name is appended with no separator, so a name "x" gives the table
        // "downloads_app_metadatax".
        this.tableName = TABLE_PREFIX + name;
        this.initializationLock = new Object();
    }

    @Override
    public ArrayList<OfflineDownloadsMetadataEntry> listMetadataIdsForDownload(String downloadId)
            throws DatabaseIOException {

        // Stays null when no rows match, so callers get null rather than an empty list.
        ArrayList<OfflineDownloadsMetadataEntry> ret = null;

        ensureInitialized();

        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = getCursor(WHERE_DOWNLOAD_ID, new String[]{downloadId})) {
            if (cursor.getCount() != 0) {
                ret = new ArrayList<OfflineDownloadsMetadataEntry>();
                while (cursor.moveToNext()) {
                    // Entries come back in ascending creation-time order.
                    ret.add(getMetadataEntriesForCurrentRow(cursor));
                }
            }
        } catch (SQLiteException e) {
            throw new DatabaseIOException(e);
        }

        return ret;
    }

    @Override
    public void addMetadataForDownload(
            String downloadId,
            String metadataId,
            OfflineDownloadsMetadataType metadataType,
            String extraInfo,
            byte[] metadataRawData) throws DatabaseIOException {
        ensureInitialized();

        // One timestamp serves as both creation and update time.
        long currentTimeMs = System.currentTimeMillis();

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_DOWNLOAD_ID, downloadId);
            values.put(COLUMN_METADATA_ID, metadataId);
            // The enum ordinal is stored and read back via values()[ordinal]. Reordering the enum
            // therefore changes the meaning of existing rows.
            values.put(COLUMN_TYPE, (long) metadataType.ordinal());
            values.put(COLUMN_CREATE_TIME_MS, currentTimeMs);
            values.put(COLUMN_UPDATE_TIME_MS, currentTimeMs);
            // The extra_info column is NOT NULL. A null extraInfo makes replaceOrThrow throw a
            // constraint exception, which is wrapped as DatabaseIOException.
            values.put(COLUMN_EXTRA_INFO, extraInfo);
            values.put(COLUMN_DATA, metadataRawData);

            SQLiteDatabase writableDatabase = databaseProvider.getWritableDatabase();
            // The id is not supplied and neither index is unique, so the replace never conflicts.
            // Each call adds a new row, even when the download id and metadata id pair already
            // exists.
            writableDatabase.replaceOrThrow(tableName, /* nullColumnHack= */ null, values);
        } catch (SQLiteException e) {
            throw new DatabaseIOException(e);
        }
    }

    @Override
    public byte[] getMetadataRawData(String downloadId, String metadataId)
            throws DatabaseIOException {
        byte[] ret = null;

        ensureInitialized();

        try (Cursor cursor = getCursor(WHERE_DOWNLOAD_ID_AND_METADATA_ID, new String[]{downloadId, metadataId})) {
            if (cursor.getCount() != 0) {
                // Only the first row is read. With repeated pairs, that is the earliest-created
                // entry.
                cursor.moveToNext();
                ret = cursor.getBlob(COLUMN_INDEX_DATA);
            }
        } catch (SQLiteException e) {
            throw new DatabaseIOException(e);
        }

        return ret;
    }

    @Override
    public void deleteMetadatasForDownload(String downloadId)
            throws DatabaseIOException {
        ensureInitialized();
        try {
            SQLiteDatabase writableDatabase = databaseProvider.getWritableDatabase();
            // Removes every row for the download. Nothing happens if there are none.
            writableDatabase.delete(tableName, WHERE_DOWNLOAD_ID, new String[]{downloadId});
        } catch (SQLiteException e) {
            throw new DatabaseIOException(e);
        }
    }

    @Override
    public void deleteAll() throws DatabaseIOException {
        ensureInitialized();
        try {
            SQLiteDatabase writableDatabase = databaseProvider.getWritableDatabase();
            // A null where clause deletes all rows but keeps the table.
            writableDatabase.delete(tableName, /* whereClause= */ null, /* whereArgs= */ null);
        } catch (SQLiteException e) {
            throw new DatabaseIOException(e);
        }
    }

    /**
     * The lock makes concurrent first calls create the table only once. initialized is set only
     * after success, so a failed attempt is retried on the next call.
     */
    private void ensureInitialized() throws DatabaseIOException {
        synchronized (initializationLock) {
            if (initialized) {
                return;
            }
            try {
                int version =
                        VersionTable.getVersion(
                                databaseProvider.getReadableDatabase(),
                                VersionTable.FEATURE_EXTERNAL,
                                name);
                // VersionTable reports -1 when no version is stored for this name, so with
                // TABLE_VERSION 0 the table is created only on first use. The version is keyed by
                // feature and name, so several indexes can coexist, and the external feature keeps
                // it apart from media3's download index in the same database.
                if (version < TABLE_VERSION) {
                    SQLiteDatabase writableDatabase = databaseProvider.getWritableDatabase();
                    // The drop, creates, indexes and version write commit together. endTransaction
                    // without setTransactionSuccessful rolls all of them back.
                    writableDatabase.beginTransactionNonExclusive();
                    try {
                        // Removes a table left over without a recorded version before it is
                        // recreated.
                        writableDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
                        writableDatabase.execSQL(
                                "CREATE TABLE "
                                        + tableName
                                        + " ("
                                        + COLUMN_ID
                                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                        + COLUMN_DOWNLOAD_ID
                                        + " TEXT NOT NULL,"
                                        + COLUMN_METADATA_ID
                                        + " TEXT NOT NULL,"
                                        + COLUMN_TYPE
                                        + " INTEGER NOT NULL,"
                                        + COLUMN_CREATE_TIME_MS
                                        + " INTEGER NOT NULL,"
                                        + COLUMN_UPDATE_TIME_MS
                                        + " INTEGER NOT NULL,"
                                        + COLUMN_EXTRA_INFO
                                        + " TEXT NOT NULL,"
                                        + COLUMN_DATA
                                        + " BLOB"
                                        + ")");
                        // Serves the per-download queries and deletes. The composite index below
                        // serves lookups by download and metadata id pair.
                        writableDatabase.execSQL(
                                "CREATE INDEX "
                                        + tableName
                                        + "_download_id on "
                                        + tableName
                                        + "("
                                        + COLUMN_DOWNLOAD_ID
                                        + ")");
                        writableDatabase.execSQL(
                                "CREATE INDEX "
                                        + tableName
                                        + "_download_id_metadata_id on "
                                        + tableName
                                        + "("
                                        + COLUMN_DOWNLOAD_ID + ", " + COLUMN_METADATA_ID
                                        + ")");
                        VersionTable.setVersion(
                                writableDatabase,
                                VersionTable.FEATURE_EXTERNAL,
                                name,
                                TABLE_VERSION);
                        writableDatabase.setTransactionSuccessful();
                    } finally {
                        writableDatabase.endTransaction();
                    }
                }
                initialized = true;
            } catch (SQLException e) {
                throw new DatabaseIOException(e);
            }
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    private Cursor getCursor(String selection, String[] selectionArgs) throws DatabaseIOException {
        try {
            SQLiteDatabase readableDatabase = databaseProvider.getReadableDatabase();
            return readableDatabase.query(
                    tableName,
                    COLUMNS,
                    selection,
                    selectionArgs,
                    /* groupBy= */ null,
                    /* having= */ null,
                    /* orderBy= */ COLUMN_CREATE_TIME_MS + " ASC");
        } catch (SQLiteException e) {
            throw new DatabaseIOException(e);
        }
    }

    /**
     * The raw data blob is not included. A stored type outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    private static OfflineDownloadsMetadataEntry getMetadataEntriesForCurrentRow(Cursor cursor) {

        return new OfflineDownloadsMetadataEntry(
                cursor.getString(COLUMN_INDEX_METADATA_ID),
                OfflineDownloadsMetadataType.values()[cursor.getInt(COLUMN_INDEX_TYPE)],
                cursor.getString(COLUMN_INDEX_EXTRA_INFO));

    }
}
