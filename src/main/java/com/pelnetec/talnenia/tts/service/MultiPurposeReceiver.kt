package com.pelnetec.talnenia.tts.service

import app.sso.AccountVisibilitySync
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** 按 kind 将广播分发给不同目标的接收器。 */
class MultiPurposeReceiver : BroadcastReceiver {
    /**
     * kind selects both the onReceive branch and the type that target is cast to. A mismatched
     * pair fails with ClassCastException on the first broadcast.
     */
    val kind: Int
    val target: Any

    constructor(kind: Int, target: Any) : super() {
        this.kind = kind
        this.target = target
    }

    /**
     * intent may be null. Kind 2 uses !!, so a null intent throws there.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            0 -> {
                val service = target as TtsMediaService
                service.logPowerState("receiver:${intent?.action.orEmpty()}")
            }

            2 -> {
                val sync = target as AccountVisibilitySync
                val packageName = intent!!.data?.schemeSpecificPart.orEmpty()
                // sync runs only for packages listed in allowedPackages. Other package
                // broadcasts are ignored.
                if (sync.allowedPackages.containsKey(packageName)) {
                    sync.rebuildVisibility("package_added")
                }
            }
        }
    }
}
