/*
 * Robolectric tests of the filter list and the AddFilter form. Filters are seeded with addFilter
 * by type id, but the form selects types by spinner position. The tests show that the id equals
 * the position plus 1: position 1 is id 2, shown as Ends with, and position 3 is id 4, Do not
 * filter. Each test drives the screens and then compares row text with what FilterDAO reads back,
 * so both the view and storage are checked.
 */
package com.velvatra.smsfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvatra.dao.FilterDAO;
import com.velvatra.dto.Filter;
import com.velvatra.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FilterScreensTest extends ScreenTestBase {

    /**
     * Opens the filter list the way a user does, through MainActivity's options menu.
     */
    private FiltersActivity openFilters() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_filters);
        return open(main, FiltersActivity.class);
    }

    private AddFilter openAddFilter(FiltersActivity filters) {
        filters.findViewById(R.id.fab).performClick();
        return open(filters, AddFilter.class);
    }

    /** Fills the form; the type and category are spinner positions. */
    private void fill(AddFilter add, String sender, int type, String text, int category, boolean deleteInbox, boolean notify) {
        ((EditText) add.findViewById(R.id.etSender)).setText(sender);
        ((Spinner) add.findViewById(R.id.spnFilterType)).setSelection(type);
        ((EditText) add.findViewById(R.id.etFilterText)).setText(text);
        ((Spinner) add.findViewById(R.id.spnCategory)).setSelection(category);
        ((CheckBox) add.findViewById(R.id.chkDeleteInboxMessage)).setChecked(deleteInbox);
        ((CheckBox) add.findViewById(R.id.chkNotifyMe)).setChecked(notify);
    }

    /**
     * Presses save and then hands the screen to returnResult; tests use it for accepted and
     * refused saves alike.
     */
    private void save(AddFilter add) {
        add.findViewById(R.id.fab).performClick();
        returnResult(add);
    }

    /**
     * Returns null when the layout shows no error, otherwise its text.
     */
    private String error(AddFilter add, int layoutId) {
        CharSequence error = ((TextInputLayout) add.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Reads straight from the database, bypassing the screens.
     */
    private ArrayList<Filter> stored() {
        return new FilterDAO(context()).getAllFilters();
    }

    @Test
    public void listsEverySavedFilter() {
        int bank = addCategory("Bank");
        addFilter("BANK", "otp", 3, bank, false, false);
        // A null sender is listed as Any sender, and type id 1 is shown as Starts with.
        addFilter(null, "sale", 1, bank, false, false);
        FiltersActivity filters = openFilters();
        assertEquals("[BANK, Any sender]", rows(filters, R.id.rvFilters, R.id.tvSender).toString());
        // Type id 3 is Contains; the text is quoted after the type name.
        assertEquals("[Contains 'otp', Starts with 'sale']", rows(filters, R.id.rvFilters, R.id.tvFilter).toString());
        assertEquals("[Bank, Bank]", rows(filters, R.id.rvFilters, R.id.tvCategory).toString());
    }

    @Test
    public void addsFilterFromFab() {
        addCategory("Bank");
        int work = addCategory("Work");
        FiltersActivity filters = openFilters();
        AddFilter add = openAddFilter(filters);
        // Spinner position 1 stores type id 2, and category position 1 is Work, the second
        // category.
        fill(add, "BOSS", 1, "urgent", 1, true, false);
        save(add);
        assertEquals("[Ends with 'urgent']", rows(filters, R.id.rvFilters, R.id.tvFilter).toString());
        Filter filter = stored().get(0);
        assertEquals("BOSS", filter.getSender());
        assertEquals(2, filter.getFilterTypeId());
        assertEquals(work, filter.getCategoryId());
        assertTrue(filter.isDeleteInboxMessage());
        assertFalse(filter.isNotifyMe());
    }

    @Test
    public void doNotFilterDisablesAndDropsText() {
        addCategory("Bank");
        FiltersActivity filters = openFilters();
        AddFilter add = openAddFilter(filters);
        // Position 3 is Do not filter: the text box is disabled and the typed text is not stored.
        fill(add, "BANK", 3, "left over", 0, false, true);
        assertFalse(add.findViewById(R.id.etFilterText).isEnabled());
        save(add);
        assertEquals("[Do not filter]", rows(filters, R.id.rvFilters, R.id.tvFilter).toString());
        assertNull(stored().get(0).getFilterText());
        assertEquals(Common.FilterType.DO_NOT_FILTER, Common.FilterType.fromInt(stored().get(0).getFilterTypeId()));
    }

    @Test
    public void editsFilterFromRow() {
        addCategory("Bank");
        int work = addCategory("Work");
        addFilter("BANK", "otp", 3, work, true, true);
        FiltersActivity filters = openFilters();
        contextMenu(filters, R.id.rvFilters, 0, "Edit");
        AddFilter add = open(filters, AddFilter.class);
        assertEquals("otp", ((EditText) add.findViewById(R.id.etFilterText)).getText().toString());
        // Stored type id 3 preselects spinner position 2; category Work is position 1.
        assertEquals(2, ((Spinner) add.findViewById(R.id.spnFilterType)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) add.findViewById(R.id.spnCategory)).getSelectedItemPosition());
        assertTrue(((CheckBox) add.findViewById(R.id.chkNotifyMe)).isChecked());
        ((EditText) add.findViewById(R.id.etFilterText)).setText("code");
        save(add);
        // The edited filter replaces its row in place instead of adding one, and storage still
        // holds a single filter.
        assertEquals("[Contains 'code']", rows(filters, R.id.rvFilters, R.id.tvFilter).toString());
        assertEquals(1, stored().size());
        assertEquals("code", stored().get(0).getFilterText());
    }

    @Test
    public void deletesFilterFromRow() {
        int bank = addCategory("Bank");
        addFilter("BANK", "otp", 3, bank, false, false);
        // Type id 4 is Do not filter, which stores no text.
        addFilter("SHOP", null, 4, bank, false, false);
        FiltersActivity filters = openFilters();
        contextMenu(filters, R.id.rvFilters, 0, "Delete");
        // Row 0 is BANK, so only SHOP remains, both on screen and in storage.
        confirm();
        assertEquals("[SHOP]", rows(filters, R.id.rvFilters, R.id.tvSender).toString());
        assertEquals(1, stored().size());
        assertEquals("SHOP", stored().get(0).getSender());
    }

    @Test
    public void describesFilter() {
        addCategory("Alerts");
        AddFilter add = openAddFilter(openFilters());
        // Position 2 is Contains; delete-from-inbox on and notify off each set a clause of the
        // description below.
        fill(add, "Bank", 2, "OTP", 0, true, false);
        shadowOf(add).clickMenuItem(R.id.action_describe_filter);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("Any message received from Bank that contains 'OTP' will be added to 'Alerts' category and the "
                + "message will be deleted from inbox. A notification will not be displayed when an incoming SMS "
                + "matches this filter.", message.getText().toString());
    }

    @Test
    public void refusesMissingSenderOrText() {
        addCategory("Bank");
        FiltersActivity filters = openFilters();
        AddFilter add = openAddFilter(filters);
        // Spaces count as a missing sender here, with type Do not filter.
        fill(add, " ", 3, "", 0, false, false);
        save(add);
        assertEquals("Sender is required", error(add, R.id.layoutSender));
        // With Contains, a blank text is refused even though the sender is now given.
        fill(add, "BANK", 2, " ", 0, false, false);
        save(add);
        assertEquals("Filter text is required", error(add, R.id.layoutFilterText));
        assertFalse(add.isFinishing());
        // Neither refused save reached storage.
        assertEquals(0, stored().size());
    }

    @Test
    public void refusesEachKindOfDuplicate() {
        int bank = addCategory("Bank");
        // Seeds one filter of each shape: sender only, text only, and sender plus text.
        addFilter("BANK", null, 4, bank, false, false);
        addFilter(null, "sale", 3, bank, false, false);
        addFilter("SHOP", "offer", 3, bank, false, false);
        AddFilter add = openAddFilter(openFilters());

        // BANK with Do not filter clashes with the sender-only filter.
        fill(add, "BANK", 3, "", 0, false, false);
        save(add);
        assertEquals("Sender already exists", error(add, R.id.layoutSender));

        // SALE with no sender clashes with sale, so the text match ignores case and type, Starts
        // with here against Contains.
        fill(add, "", 0, "SALE", 0, false, false);
        save(add);
        assertEquals("Filter text already exists", error(add, R.id.layoutFilterText));

        // SHOP with Offer clashes on both fields at once, again ignoring case and type, and each
        // field gets its own message.
        fill(add, "SHOP", 1, "Offer", 0, false, false);
        save(add);
        assertEquals("Sender with same filter text already exists", error(add, R.id.layoutSender));
        assertEquals("Filter text with same sender already exists", error(add, R.id.layoutFilterText));
        assertFalse(add.isFinishing());
        // None of the three refused saves was stored.
        assertEquals(3, stored().size());
    }
}
