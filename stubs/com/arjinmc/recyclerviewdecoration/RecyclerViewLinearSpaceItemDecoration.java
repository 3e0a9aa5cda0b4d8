// Stand-in for the com.arjinmc.recyclerviewdecoration library (not served by any registry): a gap of margin pixels
// between the items of a linear list (along its orientation).
package com.arjinmc.recyclerviewdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewLinearSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int margin;

    RecyclerViewLinearSpaceItemDecoration(int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) <= 0) return;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        boolean horizontal = lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) outRect.left = margin;
        else outRect.top = margin;
    }

    public static class Builder {
        private int margin;

        public Builder(Context context) {
        }

        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        public RecyclerViewLinearSpaceItemDecoration create() {
            return new RecyclerViewLinearSpaceItemDecoration(margin);
        }
    }
}
