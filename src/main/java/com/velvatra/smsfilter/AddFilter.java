/*
 * Lets the user create or edit an SMS filter rule: an optional sender, filter text, a filter type,
 * a target category, and flags to delete the inbox message and to notify. onCreate loads filter
 * types and categories into two spinners. When extras are present, it loads the filter named by
 * "filterId" and maps its stored type and category ids back to spinner positions. The chosen type
 * shapes the form: DO_NOT_FILTER disables the text field and requires a sender, while other types
 * require filter text. Saving runs isValid, copies the fields into the Filter, runs one of three
 * duplicate checks, stores the record, and returns "filterId" and "recordUpdated" with RESULT_OK.
 * The describe menu action shows the rule as a sentence in a dialog.
 */
package com.velvatra.smsfilter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.dao.CategoryDAO;
import com.velvatra.dao.FilterDAO;
import com.velvatra.dao.FilterTypeDAO;
import com.velvatra.dto.Category;
import com.velvatra.dto.Filter;
import com.velvatra.dto.FilterType;
import com.velvatra.util.Common;

import java.util.ArrayList;

public class AddFilter extends AppCompatActivity {

    private TextInputLayout layoutSender;
    private TextInputLayout layoutFilterText;
    private TextInputLayout layoutCategory;
    private EditText etSender;
    private EditText etFilterText;
    private Spinner spnFilterType;
    private Spinner spnCategory;
    private CheckBox chkDeleteInboxMessage;
    private CheckBox chkNotifyMe;
    /**
     * Backs the filter-type spinner; spinner positions index straight into this list, so its order
     * must match the adapter's.
     */
    private ArrayList<FilterType> filterTypes;
    /**
     * Backs the category spinner, indexed by position the same way; if it is empty there is no
     * valid category selection.
     */
    private ArrayList<Category> categories;
    /**
     * The record being edited in update mode; in add mode a new instance is assigned on each save
     * click.
     */
    private Filter filter;
    /**
     * True only after the filter loads successfully; it picks updateFilter over addFilter and sets
     * the "recordUpdated" extra.
     */
    private boolean updateRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        layoutSender = (TextInputLayout) findViewById(R.id.layoutSender);
        layoutFilterText = (TextInputLayout) findViewById(R.id.layoutFilterText);
        layoutCategory = (TextInputLayout) findViewById(R.id.layoutCategory);
        etSender = (EditText) findViewById(R.id.etSender);
        etFilterText = (EditText) findViewById(R.id.etFilterText);
        spnFilterType = (Spinner) findViewById(R.id.spnFilterType);
        spnCategory = (Spinner) findViewById(R.id.spnCategory);
        chkDeleteInboxMessage = (CheckBox) findViewById(R.id.chkDeleteInboxMessage);
        chkNotifyMe = (CheckBox) findViewById(R.id.chkNotifyMe);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        FilterTypeDAO filterTypeDAO = new FilterTypeDAO(this);
        filterTypes = filterTypeDAO.getAllFilterTypes();
        CategoryDAO categoryDAO = new CategoryDAO(this);
        categories = categoryDAO.getAllCategories();

        // Without these overrides each row would show the item's toString(); instead, the type
        // name at the same position is written into tvItemText for both the closed view and the
        // drop-down rows.
        SpinnerAdapter filterTypesAdapter = new ArrayAdapter<FilterType>(this, R.layout.spinner_item, filterTypes) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tvItemText = (TextView) view.findViewById(R.id.tvItemText);
                tvItemText.setText(filterTypes.get(position).getName());

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tvItemText = (TextView) view.findViewById(R.id.tvItemText);
                tvItemText.setText(filterTypes.get(position).getName());

