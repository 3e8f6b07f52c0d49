/*
 * Shows the help center list and an entry point for sending feedback. All loading goes to
 * HelpCenterCoroutine, built with this activity and a mode number: 0 from onCreate, 2 on every
 * onResume and 1 when a signed-in user taps the feedback text. Taps on that text are throttled
 * through lastClickTime. A signed-out user is sent to SSO login first, and the tap is replayed
 * afterwards.
 */
package com.pelnetec.talnenia.ui.user.feedback

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.ralterix.lib.widget.view.DotView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import app.tts4.BaseActivity
import app.tts4.CoroutineErrorHandler
import app.tts4.ErrorReporter2 as ErrorHandlers
import app.tts4.SdkInitializer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.store.StoreListAdapter
import app.feedback.HelpCenterCoroutine

class HelpCenterActivity : BaseActivity(), View.OnClickListener {

    lateinit var adapter: StoreListAdapter
    private lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var loadingProgressBar: ProgressBar
    private lateinit var feedbackTextView: TextView
    lateinit var flagDotView: DotView

    /**
     * Time of the last feedback launch; starting at 0 lets the first tap always pass the
     * one-second check.
     */
    private var lastClickTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) {
            return
        }

        setContentView(R.layout.activity_help_ceneter_layout)
        feedbackTextView = findViewById(R.id.help_center_i_will_feedback_TextView)
        loadingProgressBar = findViewById(R.id.help_center_loading_ProgressBar)
        flagDotView = findViewById(R.id.help_center_flag_DotView)
        dataRecyclerView = findViewById(R.id.help_center_data_RecyclerView)

        adapter = StoreListAdapter(9)
        dataRecyclerView.adapter = adapter

        // Only the progress bar is hidden on failure, so the spinner does not stay on screen.
        MainScope().launch(CoroutineErrorHandler {
            loadingProgressBar.visibility = View.GONE
        }) {
            // onCreate loads the help articles; onResume refreshes the new-reply dot.
            HelpCenterCoroutine(this@HelpCenterActivity, 0).run()
        }

        feedbackTextView.setOnClickListener(this)
    }

    override fun  onResume() {
        super<BaseActivity>.onResume()
        // Also runs on the first resume right after onCreate, so modes 0 and 2 both start when the
        // screen first appears.
        MainScope().launch(ErrorHandlers.defaultHandler) {
            HelpCenterCoroutine(this@HelpCenterActivity, 2).run()
        }
    }

    override fun onClick(view: View) {
        // Ignore repeated taps within one second
        if (view == feedbackTextView &&
            System.currentTimeMillis() - lastClickTime > 1000L
        ) {
            val accountApi = SdkInitializer.requireSdk().account
            if (!accountApi.session.isLoggedIn()) {
                // After login the callback clicks again, going through the same throttle and login
                // checks; lastClickTime was not updated on this path, so the replay is not
                // blocked.
                SSOLoginActivity.startLogin(this) {
                    feedbackTextView.performClick()
                }
                return
            }

            MainScope().launch(ErrorHandlers.defaultHandler) {
                HelpCenterCoroutine(this@HelpCenterActivity, 1).run()
            }
            // Stamped only after a launch, so taps that were sent to login do not start the
            // one-second window.
            lastClickTime = System.currentTimeMillis()
        }
    }
}
