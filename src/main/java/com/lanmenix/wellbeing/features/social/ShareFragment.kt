/*
 * Shows a shareable card with a random subtitle and a count of completed sleep days, and lets the
 * user share the card or save it as an image. ShareFragmentModel fills three LiveData values; the
 * title is set once in onCreate, while the date and day count are refreshed again in onResume.
 * initData observes those values into the card's views, so initViews must run first to create
 * viewModel. Sharing captures the card to a bitmap on an IO coroutine, wraps the saved file in a
 * FileProvider chooser intent and passes it back through postRunnable. Views are looked up through
 * viewCache, which onDestroyView clears.
 */
package com.lanmenix.wellbeing.features.social

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.progressbar.COUILoadingView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.features.base.BaseViewModel
import ui.base.BaseVMFragment
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog
import app.statistics.ActionStatistics
import app.wellbeing.util.PreferenceStore
import app.wellbeing.util.WellBeingUtils

class ShareFragment : BaseVMFragment() {
    private var viewModel: ShareFragmentModel? = null

    // Views looked up by id, kept until the fragment's view is destroyed.
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    class ShareFragmentModel : BaseViewModel() {
        val tag = "ShareFragmentModel"
        private var title = MutableLiveData<String>()

        private var date = MutableLiveData<String>()

        private var completeDays = MutableLiveData<Int>()

        fun getTitle(): MutableLiveData<String> = title
        fun getDate(): MutableLiveData<String> = date
        fun getCompleteDays(): MutableLiveData<Int> = completeDays

        override fun onCreate() {
            val formatDate = DateUtils.formatDateTime(WellBeingApplication.instance,
                System.currentTimeMillis(), DateUtils.FORMAT_NO_MONTH_DAY)
            date.value = formatDate

            val titles = WellBeingApplication.instance.resources.getStringArray(R.array.share_random_subtitle_1)
            // IntRange.random() throws on an empty range, so the string array needs at least one
            // entry.
            val titleIndex = (titles.indices).random()
            title.value = titles.get(titleIndex)
            loadCompleteDays()
        }

        // The stored value is "days,month"; the days only count for the current month.
        private fun loadCompleteDays() {
            // The value is published with postValue because this block runs off the main thread.
            viewModelScope.launch(Dispatchers.IO) {
                val daysInfo = PreferenceStore.getInstance()
                    .readSecure("complete_sleep_days", "")
                // Calendar.MONTH counts from 0, so the stored month must use the same base. For
                // example, "12,3" read in April (MONTH 3) gives 12, and in May gives 0.
                val curMonth = Calendar.getInstance().get(Calendar.MONTH)
                val info = daysInfo.split(",")
                var days = 0
                // An empty stored value splits into [""], so toInt throws; a value with no comma
                // fails at info.get(1). In both cases days stays 0 and 0 is still posted.
                try {
                    val fetchDays = info.get(0).toInt()
                    val month = info.get(1).toInt()
                    if (month == curMonth) {
                        days = fetchDays
                    }
                } catch (e : Exception) {
                    AppLog.e(tag, "get complete count cause error")
                }
                completeDays.postValue(days)
            }
        }

        // The title is not reloaded here, so it keeps the pick made in onCreate.
        override fun onResume() {
            super.onResume()
            val formatDate = DateUtils.formatDateTime(WellBeingApplication.instance,
                System.currentTimeMillis(), DateUtils.FORMAT_NO_MONTH_DAY)
            date.value = formatDate
            loadCompleteDays()
        }

        // The capture and the file write run on Dispatchers.IO, and the result goes through
        // postRunnable, so the callback is not called directly from the IO coroutine.
        fun buildShareIntent(view: View, callBack : (Intent?) -> Unit) {
            viewModelScope.launch(Dispatchers.IO) {
                val context = view.context
                val bitmap = WellBeingUtils.captureView(view)
                val imageFile = WellBeingUtils.saveBitmapToFile(context, bitmap, ShareFragment.SAVE_IMAGE_PATH)
                // The callback gets the chooser when the image file exists, otherwise null.
                if (imageFile.exists()) {
                    // The authority is the package name plus ".provider", for example
                    // "com.example.app.provider". It has to match a FileProvider declared for this
                    // app.
                    val saveUri = FileProvider.getUriForFile(context,
                        context.packageName + ShareFragment.PROVIDER, imageFile)
                    val shareIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_STREAM, saveUri)
                        // These flags let the receiving app open the content URI without a storage
                        // permission of its own.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        type = ShareFragment.IMAGE_TYPE
                    }
                    val chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.share))
                    postRunnable(Runnable {
                        callBack.invoke(chooserIntent)
                    })
                } else {
                    postRunnable(Runnable { callBack.invoke(null) })
                }
            }
        }
    }

    companion object {
        const val SAVE_IMAGE_PATH = "share"
        const val PROVIDER = ".provider"
        const val IMAGE_TYPE = "image/jpeg"
    }

    /**
     * The cast fails if R.id.toolbar is a different view type, and it yields null before the view
     * exists.
     */
    override fun getToolbar(): Toolbar? = findViewCached(R.id.toolbar) as COUIToolbar?

    override fun getLayoutId() = R.layout.fragment_share

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        viewModel = getViewModel(ShareFragmentModel::class.java)
    }

    override fun setupToolbar(toolbar: androidx.appcompat.widget.Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.inflateMenu(R.menu.share_menu)
        toolbar.setTitle(R.string.share)
        toolbar.setOnMenuItemClickListener { handleMenuItem(it) }
    }

    /**
     * The fragment is the lifecycle owner, so an update only reaches the views while the fragment
     * is active.
     */
    override fun initData() {
        super.initData()
        viewModel?.let {
            it.getTitle().observe(this, Observer {
                updateTitle(it)
            })

            it.getDate().observe(this, Observer {
                updateDate(it)
            })

            it.getCompleteDays().observe(this, Observer {
                updateTotalDays(it)
            })
        }

        (findViewCached(R.id.share_btn) as COUIButton).setOnClickListener(View.OnClickListener {
            onShareClick(it)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * Returns null when the fragment has no view or the id is not in its tree; a null result is
     * never cached.
     */
    override fun findViewCached(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    private fun updateDate(date : String?) {
    }

    private fun updateTitle(title : String) {
        (findViewCached(R.id.share_random_title) as TextView).text = title
    }

    /**
     * getQuantityString takes completeCount twice: once to pick the plural form and once as the
     * format argument. For example, 1 selects the singular form and 5 the plural.
     */
    private fun updateTotalDays(completeCount : Int) {
        (findViewCached(R.id.total_days) as TextView).text = "$completeCount"
        (findViewCached(R.id.txt_days) as TextView).text = context?.resources?.getQuantityString(R.plurals.list_days, completeCount, completeCount)
    }

    /**
     * The save item returns showSaveResult(), which is false on every path, so even a handled save
     * reports the menu click as not consumed.
     */
    private fun handleMenuItem(item : MenuItem?) : Boolean {
        if (item?.itemId == R.id.save) {
            return showSaveResult()
        }
        return false
    }
    private fun onShareClick(view: View) {
        startShare((findViewCached(R.id.share_pic) as ConstraintLayout))
    }

    /**
     * The capture and the gallery write run on the calling thread. A toast reports the outcome
     * only when the context and the card view both exist.
     */
    private fun showSaveResult() : Boolean {
        context?.let {
            val sharePic = findViewCached(R.id.share_pic) as ConstraintLayout?
            if (sharePic != null) {
                val bm = WellBeingUtils.captureView(sharePic)
                val saveState = WellBeingUtils.saveBitmapToGallery(it, bm)
                if (saveState) {
                    Toast.makeText(it, getString(R.string.wellbeing_save_ok), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(it, getString(R.string.wellbeing_save_fail), Toast.LENGTH_SHORT).show()
                }
            }
        }
        return false
    }
    /**
     * The button stays disabled and the spinner stays visible until the callback runs, which
     * blocks repeated shares while the image is being built.
     */
    private fun startShare(view : View) {
        context?.let {
            (findViewCached(R.id.share_btn) as? COUIButton)?.isEnabled = false
            (findViewCached(R.id.loading) as? COUILoadingView)?.visibility = View.VISIBLE
            // Inside this lambda, it is the chooser Intent or null, not the Context from the outer
            // let.
            viewModel?.buildShareIntent(view) {
                // Only continue while the fragment's view is still there.
                if (findViewCached(R.id.share_btn) != null) {
                    (findViewCached(R.id.share_btn) as? COUIButton)?.isEnabled = true
                    (findViewCached(R.id.loading) as? COUILoadingView)?.visibility = View.GONE
                    // A null intent means the image file was not created; the button and spinner
                    // have already been restored above.
                    if (it == null) return@buildShareIntent
                    startActivity(it)
                    // The share is reported only after the chooser has been started.
                    ActionStatistics.getInstance().reportShare()
                }
            }
        }
    }
}
