/*
 * Shows the store home tab: a pull-to-refresh list of widget containers read from the local store
 * database, a dismissible notification banner, and an error view with retry. loadStore marks the
 * screen as loading and syncs widget containers and notifications in a coroutine. The list is
 * rebuilt only by refreshWidgets, which runs from the failure path or from resetLoadState when
 * StoreEventSubscriber gets a finish event on the main thread. The loading and error flags,
 * together with the adapter's items, decide in updateViewState whether the list or the error
 * layout is visible. The subscriber is registered in onCreateView and unregistered in
 * onDestroyView.
 */
package app.support2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.analytics.RefreshReason
import app.analytics.StoreTracing
import app.constants.Language
import app.constants.StoreTab
import app.constants.ValidityStatus
import app.prefs.PreferenceEditor as ValueDispatcher
import app.event.NotificationFinishEvent
import app.image.ImageRequestManager
import app.htmltheme.MessageIds
import app.util5.AppUtils
import app.tts4.SdkInitializer
import app.tts4.TrackedFragment
import app.util.ListUtils
import app.util9.AppUtil
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.bumptech.glide.Glide
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.TestDeeplinkActivity
import com.pelnetec.talnenia.entity.home.WidgetContainerCombineEntity
import com.pelnetec.talnenia.ui.compose.widgets.SearchPillView
import com.pelnetec.talnenia.ui.read.BookStoreAdapter
import com.pelnetec.talnenia.ui.store.BookCategoryListActivity
import com.pelnetec.talnenia.ui.store.search.SearchActivity
import com.pelnetec.talnenia.ui.user.cart.ShoppingCartActivity
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeStoreFragment : TrackedFragment(), View.OnClickListener, listener.OnRefreshListener {

    lateinit var refreshLayout: SmartRefreshLayout
        private set
    private lateinit var categoryTextView: TextView
    private lateinit var searchTextView: View
    private lateinit var deeplinkTextView: TextView
    private lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var notifyLayout: RelativeLayout
        private set
    private lateinit var notifyCloseImageView: ImageView
    private lateinit var notifyTextView: TextView
    private lateinit var cartImageView: ImageView
    private lateinit var errorLayout: LinearLayout
    private lateinit var retryTextView: TextView
    /**
     * Readable from outside but reassigned only here: once in onCreateView and again on each
     * pull-to-refresh.
     */
    lateinit var microAdapter: BookStoreAdapter
        private set

    private lateinit var imageRequests: ImageRequestManager

    /**
     * Set while a sync is running and read by updateViewState; only the catch branch of loadStore
     * or resetLoadState clears it.
     */
    private var loading: Boolean = false
    /**
     * Set only when the sync coroutine throws; each new load and each resetLoadState clears it.
     */
    private var error: Boolean = false

    /**
     * Its lambdas call back into this fragment, so finish events re-check the banner or rebuild
     * the list; the fragment registers this object on the bus rather than itself.
     */
    private val eventSubscriber = StoreEventSubscriber(
        checkNotificationState = { doOnNotificationEvent(NotificationFinishEvent()) },
        reloadStoreData = { resetLoadState(this) }
    )

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnNotificationEvent(event: NotificationFinishEvent) {
        // The banner uses the latest notification held by the user repository, not the event's
        // contents, so a freshly created NotificationFinishEvent is enough to trigger a check.
        var notification = SdkInitializer.requireSdk().userRepository.latestNotification()
        // Holds the id that was saved when the user last tapped the close icon.
        val closedTipId = ValueDispatcher.getInstance().getString("ClosedNotifyTipIdAndPublishId", "")
        // The banner is shown only for showMethod 2 when its tip/publish id differs from the one
        // the user last closed.
        if (notification != null &&
            MessageIds.idOf(notification) != closedTipId &&
            notification.showMethod == 2
        ) {
            notifyLayout.visibility = View.VISIBLE
            notifyTextView.text = notification.title
            notifyCloseImageView.setOnClickListener {
                // Persisting the id keeps this same notification hidden on later checks, while a
                // notification with a new id shows the banner again.
                ValueDispatcher.getInstance().preferences.edit()
                    .putString("ClosedNotifyTipIdAndPublishId", MessageIds.idOf(notification!!))
                    .apply()
                notifyLayout.visibility = View.GONE
            }
            notifyLayout.setOnClickListener {
                AppUtils.openNotificationDetail(requireContext(), notification!!.id, notification!!.type, null)
            }
            return
        }
        // Clearing the text and both listeners stops a hidden banner from acting on clicks left
        // over from an earlier notification.
        notifyLayout.visibility = View.GONE
        notifyTextView.text = ""
        notifyLayout.setOnClickListener(null)
        notifyCloseImageView.setOnClickListener(null)
    }

    /**
     * A fresh adapter starts empty, so updateViewState reports loading until the list is next
     * rebuilt from the database.
     */
    override fun onRefresh(layout: api.RefreshLayout) {
        microAdapter = BookStoreAdapter(imageRequests)
        dataRecyclerView.adapter = microAdapter
        loadStore(RefreshReason.PULL_TO_REFRESH)
    }

    override fun onClick(v: View?) {
        // Matches by identity against the views wired up in onCreateView; clicks from any other
        // view do nothing.
        when (v) {
            cartImageView -> startActivity(Intent(requireContext(), ShoppingCartActivity::class.java))
            deeplinkTextView -> startActivity(Intent(requireContext(), TestDeeplinkActivity::class.java))
            categoryTextView -> {
                val intent = Intent(requireContext(), BookCategoryListActivity::class.java)
                v?.context?.startActivity(intent)
            }
            searchTextView -> startActivity(Intent(requireContext(), SearchActivity::class.java))
        }
    }

    /**
     *  StoreFragment Init
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val lv = inflater.inflate(R.layout.fragment_new_home_store_layout, container, false)
        categoryTextView = lv.findViewById(R.id.home_store_top_category_TextView)
        searchTextView = lv.findViewById<SearchPillView>(R.id.home_store_top_search_TextView).apply {
            testId = { "home_store_search" }
        }
        dataRecyclerView = lv.findViewById(R.id.home_store_data_RecyclerView)
        refreshLayout = lv.findViewById(R.id.home_store_RefreshLayout)
        deeplinkTextView = lv.findViewById(R.id.deeplink_test_TextView)
        notifyLayout = lv.findViewById(R.id.home_store_notification_layout)
        notifyCloseImageView = lv.findViewById(R.id.home_store_close_banner_notify_ImageView)
        notifyTextView = lv.findViewById(R.id.home_store_banner_notification_TextView)
        cartImageView = lv.findViewById(R.id.home_store_shopping_cart_ImageView)
        errorLayout = lv.findViewById(R.id.home_store_error_layout)
        retryTextView = lv.findViewById(R.id.home_store_retry_TextView)
        deeplinkTextView.setOnClickListener(this)
        categoryTextView.setOnClickListener(this)
        searchTextView.setOnClickListener(this)
        cartImageView.setOnClickListener(this)
        refreshLayout.setOnRefreshListener(this)
        retryTextView.setOnClickListener {
            loadStore(RefreshReason.PULL_TO_REFRESH)
        }
        imageRequests = Glide.with(this) as ImageRequestManager
        microAdapter = BookStoreAdapter(imageRequests)
        dataRecyclerView.adapter = microAdapter
        // Registering before loadStore lets finish events from the first sync reach the
        // subscriber; the check avoids EventBus's duplicate-registration exception when the view
        // is recreated.
        if (!eventSubscriber.eventBus.isRegistered(eventSubscriber)) {
            eventSubscriber.eventBus.register(eventSubscriber)
        }
        // Shows whatever the database already holds before the network sync starts.
        refreshWidgets()
        loadStore(RefreshReason.SCHEDULED)
        return lv
    }

    override fun onDestroyView() {
        // Unregistering here stops finish events from touching views that are being torn down.
        if (eventSubscriber.eventBus.isRegistered(eventSubscriber)) {
            eventSubscriber.eventBus.unregister(eventSubscriber)
        }
        super.onDestroyView()
    }

    private var isFirstLoad = true

    private fun refreshRefreshLayout() {
        refreshLayout.closeHeaderOrFooter()
    }

    /** Loads the store rows again; [reason] is traced with the load. */
    fun refresh(reason: RefreshReason) {
        loadStore(reason)
    }

    /**
     * On success nothing here clears loading; the list and flags are updated by resetLoadState
     * when a finish event arrives.
     */
    private fun loadStore(trigger: RefreshReason) {
        isFirstLoad = ValueDispatcher
            .getInstance()
            .preferences
            .getBoolean(
                "isFirstLoadStore",
                true
            )
        // Setting loading before the coroutine starts lets an empty list show the loading state
        // instead of the error view.
        loading = true
        error = false
        updateViewState()
        val span = StoreTracing.tracer.startSpan(
            "store.widgets.started",
            "store.widgets.finished"
        ) { mapOf("trigger" to trigger.name) }

        // Runs on the fragment's lifecycle scope, so the sync is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            try {
                fetchWidgets()
            } catch (e: Exception) {
                loading = false
                error = true
                refreshWidgets()
                refreshRefreshLayout()
            } finally {
                // Ends the trace on both success and failure.
                span.end()
            }
        }
    }

    private suspend fun fetchWidgets() {
        // coroutineScope waits for both syncs; if one throws, the other is cancelled and the
        // exception reaches the catch in loadStore.
        coroutineScope {
            launch {
                SdkInitializer.requireSdk().storeRepository.syncWidgetContainers(StoreTab.StoreHome.value)
            }
            launch {
                SdkInitializer.requireSdk().userRepository.syncNotifications()
            }
        }
    }

    private fun refreshWidgets() {
        val sdk = SdkInitializer.requireSdk()
        val homeType = StoreTab.StoreHome
        val currentLanguage = AppUtil.getCurrentLanguage()
        // Rows are filtered by the app's version code, the home tab, valid status and the current
        // language, which falls back to simplified Chinese when none is set.
        val platformId = sdk.config.appInfo.getVersionCode().toInt()
        val language = (currentLanguage ?: Language.SimplifiedChinese).value
        val widgets = StoreWidgets.containers(
            sdk.storeDatabase,
            homeType.value,
            platformId,
            ValidityStatus.Valid.value,
            language
        )
        // Each container is prepared against the database before it is handed to the adapter.
        for (widget in widgets) {
            StoreWidgets.prepareWidget(sdk.storeDatabase, widget)
        }
        microAdapter.setItems(widgets.toMutableList())
        // Rows are re-notified only when there is something to bind.
        if (!microAdapter.items.isNullOrEmpty()) {
            notifyWidgetTimer()
        }
        updateViewState()
    }

    private fun notifyWidgetTimer() {
        val size = microAdapter.items!!.size
        for (i in 0 until size) {
            // Only rows whose containerKey is one of these two values are re-bound; for keys
            // [other, upDownItems, leftRightItems], positions 1 and 2 get notifyItemChanged.
            if (ListUtils.isOneOf(microAdapter.items!![i].containerKey, "upDownItems", "leftRightItems")) {
                microAdapter.notifyItemChanged(i)
            }
        }
    }

    private fun updateViewState() {
        // Returns early when called before onCreateView has bound the views, for example through
        // refresh on a fragment that has no view.
        if (!::errorLayout.isInitialized) return
        val isLoading = loading
        val hasError = error
        // Loaded rows take priority over the flags. Example: with no items, loading=false and
        // error=true give ERROR, while the same flags with one item give CONTENT.
        val targetState = if (microAdapter.items?.isNotEmpty() == true) {
            StoreViewState.CONTENT
        } else if (isLoading) {
            StoreViewState.LOADING
        } else if (hasError) {
            StoreViewState.ERROR
        } else {
            StoreViewState.CONTENT
        }

        // Only the error state hides the list; loading keeps the refresh layout visible.
        when (targetState) {
            StoreViewState.ERROR -> {
                errorLayout.visibility = View.VISIBLE
                refreshLayout.visibility = View.GONE
            }
            else -> {
                errorLayout.visibility = View.GONE
                refreshLayout.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        @JvmStatic
        fun resetLoadState(fragment: HomeStoreFragment) {
            fragment.loading = false
            fragment.error = false
            fragment.refreshWidgets()
            fragment.refreshRefreshLayout()
        }
    }
}
