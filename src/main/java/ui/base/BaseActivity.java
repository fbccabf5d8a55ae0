/*
 * Base for the app's activities: onCreate sets the content view from the subclass's getLayoutId(),
 * then calls the initViews and initData hooks, which are empty unless overridden. Subclasses also
 * get helpers to replace a container's fragment and to fetch an activity-scoped view model.
 */
package ui.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * The app's activities: onCreate sets the page's layout, then runs initViews and initData.
 */
public abstract class BaseActivity extends AppCompatActivity implements FragmentInteraction {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs after setContentView so lookups there find the inflated layout, and
        // initData runs last so it can fill views that already exist.
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initData();
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    protected void showFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * A view model of this activity, shared with its fragments.
     */
    protected <T extends ViewModel> T obtainViewModel(Class<T> modelClass) {
        return new ViewModelProvider(this).get(modelClass);
    }

    @Override
    public void onMenuItemSelected(MenuItem menuItem) {
    }
}
