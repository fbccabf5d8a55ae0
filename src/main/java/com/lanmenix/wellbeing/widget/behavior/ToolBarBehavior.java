/*
 * Drives the look of a top divider inside an AppBarLayout as the content below it scrolls: the
 * divider fades in and stretches toward full width. onStartNestedScroll captures the geometry once
 * and attaches a scroll listener to the scrolling target. It always returns false, so the behavior
 * never takes part in the nested scroll itself. Every scroll event then calls updateScrollLayout,
 * which turns the screen Y of the target's first visible child into an alpha and side margins for
 * the divider.
 */
package com.lanmenix.wellbeing.widget.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.lanmenix.wellbeing.R;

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
    private AppBarLayout.LayoutParams dividerParams;
    private View dividerView;
    private View scrollChild;
    /**
     * A reused buffer that receives screen coordinates, so no array is allocated on each scroll
     * event.
     */
    private int[] location = new int[2];

    public ToolBarBehavior() {
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is declared in XML. The fade and
     * margin ranges are read only on this path.
     */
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
                // Takes the first VISIBLE child of the target. It falls back to the target itself
                // when the target is not a group or has no visible child.
                int i = 0;
                while (true) {
                    if (i >= viewGroup.getChildCount()) {
                        break;
                    } else if (viewGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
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
        // These are absolute screen coordinates, so all thresholds are compared against screen Y.
        this.scrollChild.getLocationOnScreen(this.location);
        this.currentTop = this.location[1];
        // Example: appBarHeight 200 and alphaRange 50 give collapseStart 150. A child top of 180
        // gives offset 20 and alpha 0.4. A top below 150 gives full alpha, and a top above 200
        // gives 0.
        this.scrollOffset = this.currentTop < this.collapseStart ? this.alphaRange : this.currentTop > this.appBarHeight ? 0 : this.appBarHeight - this.currentTop;
        this.offset = this.scrollOffset;
        if (!(this.alphaRatio > 1.0f)) {
            this.alphaRatio = ((float) Math.abs(this.scrollOffset)) / ((float) this.alphaRange);
            this.dividerView.setAlpha(this.alphaRatio);
        }
        // Example: toolbarLimit 180 and marginRange 40 give marginLimit 140. A top of 160 gives
        // offset 20 and ratio 0.5, so a sideMargin of 32 becomes 16 on each side.
        this.scrollOffset = this.currentTop < this.marginLimit ? this.marginRange : this.currentTop > this.toolbarLimit ? 0 : this.toolbarLimit - this.currentTop;
        this.offset = this.scrollOffset;
        this.marginRatio = ((float) Math.abs(this.scrollOffset)) / ((float) this.marginRange);
        // Only the left and right margins change; the top and bottom margins are kept. Setting the
        // params again makes the new margins take effect.
        this.dividerParams.setMargins((int) (((float) this.sideMargin) * (1.0f - this.marginRatio)), this.dividerParams.topMargin, (int) (((float) this.sideMargin) * (1.0f - this.marginRatio)), this.dividerParams.bottomMargin);
        this.dividerView.setLayoutParams(this.dividerParams);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View directTargetChild, View target, int axes, int type) {
        // Only react to vertical scrolls when the scrolling view leaves no more than the app bar
        // height free in the coordinator.
        if (!((axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && coordinatorLayout.getHeight() - directTargetChild.getHeight() <= appBarLayout.getHeight())) {
            return false;
        }
        // Setup runs while appBarHeight is not positive. If the app bar has not been measured yet,
        // setup repeats on the next start.
        if (this.appBarHeight <= 0) {
            this.appBarHeight = appBarLayout.getMeasuredHeight();
            this.scrollTarget = target;
            this.dividerView = appBarLayout.findViewById(R.id.toolbar_divide_top);
            this.dividerParams = (AppBarLayout.LayoutParams) this.dividerView.getLayoutParams();
            this.collapseStart = this.appBarHeight - this.alphaRange;
            this.toolbarLimit = this.appBarHeight - this.resources.getDimensionPixelOffset(R.dimen.toolbar_margin_divide_top);
            this.marginLimit = this.toolbarLimit - this.marginRange;
        }
        // API 23 and above can listen for scrolling on any view. Below that, only AbsListView
        // targets get updates, through this class's onScroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    ToolBarBehavior.this.updateScrollLayout();
                }
            });
        } else if (target instanceof AbsListView) {
            ((AbsListView) target).setOnScrollListener(this);
        }
        // Returning false means no nested-scroll callbacks follow. The divider updates come only
        // through the listener attached above.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Called for every scroll change of a list target on API levels below 23.
        updateScrollLayout();
    }
}
