/*
 * Runs one of three notification-centre actions, chosen by the constructor's branch number, when
 * execute is called. Branch 0 totals the unread counts. It then shows either a toast or a
 * confirmation dialog whose listener launches a new branch-2 instance on the activity's lifecycle
 * scope. Branch 1 syncs, posts a finish event, then resets and reloads the list, and any other
 * branch marks everything read. All branches touch the activity's views directly, so execute must
 * run on the main thread.
 */
package app.notification

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.dialog.DialogUtil
import androidx.core.content.ContextCompat as ColorUtils
import app.event.NotificationFinishEvent as RecordFactoryD
import com.pelnetec.talnenia.entity.notification.NotificationEntity
import org.greenrobot.eventbus.EventBus as EventDispatcher
import app.tts4.SdkInitializer
import app.util9.AppUtil
import ui.toast.ToastUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.user.notification.NotificationCenterActivity
import kotlinx.coroutines.launch

/**
 * 通知中心的协程
 *
 * @property branch 0=确认全部已读的讯息框, 1=同步并重新加载通知, 2=将所有通知标记为已读
 * @property activity 通知中心界面
 */
class MarkAllReadCoroutine(private val branch: Int, private val activity: NotificationCenterActivity) {
    /**
     * Any branch value other than 0 or 1, negatives included, takes the mark-all-read path.
     */
    suspend fun execute() {
        when (branch) {
            0 -> { // 若有未讀通知，彈出確認全部已讀的訊息框
                val repository = SdkInitializer.requireSdk().userRepository
                // 統計未讀通知的數量
                val unreadCount = (repository.listNotifications()?.sumOf { pair -> pair.unreadCount } ?: 0)

                // A null list counts as 0, while per-group counts 2, 0 and 3 total 5 and open the
                // dialog.
                if (unreadCount > 0) {
                    val builder = com.bumptech.glide.d_2.createDefaultOptions(activity)
                    builder.setMessage(R.string.confirm_set_all_notification_read)
                    builder.setNegativeButton(R.string.label_cancel)
                    builder.setPositiveButton(R.string.label_OK)
                    val messageBoxTheme = ColorUtils.getColorStateList(builder.context, R.color.color_blue_2E7BE4)
                    builder.titleColor = messageBoxTheme
                    builder.positiveButtonColor = messageBoxTheme
                    builder.negativeButtonColor = messageBoxTheme

                    // 確認後將所有通知標記為已讀
                    builder.listener = {
                        activity.lifecycleScope.launch { MarkAllReadCoroutine(2, activity).execute() }
                    }
                    // execute returns once the dialog is shown; marking happens later in the
                    // coroutine launched from the listener.
                    DialogUtil.showMessageBox(builder)
                } else {
                    // 沒有未讀通知，顯示提示
                    ToastUtils.showShortToast(R.string.you_have_no_unread_message)
                }
            }
            1 -> { // 同步通知資料後重新加載
                // The loading overlay is only shown while the adapter holds no page yet.
                if (activity.messageAdapter.itemCount == 0) {
                    activity.loadingContainerLayout.visibility = View.VISIBLE
                }
                // The finally block reloads the list and hides the overlay even when the sync
                // throws; the exception still propagates afterwards and the event is then not
                // posted.
                try {
                    // 同步通知資料
                    AppUtil.syncAllNotificationData()
                    EventDispatcher.getDefault().post(RecordFactoryD())
                } finally {
                    // 无论请求是否成功，始终显示资料
                    activity.loadedCount = 0L
                    activity.messageAdapter.clear()
                    activity.loadNotifications()
                    activity.dataRefreshLayout.finishRefresh()
                    activity.loadingContainerLayout.visibility = View.GONE
                    // 更新类型计数
                    activity.updateTypeCounts()
                }
            }
            else -> { // 将所有通知标记为已读
                val repository = SdkInitializer.requireSdk().userRepository
                // Besides the bulk call, each loaded item with status 0 is also marked by id;
                // adapter items of other types are skipped.
                repository.markStatusRead()
                if (!activity.messageAdapter.items.isNullOrEmpty()) {
                    for (item in activity.messageAdapter.items!!.filterIsInstance<NotificationEntity>()) {
                        if (item.status == 0) {
                            repository.markRead(item.id)
                        }
                    }
                }
                ToastUtils.showShortToast(R.string.all_message_has_set_read)
                activity.updateTypeCounts()
                activity.dataRefreshLayout.finishRefresh()
            }
        }
    }
}
