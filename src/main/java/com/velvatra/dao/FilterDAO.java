package com.velvatra.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvatra.dto.Filter;

import java.util.ArrayList;

/**
 * @apiNote This class is used to perform different operations on Filter entity
 * on our database.
 * This class handles the database operations for filter such as add, update, delete,
 * exists, filterTextExists and get.
 */
public class FilterDAO {

    /**
     * Each method builds its own DatabaseHelper and connection and closes both at the end of its
     * try block. Nothing is kept open between calls.
     */
    private Context context;

    /**
     * FilterDAO constructor that initialize current context with the passed context.
     *
     * @param context Specifies the current application context.
     */
    public FilterDAO(Context context) {
        this.context = context;
    }

    /**
     * This method returns filter with specific id.
     *
     * @param id Specifies the id of the filter record to return.
     * @return Returns Filter object having requested filterId, and null if failed.
     */
    public Filter getFilter(int id) {

        Filter filter;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // The INNER JOIN drops a filter whose CategoryId has no Category row. Such a filter,
            // like an unknown id, comes back as an empty Filter, not null.
            String query = "SELECT F.Id, F.Sender, F.FilterText, F.FilterTypeId, " +
                    "F.CategoryId, F.DeleteInboxMessage, F.NotifyMe, C.Name " +
                    "FROM Filter F INNER JOIN Category C " +
                    "ON F.CategoryId = C.Id WHERE F.Id = ?;";

            Cursor resultSet = database.rawQuery(query, new String[]{Integer.toString(id)});

            // Created before the row check, so null is returned only when an exception was thrown.
            filter = new Filter();

            if (resultSet.moveToNext()) {

                filter.setId(resultSet.getInt(0));
                filter.setSender(resultSet.getString(1));
                filter.setFilterText(resultSet.getString(2));
                filter.setFilterTypeId(resultSet.getInt(3));
                filter.setCategoryId(resultSet.getInt(4));
                // Flags are stored as integers, and only 1 reads as true; any other value reads as
                // false.
                filter.setDeleteInboxMessage(resultSet.getInt(5) == 1);
                filter.setNotifyMe(resultSet.getInt(6) == 1);
                filter.setCategoryName(resultSet.getString(7));
            }

            resultSet.close();
            database.close();
            databaseHelper.close();

        } catch (Exception e) {
            filter = null;
        }

