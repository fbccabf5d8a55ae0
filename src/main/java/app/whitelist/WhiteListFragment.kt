package app.whitelist

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.allowlist.AllowListProvider
import applist.AppListAdapter
import com.garberex.appcompat.progressbar.COUILoadingView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.features.whiteList.WhiteListViewModel
import ui.base.BaseVMFragment

/**
 * Shows the open and close app lists; in edit mode a tap moves an app between them and stores it,
 * otherwise it launches the app.
 */
class WhiteListFragment : BaseVMFragment() {

    // ViewModel reference
    private lateinit var mViewModel: WhiteListViewModel

    // RecyclerView adapters for the open and the close list
    private val openAdapter = AppListAdapter(false)
    private val closeAdapter = AppListAdapter(false)

    // Flag indicating whether list is in edit mode
    private var editMode = false

    override fun getLayoutId(): Int = R.layout.fragment_white_list

    override fun getToolbar(): Toolbar {
        return requireView().findViewById<COUIToolbar>(R.id.toolbar)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Determine if edit mode is passed via arguments
        editMode = arguments?.get("bundle_key_page_mode") == 1

        // Initialize ViewModel
        mViewModel = getViewModel(WhiteListViewModel::class.java)
        // Edit mode lists every launchable app; the flag is set before loadApps starts.
        mViewModel.listAllApps = editMode
        mViewModel.loadApps()
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.setTitle(R.string.allowed_apps_title)
    }

    override fun initData() {
        // Stays visible until either list observer receives its first emission.
        showLoading(true)

        // Result data is observed but not handled here
        mViewModel.resultData.observe(this@WhiteListFragment) { }

        // Set up app lists
        setupOpenList()
        setupCloseList()
    }

    // Sets up the open list
    private fun setupOpenList() {
        // Section titles show only in edit mode.
        if (!editMode) {
            requireView().findViewById<TextView>(R.id.white_open_title).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.white_open_title).visibility =
                View.VISIBLE
        }

        val recyclerView: RecyclerView = requireView().findViewById(R.id.open_list)
        setupRecyclerView(openAdapter, recyclerView)

        // Register item click listener
        openAdapter.setOnItemClickListener { position ->
            onItemClicked(openAdapter, position)
        }

        // Observe the open list and submit changes to adapter
        mViewModel.allowedApps.observe(this) { apps ->
            val openList: RecyclerView = requireView().findViewById(R.id.open_list)

            // The adapter is attached on the first emission, so the list has no adapter until data
            // arrives.
            if (openList.adapter == null) {
                openList.adapter = openAdapter
            }

            openAdapter.submitList(apps)
            showLoading(false)
        }
    }

    // Sets up the close list
    private fun setupCloseList() {
        if (!editMode) {
            requireView().findViewById<TextView>(R.id.white_close_title).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.white_close_title).visibility =
                View.VISIBLE
        }

        val recyclerView: RecyclerView = requireView().findViewById(R.id.close_list)
        setupRecyclerView(closeAdapter, recyclerView)

        // Register item click listener
        closeAdapter.setOnItemClickListener { position ->
            onItemClicked(closeAdapter, position)
        }

        // Observe the close list and submit changes to adapter
        mViewModel.otherApps.observe(this) { apps ->
            val closeList: RecyclerView = requireView().findViewById(R.id.close_list)

            if (closeList.adapter == null) {
                closeList.adapter = closeAdapter
            }

            closeAdapter.submitList(apps)
            showLoading(false)
        }
    }

    // Common RecyclerView setup for both adapters
    private fun setupRecyclerView(
        adapter: AppListAdapter,
        recyclerView: RecyclerView,
    ) {
        // The adapter must know the mode before any row binds.
        adapter.setEditMode(editMode)
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )

        // Disable change animations, then remove the item animator
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // With no animator, moved rows appear in place without any animation.
        recyclerView.itemAnimator = null
    }

    // Handles item clicks from either adapter
    private fun onItemClicked(adapter: AppListAdapter, position: Int) {
        // Click positions index into this adapter's own list, so the position must come from that
        // same adapter.
        val item = adapter.items[position]

        if (editMode) {
            // True moves the app from the close list to the open list; false moves it the other
            // way.
            val isAllowed = item.isAllowed
            val pkgName = item.packageName

            if (isAllowed) {
                // Add this app to "allowed" list
                AllowListProvider.putConfigValue(
                    context,
                    "allowedapp",
                    pkgName
                )

                // Special case for contacts or dialer
                if (pkgName == "com.android.contacts" || pkgName == "com.google.android.dialer") {
                    // Choosing contacts or the dialer also writes the in-call UI and phone
                    // packages under "allowedapp".
                    AllowListProvider.putConfigValue(
                        context,
                        "allowedapp",
                        "com.android.incallui"
                    )
                    AllowListProvider.putConfigValue(
                        context,
                        "allowedapp",
                        "com.android.phone"
                    )
                }

                // Move this item from closeAdapter to openAdapter
                if (openAdapter.items.isEmpty()) {
                    openAdapter.items.add(item)
                } else {
                    // Inserting at size appends, the same as the empty branch.
                    openAdapter.items.add(openAdapter.items.size, item)
                }
                // Setting the value triggers the observer, which resubmits the list and hides the
                // loader.
                mViewModel.allowedApps.value = openAdapter.items

                // Removes the first equal item and does nothing if it is absent.
                closeAdapter.items.remove(item)
                mViewModel.otherApps.value = closeAdapter.items
            } else if (!isAllowed) {
                // Add this app to "avoided" list
                AllowListProvider.putConfigValue(
                    context,
                    "avoidapp",
                    pkgName
                )

                // Special case for contacts or dialer
                if (pkgName == "com.android.contacts" || pkgName == "com.google.android.dialer") {
                    AllowListProvider.putConfigValue(
                        context,
                        "allowedapp",
                        "com.android.incallui"
                    )
                    AllowListProvider.putConfigValue(
                        context,
                        "allowedapp",
                        "com.android.phone"
                    )
                }

                // Move this item from openAdapter to closeAdapter
                openAdapter.items.remove(item)
                mViewModel.allowedApps.value = openAdapter.items

                // Moved items go to the top of the close list, while allowed ones go to the bottom
                // of the open list.
                closeAdapter.items.add(0, item)
                mViewModel.otherApps.value = closeAdapter.items
            }
        } else {
            // If not in edit mode, just launch the app
            val packageName = item.packageName
            launchApp(packageName)
        }
    }

    // Launch app by package name
    private fun launchApp(packageName: String) {
        // With no context the tap does nothing.
        context?.let { ctx ->
            val launchIntent = ctx.packageManager.getLaunchIntentForPackage(packageName)
            // This is null for apps without a launcher entry, and then nothing starts.
            if (launchIntent != null) {
                // Starting from a non-activity context needs a new task.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(launchIntent, null)
            }
        }
    }

    private fun showLoading(isLoading: Boolean) {
        requireView().findViewById<COUILoadingView>(R.id.loading).visibility =
            if (isLoading) View.VISIBLE else View.GONE
    }

    companion object
}
