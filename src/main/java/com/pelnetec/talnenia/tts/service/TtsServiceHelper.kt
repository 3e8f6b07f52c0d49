/*
 * Wraps three platform calls behind one holder whose target is cast to a different type in each
 * method: TtsMediaService to create the notification channel, Context to look up package info, and
 * AutofillManager to commit autofill. A target of the wrong type makes the cast throw
 * ClassCastException, so each instance can only serve the methods that match what it was built
 * with.
 */
package com.pelnetec.talnenia.tts.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.autofill.AutofillManager
import com.pelnetec.talnenia.R

/**
 * 针对服务、Context 与 AutofillManager 的辅助操作集合。
 */
class TtsServiceHelper(val target: Any) {

    /** 创建 TTS 播放通知渠道（API 26+）。 */
    fun createNotificationChannel2() {
        val service = target as TtsMediaService
        // Below API 26 nothing is created, because notification channels do not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = service.getString(R.string.tts_notification_channel_name)
            val descriptionText = service.getString(R.string.tts_notification_channel_description)
            // Low importance makes the channel's notifications silent, and the badge is also
            // turned off.
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel("tts_playback_channel", name, importance).apply {
                description = descriptionText
                setShowBadge(false)
            }
            val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel again with an existing ID updates its name and description
            // instead of adding a second channel.
            notificationManager.createNotificationChannel(channel)
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfo2(x: Int, y: String): PackageInfo {
        val context = target as Context
        // The argument order is swapped for PackageManager: y is the package name and x the flags.
        // An unknown package throws NameNotFoundException.
        return context.packageManager.getPackageInfo(y, x)
    }

    fun commitAutofill() {
        val autofillManager = target as AutofillManager
        autofillManager.commit()
    }
}
