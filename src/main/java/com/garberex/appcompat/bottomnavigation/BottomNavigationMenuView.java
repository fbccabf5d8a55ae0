/*
 * Shows the visible items of a MenuBuilder as one horizontal row of item views, with at most seven
 * views built. initialize must supply the menu and setPresenter the presenter before populateItems
 * or updateMenuView run, because both read those fields without null checks. populateItems builds
 * the views, onMeasure splits the width among them, and onLayout places them left to right, or
 * right to left under RTL. Selection lives in selectedItemId, selectedPosition and
 * previousPosition, which clicks, selectItemId, updateSelectedPosition and updateMenuView keep in
 * step. Style setters store the value and push it to any views that already exist, so views built
 * later pick up the stored value too.
 */
package com.garberex.appcompat.bottomnavigation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;

import com.support.appcompat.R$dimen;

public class BottomNavigationMenuView extends ViewGroup implements MenuView {

    /**
     * Mutable width and height remembered for one menu item, so a size set on an item survives
     * when the views are rebuilt.
     */
    private static class ItemSize {
        private int width = 0;
        private int height = 0;

        public ItemSize(int width, int height) {
            this.width = width;
            this.height = height;
        }


        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

    }

    private final OnClickListener onClickListener;
    /**
     * Sized to the visible item count, but populateItems fills at most seven slots, so later slots
     * stay null; that is why the loops that walk it skip nulls.
     */
    private com.garberex.appcompat.bottomnavigation.BottomNavigationItemView[] itemViews;
    private int itemHeight;
    private ColorStateList iconTintList;
    private int itemBackgroundRes;
    private int itemLayoutType;
    private MenuBuilder menu;
    private ColorStateList itemTextColor;
    private int selectedItemId = 0;
    private BottomNavigationPresenter presenter;
    /**
     * Index among the visible items of the selected item; previousPosition holds the index it had
     * before the last updateSelectedPosition call.
     */
    private int selectedPosition = 0;
    private int previousPosition = 0;
    private boolean needTextAnim = false;
    private Animator animator;
    private int itemTextSize;
    /**
     * Sizes set through setItemSize, keyed by menu item id rather than position, so they follow
     * the item when positions shift.
     */
    private SparseArray<ItemSize> itemSizes = new SparseArray<>();
    private TransitionSet transitionSet;

    /**
     * One width per item; its length of seven matches the seven-view cap in populateItems.
     */
    private int[] itemWidths;
    /**
     * Field initializers run after the ViewGroup constructor, so resources are already available
     * here.
     */
    private int itemPadding = getResources().getDimensionPixelSize(R$dimen.coui_navigation_item_padding);

