/*
 * Shows a developer settings screen that writes an edited number into the static sleepTime and
 * shows the current API environment. The value lives in the companion object, so it outlives this
 * screen and other code can read it without an instance.
 */
package com.pelnetec.talnenia.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import android.widget.TextView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.RootActivity
import app.tts4.TtsConfig
import common.base.lib.tools.watcher.SimpleTextWatcher

class DevelopConfigActivity : RootActivity() {

    companion object {
        // 休眠时间
        var sleepTime = 0L

        /**
         * Starts the screen with no extras, because everything it needs is read from static state.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DevelopConfigActivity::class.java))
        }
    }

    lateinit var sleepTimeEditText: EditText
    lateinit var apiEnvironmentTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_develop_config_layout)
        sleepTimeEditText = findViewById(R.id.develop_config_download_sleep_time_EditText)
        apiEnvironmentTextView = findViewById(R.id.develop_config_api_environment_TextView)

        // The watcher writes straight into the companion field, so closing the screen keeps the
        // last parsed value.
        sleepTimeEditText.addTextChangedListener(SleepTimeWatcher())

        // Maps the enum position rather than its name: ordinal 0 shows "Debug", 1 shows "Release",
        // and any further constant shows blank text.
        apiEnvironmentTextView.text = when (TtsConfig.ENVIRONMENT.ordinal) {
            0 -> "Debug"
            1 -> "Release"
            else -> ""
        }
    }

    private class SleepTimeWatcher : SimpleTextWatcher() {
        /**
         * Empty text resets sleepTime to 0; any other text is parsed whole as a Long, and text that
         * is not a plain integer in the Long range also sets 0.
         */
        override fun afterTextChanged(s: Editable) {
            if (s.isEmpty()) {
                sleepTime = 0
            } else {
                sleepTime = s.toString().toLongOrNull() ?: 0
            }
        }
    }

}
