/*
 * Acts as one of several roles, chosen by `kind` and the untyped `target`: it drives a
 * ValueAnimator, handles product selection for a ProductActiveActivity, forwards language and sort
 * changes, and forwards mail reports to a diagnostics sink. Every method except animateTo casts
 * `target` to the type it needs, so the holder must be built with the matching target before that
 * method runs. animateTo and cancelAnimator share `target` to hold the running animator, and
 * cancelAnimator always clears it.
 */
package app.dispatch6

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import app.analytics.CopyEvent
import app.analytics.ListTrigger
import app.analytics.MailLaunchResult
import app.callbacks.DispatchingLambda
import app.constants.SortOrder
import app.diagnostics2.LogLevel2
import app.diagnostics2.ReportType
import app.store.list.StoreListAdapter
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as Book
import app.store.EventSink
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import com.pelnetec.talnenia.ui.store.search.SearchActivity
import java.lang.reflect.Method
import ui.base.ViewEventListener

class DispatchHolder(
    @JvmField val kind: Int,
    @JvmField var target: Any?
) :
    EventSink,
    ViewEventListener {

    /**
     * These static fields are shared across all holders, but none of the methods here read them.
     */
    companion object {
        @Volatile
        @JvmField
        var instance: DispatchHolder? = null

        @JvmField
        var cachedMethod: Method? = null
    }

    /**
     * Stops any earlier animation, then animates 0 to 1 over 280 ms. Each fraction goes to
     * function1, and function runs at the end. The animator is stored in `target` so that the next
     * call or cancelAnimator can stop it.
     */
    fun animateTo(function: Function0<*>, function1: Function1<Float, *>) {
        cancelAnimator()
        val animator = ValueAnimator.ofFloat(0F, 1F).apply {
            setDuration(280L)
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                function1(value)
            }
            addListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        function()
                    }
                }
            )
            start()
        }

        target = animator
    }

    /**
     * `o1` must be a Book. Only the first selected item with the same productId is reported,
     * because of the break. The select-all image and the list are then refreshed.
     */
    override fun onViewEvent(v: View, str: String, o1: Any?) {
        val activity = target as ProductActiveActivity
        val activityAdapter = activity.activityAdapter
        val product = o1 as Book
        for (selectedItem in activityAdapter.selectedItems) {
            if (selectedItem.productId != product.productId) {
                continue
            }
            activityAdapter.selectionCallback?.onSelected(selectedItem)
            activityAdapter.allSelectListener?.setImageSelected(activityAdapter.allSelected())
            activityAdapter.notifyDataSetChanged()
            break
        }

        // Selection is read again after the callback, so the dialog closes only when nothing
        // remains selected.
        val selectedItems2 = activity.activityAdapter.selectedItems
        if (selectedItems2.isNullOrEmpty()) {
            activity.selectProductDialog.dismiss()
        }
    }

    fun cancelAnimator() {
        // The nullable cast lets a null `target` pass, but a non-null target of another type
        // throws.
        val animator = target as ValueAnimator?
        animator?.let {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
        }
        // Clearing `target` keeps a later call from cancelling a finished animator again.
        target = null
    }

    override fun notifyMessage(language: String) {
        // Kind 17 means `target` is a StoreListAdapter. Any other kind treats it as a
        // SearchActivity.
        when (kind) {
            17 -> {
                val adapter = target as StoreListAdapter
                adapter.languageCode = language
                // The language name is blanked whenever the code changes.
                adapter.languageName = ""
                adapter.loadState?.notifyMessage(language)
                return
            }
        }
        val activity = target as SearchActivity
        activity.loadingDialog.show()
        activity.loadingDialog.setTitle(activity.getString(R.string.loading))

        // The flag is set before resetAndSearch, and the trigger records why the search restarted.
        activity.newKeywordSearch = true
        activity.resetAndSearch(ListTrigger.LANGUAGE)
    }

    override fun notifyEvent(sortOrder: SortOrder) {
        when (kind) {
            17 -> {
                val adapter = target as StoreListAdapter
                adapter.sortOption = sortOrder
                adapter.loadState?.notifyEvent(sortOrder)
                return
            }
        }
        val activity = target as SearchActivity
        activity.loadingDialog.show()
        activity.loadingDialog.setTitle(activity.getString(R.string.loading))

        activity.newKeywordSearch = true
        activity.resetAndSearch(ListTrigger.SORT)
    }

    fun reportMailHandled(r: CopyEvent, q: MailLaunchResult, s: String?) {
        val sink = target as app.diagnostics2.EventSink
        // Nothing is logged while the sink is disabled.
        if (!sink.enabled) return

        // A null `s` means the mail was handled without a problem and is logged as EVENT/INFO. Any
        // message makes it PROBLEM/WARN.
        val severity =
            if (s == null) ReportType.EVENT
            else ReportType.PROBLEM

        val type = if (s == null) {
            LogLevel2.INFO
        } else LogLevel2.WARN
        // The report body comes from a DispatchingLambda that holds r, q and s, passed as a
        // function reference.
        app.diagnostics2.EventSink.logWithDefaults(
            sink,
            "app.service_mail.handled",
            severity,
            type,
            0L,
            null,
            DispatchingLambda(r, q, s, 4)::invoke,
            24
        )
    }
}
