package com.pelnetec.talnenia.base

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.pelnetec.talnenia.R

/**
 * The only screen shown while the runtime is restricted (AppStartupState): it says so and
 * offers nothing else. Not a BaseActivity, so it runs none of the app's start-up work.
 */
class RuntimeRestrictedActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.runtime_restricted_message)
            gravity = Gravity.CENTER
            val padding = (24 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        })
    }
}
