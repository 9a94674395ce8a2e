package com.ralvivex.skesl.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;

import java.util.List;

/**
 * Adapter for the main category list. The list passed in is kept by reference, so add and remove
 * change the caller's list too.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private OnItemClickListener listener;
    private List<MainCategory> values;

    /**
     * Position must be in 0..size. The list is changed before the notify call, so the view sees
     * the new item.
     */
    public void add(int position, MainCategory item) {
        values.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Position must be in 0..size-1. It is removed from the list first, then the view is told
     * which row went away.
     */
    public void remove(int position) {
        values.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The listener must be non-null before any row is clicked, because onBindViewHolder calls it
     * with no check.
     */
    public CategoryAdapter(List<MainCategory> values, OnItemClickListener listener) {
        this.values = values;
        this.listener = listener;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_category, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        final MainCategory category = values.get(position);
        holder.txtHeader.setText(category.title);
        // Holders are reused, so the click listener is set again on every bind. Otherwise a click
        // would report the category the holder showed before.
        holder.lnrBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(category);
            }
        });
        holder.txtFooter.setText(category.description);
        holder.imgCategory.setImageResource(category.icon);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return values.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public TextView txtHeader;
        public TextView txtFooter;
        public ImageView imgCategory;
        public LinearLayout lnrBack;

        public ViewHolder(View v) {
            super(v);
            layout = v;
            txtHeader = (TextView) v.findViewById(R.id.txtTitle);
            txtFooter = (TextView) v.findViewById(R.id.txtDesc);
            imgCategory = (ImageView) v.findViewById(R.id.imgCategory);
            lnrBack = (LinearLayout) v.findViewById(R.id.lnrBack);
        }
    }
}