                return view;
            }
        };

        // Same pattern as the type adapter, showing each category's name by position.
        SpinnerAdapter categoriesAdapter = new ArrayAdapter<Category>(this, R.layout.spinner_item, categories) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tvItemText = (TextView) view.findViewById(R.id.tvItemText);
                tvItemText.setText(categories.get(position).getName());

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tvItemText = (TextView) view.findViewById(R.id.tvItemText);
                tvItemText.setText(categories.get(position).getName());

                return view;
            }
        };

        spnFilterType.setAdapter(filterTypesAdapter);
        spnCategory.setAdapter(categoriesAdapter);

        // Keeps the filter-text field's enabled state in step with whichever type is picked.
        spnFilterType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                enableDisableFilterText(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            // A missing "filterId" reads as 0 through Bundle.getInt and is looked up like any
            // other id.
            int filterId = bundle.getInt("filterId");
            FilterDAO filterDAO = new FilterDAO(this);
            filter = filterDAO.getFilter(filterId);

            if (filter == null) {
                Toast.makeText(this, "Unable to load data", Toast.LENGTH_LONG).show();
                // Returning here leaves updateRecord false and also skips attaching the save
                // listener further down.
                return;
            }

            etSender.setText(filter.getSender());
            etFilterText.setText(filter.getFilterText());
            chkDeleteInboxMessage.setChecked(filter.isDeleteInboxMessage());
            chkNotifyMe.setChecked(filter.isNotifyMe());
            // Both default to 0, so if a stored id has no match the first entry is shown; for
            // example, a filter whose category was removed shows the first category and would be
            // saved under it.
            int filterTypeSelectedIndex = 0;
            int categorySelectedIndex = 0;

            for (int i = 0; i < filterTypes.size(); i++) {
                FilterType filterType = filterTypes.get(i);

                if (filter.getFilterTypeId() == filterType.getId()) {
                    filterTypeSelectedIndex = i;
                    break;
                }
            }

            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);

                if (filter.getCategoryId() == category.getId()) {
                    categorySelectedIndex = i;
                    break;
                }
            }

            spnFilterType.setSelection(filterTypeSelectedIndex);
            spnCategory.setSelection(categorySelectedIndex);
            // Applied directly, so the text field matches the loaded type without relying on the
            // spinner's selection callback.
            enableDisableFilterText(filterTypeSelectedIndex);
            updateRecord = true;
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is saved unless isValid passes; it shows its own error on the first
                // failing field.
                if (isValid()) {
                    if (!updateRecord) {
                        filter = new Filter();
                    }

                    // The type is resolved from the selected row's id, and that same id is stored
                    // through setFilterTypeId below.
                    Common.FilterType filterType = Common.FilterType.fromInt(filterTypes.get(spnFilterType.getSelectedItemPosition()).getId());
                    // An empty sender is stored as null; the length test is on untrimmed text, so
                    // a sender of only spaces is stored as typed.
                    filter.setSender(etSender.getText().toString().length() == 0 ? null : etSender.getText().toString());
                    // DO_NOT_FILTER stores null even if the disabled field still holds text from
                    // an earlier type.
                    filter.setFilterText(filterType == Common.FilterType.DO_NOT_FILTER ? null : etFilterText.getText().toString());
                    filter.setFilterTypeId(filterTypes.get(spnFilterType.getSelectedItemPosition()).getId());
                    // isValid has already rejected INVALID_POSITION, so the category index is
                    // valid here.
                    filter.setCategoryId(categories.get(spnCategory.getSelectedItemPosition()).getId());
                    filter.setDeleteInboxMessage(chkDeleteInboxMessage.isChecked());
                    filter.setNotifyMe(chkNotifyMe.isChecked());

                    FilterDAO filterDAO = new FilterDAO(AddFilter.this);

                    // The duplicate check depends on the form: DO_NOT_FILTER checks the sender
                    // alone; any other type with a blank sender checks the filter text alone;
                    // otherwise the sender and text pair is checked. Each failure marks the field,
                    // focuses it and returns without saving.
                    if (filterType == Common.FilterType.DO_NOT_FILTER) {
                        boolean senderExists = filterDAO.senderExists(filter);

                        if (senderExists) {
                            layoutSender.setError("Sender already exists");
                            etSender.requestFocus();
                            return;
                        }
                    }
                    else if (TextUtils.isEmpty(etSender.getText().toString().trim())) {
                        boolean filterTextExists = filterDAO.filterTextExists(filter);

                        if (filterTextExists) {
                            layoutFilterText.setError("Filter text already exists");
                            etFilterText.requestFocus();
                            return;
                        }
                    }
                    else {
                        boolean filterExists = filterDAO.exists(filter);

                        if (filterExists) {
                            // Both fields are marked because the clash is on the combination, not
                            // on either value alone.
                            layoutSender.setError("Sender with same filter text already exists");
                            layoutFilterText.setError("Filter text with same sender already exists");
                            etSender.requestFocus();
                            return;
                        }
                    }

                    boolean recordSaved = false;

                    if (updateRecord) {
                        recordSaved = filterDAO.updateFilter(filter);
                    }
                    else {
                        recordSaved = filterDAO.addFilter(filter);
                    }

                    if (recordSaved) {
                        // Reuses the launching intent as the result; FiltersActivity reads
                        // "filterId" and "recordUpdated" from it to update its list.
                        Intent intent = AddFilter.this.getIntent();
                        intent.putExtra("filterId", filter.getId());

                        if (updateRecord) {
                            intent.putExtra("recordUpdated", true);
                        }
                        else {
                            intent.putExtra("recordUpdated", false);
                        }

                        AddFilter.this.setResult(RESULT_OK, intent);
                        AddFilter.this.finish();
                    }
                    else {
                        // On a failed save the screen stays open with every field intact for
                        // another try.
                        Toast.makeText(AddFilter.this, "Unable to save filter", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Clears the sender and filter-text errors first. It then reports only the first rule that
     * fails, in this order: a sender for DO_NOT_FILTER, filter text for every other type, then a
     * category selection. Returns true only if no rule fails.
     */
    private boolean isValid() {

        boolean valid = true;
        layoutSender.setError(null);
        layoutFilterText.setError(null);
        Common.FilterType filterType = Common.FilterType.fromInt(filterTypes.get(spnFilterType.getSelectedItemPosition()).getId());

        // A sender is required only for DO_NOT_FILTER, because that type has no filter text to
        // match on.
        if (filterType == Common.FilterType.DO_NOT_FILTER && TextUtils.isEmpty(etSender.getText().toString().trim())) {
            layoutSender.setError("Sender is required");
            etSender.requestFocus();
            valid = false;
        }
        else if (filterType != Common.FilterType.DO_NOT_FILTER && TextUtils.isEmpty(etFilterText.getText().toString().trim())) {
            layoutFilterText.setError("Filter text is required");
            etFilterText.requestFocus();
            valid = false;
        }
        else if (spnCategory.getSelectedItemPosition() == spnCategory.INVALID_POSITION) {
            layoutCategory.setError("Category is required");
            spnCategory.requestFocus();
            valid = false;
        }

        return valid;
    }

    /**
     * The position indexes filterTypes directly. Disabling the field leaves its text in place, and
     * onClick ignores that text for DO_NOT_FILTER.
     */
    private void enableDisableFilterText(int position) {
        Common.FilterType filterType = Common.FilterType.fromInt(filterTypes.get(position).getId());

        if (filterType == Common.FilterType.DO_NOT_FILTER) {
            etFilterText.setEnabled(false);
        }
        else {
            etFilterText.setEnabled(true);
        }
    }

    /**
     * Builds the preview only when isValid passes; otherwise the field errors appear and no dialog
     * opens. Example: sender BANK, CONTAINS, text OTP, category Finance, delete checked, notify
     * unchecked gives "Any message received from BANK that contains 'OTP' will be added to
     * 'Finance' category and the message will be deleted from inbox. A notification will not be
     * displayed when an incoming SMS matches this filter."
     */
    private void describeFilter() {

        if (isValid()) {

            String description = "Any message";
            // Left null for DO_NOT_FILTER, which is fine because the clause using it is skipped
            // for that type.
            String filterDescription = null;

            if (etSender.getText().toString().trim().length() > 0) {
                // The sender is checked after trimming but appended as typed.
                description += " received from " + etSender.getText();
            }

            Common.FilterType filterType = Common.FilterType.fromInt(filterTypes.get(spnFilterType.getSelectedItemPosition()).getId());

            switch (filterType) {

                case STARTS_WITH:
                    filterDescription = "starts with";
                    break;

                case ENDS_WITH:
                    filterDescription = "ends with";
                    break;

                case CONTAINS:
                    filterDescription = "contains";
                    break;
            }

            if (filterType != Common.FilterType.DO_NOT_FILTER) {
                description += " that " + filterDescription + " '" + etFilterText.getText().toString() + "'";
            }

            String category = categories.get(spnCategory.getSelectedItemPosition()).getName();
            description += " will be added to '" + category + "' category";

            if (chkDeleteInboxMessage.isChecked()) {
                description += " and the message will be deleted from inbox";
            }

            // The sentence is the same either way; it only gains "not " when notify is unchecked.
            description += ". A notification will ";

            if (!chkNotifyMe.isChecked()) {
                description += "not ";
            }

            description += "be displayed when an incoming SMS matches this filter.";
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Filter Description");
            alertDialog.setMessage(description);
            alertDialog.setIcon(android.R.drawable.ic_dialog_info);
            // A null listener means OK just dismisses the dialog.
            alertDialog.setPositiveButton("OK", null);
            alertDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_filter, menu);
        // The inflated menu supplies action_describe_filter, which is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean processed = true;

        switch (item.getItemId()) {
            // Up behaves like Back, so the caller gets the default cancelled result and nothing is
            // saved.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_describe_filter:
                describeFilter();
                break;

            default:
                // Unhandled items go to the superclass, and its return value is passed through.
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }
}
