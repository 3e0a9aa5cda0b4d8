// Stand-in for the com.arjinmc.expandrecyclerview library (not served by any registry): binds an item of a one-type list.
package com.arjinmc.expandrecyclerview.adapter;

public abstract class RecyclerViewSingleTypeProcessor<T> {
    public abstract void onBindViewHolder(RecyclerViewViewHolder holder, int position, T item);
}