    public BottomNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.itemWidths = new int[7];
        if (Build.VERSION.SDK_INT >= 19) {
            transitionSet = new TransitionSet();
            transitionSet.addTransition(new Fade());
            transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
            transitionSet.setDuration(100);
            transitionSet.setInterpolator(new interpolation.TransitionInterpolator());
            transitionSet.addTransition(new ItemTransition());
        }
        onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.garberex.appcompat.bottomnavigation.BottomNavigationItemView itemView =
                        (com.garberex.appcompat.bottomnavigation.BottomNavigationItemView) v;
                MenuItem item = itemView.getItemData();
                // The item is marked checked only when performItemAction returns false, which
                // means nothing else handled the click.
                if (!menu.performItemAction(item, presenter, 0)) {
                    item.setChecked(true);
                }
                // The switch animation between the old and new positions runs only when text
                // animation is on and the clicked item is already the selected id.
                if (needTextAnim && item != null && getSelectedItemId() == item.getItemId()) {
                    updateCheckState();
                }
            }
        };
    }

    /**
     * Reuses the stored ItemSize for the item's id when one exists; otherwise it stores a new one.
     * A null item stores nothing.
     */
    private void putItemSize(final MenuItem item,final int width,final int height) {
        if (item == null) {
            return;
        }

        ItemSize itemSize = this.itemSizes.get(item.getItemId());
        if (itemSize == null) {
            itemSize = new ItemSize(width,height);
        } else {
            itemSize.setWidth(width);
            itemSize.setHeight(height);
        }

        this.itemSizes.put(item.getItemId(), itemSize);
    }

    /**
     * getLayoutDirection exists only from API 17 on, so older versions always count as left to
     * right.
     */
    private boolean isLayoutRtl() {
        return Build.VERSION.SDK_INT > 16 && getLayoutDirection() ==
                LAYOUT_DIRECTION_RTL;
    }

    private com.garberex.appcompat.bottomnavigation.BottomNavigationItemView getNewItem() {
        return new com.garberex.appcompat.bottomnavigation.BottomNavigationItemView(getContext(), itemLayoutType);
    }

    /**
     * Fades in the newly selected view and refreshes the previous one. Nothing happens when the
     * position did not change or either view is missing.
     */
    private void updateCheckState() {
        if (selectedPosition != previousPosition) {
            if (itemViews[selectedPosition] != null && itemViews[previousPosition] != null) {
                itemViews[selectedPosition].startAlphaAnimation();
                itemViews[previousPosition].updateCheckState();
            }
        }
    }

    /**
     * Drops all child views and builds new ones from the visible items, stopping after seven. Each
     * view takes the current style values and any size remembered for its item id.
     */
    public void populateItems() {
        int size = menu.getVisibleItems().size();

        removeAllViews();

        // With no visible items, selection resets to the first position and the views array is
        // cleared, which makes updateMenuView and the style setters skip their view work.
        if (size == 0) {
            selectedItemId = 0;
            selectedPosition = 0;
            itemViews = null;
            return;
        }

        itemViews = new com.garberex.appcompat.bottomnavigation.BottomNavigationItemView[size];

        for (int i = 0; i < size; i ++) {
            MenuItemImpl item = (MenuItemImpl) menu.getVisibleItems().get(i);
            int maxItemCount = 7;
            if (i >= maxItemCount) {
                break;
            }

            com.garberex.appcompat.bottomnavigation.BottomNavigationItemView itemView = getNewItem();
            itemViews[i] = itemView;
            itemView.setIconTintList(iconTintList);
            itemView.setTextColor(itemTextColor);
            itemView.setTextSize(itemTextSize);
            itemView.setItemBackground(itemBackgroundRes);
            itemView.initialize(item, 0);
            itemView.setItemPosition(i);
            itemView.setOnClickListener(onClickListener);

            ItemSize itemSize = itemSizes.get(item.getItemId());
            if (itemSize != null) {
                itemView.setItemSize(itemSize.getWidth(),itemSize.getHeight());
            }
            addView(itemView);
        }

        // Clamps the selection to the last visible item, so a menu that shrinks does not leave it
        // out of range. For example, position 4 with three items becomes 2, and that item is then
        // checked.
        selectedPosition = Math.min(menu.getVisibleItems().size() - 1, selectedPosition);
        MenuItemImpl checkedItem = (MenuItemImpl) menu.getVisibleItems().get(selectedPosition);
        checkedItem.setChecked(true);
    }

    public ColorStateList getIconTintList() {
        return this.iconTintList;
    }

    public int getItemBackgroundRes() {
        return this.itemBackgroundRes;
    }

    public int getItemLayoutType() {
        return this.itemLayoutType;
    }

    public ColorStateList getItemTextColor() {
        return this.itemTextColor;
    }

    public int getSelectedItemId() {
        return this.selectedItemId;
    }

    /**
     * Applies the size only to the view at selectedPosition and also records it by item id, so
     * populateItems can reapply it after a rebuild. Any exception in here is caught and ignored.
     */
    protected void setItemSize(int width,int height) {
        try {
            int size = menu.getVisibleItems().size();
            for (int i = 0; i < size; i++) {
                if (i == selectedPosition) {
                    MenuItem item = (MenuItem) menu.getVisibleItems().get(i);
                    if (item != null && itemViews != null) {
                        putItemSize(item,width,height);
                        itemViews[i].setItemSize(width,height);
                        break;
                    }
                }
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Fades this whole row from 0.3 to full alpha over 100 ms. The animator is created on the
     * first call and reused on later calls.
     */
    protected void startAlphaAnimation() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, View.ALPHA, 0.3f, 1.0f);
            animator.setInterpolator(new easing.AlphaInterpolator());
            animator.setDuration(100);
        }

        animator.start();
    }

    @Override
    public void initialize(MenuBuilder menuBuilder) {
        this.menu = menuBuilder;
    }

    /**
     * Looks up the visible item with the given id and makes it the selection, checking it. An id
     * not found in the menu leaves the selection unchanged.
     */
    void selectItemId(final int selectedItemId) {

        int size = menu.getVisibleItems().size();
        for (int i = 0; i < size; i ++) {
            MenuItem localMenuItem = (MenuItem) this.menu.getVisibleItems().get(i);
            if (selectedItemId == localMenuItem.getItemId()) {
                this.selectedItemId = selectedItemId;
                this.selectedPosition = i;
                localMenuItem.setChecked(true);
                break;
            }
        }
    }

    /**
     * Does nothing until populateItems has built views at least once. A change in the visible item
     * count leads to a full rebuild instead of an update.
     */
    public void updateMenuView() {
        if (itemViews == null) {
            return;
        }

        int size = menu.getVisibleItems().size();
        if (size != itemViews.length) {
            populateItems();
            return;
        }

        // Takes the selection from the checked item; if more than one item is checked, the last
        // one wins.
        for (int i = 0; i < size; i++) {
            MenuItem item = (MenuItem) menu.getVisibleItems().get(i);
            if (item.isChecked()) {
                selectedItemId = item.getItemId();
                selectedPosition = i;
            }
        }

        // Rebinds each existing view to its item while the presenter's updates are suspended
        // around each initialize call.
        for (int i = 0; i < size; i++) {
            if (itemViews[i] != null) {
                presenter.setUpdateSuspended(true);
                itemViews[i].initialize((MenuItemImpl) menu.getVisibleItems().get(i), 0);
                presenter.setUpdateSuspended(false);
            }
        }
    }

    /**
     * Records the old position before looking up the new one. If the item is not found, both
     * positions end up equal, so updateCheckState does nothing.
     */
    public void updateSelectedPosition(MenuItem itemChecked) {
        if (null == itemChecked) {
            return;
        }
        this.previousPosition = this.selectedPosition;

        int temp = 0;
        for (; temp < menu.getVisibleItems().size(); temp++) {
            MenuItem menuItem = ((MenuItem)menu.getVisibleItems().get(temp));
            if (menuItem.getItemId() == itemChecked.getItemId()) {
                this.selectedPosition = temp ;
                break;
            }
        }
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the views on a later pass of the message queue, then tells the parent
        // navigation view's listener, if it has one, that the configuration changed.
        post(new Runnable() {
            @Override
            public void run() {
                populateItems();
                if (getParent() instanceof COUINavigationView) {
                    COUINavigationView.OnConfigurationChangedListener listener = ((COUINavigationView)getParent()).getOnConfigurationChangedListener();
                    if (listener != null) {
                        listener.onConfigurationChanged();
                    }
                }
            }
        });
    }

    /**
     * Places visible children side by side at their measured widths, each taking the full height.
     * Under RTL the first child sits against the right edge. Gone children take no space.
     */
    protected void onLayout(boolean changed,int l,int t,int r,int b) {
        int childCount = getChildCount();
        int width = r - l;
        int height = b - t;

        int used = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            if (isLayoutRtl()) {
                int right = width - used;
                child.layout(right - child.getMeasuredWidth(),0,right,height);
            } else {
                child.layout(used, 0, used + child.getMeasuredWidth(), height);
            }
            used += child.getMeasuredWidth();
        }
    }

    /**
     * Splits the width, less padding on both ends, evenly among the children. For example, a width
     * of 1000 with itemPadding 20 leaves 960; with seven children, small is 137 and bigNum is 960
     * - 959 = 1, so the first child gets 138.
     */
    protected void onMeasure(int widthSpec, int heightSpec) {
        int horizontalPadding = itemPadding * 2;
        int width = MeasureSpec.getSize(widthSpec) - horizontalPadding;
        int count = getChildCount();
        int heightSpecification = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        int small = width / (count == 0 ? 1 : count);
        int big = small + 1;
        int bigNum = width - small * count;

        // Spread the leftover pixels over the first items.
        for (int i = 0; i < count; i++) {
            itemWidths[i] = small;
            if (bigNum > 0) {
                itemWidths[i] = big;
                bigNum--;
            }
        }

        int totalSize = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // Padding has been fixed to itemPadding
            if (count == 1) {
                child.setPadding(itemPadding, 0, itemPadding, 0);

                child.measure(
                        MeasureSpec.makeMeasureSpec(itemWidths[i] + (2 * itemPadding),
                                MeasureSpec.EXACTLY),
                        heightSpecification);
            } else if (i == 0) {
                child.setPadding(isLayoutRtl() ? 0 : itemPadding, 0,
                        isLayoutRtl() ? itemPadding : 0, 0);
                child.measure(
                        MeasureSpec.makeMeasureSpec(itemWidths[i] + itemPadding,
                                MeasureSpec.EXACTLY),
                        heightSpecification);
            } else if (i == count - 1) {
                child.setPadding(isLayoutRtl() ? itemPadding : 0, 0,
                        isLayoutRtl() ? 0 : itemPadding, 0);

                child.measure(
                        MeasureSpec.makeMeasureSpec(itemWidths[i] + itemPadding,
                                MeasureSpec.EXACTLY),
                        heightSpecification);
            } else {
                child.setPadding(0, 0, 0, 0);

                child.measure(
                        MeasureSpec.makeMeasureSpec(itemWidths[i], MeasureSpec.EXACTLY),
                        heightSpecification);
            }

            // The layout params width is set to the measured width, so it matches what onLayout
            // uses.
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.width = child.getMeasuredWidth();
            totalSize += child.getMeasuredWidth();
        }

        // The width is forced to the sum of the child widths, and the height to itemHeight.
        setMeasuredDimension(resolveSizeAndState(totalSize,
                MeasureSpec.makeMeasureSpec(
                        totalSize,
                        MeasureSpec.EXACTLY),
                0),
                resolveSizeAndState(itemHeight,
                        heightSpecification, 0));
    }

    @Deprecated
    public void setIconTintList(ColorStateList icon) {
        this.iconTintList = icon;
        if (this.itemViews == null) {
            return;
        }

        for (com.garberex.appcompat.bottomnavigation.BottomNavigationItemView v : itemViews) {
            if (v != null) {
                v.setIconTintList(icon);
            }
        }
    }

    public void setItemBackgroundRes(int background) {
        this.itemBackgroundRes = background;
        if (this.itemViews == null) {
            return;
        }

        for (BottomNavigationItemView v : itemViews) {
            if (v != null) {
                v.setItemBackground(background);
            }
        }
    }

    /**
     * Only stores the height; it takes effect at the next measure pass.
     */
    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

    /**
     * A type equal to the current one is ignored. Otherwise it goes to the existing views, and
     * getNewItem uses it for views built later.
     */
    public void setItemLayoutType(int itemLayoutType) {
        if (this.itemLayoutType == itemLayoutType) {
            return;
        }
        this.itemLayoutType = itemLayoutType;
        if (this.itemViews == null) {
            return;
        }
        for (BottomNavigationItemView v : itemViews) {
            if (v != null) {
                v.setItemLayoutType(itemLayoutType);
            }
        }
    }

    public void setItemTextColor(ColorStateList textColor) {
        this.itemTextColor = textColor;
        if (this.itemViews == null) {
            return;
        }
        for (BottomNavigationItemView v : itemViews) {
            if (v != null) {
                v.setTextColor(textColor);
            }
        }
    }

    public void setItemTextSize(int textSize) {
        this.itemTextSize = textSize;
        if (this.itemViews == null) {
            return;
        }
        for (BottomNavigationItemView v : itemViews) {
            if (v != null) {
                v.setTextSize(textSize);
            }
        }
    }

    /**
     * Enables the switch animation that the click listener runs through updateCheckState.
     */
    protected void setNeedTextAnim(boolean need) {
        needTextAnim = need;
    }

    public void setPresenter(BottomNavigationPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * This view supplies no window animations of its own.
     */
    public int getWindowAnimations() {
        return 0;
    }
}
