/*
 * Binds a list of FilteredSms to rows that show the sender, the text and the formatted receive
 * time. Deletion is split across two classes. This adapter records the row in onCreateContextMenu.
 * The hosting activity deletes getSelectedMessage from the database and then calls deleteMessage
 * or deleteAllMessages to change the list it shares with this adapter.
 */
package com.velvatra.smsfilter;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvatra.dto.FilteredSms;
import com.velvatra.util.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One adapter instance is the context-menu listener for every row. It remembers the last touched
 * row so a later delete acts on that row.
 */
public class FilteredSmsAdapter extends RecyclerView.Adapter<FilteredSmsAdapter.ViewHolder> implements View.OnCreateContextMenuListener {

    private ArrayList<FilteredSms> messages;
    private FilteredSms selectedMessage;
    private int selectedPosition;

    public FilteredSmsAdapter(ArrayList<FilteredSms> messages) {
        // Keeps the caller's list, not a copy; the deletes below remove from it directly.
        this.messages = messages;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSender;
        private TextView tvMessage;
        private TextView tvReceivedOn;
        /**
         * Each holder keeps its own formatter, built from Common.DATE_TIME_FORMAT in the device
         * locale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat(Common.DATE_TIME_FORMAT, Locale.getDefault());

        public ViewHolder(View view) {
            super(view);
            tvSender = (TextView) view.findViewById(R.id.tvSender);
            tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            tvReceivedOn = (TextView) view.findViewById(R.id.tvReceivedOn);
            // Lets onCreateContextMenu recover the holder, and so its position, from the
            // long-pressed view.
            view.setTag(this);
        }

        public void displayMessage(FilteredSms filteredSms) {
            tvSender.setText(filteredSms.getSender());
            tvMessage.setText(filteredSms.getMessage());
            tvReceivedOn.setText(dateFormat.format(filteredSms.getReceivedOn()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message, parent, false);
        view.setOnCreateContextMenuListener(this);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.displayMessage(messages.get(position));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // getAdapterPosition gives the row's current place in the list, which deleteMessage later
        // passes to notifyItemRemoved.
        selectedPosition = viewHolder.getAdapterPosition();
        selectedMessage = messages.get(selectedPosition);
        // Item 1 deletes the message; FilteredMessages handles the selection.
        menu.add(1, 1, 1, "Delete");
        menu.setHeaderTitle(selectedMessage.getSender());
    }

    public void deleteMessage() {
        // Must follow onCreateContextMenu; removing the remembered object and then notifying its
        // remembered position keeps the list and the screen in step.
        messages.remove(selectedMessage);
        notifyItemRemoved(selectedPosition);
    }

    public void deleteAllMessages() {
        messages.clear();
        // Every row goes at once, so a full refresh replaces the per-row notices.
        notifyDataSetChanged();
    }

    public FilteredSms getSelectedMessage() {
        return selectedMessage;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
