/*
 * Shows stored filters in a RecyclerView and routes each row's context menu to edit or delete. The
 * constructor resolves type ids to names once, from FilterTypeDAO, and each bind reads that map.
 * onCreateContextMenu records the touched row in selectedFilter and selectedPosition, and every
 * later action uses that record, including updateFilter. Deleting removes the database row first
 * and changes the list only when that succeeds.
 */
package com.velvatra.smsfilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.dao.FilterDAO;
import com.velvatra.dao.FilterTypeDAO;
import com.velvatra.dto.Filter;
import com.velvatra.dto.FilterType;
import com.velvatra.util.Common;

import java.util.ArrayList;

/**
 * One adapter instance is the context-menu listener for every row. It remembers the last touched
 * row, and its Edit and Delete items act on that row.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {

    private Context context;
    /**
     * This is the caller's list, not a copy; addFilter, updateFilter and deletes change it in
     * place.
     */
    private ArrayList<Filter> filters;
    /**
     * Filled only in the constructor, so a type added later has no name here; get returns null for
     * an id it lacks.
     */
    private SparseArray<String> filterTypeNames = new SparseArray<>();
    private Filter selectedFilter;
    private int selectedPosition;

    public FilterAdapter(Context context, ArrayList<Filter> filters) {
        this.context = context;
        this.filters = filters;

        FilterTypeDAO filterTypeDAO = new FilterTypeDAO(context);
        ArrayList<FilterType> filterTypes = filterTypeDAO.getAllFilterTypes();

        // A null result leaves the map empty, so the adapter is still built and every lookup
        // returns null.
        if (filterTypes != null) {
            for (FilterType filterType : filterTypes) {
                filterTypeNames.put(filterType.getId(), filterType.getName());
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSender;
        private TextView tvFilter;
        private TextView tvCategory;

        public ViewHolder(View view) {
            super(view);
            tvSender = (TextView) view.findViewById(R.id.tvSender);
            tvFilter = (TextView) view.findViewById(R.id.tvFilter);
            tvCategory = (TextView) view.findViewById(R.id.tvCategory);
            // Tagging the view with its holder lets onCreateContextMenu get the holder, and so the
            // position, from the view alone.
            view.setTag(this);
        }

        public void displayFilter(Filter filter, String filterTypeName) {
            // A filter with no sender applies to every sender.
            tvSender.setText(filter.getSender() == null ? "Any sender" : filter.getSender());

            // Do not filter stores no text, so only the type is shown then.
            if (filter.getFilterText() == null) {
                tvFilter.setText(filterTypeName);
            }
            else {
                // For example, type name Contains and text otp give Contains 'otp'.
                tvFilter.setText(String.format("%1$s '%2$s'", filterTypeName, filter.getFilterText()));
            }

            tvCategory.setText(filter.getCategoryName());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_filter, parent, false);
        // Every row shares this adapter as its menu listener, which is why the selection is kept
        // in adapter fields.
        view.setOnCreateContextMenuListener(this);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Filter filter = filters.get(position);
        holder.displayFilter(filter, filterTypeNames.get(filter.getFilterTypeId()));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The menu is built when the row is long pressed, so the selection is fixed at this
        // moment; Edit and Delete read it later.
        selectedPosition = viewHolder.getAdapterPosition();
        selectedFilter = filters.get(selectedPosition);
        menu.add(1, 1, 1, "Edit").setOnMenuItemClickListener(this);
        menu.add(1, 2, 2, "Delete").setOnMenuItemClickListener(this);
        menu.setHeaderTitle(selectedFilter.getSender() == null ? "Any sender" : selectedFilter.getSender());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case 1:
                // FiltersActivity's onActivityResult then replaces the selected row.
                Intent intent = new Intent(context, AddFilter.class);
                intent.putExtra("filterId", selectedFilter.getId());
                ((Activity) context).startActivityForResult(intent, Common.ADD_UPDATE_FILTER_REQUEST);
                break;

            case 2:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle("Delete");
                alertDialog.setMessage("Delete the selected filter?");
                alertDialog.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FilterDAO filterDAO = new FilterDAO(context);

                        // The list entry is dropped only after the database delete succeeds, so
                        // the screen never loses a row that is still stored.
                        if (filterDAO.deleteFilter(selectedFilter)) {
                            // Removal by object finds the same instance taken from the list in
                            // onCreateContextMenu, since Filter defines no equals of its own.
                            filters.remove(selectedFilter);
                            notifyItemRemoved(selectedPosition);
                        }
                        else
                            Toast.makeText(context, "Unable to delete filter.", Toast.LENGTH_LONG).show();
                    }
                });
                alertDialog.setNegativeButton("CANCEL", null);
                alertDialog.show();
                break;

            default:
                break;
        }
        return true;
    }

    public void addFilter(Filter filter) {
        // The position is taken before adding, so with two filters the new one lands at 2.
        int position = filters.size();
        filters.add(position, filter);
        notifyItemInserted(position);
    }

    public void updateFilter(Filter filter) {
        // Skips the update when the remembered position no longer fits the list, for example after
        // rows were deleted.
        if (selectedPosition < filters.size()) {
            filters.set(selectedPosition, filter);
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }
}
