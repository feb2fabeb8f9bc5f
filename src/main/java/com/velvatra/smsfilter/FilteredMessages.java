/*
 * Hosts one category's message list. onCreate loads the messages for the category id from
 * FilteredSmsDAO, hands them to a FilteredSmsAdapter and then marks the category read. The Delete
 * item that the adapter adds to each row's menu reaches onContextItemSelected, which reads the
 * adapter's remembered selection. Both delete paths change the database first, update the adapter
 * only on success, and set Common's message-deleted flag.
 */
package com.velvatra.smsfilter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.velvatra.dao.FilteredSmsDAO;
import com.velvatra.dto.FilteredSms;
import com.velvatra.util.Common;

import java.util.ArrayList;

/**
 * Lists the messages of the category given by the "categoryId" extra and marks them read. A
 * message can be deleted from its context menu, and all of them from the options menu.
 */
public class FilteredMessages extends AppCompatActivity {

    private int categoryId;
    private FilteredSmsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtered_messages);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra yields 0, which is then used as the category id for loading, marking
        // read and deleting.
        categoryId = getIntent().getIntExtra("categoryId", 0);

        RecyclerView rvMessages = (RecyclerView) findViewById(R.id.rvMessages);
        rvMessages.addItemDecoration(new RecyclerViewItemDecoration(this));
        rvMessages.setLayoutManager(new LinearLayoutManager(this));

        FilteredSmsDAO fsDAO = new FilteredSmsDAO(this);
        ArrayList<FilteredSms> messages = fsDAO.getFilteredSMSs(categoryId);

        // A null list means loading failed; swapping in an empty list keeps the adapter usable and
        // leaves the screen empty after the toast.
        if (messages == null) {
            Toast.makeText(this, "Unable to load data", Toast.LENGTH_LONG).show();
            messages = new ArrayList<>();
        }

        adapter = new FilteredSmsAdapter(messages);
        rvMessages.setAdapter(adapter);

        // The messages are now seen, so MainActivity's row loses its unread count.
        fsDAO.updateStatusToRead(categoryId);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Id 1 is the only item FilteredSmsAdapter adds to the row menu.
        if (item.getItemId() == 1) {
            FilteredSmsDAO fsDAO = new FilteredSmsDAO(this);

            // The adapter must have built a menu first, because that is what sets the selected
            // message passed here.
            if (fsDAO.deleteFilteredSms(adapter.getSelectedMessage())) {
                adapter.deleteMessage();
                Common.setMessageDeleted(true);
            }
            else
                Toast.makeText(this, "Unable to delete message.", Toast.LENGTH_LONG).show();
        }
        // Returns true for every item, so none is passed on to the base class.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filtered_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for the items handled here and otherwise takes the base class's answer.
        boolean processed = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar's up arrow behaves like the back key.
                onBackPressed();
                break;

            case R.id.action_delete_all:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Delete");
                alertDialog.setMessage("Delete all messages of this category?");
                alertDialog.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FilteredSmsDAO fsDAO = new FilteredSmsDAO(FilteredMessages.this);

                        // Only the database call decides success; the adapter is then cleared for
                        // all rows in one step.
                        if (fsDAO.deleteFilteredSmsByCategory(categoryId)) {
                            adapter.deleteAllMessages();
                            Common.setMessageDeleted(true);
                        }
                        else
                            Toast.makeText(FilteredMessages.this, "Unable to delete messages.", Toast.LENGTH_LONG).show();
                    }
                });
                alertDialog.setNegativeButton("CANCEL", null);
                alertDialog.show();
                break;

            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }
}
