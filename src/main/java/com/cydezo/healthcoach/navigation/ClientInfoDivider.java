/*
 * Draws a horizontal line from the drawable resource below each child of a RecyclerView, once the
 * children have been drawn.
 */
package com.cydezo.healthcoach.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gardedex.connect.HealthForYou.R;

public class ClientInfoDivider extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public ClientInfoDivider(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    /**
     * Drawing in onDrawOver puts each line on top of the items. No space is reserved for it, so a
     * line overlaps whatever lies just below an item, and the last visible item gets one as well.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts under the child's bottom margin, is as tall as the drawable's
            // intrinsic height and spans the width inside the parent's horizontal padding.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
