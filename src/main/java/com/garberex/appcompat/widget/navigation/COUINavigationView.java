/*
 * A bottom navigation bar: a FrameLayout that hosts a NavigationMenuView centred inside it, fed
 * from a MenuBuilder through a NavigationPresenter. The constructor wires menu, presenter and menu
 * view together and reads styled attributes for colours, text size, backgrounds, badge tips and
 * item layout type. It may inflate a menu, and it picks a tool or tab background by navigation
 * type. Taps reach the menu's callback, which updates the menu view and then routes to the
 * reselect or select listener. Alpha animators fade the whole bar in or out and report completion
 * through OnAnimatorListener, and menu state travels across saves inside SavedState.
 */
package com.garberex.appcompat.widget.navigation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.TintTypedArray;
import androidx.customview.view.AbsSavedState;

import coui.support.appcompat.R;

import util.DisplayUtil;
import util.FontScaleUtil;
import util.ViewUtil;

public class COUINavigationView extends FrameLayout {

    /**
     * Interface definition for a callback to be invoked when an item in this
     * Navigation view has been selected.
     */
    public interface OnNavigationItemSelectedListener {

        /**
         * Called when an item in the Navigation menu is selected.
         *
         * @param item The selected item
         * @return true to display the item as the selected item and false if the item should not
         * be selected.
         */
        boolean onNavigationItemSelected(MenuItem item);
    }

    /**
     * Listener for handling reselection events on navigation items.
     */
    public interface OnNavigationItemReselectedListener {

        /**
         * Called when the currently selected navigation menu item is reselected.
         *
         * @param item The menu item currently selected
         */
        void onNavigationItemReselected(MenuItem item);
    }

    /**
     * Receives the end of the fade-in started by setAnimationType(1) as onShowFinished, and the
     * end of the fade-out started by setAnimationType(2) as onHideFinished.
     */
    public interface OnAnimatorListener {

        void onShowFinished();

        void onHideFinished();
    }


    private final MenuBuilder menu;

    private final NavigationMenuView menuView;

    /**
     * Sits between menu and menuView; the constructor registers it with both, and inflateMenu
     * suspends its updates while items change.
     */
    private final com.garberex.appcompat.widget.navigation.NavigationPresenter presenter = new com.garberex.appcompat.widget.navigation.NavigationPresenter();

    private MenuInflater menuInflater;

    private OnNavigationItemSelectedListener onItemSelectedListener;

    private OnNavigationItemReselectedListener onItemReselectedListener;

    private OnAnimatorListener animatorListener;

    private Animator enterAnimator;

    private Animator exitAnimator;

    private View dividerView;

    /**
     * Zero selects the coui_tool_navigation_item_height dimen for items; any other value selects
     * coui_tool_navigation_item_default_height (see updateItemHeight).
     */
    private int itemLayoutType;

    /**
     * Set once in the constructor; 0 gives the tool style (item background drawable, tool bar
     * background), and any other value gives the tab style.
     */
    private int navigationType;

    public COUINavigationView(Context context, AttributeSet attrs) {
        // Delegates with couiNavigationViewStyle as the default style attribute, so theme-level
        // styling applies when the layout sets none.
        this(context, attrs, R.attr.couiNavigationViewStyle);
    }

