/*
 * Lists the user's feedback entries and opens EditFeedbackActivity to add a new one. onCreate
 * binds the list and the button and attaches a StoreListAdapter. The data are fetched each time
 * the screen resumes, and loadJob holds the running fetch so that onPause can cancel it. A click
 * on the button starts the edit screen with the FROM_USER source type in the feedbackEntrance
 * extra.
 */
package com.pelnetec.talnenia.ui.user.feedback

import app.store.StoreListAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2 as CoroutineErrorHandlers
import app.tts4.SdkInitializer
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import app.constants.ChargeSource
import com.pelnetec.talnenia.entity.feedback.FeedbackSaveEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class UserFeedbackListActivity : BaseActivity(), View.OnClickListener {
    private lateinit var dataRecyclerView: CustomRecyclerView
    private lateinit var feedbackButton: Button
    private lateinit var feedbackAdapter: StoreListAdapter
    private var loadJob: Job? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) {
            return
        }
        setContentView(R.layout.activity_my_feedback_layout)

        dataRecyclerView = findViewById(R.id.my_feedback_data_RecyclerView)
        feedbackButton = findViewById(R.id.my_feedback_new_problem_Button)

        val ds = FeedbackSaveEntity()

        feedbackAdapter = StoreListAdapter(10)
        dataRecyclerView.apply {
            adapter = feedbackAdapter
        }

        feedbackButton.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The load is cancelled in onPause and started again on the next resume.
        loadJob = MainScope().launch(CoroutineErrorHandlers.defaultHandler) {
            // A null result from myFeedbackList reaches setItems as null. A non-null list is first
            // copied into a MutableList<Any?>.
            feedbackAdapter.setItems(SdkInitializer.requireSdk().feedbackApi.myFeedbackList()?.toMutableList<Any?>())
        }
    }

    override fun onPause() {
        // Because loadJob is set back to null, a later pause with no fetch running does nothing
        // through the safe call.
        loadJob?.cancel()
        loadJob = null
        super.onPause()
    }

    override fun onClick(view: View?) {
        when (view) {
            feedbackButton -> {
                val entrance = ChargeSource.FROM_USER
                // The extra carries entrance.type, not the ChargeSource value itself.
                val intent = Intent(this, EditFeedbackActivity::class.java).putExtra("feedbackEntrance", entrance.type)
                startActivity(intent)
            }
        }
    }

    companion object {
        private const val DEFAULT_INT = 0
    }
}
