/*
 * Gives screen tests a shared toolkit: the add methods insert categories, filters and messages
 * through the app's DAOs and assert each insert succeeded, while the other methods start
 * activities under Robolectric, lay out lists, read row texts, answer dialogs and pass results
 * between screens. open records the caller and its intent and returnResult reuses both, so
 * returnResult works only after an open call in the same test.
 */
package com.velvatra.smsfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.dao.CategoryDAO;
import com.velvatra.dao.FilterDAO;
import com.velvatra.dao.FilteredSmsDAO;
import com.velvatra.dto.Category;
import com.velvatra.dto.Filter;
import com.velvatra.dto.FilteredSms;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Stores rows through the app's DAOs and drives its screens as a user does. */
public abstract class ScreenTestBase {

    /**
     * Set by open and read by returnResult; both stay null until open runs.
     */
    private Intent startedIntent;
    private Activity caller;

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected int addCategory(String name) {
        Category category = new Category();
        category.setName(name);
        assertTrue(new CategoryDAO(context()).addCategory(category));
        // The id is read from the object after the insert, so callers get whatever id addCategory
        // left on it.
        return category.getId();
    }

    protected int addFilter(String sender, String text, int typeId, int categoryId, boolean deleteInbox, boolean notify) {
        Filter filter = new Filter();
        filter.setSender(sender);
        filter.setFilterText(text);
        filter.setFilterTypeId(typeId);
        filter.setCategoryId(categoryId);
        filter.setDeleteInboxMessage(deleteInbox);
        filter.setNotifyMe(notify);
        assertTrue(new FilterDAO(context()).addFilter(filter));
        return filter.getId();
    }

    protected void addMessage(String sender, String text, int categoryId) {
        FilteredSms sms = new FilteredSms();
        sms.setSender(sender);
        sms.setMessage(text);
        sms.setCategoryId(categoryId);
        assertTrue(new FilteredSmsDAO(context()).addFilteredSms(sms));
    }

    /**
     * Kept so tests can drive MainActivity through later lifecycle steps after startMain.
     */
    protected ActivityController<MainActivity> mainController;

    protected MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        return mainController.get();
    }

    protected RecyclerView laidOut(Activity activity, int listId) {
        // Running queued main-thread work first lets pending adapter updates reach the list before
        // it is measured.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        // Zero measure specs ask for an unspecified size; the fixed 1080 by 4000 pixel layout then
        // gives the RecyclerView room to create child views, and only rows that fit become
        // children.
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Returns the text of one view in each row of the list. */
    protected List<String> rows(Activity activity, int listId, int textId) {
        RecyclerView list = laidOut(activity, listId);
        List<String> texts = new ArrayList<>();
        // Rows come back in child order, top to bottom, and an empty adapter gives an empty list.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Long-presses a row and picks the context menu item with the given title. */
    protected void contextMenu(Activity activity, int listId, int row, String title) {
        assertTrue(laidOut(activity, listId).getChildAt(row).performLongClick());
        // The context menu is read as the latest alert dialog's item list, and titles must match
        // exactly.
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(title)) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no item's text equals the title, so a renamed menu entry fails the
        // test here.
        throw new AssertionError("no context menu item " + title);
    }

    protected void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handler and its follow-up work finish before the test
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the screen that the activity asked for, as the system does. */
    protected <T extends Activity> T open(Activity activity, Class<T> screen) {
        caller = activity;
        startedIntent = shadowOf(activity).getNextStartedActivity();
        // Fails unless the next activity the caller started is the expected class; that same
        // intent then builds the new screen.
        assertEquals(screen.getName(), startedIntent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, startedIntent).setup().get();
    }

    /** Hands a finished screen's result back to the activity that opened it. */
    protected void returnResult(Activity screen) {
        // A screen that has not called finish has no result yet, so nothing is delivered.
        if (screen.isFinishing()) {
            shadowOf(caller).receiveResult(startedIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }
}
