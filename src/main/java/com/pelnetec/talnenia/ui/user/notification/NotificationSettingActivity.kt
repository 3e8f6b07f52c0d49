/*
 * Shows a single switch for receiving notifications. Its initial state comes from the stored
 * OpenNotificationStatus flag, which is true when it has never been saved. Changes go to a
 * ComponentDispatcher built with 2 and set as the slide listener, and this activity never writes
 * the preference itself.
 */
package com.pelnetec.talnenia.ui.user.notification

import android.os.Bundle
import app.tts4.BaseActivity
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.SlideSwitch
import app.prefs.PreferenceEditor
import components.ComponentDispatcher

class NotificationSettingActivity : BaseActivity() {
    private lateinit var messageSlideSwitch: SlideSwitch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) {
            return
        }
        setContentView(R.layout.activity_notification_setting_layout)
        messageSlideSwitch = findViewById(R.id.notification_setting_receive_SlideSwitch)
        // The switch state is read once in onCreate, so a change made to the preference elsewhere
        // while this screen is open is not shown.
        messageSlideSwitch.setState(
            PreferenceEditor.getInstance().sharedPreferences.getBoolean("OpenNotificationStatus", true)
        )
        messageSlideSwitch.setSlideListener(ComponentDispatcher(2))
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
