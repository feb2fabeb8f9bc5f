package com.velvatra.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvatra.dto.FilteredSms;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * @apiNote This class is used to perform different operations on FilteredSms entity
 * on our database.
 * This class handles the database operations for filtered sms such as add, delete,
 * updateStatusToRead, getUnreadMessagesCount, and getFilteredSMSs.
 */
public class FilteredSmsDAO {

    /**
     * Each method opens and closes its own DatabaseHelper and connection within the call.
     */
    private Context context;

    /**
     * FilteredSmsDAO constructor that initialize current context with the passed context.
     *
     * @param context Specifies the current application context.
     */
    public FilteredSmsDAO(Context context) {
        this.context = context;
    }

    /**
     * This method adds a new record in the table FilteredSms on our database.
     * It will only return a valid value when the insertion is successful.
     *
     * @param filteredSms Specifies the filtered sms object which will be saved.
     * @return Returns true if operation is successful, and false if failed.
     */
    public boolean addFilteredSms(FilteredSms filteredSms) {

        boolean recordAdded = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // Only Sender, Message and CategoryId are written. IsRead and ReceivedOn take whatever
            // the table supplies. getFilteredSMSs parses ReceivedOn, so that column needs a value
            // DATETIME can read.
            String query = "INSERT INTO FilteredSms(Sender, Message, CategoryId) VALUES(?,?,?);";

            // No id is read back after this insert, so the passed object keeps whatever id it had.
            database.execSQL(query, new String[]{filteredSms.getSender(), filteredSms.getMessage(), Integer.toString(filteredSms.getCategoryId())});

            database.close();
            databaseHelper.close();

            recordAdded = true;

        } catch (Exception e) {

        }

        return recordAdded;
    }

    /**
     * This method updates status to read for all messages on the FilteredSms table
     * having the category with categoryId.
     *
     * @param categoryId Specifies the category for which to update message status to read.
     * @return Returns true if operation is successful, and false if failed.
     */
    public boolean updateStatusToRead(int categoryId) {

        boolean statusUpdated = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // The IsRead = 0 condition leaves rows that are already read untouched. The method
            // returns true even when no row changed.
            String query = "UPDATE FilteredSms SET IsRead = 1 WHERE CategoryId = ? AND IsRead = 0;";

            database.execSQL(query, new Integer[]{categoryId});

            database.close();
            databaseHelper.close();

            statusUpdated = true;

        } catch (Exception e) {

        }

        return statusUpdated;
    }

    /**
     * This method delete message from FilteredSms table on our database.
     *
     * @param filteredSms Specifies the filtered sms object which will be deleted
     *                    from the table FilteredSms.
     * @return Returns true if operation is successful, and false if failed.
     */
    public boolean deleteFilteredSms(FilteredSms filteredSms) {

        boolean recordDeleted = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            String query = "DELETE FROM FilteredSms WHERE ID = ?;";

            database.execSQL(query, new Integer[]{filteredSms.getId()});

            database.close();
            databaseHelper.close();

            recordDeleted = true;

        } catch (Exception ex) {

        }

        return recordDeleted;

    }

    /**
     * This method deletes messages from the table FilteredSms having the specific
     * category id.
     *
     * @param categoryId Specifies the category id for which we will delete
     *                   its messages from FilteredSms table.
     * @return Returns true if operation is successful, and false if failed.
     */
    public boolean deleteFilteredSmsByCategory(int categoryId) {

        boolean recordsDeleted = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            String query = "DELETE FROM FilteredSms WHERE CategoryId = ?;";

            // Removes every message of the category in one statement, and returns true even when
            // the category had none.
            database.execSQL(query, new Integer[]{categoryId});

            database.close();
            databaseHelper.close();

            recordsDeleted = true;

        } catch (Exception e) {

        }

        return recordsDeleted;
    }

    /**
     * This method returns the count of unread messages in the whole FilteredSMS table.
     *
     * @return Returns the count of unread messages in the whole FilteredSMS table
     * if operation is successful, and 0 if failed.
     */
    public int getUnreadMessagesCount() {

        int count = 0;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // Counts unread rows across all categories, not for a single one.
            String query = "SELECT COUNT(*) FROM FilteredSms WHERE IsRead = 0;";

            Cursor resultSet = database.rawQuery(query, null);

            if (resultSet.moveToNext()) {
                count = resultSet.getInt(0);
            }

            resultSet.close();
            database.close();
            databaseHelper.close();

        } catch (Exception e) {
            // An error returns 0, which reads the same as "no unread messages".
            count = 0;
        }

        return count;
    }

    /**
     * This method returns all messages for a specific category.
     *
     * @param categoryId Specifies the category id for which to return messages.
     * @return Returns ArrayList of filtered sms for specific category if operation is successful,
     * and null if failed.
     */
    public ArrayList<FilteredSms> getFilteredSMSs(int categoryId) {

        ArrayList<FilteredSms> filteredSMSList = new ArrayList<>();

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // DATETIME with 'LOCALTIME' treats the stored value as UTC and returns local time as
            // "yyyy-MM-dd HH:mm:ss". For example, a stored 10:00:00 comes back as 12:00:00 in a
            // zone two hours ahead of UTC.
            String query = "SELECT ID, Sender, Message, CategoryId, DATETIME(ReceivedOn, 'LOCALTIME'), " +
                    "IsRead FROM " +
                    "FilteredSms WHERE CategoryId = ? ORDER BY ID;";

            Cursor resultSet = database.rawQuery(query, new String[]{Integer.toString(categoryId)});

            FilteredSms filteredSms;

            // This pattern has to match the DATETIME output in the query above.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            while (resultSet.moveToNext()) {

                filteredSms = new FilteredSms();

                filteredSms.setId(resultSet.getInt(0));
                filteredSms.setSender(resultSet.getString(1));
                filteredSms.setMessage(resultSet.getString(2));
                filteredSms.setCategoryId(resultSet.getInt(3));
                // A NULL ReceivedOn makes DATETIME return NULL, and parse then throws. The whole
                // call then returns null rather than a partial list.
                filteredSms.setReceivedOn(dateFormat.parse(resultSet.getString(4)));
                filteredSms.setRead(resultSet.getInt(5) == 1);

                filteredSMSList.add(filteredSms);
            }

            resultSet.close();
            database.close();
            databaseHelper.close();

        } catch (Exception e) {
            filteredSMSList = null;
        }

        return filteredSMSList;
    }
}
