/*
 * Routes an entry into the app: if startup is initialized it opens the main activity, otherwise it
 * flags a pending full-player open and starts the package's launch intent; in both cases it
 * finishes itself.
 */
package com.pelnetec.talnenia.tts.ui

import android.app.Activity
import android.os.Bundle
import app.integrity.AppStartupState
import app.navigation.MainActivityIntents
import app.tts2.TtsUiCoordinator

class TtsNotificationRouterActivity : Activity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppStartupState.isInitialized()) {
            // An activity that is already finishing starts nothing here.
            if (!isFinishing) {
                startActivity(MainActivityIntents.create(this))
                finish()
            }
            return
        }
        TtsUiCoordinator.pendingFullPlayerOpen.set(true)
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            startActivity(launchIntent)
        }
        finish()
    }
}
