/*
 * Checks SMS handling by building raw GSM PDUs, sending them as an ordered SMS_RECEIVED broadcast,
 * and then reading what FilteredSmsDAO stored, which notifications were posted and whether a
 * low-priority receiver still got the broadcast. registerInbox runs before each test, so that
 * receiver and its counter are in place before any receive call. Filters use numeric type ids
 * whose expected matching is pinned down by the assertions.
 */
package com.velvatra.smsfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.velvatra.dao.FilteredSmsDAO;
import com.velvatra.dto.FilteredSms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest extends ScreenTestBase {

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static final String BANK = "+15551234";
    private static final String SHOP = "+15559876";

    /** Stands for the inbox: it comes after SmsReceiver and counts what reaches it. */
    private int inboxReceived;

    @Before
    public void registerInbox() {
        IntentFilter filter = new IntentFilter(SMS_RECEIVED);
        // Priority minus one places this receiver after higher-priority ones, so it only counts a
        // broadcast that no earlier receiver aborted.
        filter.setPriority(-1);
        context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inboxReceived++;
            }
        }, filter);
    }

    /** A GSM SMS-DELIVER PDU from an international number, with 7-bit text. */
    private static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Drops the leading plus; the length byte written next counts digits, not bytes.
        String digits = sender.substring(1);
        out.write(0x00);
        out.write(0x04);
        out.write(digits.length());
        out.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            // Digits are packed two per byte with the later digit in the high nibble, and an odd
            // last digit gets 0xF as filler: +15551234 gives 51 55 21 43, and 123 would give 21
            // F3.
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (digits.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x00);
        out.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        // The user-data length is the number of characters, each sent as one 7-bit septet.
        out.write(text.length());
        int bits = 0;
        int septets = 0;
        for (char c : text.toCharArray()) {
            // Each character's low seven bits join a bit buffer and whole bytes leave low-order
            // first; for hi, 0x68 then 0x69 build 0x34E8, so E8 is written, and 0x34 remains with
            // six bits and becomes the last byte.
            septets |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(septets & 0xFF);
                septets >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(septets);
        }
        return out.toByteArray();
    }

    /** Sends the PDUs as the phone does, as one ordered broadcast. */
    private void receive(byte[]... pdus) {
        Intent intent = new Intent(SMS_RECEIVED);
        // The cast passes the array as one Object[] extra under the pdus key, keeping the order
        // the parts were given.
        intent.putExtra("pdus", (Object[]) pdus);
        context().sendOrderedBroadcast(intent, null);
        // Idling the main looper runs every receiver before the test looks at counts or storage.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> messages(int categoryId) {
        List<String> texts = new ArrayList<>();
        for (FilteredSms sms : new FilteredSmsDAO(context()).getFilteredSMSs(categoryId)) {
            texts.add(sms.getSender() + ": " + sms.getMessage());
        }
        return texts;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void storesMatchingMessageUnderEveryMatchingCategory() {
        int bank = addCategory("Bank");
        int codes = addCategory("Codes");
        int other = addCategory("Other");
        addFilter(BANK, "otp", 3, bank, false, false);
        addFilter(null, "your", 1, codes, false, false);
        addFilter(null, "xyz", 2, other, false, false);
        // The Bank message matches the sender filter and the text-start filter, so it is expected
        // under both categories, while the Shop message matches nothing; no match deletes, so both
        // broadcasts reach the inbox.
        receive(pdu(BANK, "Your OTP is 1234"));
        receive(pdu(SHOP, "Nothing here"));
        assertEquals("[+15551234: Your OTP is 1234]", messages(bank).toString());
        assertEquals("[+15551234: Your OTP is 1234]", messages(codes).toString());
        assertEquals(0, messages(other).size());
        assertEquals(2, inboxReceived);
    }

    @Test
    public void joinsMessageInSeveralParts() {
        int bank = addCategory("Bank");
        addFilter(BANK, null, 4, bank, false, false);
        // Two PDUs in one broadcast are expected to be stored as one message with their texts
        // joined in order.
        receive(pdu(BANK, "Your balance "), pdu(BANK, "is low"));
        assertEquals("[+15551234: Your balance is low]", messages(bank).toString());
    }

    @Test
    public void deleteInboxMessageStopsTheBroadcast() {
        int bank = addCategory("Bank");
        addFilter(BANK, null, 4, bank, true, false);
        addFilter(SHOP, null, 4, bank, false, false);
        receive(pdu(BANK, "Kept from the inbox"));
        // A match with deleteInbox set keeps the later receiver from running, yet the message is
        // still stored.
        assertEquals(0, inboxReceived);
        receive(pdu(SHOP, "Goes to the inbox"));
        assertEquals(1, inboxReceived);
        assertEquals(2, messages(bank).size());
    }

    @Test
    public void notifyMeShowsNotificationThatMainActivityClears() {
        int bank = addCategory("Bank");
        addFilter(BANK, null, 4, bank, false, true);
        receive(pdu(BANK, "First"));
        Notification notification = notifications().get(0);
        assertEquals("New Message", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1 new message.", notification.extras.getString(Notification.EXTRA_TEXT));
        receive(pdu(BANK, "Second"));
        // The second message updates the existing notification instead of adding one, and the
        // wording turns plural with the new count.
        assertEquals(1, notifications().size());
        notification = notifications().get(0);
        assertEquals("New Messages", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 new messages.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        MainActivity main = startMain();
        // Starting MainActivity removes the notification, while the unread count still shows both
        // messages.
        assertEquals(0, notifications().size());
        assertEquals("[2  new]", rows(main, R.id.rvCategories, R.id.tvUnreadMessagesCount).toString());
    }

    @Test
    public void matchesByTypeIgnoringCaseAndOnlyFromItsSender() {
        int starts = addCategory("Starts");
        int ends = addCategory("Ends");
        int contains = addCategory("Contains");
        int shopOnly = addCategory("Shop only");
        addFilter(null, "HELLO", 1, starts, false, false);
        addFilter(null, "Bye", 2, ends, false, false);
        addFilter(null, "middle", 3, contains, false, false);
        addFilter(SHOP, null, 4, shopOnly, false, false);
        receive(pdu(BANK, "hello and bye"));
        receive(pdu(BANK, "bye, hello"));
        receive(pdu(BANK, "in the MIDDLE of it"));
        receive(pdu(SHOP, "any text"));
        // The expected lists require type 1 to match a prefix, type 2 a suffix and type 3 any
        // substring, all ignoring case, while type 4 with no text matches any message from its
        // sender only.
        assertEquals("[+15551234: hello and bye]", messages(starts).toString());
        assertEquals("[+15551234: hello and bye]", messages(ends).toString());
        assertEquals("[+15551234: in the MIDDLE of it]", messages(contains).toString());
        assertEquals("[+15559876: any text]", messages(shopOnly).toString());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void inboxKeepsTheBroadcastUnlessEveryMatchDeletes() {
        int bank = addCategory("Bank");
        addFilter(BANK, null, 4, bank, true, false);
        addFilter(SHOP, null, 4, bank, true, false);
        receive(pdu(BANK, "one"), pdu(SHOP, "two"));
        assertEquals(0, inboxReceived);

        addFilter(null, "keep", 3, bank, false, false);
        receive(pdu(BANK, "keep this"), pdu(SHOP, "and this"));
        // One matching filter without deleteInbox is enough to let the broadcast through.
        assertEquals(1, inboxReceived);

        addFilter(null, "drop", 3, bank, true, false);
        receive(pdu(SHOP, "keep or drop"));
        // The Shop message matches two deleting filters and the non-deleting keep filter, so it
        // reaches the inbox too.
        assertEquals(2, inboxReceived);
    }
}
