package com.velvatra.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvatra.dto.FilterType;

import java.util.ArrayList;

/**
 * @apiNote This class is used to perform different operations on FilterType entity
 * on our database.
 * This class handles the database operations for filter type such as get.
 */
public class FilterTypeDAO {

    /**
     * A new DatabaseHelper and connection is built per call and closed at the end of the try
     * block.
     */
    private Context context;

    /**
     * FilterTypeDAO constructor that initialize current context with the passed context.
     *
     * @param context Specifies the current application context.
     */
    public FilterTypeDAO(Context context) {
        this.context = context;
    }

    /**
     * This method returns all rows on FilterType table as FilterType object.
     *
     * @return Returns ArrayList of FilterTypes if operation is successful, and null if failed.
     */
    public ArrayList<FilterType> getAllFilterTypes() {

        ArrayList<FilterType> filterTypes = new ArrayList<>();

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.openDatabase();

            // This is a read-only lookup. Ordering by ID keeps the list order the same from one
            // call to the next.
            String query = "SELECT ID, Name FROM FilterType ORDER BY ID;";

            Cursor resultSet = database.rawQuery(query, null);

            FilterType filterType;

            while (resultSet.moveToNext()) {

                filterType = new FilterType();

                filterType.setId(resultSet.getInt(0));
                filterType.setName(resultSet.getString(1));

                filterTypes.add(filterType);
            }

            resultSet.close();
            database.close();
            databaseHelper.close();

        } catch (Exception e) {

            // Null means an exception was thrown. An empty table gives an empty list.
            filterTypes = null;

        }

        return filterTypes;
    }
}