        return filter;
    }

    /**
     * This method adds a new record in the table Filter on our database.
     * It will only return a valid value when the insertion is successful.
     *
     * @param filter Specifies the filter object which will be saved.
     * @return Returns true if operation is successful, and false if failed.
     */
    public boolean addFilter(Filter filter) {

        boolean recordAdded = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            String query = "INSERT INTO Filter" +
                    "(Sender, FilterText, FilterTypeId, CategoryId," +
                    "DeleteInboxMessage, NotifyMe) VALUES(?,?,?,?,?,?);";

            // Flags are written as "1" or "0" to match the == 1 test on read. A null sender or
            // filter text is bound as SQL NULL, which is the case the IS NULL checks in
            // senderExists and filterTextExists look for.
            database.execSQL(query, new String[]{filter.getSender(), filter.getFilterText(),
                    Integer.toString(filter.getFilterTypeId()), Integer.toString(filter.getCategoryId()),
                    filter.isDeleteInboxMessage() ? "1" : "0", filter.isNotifyMe() ? "1" : "0"});

            // This must run on the same connection right after the INSERT, because the last
            // inserted row id is tracked per connection.
            Cursor resultSet = database.rawQuery("SELECT Last_Insert_RowId();", null);

            resultSet.moveToNext();

            // The generated id is written back into the caller's object.
            filter.setId(resultSet.getInt(0));

            resultSet.close();
            database.close();
            databaseHelper.close();

            recordAdded = true;

        } catch (Exception e) {

        }

        return recordAdded;
    }

    /**
     * This method updates a record in the table Filter on our database.
     *
     * @param filter Specifies the filter object which will be updated.
     * @return Returns true if operation is successful, and false if failed.
     */
    public boolean updateFilter(Filter filter) {

        boolean recordUpdated = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            String query = "UPDATE Filter SET Sender = ?, FilterText = ?, FilterTypeId = ?," +
                    "CategoryId = ?, DeleteInboxMessage = ?, NotifyMe = ? WHERE ID = ?;";

            database.execSQL(query,
                    new String[]{filter.getSender(), filter.getFilterText(),
                            Integer.toString(filter.getFilterTypeId()), Integer.toString(filter.getCategoryId()),
                            filter.isDeleteInboxMessage() ? "1" : "0", filter.isNotifyMe() ? "1" : "0",
                            Integer.toString(filter.getId())});

            database.close();
            databaseHelper.close();

            // True means no exception was thrown, not that a row changed. An ID with no row still
            // returns true.
            recordUpdated = true;

        } catch (Exception ex) {

        }

        return recordUpdated;

    }

    /**
     * This method delete the filter from the table Filter on our database.
     *
     * @param filter Specifies the filter object which will be deleted.
     * @return Returns true if operation is successful, and false if failed.
     */
    public boolean deleteFilter(Filter filter) {

        boolean recordDeleted = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            String query = "DELETE FROM Filter WHERE ID = ?;";

            database.execSQL(query, new Integer[]{filter.getId()});

            database.close();
            databaseHelper.close();

            // Like update, this reports true even when no row had this ID.
            recordDeleted = true;

        } catch (Exception ex) {

        }

        return recordDeleted;

    }

    /**
     * This method checks whether the filter record already on the table or not.
     *
     * @param filter Specifies the filter object which will be check whether it
     *               already exists.
     * @return Returns true if the filter record already exists, and false if not.
     */
    public boolean exists(Filter filter) {

        boolean exists = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // COLLATE NOCASE applies only to the FilterText comparison, and it folds ASCII letters
            // only. Sender is compared with the column's own collation. A filter with a null
            // Sender or FilterText never matches here, because = with NULL is never true.
            String query = "SELECT ID FROM Filter WHERE Sender = ? AND FilterText = ? COLLATE NOCASE " +
                    "AND ID != ?;";

            Cursor resultSet = database.rawQuery(query,
                    new String[]{filter.getSender(), filter.getFilterText(),
                            Integer.toString(filter.getId())});

            if (resultSet.moveToNext()) {
                exists = true;
            }

            resultSet.close();
            database.close();
            databaseHelper.close();

        } catch (Exception ex) {
            exists = false;
        }

        return exists;
    }

    /**
     * This method checks whether a specific sender is already checked on the Sender column
     * of the table Filter on our database.
     *
     * @param filter Specifies the filter object which will be check whether it
     *               already exists.
     * @return Returns true if the sender record already exists, and false if not.
     */
    public boolean senderExists(Filter filter) {

        boolean exists = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // This looks for a sender-only filter: the same sender with no filter text. ID != ?
            // keeps a filter from matching itself when it is edited.
            String query = "SELECT ID FROM Filter WHERE Sender = ? AND FilterText IS NULL AND ID != ?;";

            Cursor resultSet = database.rawQuery(query,
                    new String[]{filter.getSender(),
                            Integer.toString(filter.getId())});

            if (resultSet.moveToNext()) {
                exists = true;
            }

            resultSet.close();
            database.close();
            databaseHelper.close();

        } catch (Exception ex) {
            exists = false;
        }

        return exists;
    }

    /**
     * This method checks whether a specific filter text is already checked on the FilterText
     * column of the table Filter on our database.
     *
     * @param filter Specifies the filter object which will be check whether it
     *               already exists.
     * @return Returns true if the filter text record already exists, and false if not.
     */
    public boolean filterTextExists(Filter filter) {

        boolean exists = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // This looks for a text-only filter: the same text compared case-insensitively, with
            // no sender. ID != ? excludes the filter being checked.
            String query = "SELECT ID FROM Filter WHERE FilterText = ? COLLATE NOCASE " +
                    "AND Sender IS NULL AND ID != ?;";

            Cursor resultSet = database.rawQuery(query,
                    new String[]{filter.getFilterText(),
                            Integer.toString(filter.getId())});

            if (resultSet.moveToNext()) {
                exists = true;
            }

            resultSet.close();
            database.close();
            databaseHelper.close();

        } catch (Exception ex) {
            exists = false;
        }

        return exists;
    }

    /**
     * This method returns filters for a specific sender from the table Filter
     * on our database.
     *
     * @param sender Specifies the sender number for which we will return filters.
     * @return Returns filters for a specific sender if operation is successful,
     * and null if failed.
     */
    public ArrayList<Filter> getFilters(String sender) {

        ArrayList<Filter> filters = new ArrayList<>();


        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // The result holds filters with no sender, which apply to every sender, plus those
            // whose Sender equals this value exactly. There is no category join here, so
            // CategoryName is left unset on these objects.
            String query = "SELECT Id, Sender, FilterText, FilterTypeId, CategoryId," +
                    " DeleteInboxMessage, NotifyMe FROM Filter WHERE Sender IS NULL OR Sender = ?";

            Cursor resultSet = database.rawQuery(query, new String[]{sender});

            Filter filter;

            while (resultSet.moveToNext()) {

                filter = new Filter();

                filter.setId(resultSet.getInt(0));
                filter.setSender(resultSet.getString(1));
                filter.setFilterText(resultSet.getString(2));
                filter.setFilterTypeId(resultSet.getInt(3));
                filter.setCategoryId(resultSet.getInt(4));
                filter.setDeleteInboxMessage(resultSet.getInt(5) == 1);
                filter.setNotifyMe(resultSet.getInt(6) == 1);

                filters.add(filter);
            }

            resultSet.close();
            database.close();
            databaseHelper.close();

        } catch (Exception ex) {
            // Null means an exception was thrown. No matching filters gives an empty list.
            filters = null;
        }

        return filters;
    }

    /**
     * This method returns all rows on filter table as filter object.
     *
     * @return Returns ArrayList of filters if operation is successful, and null if failed.
     */
    public ArrayList<Filter> getAllFilters() {

        ArrayList<Filter> filters = new ArrayList<>();

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // Same INNER JOIN as getFilter, so filters without a matching category are left out of
            // the list. Rows come back in id order.
            String query = "SELECT F.Id, F.Sender, F.FilterText, F.FilterTypeId, " +
                    "F.CategoryId, F.DeleteInboxMessage, F.NotifyMe, C.Name " +
                    "FROM Filter F INNER JOIN Category C " +
                    "ON F.CategoryId = C.Id ORDER BY F.Id;";

            Cursor resultSet = database.rawQuery(query, null);

            Filter filter;

            while (resultSet.moveToNext()) {

                filter = new Filter();

                filter.setId(resultSet.getInt(0));
                filter.setSender(resultSet.getString(1));
                filter.setFilterText(resultSet.getString(2));
                filter.setFilterTypeId(resultSet.getInt(3));
                filter.setCategoryId(resultSet.getInt(4));
                filter.setDeleteInboxMessage(resultSet.getInt(5) == 1);
                filter.setNotifyMe(resultSet.getInt(6) == 1);
                filter.setCategoryName(resultSet.getString(7));

                filters.add(filter);
            }

            resultSet.close();
            database.close();
            databaseHelper.close();

        } catch (Exception e) {
            filters = null;
        }

        return filters;

    }
}
