package com.velvatra.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvatra.dto.Category;

import java.util.ArrayList;

/**
 * @apiNote This class is used to perform different operations on Category entity
 * on our database.
 * This class handles the database operations for category such as add, update, delete,
 * categoryExists and get.
 */
public class CategoryDAO {

    /**
     * Each method builds its own DatabaseHelper and connection from this context and closes both
     * at the end of its try block, so no connection is kept between calls.
     */
    private Context context;

    public CategoryDAO(Context context) {
        this.context = context;
    }

    /**
     * This method returns category with specific id.
     *
     * @param id Specifies the id of the category to return.
     * @return Returns Category object having requested id, and null if failed.
     */
    public Category getCategory(int id) {

        Category category;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // The two correlated subqueries count this category's rows in FilteredSms: one counts
            // only IsRead = 0 and the other counts all rows. A category with no messages still
            // comes back, with 0 for both counts.
            String query = "SELECT C.ID, C.Name, " +
                    "(SELECT COUNT(*) FROM FilteredSms FS WHERE FS.CategoryId = C.ID AND FS.IsRead = 0) AS UnreadCount, " +
                    "(SELECT COUNT(*) FROM FilteredSms FS WHERE FS.CategoryId = C.ID) AS TotalCount " +
                    "FROM Category C " +
                    "WHERE ID = ?;";

            Cursor resultSet = database.rawQuery(query, new String[]{Integer.toString(id)});

            // The object is created before the row check. An id with no matching row therefore
            // yields a Category with no fields set from the database, not null. Null means an
            // exception was thrown.
            category = new Category();

            if (resultSet.moveToNext()) {

                // Column indexes follow the SELECT list: 0 ID, 1 Name, 2 UnreadCount, 3
                // TotalCount. Reordering the select list means changing these indexes too.
                category.setId(resultSet.getInt(0));
                category.setName(resultSet.getString(1));
                category.setUnreadMessagesCount(resultSet.getInt(2));
                category.setTotalMessagesCount(resultSet.getInt(3));
            }

            resultSet.close();
            database.close();
            databaseHelper.close();

        } catch (Exception e) {
            category = null;
        }

        return category;
    }

    /**
     * This method adds a new record in the table Category on our database.
     * It will only return a valid value when the insertion is successful.
     *
     * @param category Specifies the category object which will be saved
     */
    public boolean addCategory(Category category) {

        boolean recordAdded;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            String query = "INSERT INTO Category(Name) VALUES(?);";

            database.execSQL(query, new String[]{category.getName()});

            // Last_Insert_RowId() is tracked per connection, so it has to run on this same
            // database object right after the INSERT. On a connection with no inserts it returns
            // 0.
            Cursor resultSet = database.rawQuery("SELECT Last_Insert_RowId();", null);

            // The new id is written back into the caller's object, so after a true return the
            // passed Category carries its primary key.
            resultSet.moveToNext();

            //set Id of the newly-inserted category
            category.setId(resultSet.getInt(0));

            resultSet.close();
            database.close();
            databaseHelper.close();

            recordAdded = true;

        } catch (Exception e) {
            Log.d("Category", e.getMessage());
            recordAdded = false;
        }

        return recordAdded;
    }

    /**
     * This method updates a record in the table Category on our database.
     *
     * @param category Specifies the category object which will be updated.
     * @return Returns true if operation is successful, and false if failed.
     */
    public boolean updateCategory(Category category) {

        boolean recordUpdated = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            String query = "UPDATE Category SET Name = ? WHERE ID = ?;";

            database.execSQL(query, new String[]{category.getName(), Integer.toString(category.getId())});

            database.close();
            databaseHelper.close();

            // True only means the statement ran without an exception. An ID that matches no row
            // still returns true, because execSQL reports no affected-row count.
            recordUpdated = true;

        } catch (Exception ex) {

        }

        return recordUpdated;

    }

    /**
     * This method delete the category from the table Category on our database.
     *
     * @param category Specifies the category object which will be deleted.
     * @return Returns true if operation is successful, and false if failed.
     */
    public boolean deleteCategory(Category category) {

        boolean recordDeleted = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            String query = "DELETE FROM Category WHERE ID = ?;";

            // openDatabase turns on foreign key enforcement, so any referencing constraint in the
            // schema is checked by this delete. A violation lands in the catch and returns false.
            // An ID with no row still returns true.
            database.execSQL(query, new Integer[]{category.getId()});

            database.close();
            databaseHelper.close();

            recordDeleted = true;

        } catch (Exception ex) {

        }

        return recordDeleted;

    }

    /**
     * This method checks whether the category record already on the table or not.
     *
     * @param category Specifies the category object which will be checked whether it
     *                 already exists
     * @return Returns true if the category record already exists, and false if not.
     */
    public boolean categoryExists(Category category) {

        boolean exists = false;

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // ID != ? leaves the category's own row out of the comparison. Saving a category under
            // its current name is therefore not reported as a duplicate. An id that matches no row
            // makes every row a candidate.
            String query = "SELECT ID FROM Category WHERE Name = ? AND ID != ?;";

            Cursor resultSet = database.rawQuery(query, new String[]{category.getName(), Integer.toString(category.getId())});

            if (resultSet.moveToNext()) {
                exists = true;
            }

            resultSet.close();
            database.close();
            databaseHelper.close();

        } catch (Exception ex) {
            // Any error returns false, which reads the same as "no duplicate name".
            exists = false;
        }

        return exists;
    }

    /**
     * This method returns all rows on Category table as category object.
     *
     * @return Returns ArrayList of categories if operation is successful, and null if failed.
     */
    public ArrayList<Category> getAllCategories() {

        // An empty table gives an empty list. Null is returned only when an exception was thrown,
        // so callers have to handle both.
        ArrayList<Category> categories = new ArrayList<>();

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            String query = "SELECT C.ID, C.Name," +
                    "(SELECT COUNT(*) FROM FilteredSms FS WHERE FS.CategoryId = C.ID AND FS.IsRead = 0) AS UnreadCount, " +
                    "(SELECT COUNT(*) FROM FilteredSms FS WHERE FS.CategoryId = C.ID) AS TotalCount " +
                    "FROM Category C " +
                    "ORDER BY ID;";

            Cursor resultSet = database.rawQuery(query, null);

            Category category;

            while (resultSet.moveToNext()) {

                category = new Category();

                category.setId(resultSet.getInt(0));
                category.setName(resultSet.getString(1));
                category.setUnreadMessagesCount(resultSet.getInt(2));
                category.setTotalMessagesCount(resultSet.getInt(3));

                categories.add(category);
            }

            resultSet.close();
            database.close();
            databaseHelper.close();

        } catch (Exception ex) {
            categories = null;
        }

        return categories;
    }

}
