// Stand-in for the com.arjinmc.expandrecyclerview library (not served by any registry): sets a RecyclerView's layout manager.
package com.arjinmc.expandrecyclerview.style;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewStyleHelper {
    private RecyclerViewStyleHelper() {
    }

    public static void toLinearLayout(RecyclerView recyclerView, int orientation) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), orientation, false));
    }

    public static void toLinearSnap(RecyclerView recyclerView, int orientation) {
        toLinearLayout(recyclerView, orientation);
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
    }

    public static void toGridView(RecyclerView recyclerView, int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
    }
}
