/*
 * Lists every stored filter through FilterAdapter and opens AddFilter for a new one. The list is
 * loaded from FilterDAO once in onCreate. After that, results coming back with
 * ADD_UPDATE_FILTER_REQUEST are applied row by row: the saved filter is read back by "filterId",
 * and "recordUpdated" decides whether the adapter replaces it or appends it.
 */
package com.velvatra.smsfilter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.velvatra.dao.FilterDAO;
import com.velvatra.dto.Filter;
import com.velvatra.util.Common;

import java.util.ArrayList;

public class FiltersActivity extends AppCompatActivity {

    private RecyclerView rvFilters;
    /**
     * The list loaded in onCreate, handed to FilterAdapter as its data.
     */
    private ArrayList<Filter> filters;
    /**
     * Declared with the base type, so onActivityResult casts it to FilterAdapter to reach its
     * update and add methods.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FiltersActivity.this, AddFilter.class);
                // This request code is what onActivityResult matches on.
                startActivityForResult(intent, Common.ADD_UPDATE_FILTER_REQUEST);
            }
        });

        rvFilters = (RecyclerView) findViewById(R.id.rvFilters);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewItemDecoration(this);
        rvFilters.addItemDecoration(itemDecoration);
        // Tells RecyclerView that content changes never change its own size, so item inserts and
        // updates do not force a full relayout.
        rvFilters.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        rvFilters.setLayoutManager(layoutManager);
        FilterDAO filterDAO = new FilterDAO(this);
        // Read once here; later changes are applied through the adapter instead of reloading the
        // whole list.
        filters = filterDAO.getAllFilters();
        adapter = new FilterAdapter(this, filters);
        rvFilters.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Anything other than RESULT_OK for this request, such as leaving with Back, leaves the
        // list unchanged.
        if (requestCode == Common.ADD_UPDATE_FILTER_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    // A missing "recordUpdated" reads as false, so the result is treated as a new
                    // filter and appended.
                    boolean recordUpdated = bundle.getBoolean("recordUpdated");
                    int filterId = bundle.getInt("filterId");
                    FilterDAO filterDAO = new FilterDAO(this);
                    // Reloads the saved row from the database, so the adapter receives the stored
                    // record rather than values carried in the intent.
                    Filter filter = filterDAO.getFilter(filterId);

                    if (recordUpdated) {
                        FilterAdapter filterAdapter = (FilterAdapter) adapter;
                        filterAdapter.updateFilter(filter);
                    }
                    else {
                        FilterAdapter filterAdapter = (FilterAdapter) adapter;
                        filterAdapter.addFilter(filter);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean processed = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up behaves like Back and leaves this screen.
                onBackPressed();
                break;

            default:
                // Unhandled items go to the superclass, and its return value is passed through.
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }
}
