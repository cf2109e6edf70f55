/*
 * RecyclerView adapter for share targets, where each item's root view is a TextView from the given
 * layout showing a name with its icon drawn above. Callers append items with addData and receive
 * taps through OnItemClickListener, which gets the adapter, the tapped view and its current
 * position.
 */
package com.ralsavan.kifa.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ShareItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The layout's root must be a TextView, because onBindViewHolder casts itemView to one.
     */
    private final int mLayoutResId;
    private final List<ShareItem> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public ShareItemAdapter(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    public void addData(List<ShareItem> data) {
        mData.addAll(data);
        // Appends to the current items rather than replacing them, then redraws the whole list.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        // An anonymous subclass because RecyclerView.ViewHolder is abstract. Nothing is cached
        // since the item view is the TextView itself.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShareItem item = mData.get(position);
        TextView textView = (TextView) holder.itemView;
        textView.setText(item.name);
        // The drawable resource id goes in the top slot (the order is left, top, right, bottom),
        // so the icon sits above the name.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
        // The position is read at tap time with getAdapterPosition, so it stays correct if items
        // move after binding. The listener is called without a check, so setOnItemClickListener
        // must come before any tap.
        textView.setOnClickListener(v -> mOnItemClickListener.onItemClick(this, v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(ShareItemAdapter adapter, View view, int position);
    }

    public static class ShareItem {
        private final int icon;
        private final String name;

        public ShareItem(int icon, String name) {
            this.icon = icon;
            this.name = name;
        }
    }
}
