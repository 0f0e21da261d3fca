/*
 * Writes the current profile's part of the SQLite database to a document file and a companion
 * checksum file. exportData loads the helper, database and current profile into fields, then walks
 * sqlite_master. Each entry that is not filtered out as a system, index or foodtreenode name has
 * its rows streamed through the builder in the order start, openTable, openRow, addColumn,
 * closeRow, closeTable, end. Rows with another profile's profile_id, and profile rows other than
 * the current one, are left out. The text goes to prefix.extension and its checksum to
 * prefix.hash, and both paths are returned in a DataFiles.
 */
package com.soldaria.caloriecounter.util.sync.export;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.util.sync.CheckSumUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * The builder is typed by T at construction but stored as the interface, so only DocumentBuilder
 * methods are used on it.
 */
public class DataExporter<T extends DocumentBuilder> {
    private static final String APP_NAME = "Calorie counter";
    private DocumentBuilder builder;
    private Context context;
    /**
     * profile and db are set by exportData before any table is read; exportTable and
     * recordBelongToProfile depend on them, so they work only inside an export.
     */
    private Profile profile;
    private SQLiteDatabase db;

    public DataExporter(Context context, DatabaseHelper helper, T builder) {
        this.context = context;
        this.builder = builder;
    }

    /**
     * Dump db using the given document builder.
     *
     * @param exportFilePath - path for saving db dump.
     * @throws IOException               if the dump file can't be created.
     * @throws DocumentBuilderException if the dump can't be serialized
     */
    public DataFiles exportData(String exportFilePath, String exportFileNamePrefix) throws DocumentBuilderException, IOException {
        // This getHelper is balanced by the releaseHelper in the finally block, which also runs
        // when a table export throws.
        DatabaseHelper helper = (DatabaseHelper) OpenHelperManager.getHelper(context);
        db = helper.getReadableDatabase();
        profile = helper.getCurrentProfile();

        Log.i(APP_NAME, "exportFileNamePrefix=" + exportFileNamePrefix);

        // The document is started before any table so the schema version is recorded first.
        builder.start(db.getVersion());

        // dump all the tables one by one
        String sql = "select * from sqlite_master";
        Cursor c = null;

        try {
            c = db.rawQuery(sql, new String[0]);
            Log.d(APP_NAME, "select * from sqlite_master, cur size " + c.getCount());

            // With no entries the loop is skipped and the dump still ends with an empty table
            // list.
            if (c.moveToFirst()) {
                do {
                    String tableName = c.getString(c.getColumnIndex("name"));
                    String tableSql = c.getString(c.getColumnIndex("sql"));
                    Log.d(APP_NAME, "table name " + tableName);
                    Log.d(APP_NAME, "sql " + tableSql);

                    // A continue inside do-while still evaluates moveToNext, so skipped entries
                    // advance the cursor. For example, "sqlite_sequence" and a name like
                    // "food_name_idx" fail isNotSystemTable, and "FoodTreeNode" matches
                    // tableShouldBeSkipped regardless of case.
                    if (!isNotSystemTable(tableName) || tableShouldBeSkipped(tableName)) {
                        continue;
                    }

                    exportTable(tableName);
                }
                while (c.moveToNext());
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
            OpenHelperManager.releaseHelper();
        }

        String dataString = builder.end();

        // write the dump and its checksum into files
        DataFiles dataFiles = new DataFiles();
        // For directory "dir", prefix "backup" and the JSON builder, the files are dir/backup.json
        // and dir/backup.hash.
        dataFiles.dbDump = exportFilePath + File.separator + exportFileNamePrefix + "." + builder.getFileExtension();
        dataFiles.hash = exportFilePath + File.separator + exportFileNamePrefix + ".hash";
        writeDataFile(dataString, dataFiles.dbDump);
        // The checksum is taken over the same getBytes output that writeDataFile stores, so it
        // describes the dump file's exact bytes.
        writeCheckSummFile(dataString, dataFiles.hash);

        Log.i(APP_NAME, "exporting database complete");

        return dataFiles;
    }

    /**
     * Filters the two names SQLite and Android keep for themselves, plus any name that begins with
     * uidx or ends with idx, which covers index entries named that way in sqlite_master.
     */
    private boolean isNotSystemTable(String tableName) {
        return !tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence") && !tableName.startsWith("uidx") && !tableName.endsWith("idx");
    }

    /**
     * Matches the name exactly, ignoring case; the importer skips the same table on the way in.
     */
    private boolean tableShouldBeSkipped(String tableName) {
        return "foodtreenode".equalsIgnoreCase(tableName);
    }

    /**
     * Each table becomes one openTable/closeTable block even when no row survives filtering, so
     * empty tables still appear in the dump.
     */
    private void exportTable(String tableName) throws DocumentBuilderException {
        Log.d(APP_NAME, "exporting table - " + tableName);

        builder.openTable(tableName);
        String sql = "select * from " + tableName;
        Cursor cur = db.rawQuery(sql, new String[0]);

        // move cursor to first row
        if (cur.moveToFirst()) {
            // The column count is fixed for one query, so it is read once for all rows.
            int cols = cur.getColumnCount();
            do {
                // Build the row object

                // If row does not belong to current profile -> just skip it
                if (!recordBelongToProfile(tableName, cur)) {
                    // continue jumps to the while condition, so a skipped row still moves the
                    // cursor forward.
                    continue;
                }
                // openRow must come before addColumn; JSONBuilder ignores columns when no row is
                // open.
                builder.openRow();

                // Every column is exported as text through getString, so numeric values become
                // strings in the dump.
                for (int i = 0; i < cols; i++) {
                    // Store the key/value pairs in the row
                    builder.addColumn(cur.getColumnName(i), cur.getString(i));
                }

                builder.closeRow();
            }
            while (cur.moveToNext());
        }

        // close cursor
        cur.close();

        builder.closeTable();
    }

    /**
     * Rows of a table with a profile_id column are kept only when that value equals the current
     * profile's id, and rows of the profile table only when their id does. For current profile 3,
     * a row with profile_id 5 is dropped and a profile row with id 3 is kept.
     */
    private boolean recordBelongToProfile(String tableName, Cursor cur) {
        boolean belongToProfile = true;

        // The column check runs on every row; a table that has profile_id is filtered by that
        // column even if it is the profile table.
        if (Arrays.asList(cur.getColumnNames()).contains("profile_id")) {
            // check profile by id value
            if (profile.id != cur.getInt(cur.getColumnIndex("profile_id"))) {
                belongToProfile = false;
            }
        } else if ("profile".equalsIgnoreCase(tableName)) {
            // table contains profile data
            if (profile.id != cur.getInt(cur.getColumnIndex("id"))) {
                belongToProfile = false;
            }
        }
        // rows of other tables are always saved to dump
        return belongToProfile;
    }

    /**
     * createNewFile leaves an existing file in place and FileOutputStream then truncates it, so an
     * earlier dump with the same name is overwritten.
     */
    private void writeDataFile(String dataString, String exportFilePath) throws IOException {
        File file = new File(exportFilePath);
        file.createNewFile();

        ByteBuffer buff = ByteBuffer.wrap(dataString.getBytes());
        FileChannel channel = new FileOutputStream(file).getChannel();
        try {
            // The buffer is written with a single write call; any failure is rethrown as
            // IOException and the channel is still closed in finally.
            channel.write(buff);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            if (channel != null) {
                channel.close();
            }
        }
    }

    /**
     * The hash file holds 12 bytes from CheckSumUtils: the Adler-32 value as a big-endian long,
     * followed by the data length as a big-endian int.
     */
    private void writeCheckSummFile(String dataString, String hashFilePath) throws IOException {
        File checkSumFile = new File(hashFilePath);
        checkSumFile.createNewFile();

        ByteBuffer checkSumBuff = ByteBuffer.wrap(CheckSumUtils.generateCheckSum(dataString.getBytes()));
        FileChannel checkSumChannel = new FileOutputStream(checkSumFile).getChannel();
        try {
            checkSumChannel.write(checkSumBuff);
        } finally {
            if (checkSumChannel != null) {
                checkSumChannel.close();
            }
        }
    }

    /**
     * As an inner class, each instance is tied to a DataExporter; it only carries the two file
     * paths that exportData wrote.
     */
    public class DataFiles {
        public String dbDump;
        public String hash;
    }
}
