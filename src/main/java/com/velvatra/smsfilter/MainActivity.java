/*
 * Shows the saved categories in a list and sends the user to the category editor or the filters
 * screen, putting an interstitial ad in front of every fourth navigation. The FAB, the filters
 * menu item and the context-menu edit and delete all raise a shared actionCounter. Only the FAB
 * and filters paths check it: at the threshold they store the target in goToActivity and call
 * showInterstitial. The ad's close callback, or an ad that has not loaded, then runs the stored
 * navigation and starts loading a new ad. The list is kept in step with the database by
 * onActivityResult after add or edit, by onRestart when the unread count changes or a message was
 * deleted, and by the delete dialog.
 */
package com.velvatra.smsfilter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.velvatra.dao.CategoryDAO;
import com.velvatra.dao.FilteredSmsDAO;
import com.velvatra.dto.Category;
import com.velvatra.util.Common;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * One request code serves both adding and editing; onActivityResult tells them apart by the
     * "recordUpdated" extra.
     */
    private final int ADD_UPDATE_CATEGORY_REQUEST = 1;
    /**
     * Values for goToActivity; its default of 0 matches neither, so goToNextActivity opens nothing
     * until one of these is stored.
     */
    private final int CATEGORY_ACTIVITY = 1;
    private final int FILTERS_ACTIVITY = 2;

    /**
     * Counts actions since the last ad was shown. It is reset only when an ad is actually shown,
     * so while no ad is loaded every later FAB or filters action keeps retrying. Example: three
     * actions, then a FAB tap makes it 4, and 4 >= 4 routes through showInterstitial.
     */
    private int actionCounter = 0;
    private final int NO_OF_ACTIONS_TO_SHOW_AD = 4;
    private int goToActivity;
    private RecyclerView.Adapter adapter;
    private ArrayList<Category> categories;

    /**
     * Baseline taken in onCreate and refreshed in onRestart, which compares against it to decide
     * whether to reload the whole list.
     */
    private int unreadMessagesCount;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At the threshold, navigation is deferred until the ad closes; below it, the
                // editor opens directly.
                actionCounter++;
                if (actionCounter >= NO_OF_ACTIONS_TO_SHOW_AD) {
                    goToActivity = CATEGORY_ACTIVITY;
                    showInterstitial();
                } else
                    addCategory();
            }
        });

        RecyclerView rvCategories = (RecyclerView) findViewById(R.id.rvCategories);
        rvCategories.addItemDecoration(new RecyclerViewItemDecoration(this));
        rvCategories.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rvCategories.setLayoutManager(layoutManager);

        // Clears any pending message notification and records the unread count that onRestart will
        // compare against.
        MessageNotification.cancelNotification(this);
        FilteredSmsDAO fsDao = new FilteredSmsDAO(this);
        unreadMessagesCount = fsDao.getUnreadMessagesCount();

        CategoryDAO categoryDAO = new CategoryDAO(this);
        categories = categoryDAO.getAllCategories();
        adapter = new CategoryAdapter(this, categories);
        rvCategories.setAdapter(adapter);

        // Starts loading early so an ad can be ready by the time the counter reaches the
        // threshold.
        createInterstitialAd();
        loadInterstitialAd();
    }

    /**
     * Builds a new ad object with its listener. Only onAdClosed does anything: it performs the
     * navigation stored in goToActivity, so the target screen opens only after the user dismisses
     * the ad.
     */
    private void createInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                goToNextActivity();
            }
        });
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * When an ad is ready it resets the counter and shows it, and navigation waits for onAdClosed.
     * Otherwise it navigates at once and leaves the counter unchanged.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            actionCounter = 0;
            interstitialAd.show();
        } else {
            goToNextActivity();
        }
    }

    @Override
    protected void onRestart() {
        // The two refresh cases are exclusive. A changed unread count reloads every category. Only
        // when the count is unchanged is the deleted-message flag checked, and then just the
        // selected category is refreshed and the flag is cleared so it is handled once.
        MessageNotification.cancelNotification(this);
        FilteredSmsDAO fsDao = new FilteredSmsDAO(this);
        int currUnreadCount = fsDao.getUnreadMessagesCount();
        if (currUnreadCount != unreadMessagesCount) {
            RebindRecyclerView();
            unreadMessagesCount = currUnreadCount;
        } else if (Common.isMessageDeleted()) {
            ((CategoryAdapter) adapter).refreshSelectedCategory();
            Common.setMessageDeleted(false);
        }

        super.onRestart();
    }

    /**
     * After the navigation, the ad object is replaced and reloaded, even on the path where no ad
     * was shown, so a fresh ad is pending for the next threshold.
     */
    private void goToNextActivity() {
        if (goToActivity == CATEGORY_ACTIVITY)
            addCategory();
        else if (goToActivity == FILTERS_ACTIVITY)
            displayFilters();

        createInterstitialAd();
        loadInterstitialAd();
    }

    private void addCategory() {
        Intent i = new Intent(this, AddCategory.class);
        startActivityForResult(i, ADD_UPDATE_CATEGORY_REQUEST);
    }

    private void displayFilters() {
        Intent i = new Intent(this, FiltersActivity.class);
        startActivity(i);
    }

    /**
     * Refills the existing list object in place from the database rather than assigning a new one,
     * then tells the adapter the whole data set changed.
     */
    private void RebindRecyclerView() {
        categories.clear();
        CategoryDAO categoryDAO = new CategoryDAO(this);
        categories.addAll(categoryDAO.getAllCategories());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled editor, or a result without extras, leaves the list unchanged. The category
        // is read back from the database by id, and recordUpdated decides whether an existing row
        // is replaced or a new one is appended.
        if ((requestCode == ADD_UPDATE_CATEGORY_REQUEST) && (resultCode == RESULT_OK) && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                boolean recordUpdated = bundle.getBoolean("recordUpdated");
                int categoryId = bundle.getInt("categoryId");
                CategoryDAO categoryDAO = new CategoryDAO(this);
                Category category = categoryDAO.getCategory(categoryId);
                if (recordUpdated) {
                    ((CategoryAdapter) adapter).updateCategory(category);
                } else {
                    ((CategoryAdapter) adapter).addCategory(category);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // Edit opens the editor for the selected category and Delete deletes it. Both raise the
        // counter but never show an ad themselves.
        switch (item.getItemId()) {
            case Common.EDIT_CATEGORY_ITEM:
                actionCounter++;
                Intent i = new Intent(this, AddCategory.class);
                // Sending the selected category's id is what separates an edit from the FAB's add,
                // which starts the same editor with no extras.
                i.putExtra("categoryId", ((CategoryAdapter) adapter).getSelectedCategory().getId());
                startActivityForResult(i, ADD_UPDATE_CATEGORY_REQUEST);
                break;

            case Common.DELETE_CATEGORY_ITEM:
                actionCounter++;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Delete");
                alertDialog.setMessage("Delete the selected category as well as its messages and filters?");
                alertDialog.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Category selCategory = ((CategoryAdapter) adapter).getSelectedCategory();
                        CategoryDAO categoryDAO = new CategoryDAO(MainActivity.this);
                        // The category is deleted from the database first. Its row leaves the
                        // adapter only if that delete reports success; otherwise a toast is shown
                        // and the list stays as it was.
                        boolean delResult = categoryDAO.deleteCategory(selCategory);

                        if (delResult)
                            ((CategoryAdapter) adapter).deleteCategory();
                        else
                            Toast.makeText(MainActivity.this, "Unable to delete category.", Toast.LENGTH_LONG).show();
                    }
                });

                alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
                break;
            default:
                break;
        }
        // Reports every item as handled, including ids that match neither case.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch (item.getItemId()) {

            case R.id.action_filters:
                // Same threshold logic as the FAB, but the deferred target is the filters screen.
                actionCounter++;
                if (actionCounter >= NO_OF_ACTIONS_TO_SHOW_AD) {
                    goToActivity = FILTERS_ACTIVITY;
                    showInterstitial();
                } else
                    displayFilters();
                result = true;
                break;

            default:
                // Items other than filters are passed to the framework.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
