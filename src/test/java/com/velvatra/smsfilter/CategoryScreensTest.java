/*
 * Robolectric tests that drive the category screens end to end. They seed data with ScreenTestBase
 * helpers, start MainActivity, and act through the floating button, context menus and the options
 * menu. They then check both the visible row texts and what the DAOs read back. Saves go through
 * the save helper below.
 */
package com.velvatra.smsfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.velvatra.dao.CategoryDAO;
import com.velvatra.dao.FilterDAO;
import com.velvatra.dao.FilteredSmsDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest extends ScreenTestBase {

    /**
     * Types a name and presses the save button; it returns the same screen so that a refused save
     * can still be inspected.
     */
    private AddCategory save(AddCategory add, String name) {
        ((EditText) add.findViewById(R.id.etCategory)).setText(name);
        add.findViewById(R.id.fab).performClick();
        returnResult(add);
        return add;
    }

    @Test
    public void addsCategoryFromFab() {
        MainActivity main = startMain();
        main.findViewById(R.id.fab).performClick();
        save(open(main, AddCategory.class), "Bank");
        assertEquals("[Bank]", rows(main, R.id.rvCategories, R.id.tvCategory).toString());
    }

    @Test
    public void editsCategoryFromContextMenu() {
        addCategory("Bank");
        addCategory("Work");
        MainActivity main = startMain();
        // Row index 1 is Work, the second category added.
        contextMenu(main, R.id.rvCategories, 1, "Edit");
        AddCategory add = open(main, AddCategory.class);
        assertEquals("Work", ((EditText) add.findViewById(R.id.etCategory)).getText().toString());
        save(add, "Office");
        assertEquals("[Bank, Office]", rows(main, R.id.rvCategories, R.id.tvCategory).toString());
    }

    @Test
    public void deletesCategoryWithItsFiltersAndMessages() {
        int bank = addCategory("Bank");
        addFilter("BANK", "otp", 3, bank, false, false);
        addMessage("BANK", "otp 1234", bank);
        MainActivity main = startMain();
        contextMenu(main, R.id.rvCategories, 0, "Delete");
        // Confirms the delete dialog; the checks below show that the category's filter and message
        // went with it.
        confirm();
        assertEquals(0, rows(main, R.id.rvCategories, R.id.tvCategory).size());
        assertEquals(0, new CategoryDAO(context()).getAllCategories().size());
        assertEquals(0, new FilterDAO(context()).getAllFilters().size());
        assertEquals(0, new FilteredSmsDAO(context()).getFilteredSMSs(bank).size());
    }

    @Test
    public void fourthActionOpensItsScreenWhenNoAdIsReady() {
        addCategory("Bank");
        MainActivity main = startMain();
        main.findViewById(R.id.fab).performClick();
        contextMenu(main, R.id.rvCategories, 0, "Edit");
        main.findViewById(R.id.fab).performClick();
        shadowOf(main).clickMenuItem(R.id.action_filters);
        // Robolectric hands the started screens back newest first.
        for (Class<?> screen : new Class<?>[]{FiltersActivity.class, AddCategory.class, AddCategory.class, AddCategory.class}) {
            // The expected order is FiltersActivity, then the three AddCategory starts from the
            // floating button, Edit and the floating button again.
            assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // There were exactly four starts, so the queue is empty after them.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void refusesEmptyAndDuplicateNamesButNotItsOwn() {
        addCategory("Bank");
        MainActivity main = startMain();
        main.findViewById(R.id.fab).performClick();
        // A name of spaces only counts as empty.
        AddCategory add = save(open(main, AddCategory.class), "   ");
        TextInputLayout layout = add.findViewById(R.id.layoutCategory);
        assertEquals("Category name is required", layout.getError().toString());
        assertFalse(add.isFinishing());

        save(add, "Bank");
        assertEquals("Category name already exists", layout.getError().toString());
        assertFalse(add.isFinishing());
        // The refused duplicate was not stored.
        assertEquals(1, new CategoryDAO(context()).getAllCategories().size());

        contextMenu(main, R.id.rvCategories, 0, "Edit");
        // Saving a category under its own name is an edit, not a duplicate, so it succeeds and the
        // count stays at 1.
        save(open(main, AddCategory.class), "Bank");
        assertEquals("[Bank]", rows(main, R.id.rvCategories, R.id.tvCategory).toString());
        assertEquals(1, new CategoryDAO(context()).getAllCategories().size());
    }
}
