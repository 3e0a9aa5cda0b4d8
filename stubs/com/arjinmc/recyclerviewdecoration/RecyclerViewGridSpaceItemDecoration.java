// Stand-in for the com.arjinmc.recyclerviewdecoration library (not served by any registry): gaps between the cells of a
// grid: horizontal between columns, vertical between rows (none at the outer edges).
package com.arjinmc.recyclerviewdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewGridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    RecyclerViewGridSpaceItemDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        gridOffsets(outRect, view, parent, horizontal, vertical);
    }

    static void gridOffsets(Rect outRect, View view, RecyclerView parent, int horizontal, int vertical) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) return;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spans = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        int column = position % spans;
        // Each column gives up the same width, so the cells stay equal.
        outRect.left = column * horizontal / spans;
        outRect.right = horizontal - (column + 1) * horizontal / spans;
        outRect.top = position >= spans ? vertical : 0;
    }

    public static class Builder {
        private int horizontal;
        private int vertical;

        public Builder(Context context) {
        }

        public Builder marginHorizontal(int margin) {
            horizontal = margin;
            return this;
        }

        public Builder marginVertical(int margin) {
            vertical = margin;
            return this;
        }

        public RecyclerViewGridSpaceItemDecoration create() {
            return new RecyclerViewGridSpaceItemDecoration(horizontal, vertical);
        }
    }
}
