/*
 * Lists stored notifications of one type from the local database a page at a time, with
 * pull-to-refresh and load-more. onCreate reads the type and title extras, attaches the adapter
 * and listeners, and loads the first page through onRefresh. Refresh resets loadedCount and clears
 * the adapter, while load-more appends; both go through loadMessages, which passes pageSize and
 * loadedCount to the query. After any non-empty page, every valid message of the type is marked
 * read. The empty layout or the list is then shown, depending on how many rows the adapter holds
 * in total.
 */
package com.pelnetec.talnenia.ui.user.notification

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.userdata.CursorMapper
import app.userdata.NotificationListQuery
import app.userdata.TableListSupplier
import state.NotificationStatus
import com.pelnetec.talnenia.entity.notification.NotificationEntity as NotificationItem
import app.model2.PromoType
import kotlinx.coroutines.launch
import api.RefreshLayout as RefreshLayoutApi
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import app.store.StoreListAdapter

class NotificationTypeListActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener {
    lateinit var topTitleLayout: CommTopTitleLayout
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var emptyLayout: ViewGroup
    lateinit var messageAdapter: StoreListAdapter

    var type: Int = PromoType.PLATFORM.getType()
    /**
     * Counts the rows appended since the last reload and is passed to the query to choose the next
     * page; reloadTypeMessages resets it to 0.
     */
    var loadedCount = 0L
    /**
     * A page with fewer rows than this turns load-more off.
     */
    val pageSize = 10L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return

        setContentView(R.layout.activity_notification_type_list_layout)

        topTitleLayout = findViewById<CommTopTitleLayout>(R.id.notification_type_top_title_Layout)
        refreshLayout = findViewById<SmartRefreshLayout>(R.id.notification_type_RefreshLayout)
        dataRecyclerView = findViewById<CustomRecyclerView>(R.id.notification_type_data_RecyclerView)
        emptyLayout = findViewById<ViewGroup>(R.id.notification_type_empty_container_Layout)

        // Falls back to the platform type when the extra is missing.
        type = intent.getIntExtra("type", PromoType.PLATFORM.getType())
        val title = intent.getStringExtra("title")

        messageAdapter = StoreListAdapter(11)
        dataRecyclerView.adapter = messageAdapter
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        topTitleLayout.setTitle(title)
        // The first page takes the same path as a pull-to-refresh.
        onRefresh(refreshLayout)
    }

    override fun onLoadMore(refreshLayout: RefreshLayoutApi) {
        // Runs loadMessages directly rather than in a coroutine, then closes the footer.
        loadMessages()
        this.refreshLayout.closeHeaderOrFooter()
    }

    override fun onRefresh(refreshLayout: RefreshLayoutApi) {
        // reloadTypeMessages is not suspending, so it runs inside the launched block, with
        // ErrorReporter2.errorCollector in the coroutine context.
        lifecycleScope.launch(ErrorReporter2.errorCollector) { reloadTypeMessages() }
    }

    /** Starts again from the first page: the shown rows are dropped, then one page is loaded. */
    private fun reloadTypeMessages() {
        // Resetting before the load makes the query start from the first row again.
        loadedCount = 0L
        messageAdapter.clear()
        // Re-enables load-more in case an earlier short or empty page turned it off.
        refreshLayout.setEnableLoadMore(true)
        loadMessages()
        refreshLayout.closeHeaderOrFooter()
    }

    fun loadMessages() {
        val notificationScope =
            SdkInitializer.requireSdk().userRepository.dbCache.currentScope()
        val messageList =
            if (!notificationScope.acceptsType(type)) {
                emptyList<Any?>()
            } else {
                val notificationQueries = notificationScope.database.dao
                NotificationListQuery(
                    notificationQueries,
                    type,
                    pageSize,
                    loadedCount,
                    CursorMapper(20, NotificationItem.Companion::mapperNotificationEntity)
                ).executeAsList()
            }
        // An empty page appends nothing and ends paging until the next refresh.
        if (messageList.isEmpty()) {
            refreshLayout.setEnableLoadMore(false)
        } else {
            messageAdapter.addItems(ArrayList<Any?>(messageList))
            // For example, a first page of 10 rows sets this to 10, and the next query is passed
            // 10.
            loadedCount += messageList.size
            // For example, a page of 7 rows is less than 10, so load-more is turned off.
            refreshLayout.setEnableLoadMore(messageList.size >= pageSize)
            // Mark the messages of this type as read once a page has been shown
            val readQueries =
                SdkInitializer.requireSdk().userRepository.dbCache.currentScope().database.dao
            // Marks every valid message of this type as read, not only the rows shown; the three
            // values bind, in order, read = 1, the type, and the Valid status value.
            readQueries.driver.execute(
                1607173330,
                "UPDATE NotificationMessage\nSET read = ?\nWHERE type = ? AND status = ?",
            ) {
                bindLong(1, 1L)
                bindLong(2, type.toLong())
                bindLong(3, NotificationStatus.Valid.value.toLong())
            }
            // Runs after the update with the same identifier used in execute, so queries that
            // watch the changed rows can refresh.
            readQueries.notifyQueries(1607173330, TableListSupplier(readQueries, 19))
        }

        // Decided on the adapter's total, not the last page, so an empty later page still leaves
        // the earlier rows visible.
        if (messageAdapter.itemCount == 0) {
            emptyLayout.setVisibility(View.VISIBLE)
            dataRecyclerView.setVisibility(View.GONE)
        } else {
            emptyLayout.setVisibility(View.GONE)
            dataRecyclerView.setVisibility(View.VISIBLE)
        }
    }
}
