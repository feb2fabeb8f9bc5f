/*
 * Receives incoming SMS broadcasts and files messages that match the sender's filters. It decodes
 * each PDU and joins message bodies per sender address. It then matches each joined message
 * against the filters stored for that sender and saves a copy through FilteredSmsDAO for every
 * matching filter. The filters' delete-inbox and notify settings decide whether the broadcast is
 * aborted and whether a notification with the total unread count is posted.
 */
package com.velvatra.smsfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.velvatra.dao.FilterDAO;
import com.velvatra.dao.FilteredSmsDAO;
import com.velvatra.dto.Filter;
import com.velvatra.dto.FilteredSms;
import com.velvatra.util.Common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle myBundle = intent.getExtras();

        if (myBundle != null) {
            // The "pdus" extra carries the raw PDUs, each cast to a byte array for
            // SmsMessage.createFromPdu.
            Object[] pdus = (Object[]) myBundle.get("pdus");

            if (pdus != null && pdus.length != 0) {

                // Keyed by originating address, so the parts of a multipart message are joined in
                // PDU order and keep the first part's timestamp; separate messages from one sender
                // in the same broadcast are joined too.
                HashMap<String, FilteredSms> allMessages = new HashMap<>();
                boolean displayNotification = false;
                boolean discardSms = false;
                int messagesCounter = 0;

                FilteredSmsDAO fsDAO = new FilteredSmsDAO(context);

                for (Object pdu : pdus) {

                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);

                    String sender = smsMessage.getOriginatingAddress();
                    String message = smsMessage.getMessageBody();
                    Date receivedOn = new Date(smsMessage.getTimestampMillis());

                    // A null body becomes empty so concatenation and lower-casing below cannot
                    // fail.
                    if (message == null)
                        message = "";

                    if (allMessages.containsKey(sender)) {
                        FilteredSms filteredMsg = allMessages.get(sender);
                        filteredMsg.setMessage(filteredMsg.getMessage() + message);
                    } else {
                        FilteredSms fs = new FilteredSms();
                        fs.setSender(sender);
                        fs.setMessage(message);
                        fs.setReceivedOn(receivedOn);
                        allMessages.put(sender, fs);
                    }
                }

                for (String key : allMessages.keySet()) {

                    FilteredSms fs = allMessages.get(key);

                    FilterDAO filterDAO = new FilterDAO(context);
                    // A null result means the sender has no filters, and that message is not
                    // stored.
                    ArrayList<Filter> filters = filterDAO.getFilters(fs.getSender());

                    if (filters != null) {
                        for (int i = 0; i < filters.size(); i++) {
                            Filter filter = filters.get(i);
                            boolean addSms = false;
                            // Both texts are lower-cased with the default locale, making matching
                            // case-insensitive. Example: body "Your OTP is 1234" with CONTAINS
                            // "otp" gives "your otp is 1234".contains("otp"), which is true. A
                            // null filter text becomes "", which every body starts with, ends with
                            // and contains.
                            String fullMessage = fs.getMessage().toLowerCase(Locale.getDefault());
                            String filterText;

                            if (filter.getFilterText() != null)
                                filterText = filter.getFilterText().toLowerCase(Locale.getDefault());
                            else
                                filterText = "";

                            Common.FilterType filterType = Common.FilterType.fromInt(filter.getFilterTypeId());

                            switch (filterType) {
                                case STARTS_WITH:
                                    if (fullMessage.startsWith(filterText))
                                        addSms = true;
                                    break;
                                case ENDS_WITH:
                                    if (fullMessage.endsWith(filterText))
                                        addSms = true;
                                    break;
                                case CONTAINS:
                                    if (fullMessage.contains(filterText))
                                        addSms = true;
                                    break;
                                case DO_NOT_FILTER:
                                    addSms = true;
                                    break;
                            }

                            // addFilteredSms is called once per matching filter, each time with
                            // that filter's category id set on the same object, so a message
                            // matching two filters is saved under both categories.
                            if (addSms) {

                                fs.setCategoryId(filter.getCategoryId());
                                boolean result = fsDAO.addFilteredSms(fs);

                                if (result) {
                                    if (filter.isNotifyMe()) {
                                        displayNotification = true;
                                    }

                                    // The first successful save sets discardSms. After that, a
                                    // save whose filter keeps inbox messages clears it, and
                                    // nothing can set it back.
                                    if (messagesCounter == 0)
                                        discardSms = filter.isDeleteInboxMessage();
                                    else {
                                        if (!filter.isDeleteInboxMessage())
                                            discardSms = false;
                                    }
                                    messagesCounter++;
                                }
                            }
                        }
                    }
                }

                // abortBroadcast stops delivery to lower-priority receivers only for an ordered
                // broadcast. Example: filter A (delete) saves first and sets discardSms, then
                // filter B (keep) saves and clears it, so no abort happens.
                if (discardSms)
                    this.abortBroadcast();

                // This is the unread total in the store, not just this broadcast's messages. A
                // notification needs it above zero and at least one saved filter with notifyMe
                // set.
                int unreadCount = fsDAO.getUnreadMessagesCount();

                if (unreadCount > 0 && displayNotification) {
                    // Example: 3 unread gives "New Messages" and "3 new messages."; exactly 1
                    // gives the singular forms.
                    String notificationTitle = (unreadCount > 1) ? "New Messages" : "New Message";
                    String notificationText = (unreadCount > 1) ? unreadCount + " new messages." : "1 new message.";
                    MessageNotification.displayNotification(context, notificationTitle, notificationText);
                }
            }
        }
    }
}
