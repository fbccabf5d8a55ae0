package ui.base;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lanmenix.wellbeing.R;

/**
 * A page fragment with its own view model: inflates getLayoutId(), then runs initViews,
 * setupToolbar with getToolbar() and initData.
 */
public abstract class BaseVMFragment extends Fragment {

    private final SparseArray<View> views = new SparseArray<>();

    protected abstract int getLayoutId();

    protected abstract Toolbar getToolbar();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(savedInstanceState);
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            setupToolbar(toolbar);
        }
        initData();
    }

    @Override
    public void onDestroyView() {
        views.clear();
        super.onDestroyView();
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    /**
     * The navigation button leaves the page.
     */
    protected void setupToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
    }

    protected void initData() {
    }

    protected View findViewCached(int id) {
        View view = views.get(id);
        if (view == null && getView() != null) {
            view = getView().findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /**
     * This page's view model; one that observes the lifecycle follows the page's.
     */
    protected <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return lifecycleViewModel(this, modelClass);
    }

    /**
     * The fragment's view model of the class; one that observes the lifecycle follows the
     * fragment's. The base pages share it.
     */
    static <T extends ViewModel> T lifecycleViewModel(Fragment fragment, Class<T> modelClass) {
        T model = new ViewModelProvider(fragment).get(modelClass);
        if (model instanceof LifecycleObserver) {
            fragment.getLifecycle().addObserver((LifecycleObserver) model);
        }
        return model;
    }
}
