package com.velvatra.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @apiNote This class is used to help copying the database from assets to
 * the actual device databases.
 * It is also inherits from SQLiteOpenHelper to be able to use its methods and
 * properties like getReadableDatabase.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The version stays at 1 and onUpgrade is empty. Changes to the bundled asset therefore reach
     * only installs where the file does not exist yet.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "SmsFilter.sqlite";
    private Context context;
    private File databaseFilePath;

    public DatabaseHelper(final Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // The path must be set before createDatabase runs, since that method reads it.
        databaseFilePath = context.getDatabasePath(DATABASE_NAME);
        this.context = context;
        // This runs on every construction. Every DAO call builds a new helper, so the existence
        // check repeats each time, but the copy runs only while no file exists.
        createDatabase();
    }

    /**
     * Intentionally empty: the schema and rows come from the asset copy in createDatabase, not
     * from SQL issued here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * This method checks whether the database file already exists or not,
     * and copies the database file from assets to the actual device directory.
     */
    private void createDatabase() {

        // The copy happens only when no file exists at the path. Any existing file is kept and
        // opened as is. A copy that fails deletes its file, so the next construction copies again.
        if (!databaseFilePath.exists()) {

            try {

                /*
                This line will create a database file creating it using our
                database layout.
                then call close we first call getReadableDatabase to have the
                database created and return empty database object. It will
                automatically call the create() function.
                 */
                getReadableDatabase();

                //to close the database helper in order to break the file
                //lock and run the below code copying database from assets.
                close();

                //getting the database as stream from assets
                //open our empty local database and stores it in output stream
                //the try closes both streams, also when the copy fails
                try (InputStream databaseInput = context.getAssets().open(DATABASE_NAME);
                     OutputStream databaseOutput = new FileOutputStream(databaseFilePath.toString())) {

                    //buffering the database file in order to transfer it by parts
                    byte[] buffer = new byte[1024];

                    //point to hold the length of each buffer open to understand the end of the file
                    int length;

                    //loop as long we have bytes in the input stream by reading the buffer
                    //transferred buffer to the length variable
                    //runs as long it finds data(bytes) to be read
                    while ((length = databaseInput.read(buffer)) > 0) {

                        //read data from the buffer starting at byte 0 as long as we find data to be written
                        //and write it into the empty database on the actual device
                        databaseOutput.write(buffer, 0, length);
                    }

                    //flush output buffer before the try closes the file & input streams.
                    databaseOutput.flush();
                }

            } catch (Exception ex) {
                // Failures are only printed and the constructor still completes. The partial file is
                // deleted, so later queries fail until a copy succeeds.
                ex.printStackTrace();
                SQLiteDatabase.deleteDatabase(databaseFilePath);
            }
        }
    }

    /**
     * SQLiteDatabase object is accessed via open or create operation.
     * Each application can access its own database only, then one can't access
     * other application databases.
     *
     * @return SQLiteDatabase object if operation is successful, and null if failed.
     */
    public SQLiteDatabase openDatabase() {

        SQLiteDatabase database;

        try {
            // The file is opened by path rather than through getReadableDatabase. The returned
            // object is therefore separate from the helper's own connection, and callers close
            // each of them. A missing file is not created, so a failed copy is not left as an empty
            // database.
            database = SQLiteDatabase.openDatabase(databaseFilePath.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            enableForeignKeys(database);
        } catch (Exception e) {
            // Callers do not check for null. The first call on it throws, and each DAO's catch
            // turns that into its failure result.
            database = null;
        }

        return database;
    }

    /**
     * By default foreign keys in SQLite are disabled. This method turns on
     * foreign key enforcement for the specified SQLite database object.
     *
     * @param db Specifies the database object.
     */
    private void enableForeignKeys(SQLiteDatabase db) {
        // Foreign key enforcement is a per-connection setting in SQLite, so it is issued on every
        // connection opened here. Read-only connections are skipped.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA FOREIGN_KEYS = ON;");
        }
    }
}
