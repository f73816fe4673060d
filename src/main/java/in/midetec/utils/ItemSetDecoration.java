/*
 * Adds the same pixel spacing on all four sides of each RecyclerView item, read once from a
 * dimension resource.
 */
package in.midetec.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces every item of a RecyclerView by the given dimension on all four sides.
 */
public class ItemSetDecoration extends RecyclerView.ItemDecoration {

    private final int mItemOffset;

    public ItemSetDecoration(Context context, @DimenRes int itemOffsetId) {
        // getDimensionPixelSize turns the dimension into whole pixels for the current screen
        // density.
        mItemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each side gets the offset, so two neighbouring items sit twice the offset apart.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
