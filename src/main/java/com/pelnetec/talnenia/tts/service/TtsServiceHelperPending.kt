package com.pelnetec.talnenia.tts.service

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Rect
import android.os.Binder
import android.os.Bundle
import android.os.Process
import android.view.View
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue
import androidx.compose.ui.platform.AndroidComposeView
import androidx.core.graphics.drawable.IconCompat
import autofill.AutofillIds
import compat.ApiLevels
import notifications.NotificationAction
import notifications.NotificationBuilder
import notifications.NotificationInput
import app.compat.AndroidUtils
import viewcompat.AutofillCompat

/** Members of TtsServiceHelper that nothing in the app calls; moved out unchanged: they need classes that exist nowhere
 * (notifications.NotificationBuilder/NotificationAction/NotificationInput, copies of androidx NotificationCompat internals;
 * compat.ApiLevels; autofill.AutofillIds and viewcompat.AutofillCompat, copies of Compose's AndroidComposeView autofill
 * internals). TtsMediaService builds its notification itself. */
private class TtsServiceHelperPending(val target: Any) {

    /** 创建启动 TtsMediaService 指定 action 的通知按钮。 */
    fun createAction(x: Int, y: String, z: String): NotificationAction {
        // The target type depends on the method. It is TtsMediaService for createAction,
        // buildNotification and createNotificationChannel2. It is Context for getPackageInfo2 and
        // isCallerInstantApp, and AutofillManager for the autofill calls.
        val service = target as TtsMediaService
        val intent = Intent(service, TtsMediaService::class.java).apply { action = y }
        // The request code comes from the action string, so each action keeps one PendingIntent
        // that is updated on rebuild. Android 12+ requires the explicit mutability flag.
        val pi = PendingIntent.getService(
            service, y.hashCode(), intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // x == 0 means the action has no icon.
        val iconCompat = if (x != 0) {
            IconCompat.createWithResource(null, "", x)
        } else {
            null
        }
        val remoteInputs = ArrayList<NotificationInput>()
        val dataOnlyInputs = ArrayList<NotificationInput>()
        if (remoteInputs.isNotEmpty()) {
            remoteInputs.toTypedArray()
        }
        // inputs is null, not an empty array, when there are no data-only inputs.
        val inputs = if (dataOnlyInputs.isNotEmpty()) dataOnlyInputs.toTypedArray() else null
        return NotificationAction(
            iconCompat,
            NotificationBuilder.limitLength(z),
            pi,
            Bundle(),
            inputs,
        )
    }

    /** 构建 TTS 播放通知。 */
    fun buildNotification(): Notification {
        val service = target as TtsMediaService
        val builder = NotificationBuilder(service, "tts_playback_channel")
        builder.contentTitle = NotificationBuilder.limitLength(service.getString(R.string.tts_notification_channel_name))
        builder.contentText =
            NotificationBuilder.limitLength(service.getString(R.string.tts_notification_channel_description))
        builder.notification.icon = R.drawable.ic_notification_small
        // An ongoing notification cannot be swiped away. Alert-once keeps repeated refreshes from
        // sounding or vibrating again.
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true)
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true)
        // Full content is shown on the lock screen.
        builder.visibility = Notification.VISIBILITY_PUBLIC
        val n = builder.build()
        return n
    }

    /** 判断调用方是否为 Instant App。 */
    fun isCallerInstantApp(): Boolean {
        val context = target as Context
        // A call from this app's own uid checks this app. Otherwise the caller's package is looked
        // up, giving false when the name cannot be resolved or instant apps are unsupported.
        return if (Binder.getCallingUid() == Process.myUid()) {
            AndroidUtils.checkInstantApp(context)
        } else if (ApiLevels.supportsInstantApps()) {
            val callingPackages = context.packageManager.getNameForUid(Binder.getCallingUid())
            if (callingPackages != null) {
                context.packageManager.isInstantApp(callingPackages)
            } else {
                false
            }
        } else {
            false
        }
    }

    fun notifyValueChanged2(x: AndroidComposeView, y: Int, z: AutofillValue) {
        val autofillManager = target as AutofillManager
        autofillManager.notifyValueChanged(x, y, z)
    }

    fun notifyViewEntered2(x: AndroidComposeView, y: Int, z: Rect) {
        val autofillManager = target as AutofillManager
        autofillManager.notifyViewEntered(x, y, z)
    }

    fun notifyViewExited2(x: AndroidComposeView, y: Int) {
        val autofillManager = target as AutofillManager
        autofillManager.notifyViewExited(x, y)
    }

    /** API 27+ 才通知可见性变化。 */
    fun notifyViewVisibilityChanged(x: View, y: Int, z: Boolean) {
        // Below API 27 the visibility change is not reported.
        if (Build.VERSION.SDK_INT >= 27) {
            AutofillCompat.notifyVisibilityChanged(x, target as AutofillManager, y, z)
        }
    }

    fun requestAutofill2(x: AndroidComposeView, y: Int, z: Rect) {
        val autofillManager = target as AutofillManager
        autofillManager.requestAutofill(x, y, z)
    }

    fun getAutofillId(): AutofillId {
        return AutofillIds.autofillIdOf(target)
    }
}
