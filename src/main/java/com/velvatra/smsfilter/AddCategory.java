/*
 * Lets the user create a category or rename an existing one. If the launching intent carries any
 * extras, onCreate loads the category named by "categoryId" through CategoryDAO and switches into
 * update mode; otherwise each save builds a new Category. The save button checks that the trimmed
 * name is not empty, rejects a duplicate name via categoryExists, and then calls updateCategory or
 * addCategory. On success it returns RESULT_OK with the category id and a "recordUpdated" flag, so
 * the caller can tell an insert from a replacement, and then finishes.
 */
package com.velvatra.smsfilter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velvatra.dao.CategoryDAO;
import com.velvatra.dto.Category;

public class AddCategory extends AppCompatActivity {

    private TextInputLayout layoutCategory;
    private EditText etCategory;
    /**
     * Holds the loaded record in update mode; in add mode a fresh instance is assigned on each
     * save click.
     */
    private Category category;
    /**
     * Set only after a category loads successfully; it picks updateCategory over addCategory and
     * sets the "recordUpdated" result extra.
     */
    private boolean updateRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        layoutCategory = (TextInputLayout) findViewById(R.id.layoutCategory);
        etCategory = (EditText) findViewById(R.id.etCategory);

        // Any extras at all start a load; if "categoryId" is missing, Bundle.getInt returns 0 and
        // that id is looked up.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            int categoryId = bundle.getInt("categoryId");
            CategoryDAO categoryDAO = new CategoryDAO(this);
            category = categoryDAO.getCategory(categoryId);

            if (category != null) {

                etCategory.setText(category.getName());
                updateRecord = true;
            }
            else {
                // After a failed load, updateRecord stays false, so a later save inserts a new
                // category instead of updating one.
                Toast.makeText(this, "Unable to load data", Toast.LENGTH_LONG).show();
            }
        }

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Clears the error from an earlier attempt so a corrected name does not keep
                // showing the old message.
                layoutCategory.setError(null);
                String categoryName = etCategory.getText().toString().trim();

                // Validate
                if (TextUtils.isEmpty(categoryName)) {
                    layoutCategory.setError("Category name is required");
                    etCategory.requestFocus();
                }
                else {
                    if (!updateRecord) {
                        category = new Category();
                    }

                    // Only the trimmed text was checked for emptiness, but the name is stored as
                    // typed, surrounding spaces included.
                    category.setName(etCategory.getText().toString());

                    CategoryDAO categoryDAO = new CategoryDAO(AddCategory.this);
                    // The whole category is passed to the duplicate check, with the new name
                    // already set on it.
                    boolean categoryExists = categoryDAO.categoryExists(category);
                    boolean recordSaved = false;

                    if (categoryExists) {
                        layoutCategory.setError("Category name already exists");
                        etCategory.requestFocus();
                    }
                    else {
                        if (updateRecord) {
                            recordSaved = categoryDAO.updateCategory(category);
                        }
                        else {
                            recordSaved = categoryDAO.addCategory(category);
                        }

                        if (recordSaved) {
                            // Reuses the launching intent as the result, so any extras it arrived
                            // with go back too; putExtra overwrites "categoryId" with the saved
                            // category's id.
                            Intent intent = AddCategory.this.getIntent();
                            intent.putExtra("categoryId", category.getId());

                            if (updateRecord) {
                                intent.putExtra("recordUpdated", true);
                            }
                            else {
                                intent.putExtra("recordUpdated", false);
                            }

                            AddCategory.this.setResult(RESULT_OK, intent);
                            AddCategory.this.finish();
                        }
                        else {
                            // On a failed save the screen stays open with the input intact, so the
                            // user can try again.
                            Toast.makeText(AddCategory.this, "Unable to save category.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean processed = true;

        switch (item.getItemId()) {

            // The Up arrow behaves like Back, so no result is set here and the caller receives the
            // default cancelled result.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                // Items not handled here go to the superclass, and its return value is passed
                // through unchanged.
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }
}
