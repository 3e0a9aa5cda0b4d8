// Stand-in for the com.arjinmc.expandrecyclerview library (not served by any registry): an adapter over the caller's
// own list instance, inflating one layout, or layoutIds[processor.getItemViewType(position)] for several types.
package com.arjinmc.expandrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewViewHolder> {
    private final Context context;
    private List<T> list;
    private final int[] layoutIds;
    private final RecyclerViewSingleTypeProcessor<T> single;
    private final RecyclerViewMultipleTypeProcessor<T> multiple;

    public RecyclerViewAdapter(Context context, List<T> list, int layoutId,
                               RecyclerViewSingleTypeProcessor<T> processor) {
        this.context = context;
        this.list = list;
        this.layoutIds = new int[]{layoutId};
        this.single = processor;
        this.multiple = null;
    }

    public RecyclerViewAdapter(Context context, List<T> list, int[] layoutIds,
                               RecyclerViewMultipleTypeProcessor<T> processor) {
        this.context = context;
        this.list = list;
        this.layoutIds = layoutIds;
        this.single = null;
        this.multiple = processor;
    }

    public void notifyDataChanged(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return multiple != null ? multiple.getItemViewType(position) : 0;
    }

    @NonNull
    @Override
    public RecyclerViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerViewViewHolder(
                LayoutInflater.from(context).inflate(layoutIds[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewViewHolder holder, int position) {
        T item = list.get(position);
        if (multiple != null) {
            multiple.onBindViewHolder(holder, position, item);
        } else if (single != null) {
            single.onBindViewHolder(holder, position, item);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
