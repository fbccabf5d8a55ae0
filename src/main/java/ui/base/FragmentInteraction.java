package ui.base;

import android.view.MenuItem;

/**
 * A page's host activity receives the menu items its fragments hand on.
 */
public interface FragmentInteraction {
    void onMenuItemSelected(MenuItem menuItem);
}
