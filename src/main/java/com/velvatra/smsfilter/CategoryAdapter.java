/*
 * RecyclerView adapter that shows each category's name, unread count and total message count. It
 * keeps the caller's list object and changes it in place as rows are added, replaced or removed,
 * notifying the view each time. Tapping a row opens FilteredMessages for that category. A long
 * press builds an Edit/Delete context menu. Both the tap and the long press record
 * selectedCategory and selectedPosition, which updateCategory, refreshSelectedCategory,
 * deleteCategory and getSelectedCategory depend on, so those calls only make sense after a row has
 * been selected.
 */
package com.velvatra.smsfilter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvatra.dao.CategoryDAO;
import com.velvatra.dto.Category;
import com.velvatra.util.Common;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> implements View.OnClickListener, View.OnCreateContextMenuListener {

    /**
     * Used both to start FilteredMessages and to open CategoryDAO.
     */
    private Context context;
    /**
     * The same list object the caller passed in, so changes made here are visible to the caller
     * too.
     */
    private ArrayList<Category> categories;
    private Category selectedCategory;
    /**
     * Starts at 0 before any row is selected; it is rewritten on each tap or long press.
     */
    private int selectedPosition;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCategory;
        private TextView tvUnreadMessagesCount;
        private TextView tvTotalMessagesCount;

        public ViewHolder(View view) {
            super(view);
            tvCategory = (TextView) view.findViewById(R.id.tvCategory);
            tvUnreadMessagesCount = (TextView) view.findViewById(R.id.tvUnreadMessagesCount);
            tvTotalMessagesCount = (TextView) view.findViewById(R.id.tvTotalMessagesCount);
            // The tag lets the adapter's shared listeners get this holder back from the view they
            // receive.
            view.setTag(this);
        }

        public void displayCategory(Category category) {
            tvCategory.setText(category.getName());

            if (category.getUnreadMessagesCount() > 0) {
                // The literal already begins with a space, so 3 unread shows as "3  new" with two
                // spaces.
                tvUnreadMessagesCount.setText(String.format("%1$d %2$s", category.getUnreadMessagesCount(), " new"));
                tvUnreadMessagesCount.setVisibility(View.VISIBLE);
            }
            else {
                tvUnreadMessagesCount.setVisibility(View.GONE);
            }

            // Only a count of exactly 1 is singular; 0 and any larger count use "messages".
            if (category.getTotalMessagesCount() == 1) {
                tvTotalMessagesCount.setText(String.format("%1$d %2$s", category.getTotalMessagesCount(), " message"));
            }
            else {
                tvTotalMessagesCount.setText(String.format("%1$d %2$s", category.getTotalMessagesCount(), " messages"));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
        // The adapter itself listens on every row and finds the clicked holder through the view's
        // tag.
        view.setOnClickListener(this);
        view.setOnCreateContextMenuListener(this);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.displayCategory(categories.get(position));
    }

    @Override
    public void onClick(View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        selectedPosition = viewHolder.getAdapterPosition();
        // Recording the selection here too means a later refreshSelectedCategory, for example on
        // returning from FilteredMessages, reloads this row.
        selectedCategory = categories.get(selectedPosition);
        Intent intent = new Intent(context, FilteredMessages.class);
        intent.putExtra("categoryId", selectedCategory.getId());
        // Starts from the stored context, not from the row view's context.
        context.startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        final int position = viewHolder.getAdapterPosition();
        // Recorded before the menu is shown, so the handler for the chosen item can read it
        // through getSelectedCategory.
        selectedCategory = getCategory(position);
        selectedPosition = position;
        // Group 1 with the item ids that MainActivity.onContextItemSelected switches on.
        menu.add(1, Common.EDIT_CATEGORY_ITEM, 1, "Edit");
        menu.add(1, Common.DELETE_CATEGORY_ITEM, 2, "Delete");
        menu.setHeaderTitle(selectedCategory.getName());
    }

    public void addCategory(Category category) {
        // Appends at the end: with 4 rows the new one goes to index 4, and that index is the one
        // notified.
        int position = categories.size();
        categories.add(position, category);
        notifyItemInserted(position);
    }

    /**
     * Replaces whatever row sits at the last selected position, not the row whose id matches; the
     * bounds check skips the write if that index is now past the end of the list.
     */
    public void updateCategory(Category category) {
        if (selectedPosition < categories.size()) {
            categories.set(selectedPosition, category);
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Reloads the selected category from the database, such as its message counts, and writes it
     * back at selectedPosition.
     */
    public void refreshSelectedCategory() {
        if (selectedCategory != null) {
            CategoryDAO categoryDAO = new CategoryDAO(context);
            selectedCategory = categoryDAO.getCategory(selectedCategory.getId());
            updateCategory(selectedCategory);
        }
    }

    public void deleteCategory() {
        // List.remove(Object) matches by equals, then the stored position is notified; both assume
        // the selection still points at the same row.
        categories.remove(selectedCategory);
        notifyItemRemoved(selectedPosition);
    }

    public Category getCategory(int index) {
        return categories.get(index);
    }

    public Category getSelectedCategory() {
        return selectedCategory;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
