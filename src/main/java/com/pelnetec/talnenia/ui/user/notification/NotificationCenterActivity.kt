package com.pelnetec.talnenia.ui.user.notification

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.compat.AndroidUtils
import app.userdata.CursorMapper
import db.NotificationPageQuery
import com.pelnetec.talnenia.entity.notification.NotificationEntity as NotificationItem
import app.model2.PromoType
import kotlinx.coroutines.launch
import api.RefreshLayout as RefreshLayoutApi
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import app.sync3.ShelfRepository as UserRepository
import app.store.StoreListAdapter
import app.notification.MarkAllReadCoroutine

/**
 * Lists all notifications in pages and shows per-type unread badges. Each type row opens
 * NotificationTypeListActivity.
 */
class NotificationCenterActivity : BaseActivity(), View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    lateinit var clearUnreadImageView: ImageView
    lateinit var platformLayout: GroupImageTextLayout
    lateinit var couponLayout: GroupImageTextLayout
    lateinit var todoLayout: GroupImageTextLayout

    lateinit var loadingContainerLayout: LinearLayout
    lateinit var emptyLayout: ViewGroup
    lateinit var dataRefreshLayout: SmartRefreshLayout
    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var messageAdapter: StoreListAdapter

    lateinit var platformCountTextView: TextView
    lateinit var couponCountTextView: TextView

    /**
     * Offset for the next page. It grows by the rows actually returned, so pages never overlap.
     */
    var loadedCount: Long = 0;
    val pageSize: Long = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before the layout is inflated, so no view fields are bound on this path.
        if (redirectIfRestricted()) return

        setContentView(R.layout.activity_notification_center_layout)

        dataRefreshLayout = findViewById<SmartRefreshLayout>(R.id.fragment_notification_RefreshLayout)
        dataRecyclerView = findViewById<CustomRecyclerView>(R.id.fragment_notification_data_RecyclerView)
        val topTitleLayout = findViewById<CommTopTitleLayout>(R.id.notification_center_top_title_layout)
        loadingContainerLayout = findViewById<LinearLayout>(R.id.fragment_notification_loading_container_Layout)
        clearUnreadImageView = findViewById<ImageView>(R.id.notification_center_clear_ImageView)
        platformLayout =
            findViewById<GroupImageTextLayout>(R.id.notification_center_type_platform_Layout)
        couponLayout = findViewById<GroupImageTextLayout>(R.id.notification_center_type_coupon_Layout)
        todoLayout = findViewById<GroupImageTextLayout>(R.id.notification_center_type_todo_Layout)

        platformCountTextView =
            findViewById<TextView>(R.id.notification_center_platform_count_TextView)
        couponCountTextView = findViewById<TextView>(R.id.notification_center_coupon_count_TextView)
        val todoCountTextView = findViewById<TextView>(R.id.notification_center_todo_count_TextView)

        val typeListContainerLayout =
            findViewById<ConstraintLayout>(R.id.notification_center_type_container_layout)
        emptyLayout = findViewById<ViewGroup>(R.id.fragment_notification_empty_container_Layout)

        messageAdapter = StoreListAdapter(11)
        dataRecyclerView.adapter = messageAdapter
        dataRefreshLayout.setOnRefreshListener(this)
        dataRefreshLayout.setOnLoadMoreListener(this)

        clearUnreadImageView.setOnClickListener(this)
        platformLayout.setOnClickListener(this)
        couponLayout.setOnClickListener(this)
        todoLayout.setOnClickListener(this)
        // The first load goes through the same path as pull-to-refresh.
        onRefresh(dataRefreshLayout)
    }

    override fun onResume() {
        super.onResume()
        // Badges are re-read on every resume, so changes made while another screen was on top show
        // on return.
        updateTypeCounts()
    }

    fun updateTypeCounts() {
        val platformCount =
            SdkInitializer.requireSdk().userRepository.countNotifications(PromoType.PLATFORM.getType())
        platformCountTextView.setText(platformCount.toString())
        // A zero count hides the badge instead of showing "0".
        platformCountTextView.setVisibility(if (platformCount > 0) View.VISIBLE else View.GONE)

        val couponCount =
            SdkInitializer.requireSdk().userRepository.countNotifications(PromoType.COUPON.getType())
        couponCountTextView.setText(couponCount.toString())
        couponCountTextView.setVisibility(if (couponCount > 0) View.VISIBLE else View.GONE)
    }

    override fun onClick(v: View?) {
        if (v == clearUnreadImageView) {
            // Runs in lifecycleScope, so it is cancelled with the activity. Errors go to
            // ErrorReporter2.errorCollector.
            lifecycleScope.launch(ErrorReporter2.errorCollector) { clearUnreadNotifications() }
        } else if (v == platformLayout) {
            val intent = Intent(this, NotificationTypeListActivity::class.java)
            // The "title" and "type" keys must match what NotificationTypeListActivity reads in
            // its onCreate.
            intent.putExtra("title", AndroidUtils.getAppString(R.string.notification_type_platform))
            intent.putExtra("type", PromoType.PLATFORM.getType())
            startActivity(intent)
        } else if (v == couponLayout) {
            val intent = Intent(this, NotificationTypeListActivity::class.java)
            intent.putExtra(
                "title",
                AndroidUtils.getAppString(R.string.notification_type_recommend)
            )
            intent.putExtra("type", PromoType.COUPON.getType())
            startActivity(intent)
        } else if (v == todoLayout) {
            val intent = Intent(this, NotificationTypeListActivity::class.java)
            intent.putExtra(
                "title",
                AndroidUtils.getAppString(R.string.notification_type_todolist)
            )
            intent.putExtra("type", PromoType.TODOLIST.getType())
            startActivity(intent)
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayoutApi) {
        loadNotifications()
        dataRefreshLayout.closeHeaderOrFooter()
    }

    override fun onRefresh(refreshLayout: RefreshLayoutApi) {
        lifecycleScope.launch(ErrorReporter2.errorCollector) { reloadNotifications() }
    }

    /** With unread notifications, asks whether to mark them all read (MarkAllReadCoroutine 0, then 2). */
    private suspend fun clearUnreadNotifications() {
        MarkAllReadCoroutine(0, this).execute()
    }

    /** Syncs the notifications from the server, then starts again from the first page (MarkAllReadCoroutine 1). */
    private suspend fun reloadNotifications() {
        dataRefreshLayout.setEnableLoadMore(true)
        MarkAllReadCoroutine(1, this).execute()
    }

    /**
     * Runs the query synchronously on the calling thread and appends one page at offset
     * loadedCount.
     */
    fun loadNotifications() {
        val notificationQueries =
            SdkInitializer.requireSdk().userRepository.dbCache.currentScope().database.dao
        val messageList = NotificationPageQuery(
            notificationQueries,
            pageSize,
            loadedCount,
            CursorMapper(17, NotificationItem.Companion::mapperNotificationEntity)
        ).executeAsList()
        // An empty page leaves the adapter and offset unchanged and reports that no more data
        // follows.
        if (messageList.isEmpty()) {
            dataRefreshLayout.setEnableLoadMore(false)
        } else {
            messageAdapter.addItems(ArrayList<Any?>(messageList))
            // Example: with pageSize 10, a first page of 10 rows gives offset 10. A following page
            // of 7 rows gives 17 and passes false below, since fewer than pageSize rows means the
            // end was reached.
            loadedCount += messageList.size
            dataRefreshLayout.setEnableLoadMore(messageList.size >= pageSize)
        }

        // The empty view follows the adapter's total, not this page. A later empty page keeps
        // earlier rows visible.
        if (messageAdapter.itemCount == 0) {
            emptyLayout.setVisibility(View.VISIBLE)
            dataRecyclerView.setVisibility(View.GONE)
        } else {
            emptyLayout.setVisibility(View.GONE)
            dataRecyclerView.setVisibility(View.VISIBLE)
        }
    }

    companion object {
        @JvmField
        val initialOffset = 0
    }
}
