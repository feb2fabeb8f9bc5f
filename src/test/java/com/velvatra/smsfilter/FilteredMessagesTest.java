/*
 * Exercises the filtered-messages screen end to end: each test stores rows through the DAOs,
 * starts MainActivity, taps the first category row to open FilteredMessages, and checks that
 * screen and the totals MainActivity shows afterwards. openBank and backToMainTotal share the bank
 * and main fields, so backToMainTotal works only after openBank in the same test.
 */
package com.velvatra.smsfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.velvatra.dao.FilteredSmsDAO;
import com.velvatra.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FilteredMessagesTest extends ScreenTestBase {

    private int bank;
    private MainActivity main;

    /** Stores two messages under Bank, starts the app and taps Bank's row. */
    private FilteredMessages openBank(boolean alreadyRead) {
        bank = addCategory("Bank");
        addMessage("BANK", "otp 1234", bank);
        addMessage("BANK", "balance low", bank);
        if (alreadyRead) {
            // Marking the category read before MainActivity starts keeps the unread badge out of
            // the delete tests, which only check totals.
            new FilteredSmsDAO(context()).updateStatusToRead(bank);
        }
        main = startMain();
        // Bank is the only category, so row 0 is its row; the tap must come before open, which
        // reads the activity this click asked to start.
        laidOut(main, R.id.rvCategories).getChildAt(0).performClick();
        return open(main, FilteredMessages.class);
    }

    /** Leaves the messages screen and returns to the main list. */
    private String backToMainTotal(FilteredMessages messages) {
        messages.finish();
        // Finishing the child does not by itself bring MainActivity back; cycling it through
        // pause, stop, restart and resume replays the return, so the row read next reflects
        // changes made on the messages screen.
        mainController.pause().stop().restart().resume();
        return rows(main, R.id.rvCategories, R.id.tvTotalMessagesCount).get(0);
    }

    @Test
    public void listsMessagesWithTimesAndMarksThemRead() throws Exception {
        FilteredMessages messages = openBank(false);
        // MainActivity has not resumed since the tap, so it still shows both messages as new.
        assertEquals("[2  new]", rows(main, R.id.rvCategories, R.id.tvUnreadMessagesCount).toString());
        assertEquals("[BANK, BANK]", rows(messages, R.id.rvMessages, R.id.tvSender).toString());
        assertEquals("[otp 1234, balance low]", rows(messages, R.id.rvMessages, R.id.tvMessage).toString());
        String time = rows(messages, R.id.rvMessages, R.id.tvReceivedOn).get(0);
        Date receivedOn = new SimpleDateFormat(Common.DATE_TIME_FORMAT, Locale.getDefault()).parse(time);
        // The row's time is parsed back with the app's own format and must lie within a minute of
        // now, since the messages were stored moments before.
        assertTrue(Math.abs(receivedOn.getTime() - System.currentTimeMillis()) < 60000);

        assertEquals("2  messages", backToMainTotal(messages));
        // After the messages were viewed, the badge is hidden rather than showing zero.
        assertEquals(View.GONE, laidOut(main, R.id.rvCategories).getChildAt(0).findViewById(R.id.tvUnreadMessagesCount).getVisibility());
    }

    @Test
    public void deletesOneMessage() {
        FilteredMessages messages = openBank(true);
        contextMenu(messages, R.id.rvMessages, 0, "Delete");
        assertEquals("[balance low]", rows(messages, R.id.rvMessages, R.id.tvMessage).toString());
        assertEquals("1  message", backToMainTotal(messages));
    }

    @Test
    public void deletesAllMessagesAfterConfirmation() {
        FilteredMessages messages = openBank(true);
        shadowOf(messages).clickMenuItem(R.id.action_delete_all);
        confirm();
        assertEquals(0, rows(messages, R.id.rvMessages, R.id.tvMessage).size());
        // Checking the DAO as well shows the rows left storage, not only the list.
        assertEquals(0, new FilteredSmsDAO(context()).getFilteredSMSs(bank).size());
        assertEquals("0  messages", backToMainTotal(messages));
    }

    @Test
    public void emptyCategoryShowsEmptyList() {
        addCategory("Bank");
        main = startMain();
        laidOut(main, R.id.rvCategories).getChildAt(0).performClick();
        assertEquals(0, rows(open(main, FilteredMessages.class), R.id.rvMessages, R.id.tvMessage).size());
    }
}