    @SuppressLint("RestrictedApi")
    public COUINavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        TintTypedArray typedArray =
                TintTypedArray.obtainStyledAttributes(
                        context, attrs, R.styleable.COUINavigationMenuView, defStyleAttr, 0);
        navigationType = typedArray.k(R.styleable.COUINavigationMenuView_navigationType, 0);
        menu = new NavigationMenu(context);
        menuView = new com.garberex.appcompat.widget.navigation.NavigationMenuViewImpl(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        menuView.setLayoutParams(layoutParams);

        // The presenter is linked to the menu view in both directions and registered with the menu
        // before initForMenu binds it to this menu; inflateMenu relies on this wiring, pushing
        // items to the view through presenter.updateMenuView.
        presenter.setMenuView(menuView);
        presenter.setId(3);
        menuView.setPresenter(presenter);
        menu.addMenuPresenter(presenter);
        presenter.initForMenu(getContext(), menu);

        menuView.setIconTintList(
                typedArray.c(R.styleable.COUINavigationMenuView_couiNaviIconTint));

        menuView.setItemTextColor(
                typedArray.c(R.styleable.COUINavigationMenuView_couiNaviTextColor));

        int itemDefaultTextSize = getResources().getDimensionPixelSize(R.dimen.coui_navigation_item_text_size);
        // The styled text size, or coui_navigation_item_text_size as the given fallback, is
        // adjusted by FontScaleUtil against the current configuration's fontScale before
        // setItemTextSize applies it.
        int textSize = (int) FontScaleUtil.getSuitableFontSize(
                typedArray.f(R.styleable.COUINavigationMenuView_couiNaviTextSize, itemDefaultTextSize),
                getResources().getConfiguration().fontScale, 2);

        // The second argument is coui_bottom_tool_navigation_item_bg for navigationType 0 and 0
        // otherwise; the result is used further down only when navigationType is 0.
        int navigationViewItemBg = typedArray.n(R.styleable.COUINavigationMenuView_couiNaviBackground, navigationType == 0 ? R.drawable.coui_bottom_tool_navigation_item_bg : 0);

        int badgeType = typedArray.l(R.styleable.COUINavigationMenuView_couiNaviTipsType, -1);

        int badgeColor = typedArray.l(R.styleable.COUINavigationMenuView_couiNaviTipsNumber, 0);
        menuView.setItemTextSize(textSize);

        DisplayUtil.init(context);

        // At this point the itemLayoutType field is still 0, so the first height is the type-0
        // dimen; setItemLayoutType near the end of the constructor recomputes it for the styled
        // type.
        updateItemHeight();

        if (navigationType == 0) {
            menuView.setItemBackgroundRes(navigationViewItemBg);
        }

        // Badge tips are applied only when the style names a menu, and only after inflateMenu has
        // filled the menu.
        if (typedArray.s(R.styleable.COUINavigationMenuView_couiNaviMenu)) {
            inflateMenu(typedArray.n(R.styleable.COUINavigationMenuView_couiNaviMenu, 0));
            menuView.setBadgeTips(badgeColor, badgeType);
        }

        // The divider, when it is added below, comes after the menu view in child order and
        // therefore draws over it.
        addView(menuView, layoutParams);

        int menuToolBackground = typedArray.n(R.styleable.COUINavigationMenuView_couiToolNavigationViewBg, 0);
        int menuTabBackground = typedArray.n(R.styleable.COUINavigationMenuView_couiTabNavigationViewBg, 0);

        // A background already set from XML or a style wins: then neither the tool or tab
        // background nor the divider is added, and getDividerView returns null.
        if (getBackground() == null) {
            if (navigationType == 0) {
                setBackgroundResource(menuToolBackground);
            } else {
                setBackgroundResource(menuTabBackground);
            }
            addDivider(context);
        }

        // Every item selection passes through here, including the one made by performItemAction in
        // setSelectedItemId. The menu view is updated first; if the item's id equals the currently
        // selected id and a reselect listener exists, that listener runs and true is returned.
        // Otherwise the result is true only when a select listener exists and vetoes the item by
        // returning false. MenuBuilder treats true as handled, which is why setSelectedItemId then
        // skips checking the item.
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                menuView.handleItemSelected(item);
                if (onItemReselectedListener != null && item.getItemId() == getSelectedItemId()) {
                    onItemReselectedListener.onNavigationItemReselected(item);
                    return true;
                }
                return onItemSelectedListener != null
                        && !onItemSelectedListener.onNavigationItemSelected(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });

        // Applied last, so the menu view and the item height both match the styled layout type.
        int itemLayoutType = typedArray.l(R.styleable.COUINavigationMenuView_couiItemLayoutType, 0);
        setItemLayoutType(itemLayoutType);

