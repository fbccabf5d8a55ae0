package com.lanmenix.wellbeing.widget.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.lanmenix.wellbeing.R;

/**
 * Fades the toolbar_divide_top view and narrows its side margins as scrolled content moves up
 * under the app bar.
 */
public class ToolBarBehavior extends CoordinatorLayout.Behavior<AppBarLayout> implements AbsListView.OnScrollListener {
    private float alphaRatio;
    private int alphaRange;
    private int appBarHeight;
    private int collapseStart;
    private int currentTop;
    private int marginLimit;
    private int marginRange;
    private float marginRatio;
    private int offset;
    private Resources resources;
    private int scrollOffset;
    private View scrollTarget;
    private int sideMargin;
    private int toolbarLimit;
    private AppBarLayout.LayoutParams toolbarParams;
    private View toolbarView;
    private View scrollChild;
    private int[] location = new int[2];

    public ToolBarBehavior() {
    }

    public ToolBarBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readDimensions(context);
    }

    private void readDimensions(Context context) {
        this.resources = context.getResources();
        this.sideMargin = this.resources.getDimensionPixelOffset(R.dimen.toolbar_side_margin);
        this.alphaRange = this.resources.getDimensionPixelOffset(R.dimen.toolbar_fade_range);
        this.marginRange = this.resources.getDimensionPixelOffset(R.dimen.toolbar_margin_divide_top_range);
    }

    private void updateScrollLayout() {
        this.scrollChild = null;
        if (this.scrollTarget instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) this.scrollTarget;
            if (viewGroup.getChildCount() > 0) {
                int i = 0;
                while (true) {
                    if (i >= viewGroup.getChildCount()) {
                        break;
                    } else if (viewGroup.getChildAt(i).getVisibility() == 0) {
                        this.scrollChild = viewGroup.getChildAt(i);
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
        if (this.scrollChild == null) {
            this.scrollChild = this.scrollTarget;
        }
        // location[1] is the on-screen Y of the first visible child, or of the scroll target
        // itself if none is visible.
        this.scrollChild.getLocationOnScreen(this.location);
        this.currentTop = this.location[1];
        // Offset is clamped to 0..alphaRange. With appBarHeight 200 and alphaRange 50,
        // collapseStart is 150, so a top at 180 gives 20 and alpha 0.4.
        this.scrollOffset = this.currentTop < this.collapseStart ? this.alphaRange : this.currentTop > this.appBarHeight ? 0 : this.appBarHeight - this.currentTop;
        this.offset = this.scrollOffset;
        if (!(this.alphaRatio > 1.0f)) {
            this.alphaRatio = ((float) Math.abs(this.scrollOffset)) / ((float) this.alphaRange);
            this.toolbarView.setAlpha(this.alphaRatio);
        }
        // Same clamping for the margin. The side margin shrinks linearly: with sideMargin 24 and
        // marginRatio 0.25 it becomes 18.
        this.scrollOffset = this.currentTop < this.marginLimit ? this.marginRange : this.currentTop > this.toolbarLimit ? 0 : this.toolbarLimit - this.currentTop;
        this.offset = this.scrollOffset;
        this.marginRatio = ((float) Math.abs(this.scrollOffset)) / ((float) this.marginRange);
        this.toolbarParams.setMargins((int) (((float) this.sideMargin) * (1.0f - this.marginRatio)), this.toolbarParams.topMargin, (int) (((float) this.sideMargin) * (1.0f - this.marginRatio)), this.toolbarParams.bottomMargin);
        this.toolbarView.setLayoutParams(this.toolbarParams);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View view, View view2, int i, int i2) {
        // Bit 2 is the vertical scroll axis. Only react when the scrolling view leaves no more
        // than the app bar height free in the coordinator.
        if (!(((i & 2) != 0 && coordinatorLayout.getHeight() - view.getHeight() <= appBarLayout.getHeight()) && true)) {
            return false;
        }
        // One-time setup. Measured height 0 leaves it pending for the next scroll start.
        if (this.appBarHeight <= 0) {
            this.appBarHeight = appBarLayout.getMeasuredHeight();
            this.scrollTarget = view2;
            this.toolbarView = appBarLayout.findViewById(R.id.toolbar_divide_top);
            this.toolbarParams = (AppBarLayout.LayoutParams) this.toolbarView.getLayoutParams();
            this.collapseStart = this.appBarHeight - this.alphaRange;
            this.toolbarLimit = this.appBarHeight - this.resources.getDimensionPixelOffset(R.dimen.toolbar_margin_divide_top);
            this.marginLimit = this.toolbarLimit - this.marginRange;
        }
        // API 23 and above can listen on any view. Below that, only an AbsListView reports
        // scrolling.
        if (Build.VERSION.SDK_INT >= 23) {
            view2.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i2, int i3, int i4) {
                    ToolBarBehavior.this.updateScrollLayout();
                }
            });
        } else if (view2 instanceof AbsListView) {
            ((AbsListView) view2).setOnScrollListener(this);
        }
        // Always declines the nested scroll. Updates come solely from the scroll listeners
        // installed above.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        updateScrollLayout();
    }
}
