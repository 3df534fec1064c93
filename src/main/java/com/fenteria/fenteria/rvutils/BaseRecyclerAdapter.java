/*
 * A RecyclerView adapter over a list it keeps by reference. onCreateViewHolder inflates the layout
 * that the subclass names for the view type into a RecyclerViewHolder, and onBindViewHolder hands
 * that holder and the row's item to the subclass's convert.
 */
package com.fenteria.fenteria.rvutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter: each row inflates getItemLayoutId and convert fills it.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected Context mContext;
    protected List<T> mDataList;

    public BaseRecyclerAdapter(Context mContext, List<T> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    public abstract int getItemLayoutId(int viewType);

    public abstract void convert(RecyclerViewHolder holder, int position, T item);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView without adding it, since the RecyclerView adds the row itself.
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(getItemLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, position, mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so get is never reached for it.
        return mDataList == null ? 0 : mDataList.size();
    }
}
