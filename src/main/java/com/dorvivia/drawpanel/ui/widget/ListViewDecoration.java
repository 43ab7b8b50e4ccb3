/*
 * Separates RecyclerView items with a divider drawable. getItemOffsets reserves the drawable's
 * intrinsic height below every item, and onDrawOver paints the drawable into that gap across the
 * padded width. The gap under the last attached child is reserved but left undrawn.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.R;

public class ListViewDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDrawable;

    //自定义构造函数，获取到项目里配置的drawable
    public ListViewDecoration(Context context) {
        // The drawable's intrinsic height drives both the reserved gap and the drawn strip, so the
        // two always match.
        mDrawable = context.getDrawable(R.drawable.divider_recycler);
    }

    /**
     * 在子项绘制完成后，于除最后一项外的每个子项下方绘制分割线。
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();//获取ReCyclerView的左边距离
        int right = parent.getWidth() - parent.getPaddingRight();//获取ReCyclerView的右边距离
        final int childCount = parent.getChildCount();//获取孩子节点的数量
        for (int i = 0; i < childCount - 1; i++) {
            //遍历显示每一个孩子Item的间距
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Example: a child whose bottom is at 200 with a 4 px bottom margin and a 2 px
            // drawable gets the divider from 204 to 206.
            int top = view.getBottom() + layoutParams.bottomMargin;
            int bottom = top + mDrawable.getIntrinsicHeight();
            mDrawable.setBounds(left, top, right, bottom);
            mDrawable.draw(c);
        }
    }

    /**
     * getItemOffsets()方法在drawOver方法和draw方法执行之前都会调用，然后再调用drawOver方法和draw方法。
     * 此方法是决定ItemDecoration内容排列的重要方法；只是通过本地设置已经完成的子视图矩形来轮廓RecyclerView内的子视图。
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //给每一个孩子设置间距
        outRect.set(0, 0, 0, mDrawable.getIntrinsicHeight());
    }
}
