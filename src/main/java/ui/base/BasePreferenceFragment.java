/*
 * A preference page that wraps the list PreferenceFragmentCompat builds inside a layout with a
 * toolbar, a large title view and a bottom menu whose delete button calls onDeleteClick.
 * Subclasses fill the empty hooks, set the titles through getPageTitle and getSelectedTitle, and
 * switch edit mode with showBottomMenu and hideBottomMenu. View models come from the fragment,
 * through BaseVMFragment's helper, or from the host activity.
 */
package ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceFragmentCompat;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.lanmenix.wellbeing.R;

/**
 * A preference page under an app bar (toolbar and selection title) with a bottom menu for edit
 * mode. Order: initData in onCreate; initToolbar (or hideToolbar inside a panel), initView and
 * bindPreferences once the view exists.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    protected COUIToolbar toolbar;

    protected TextView selectCountView;

    protected Context curContext;

    private View bottomMenu;

    private View deleteButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on each attach and not cleared anywhere in this class, so getHostContext keeps
        // returning the last attached context.
        curContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before onCreateView, so toolbar, selectCountView and the bottom menu are
        // still null at this point.
        initData(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's list view goes into preference_container. The base layout's root is
        // returned instead, so the page shows the app bar and bottom menu around the list.
        View list = super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_base_preference, container, false);
        ((ViewGroup) root.findViewById(R.id.preference_container)).addView(list);
        toolbar = root.findViewById(R.id.toolbar);
        selectCountView = root.findViewById(R.id.abl_large_title);
        bottomMenu = root.findViewById(R.id.bottom_menu);
        deleteButton = root.findViewById(R.id.bottom_menu_delete);
        deleteButton.setOnClickListener(v -> onDeleteClick());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A page nested in another fragment hides its own toolbar so that only the parent's bar
        // shows. A top-level page gets its title set.
        if (getParentFragment() != null) {
            hideToolbar(toolbar);
        } else {
            initToolbar(toolbar);
        }
        applyWindowInsets(view);
        // The order is insets, then initView, then bindPreferences, so a binding step can use
        // views that initView has already prepared.
        initView();
        bindPreferences();
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initToolbar(COUIToolbar toolbar) {
        // findViewById returns null when the layout has no view with that id, and this check skips
        // the title in that case.
        if (toolbar != null) {
            toolbar.setTitle(getPageTitle());
        }
    }

    protected void hideToolbar(COUIToolbar toolbar) {
        toolbar.setVisibility(View.GONE);
    }

    protected void applyWindowInsets(View view) {
    }

    protected void initView() {
    }

    protected void bindPreferences() {
    }

    public String getTitle() {
        return getPageTitle();
    }

    public String getPageTitle() {
        // With the default empty title, a top-level page shows a blank toolbar until a subclass
        // overrides this.
        return "";
    }

    public String getSelectedTitle() {
        return "";
    }

    protected void onDeleteClick() {
    }

    /**
     * In edit mode the toolbar's title shows getSelectedTitle().
     */
    protected void showBottomMenu() {
        // Needs onCreateView to have run, because bottomMenu and toolbar are used here without
        // checks. hideBottomMenu, by contrast, does nothing before the view exists.
        bottomMenu.setVisibility(View.VISIBLE);
        toolbar.setTitle(getSelectedTitle());
    }

    protected void hideBottomMenu() {
        if (bottomMenu != null) {
            bottomMenu.setVisibility(View.GONE);
        }
    }

    protected void setBottomMenuEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
        // The title is refreshed only while the menu is visible. A change in selection then
        // updates the edit-mode title, and outside edit mode the page title stays.
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            toolbar.setTitle(getSelectedTitle());
        }
    }

    protected Context getHostContext() {
        return curContext;
    }

    protected <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        // Goes through BaseVMFragment's helper, so a model that is a LifecycleObserver is also
        // registered on this fragment's lifecycle.
        return BaseVMFragment.lifecycleViewModel(this, modelClass);
    }

    /**
     * A view model of the host activity, shared with the other pages.
     */
    protected <T extends ViewModel> T getActivityViewModel(Class<T> modelClass) {
        // Scoped to the activity, so every page in the same activity gets the same instance for a
        // given class.
        return new ViewModelProvider(requireActivity()).get(modelClass);
    }
}
