// Stand-in for the com.arjinmc.expandrecyclerview library (not served by any registry): binds an item of a several-type
// list; getItemViewType is the index into the adapter's layoutIds.
package com.arjinmc.expandrecyclerview.adapter;

public abstract class RecyclerViewMultipleTypeProcessor<T> {
    public abstract void onBindViewHolder(RecyclerViewViewHolder holder, int position, T item);

    public abstract int getItemViewType(int position);
}