        typedArray.x();
        // Both animators target this view's alpha; they are created only here, so setAnimationType
        // can start them at any time after construction.
        initAnimators();
    }

    /**
     * 底部导航栏展示的最大节点数
     *
     * @return 底部导航栏展示的节点数
     */
    public int getMaxItemCount() {
        return 5;
    }

    /**
     * 添加底部导航栏上的与View视图分割的分割线。
     *
     * @param context Context
     */
    private void addDivider(Context context) {
        // A full-width strip, coui_navigation_shadow_height tall, added with no gravity, so
        // FrameLayout places it at the top-left, which puts it along the bar's top edge.
        dividerView = new View(context);
        ViewUtil.setFlag(dividerView, false);
        dividerView.setBackgroundColor(getResources().getColor(R.color.coui_navigation_divider_color));

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.coui_navigation_shadow_height));
        dividerView.setLayoutParams(params);
        addView(dividerView);
    }

    private void initAnimators() {
        // Each animator fades the whole bar linearly over 100 ms. Animator calls onAnimationEnd
        // after onAnimationCancel too, so the finished callbacks also fire when a fade is
        // cancelled.
        enterAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0F, 1F);
        enterAnimator.setInterpolator(new LinearInterpolator());
        enterAnimator.setDuration(100L);
        enterAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (animatorListener != null) {
                    animatorListener.onShowFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Mirror of the enter animator, running alpha from 1 to 0; it changes neither visibility
        // nor layout.
        exitAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1F, 0F);
        exitAnimator.setInterpolator(new LinearInterpolator());
        exitAnimator.setDuration(100L);
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (animatorListener != null) {
                    animatorListener.onHideFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private MenuInflater getMenuInflater() {
        // Created on the first inflateMenu call and reused afterwards.
        if (menuInflater == null) {
            menuInflater = new SupportMenuInflater(getContext());
        }
        return menuInflater;
    }

    private void updateItemHeight() {
        // The dimensions are read from resources on every call, so onConfigurationChanged picks up
        // values that differ by configuration.
        int landMenuHeight = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_item_height);
        int menuHeight = landMenuHeight;
        if (itemLayoutType != 0) {
            int portMenuHeight = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_item_default_height);
            menuHeight = portMenuHeight;
        }
        menuView.setItemHeight(menuHeight);
    }


    @SuppressLint("RestrictedApi")
    public void inflateMenu(int menuRes) {
        // Presenter updates stay suspended while old items are cleared and the new resource is
        // inflated; then one updateMenuView(true) pushes the final item set to the menu view.
        // Existing items are replaced, never appended to.
        presenter.setUpdateSuspended(true);
        // An empty menu needs no clearing.
        if (menu.size() > 0) {
            menu.clear();
            menuView.removeAllItems();
        }
        getMenuInflater().inflate(menuRes, menu);
        presenter.setUpdateSuspended(false);
        presenter.updateMenuView(true);
    }


    public View getDividerView() {
        return dividerView;
    }

    /**
     * Returns the resource id for the item background.
     *
     * @return drawable resource id
     * @see #setItemBackgroundResource(int)
     */
    @DrawableRes
    public int getItemBackgroundResource() {
        return menuView.getItemBackgroundRes();
    }

    /**
     * Returns the {@link android.content.res.ColorStateList} which is used for the item icon.
     *
     * @return the ColorStateList of item icon.
     */
    @Nullable
    public ColorStateList getItemIconTintList() {
        return menuView.getIconTintList();
    }

    /**
     * Returns the {@link ColorStateList} which used for the item text.
     *
     * @return the ColorStateList of item text.
     */
    @Nullable
    public ColorStateList getItemTextColor() {
        return menuView.getItemTextColor();
    }

    /**
     * Gets the {@link Menu} instance associated with this Navigation view.
     *
     * @return Menu A Menu instance to be filled with menu items.
     */
    @NonNull
    public Menu getMenu() {
        return menu;
    }

    /**
     * Return the ID of the currently selected menu item.
     */
    @IdRes
    public int getSelectedItemId() {
        return menuView.getSelectedItemId();
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the height dimen so the value for the new configuration takes effect.
        updateItemHeight();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a SavedState, such as a bare parent state, goes straight to the
        // parent.
        if (!(state instanceof COUINavigationView.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        COUINavigationView.SavedState savedState = (COUINavigationView.SavedState) state;
        // The parent state is restored first, then the saved Bundle is handed back to the menu.
        super.onRestoreInstanceState(savedState.getSuperState());
        menu.S(savedState.bundle);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        COUINavigationView.SavedState savedState = new COUINavigationView.SavedState(superState);
        // A new Bundle is handed to the menu on each save and travels inside SavedState together
        // with the parent state.
        savedState.bundle = new Bundle();
        menu.U(savedState.bundle);
        return savedState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true whatever the parent returns keeps touches that land on the bar outside
        // any item from reaching views behind it.
        super.onTouchEvent(ev);
        return true;
    }


    /**
     * 1 starts the fade-in and 2 the fade-out; any other value does nothing. A started animator
     * reports to animatorListener when it ends.
     */
    public void setAnimationType(int animationType) {
        if (animationType == 1) {
            enterAnimator.start();
        } else if (animationType == 2) {
            exitAnimator.start();
        }
    }


    /**
     * Set a listener that will be notified when an animator was finished by {@link #enterAnimator} or {@link #exitAnimator}.
     *
     * @param listener The listener to notify
     */
    public void setOnAnimatorListener(COUINavigationView.OnAnimatorListener listener) {
        animatorListener = listener;
    }

    /**
     * Set the background of Navigation items.
     *
     * @param resId The identifier of the resource.
     */
    public void setItemBackgroundResource(@DrawableRes int resId) {
        menuView.setItemBackgroundRes(resId);
    }

    /**
     * Set the tint which is applied to our item icons.
     *
     * @param tint the tint to apply.
     */
    @Deprecated
    public void setItemIconTintList(@Nullable ColorStateList tint) {
        menuView.setIconTintList(tint);
    }

    /**
     * Set the item layout type and update the item height.
     *
     * @param itemLayoutType the layout to apply.
     */
    public void setItemLayoutType(int itemLayoutType) {
        // The field must be set before updateItemHeight runs, because that method reads it to
        // choose the height dimen.
        this.itemLayoutType = itemLayoutType;
        menuView.setItemLayoutType(itemLayoutType);
        updateItemHeight();
    }

    /**
     * Set the text color to be used on Navigation items.
     *
     * @param textColor the ColorStateList object containing the text colors
     */
    public void setItemTextColor(@Nullable ColorStateList textColor) {
        menuView.setItemTextColor(textColor);
    }

    public void setNeedTextAnim(boolean isNeed) {
        menuView.setNeedTextAnim(isNeed);
    }


    public void setOnNavigationItemReselectedListener(
            @Nullable OnNavigationItemReselectedListener listener) {
        onItemReselectedListener = listener;
    }

    /**
     * Set a listener that will be notified when a Navigation view selection occurs.
     *
     * @param listener The listener to notify
     */
    public void setOnNavigationItemSelectedListener(
            @Nullable OnNavigationItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * Set the selected menu item ID. This behaves the same as tapping on an item.
     *
     * @param itemId The menu item ID.
     */
    public void setSelectedItemId(@IdRes int itemId) {
        // Ids not in the menu are ignored. performItemAction sends the item through the menu
        // callback like a tap; the item is checked and the view refreshed only when that callback
        // returns false, that is, when no select listener vetoed it and it was not a handled
        // reselection.
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            return;
        }
        if (!menu.performItemAction(item, presenter, 0)) {
            item.setChecked(true);
            menuView.updateMenuView();
        }
    }


    /**
     * Carries the Bundle filled by the menu alongside the parent's saved state.
     */
    static class SavedState extends AbsSavedState {

        Bundle bundle;

        public SavedState(@NonNull Parcelable source) {
            super(source);
        }

        /**
         * Parent fields are read before the Bundle, matching the write order in writeToParcel;
         * both orders must stay the same for restoring to work.
         */
        public SavedState(@NonNull Parcel in, ClassLoader loader) {
            super(in, loader);
            readFromParcel(in, loader);
        }

        private void readFromParcel(@NonNull Parcel in, ClassLoader loader) {
            bundle = in.readBundle(loader);
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBundle(bundle);
        }

        /**
         * As a ClassLoaderCreator it lets the framework pass a class loader when unparcelling; the
         * plain overload passes null on to readBundle.
         */
        public static final Parcelable.Creator<COUINavigationView.SavedState> CREATOR =
                new Parcelable.ClassLoaderCreator<COUINavigationView.SavedState>() {
                    @Override
                    public COUINavigationView.SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new COUINavigationView.SavedState(in, loader);
                    }

                    @Override
                    public COUINavigationView.SavedState createFromParcel(Parcel in) {
                        return new COUINavigationView.SavedState(in, null);
                    }

                    @Override
                    public COUINavigationView.SavedState[] newArray(int size) {
                        return new COUINavigationView.SavedState[size];
                    }
                };
    }
}
