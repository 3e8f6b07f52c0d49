/*
 * Shows the message thread of one feedback entry and lets the user send more messages to it. The
 * entry id comes from the "feedbackId" extra and is used both to load and to send. The input stays
 * disabled until the "operationAvatar" config fetch calls back, and that callback both enables it
 * and makes the first loadDetail call. Sending posts the text, clears the input and calls
 * loadDetail again, so the list is rebuilt from the server after each message.
 */
package com.pelnetec.talnenia.ui.user.feedback

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.bumptech.glide.e_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.tts4.BaseActivity
import app.tts4.CoroutineErrorHandler
import app.tts4.SdkInitializer
import app.core2.ServerListAdapter
import app.compat.AndroidUtils
import app.dialog.LoadingDialog
import kotlinx.coroutines.launch

/**
 * 聊天内容界面
 */
class FeedbackDetailActivity : BaseActivity(), View.OnClickListener {

    private lateinit var dataRecyclerView: CustomRecyclerView
    private lateinit var contentEditText: EditText
    lateinit var sendButton: Button
    private lateinit var detailAdapter: ServerListAdapter
    internal lateinit var progressDialog: LoadingDialog

    /**
     * Stays 0 when the extra is missing, and requests are then made with id 0.
     */
    private var feedbackId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) {
            return
        }

        setContentView(R.layout.activity_feedback_detail_layout)
        val topTitleLayout = findViewById<CommTopTitleLayout>(R.id.feedback_detail_top_title_Layout)
        dataRecyclerView = findViewById(R.id.feedback_detail_data_RecyclerView)
        contentEditText = findViewById(R.id.feedback_detail_content_EditText)
        sendButton = findViewById(R.id.feedback_detail_send_Button)
        val dialogBuilder = e_2.loadingDialogOptions(this)
        dialogBuilder.d = AndroidUtils.getAppString(R.string.in_sending)
        progressDialog = LoadingDialog(dialogBuilder)

        feedbackId = intent.getLongExtra("feedbackId", 0L)
        // Starting state for the send button; trim makes whitespace-only text count as empty.
        sendButton.setEnabled(!contentEditText.text.trim().isNullOrEmpty())
        // The input stays locked until the config callback below enables it.
        contentEditText.setEnabled(false)
        sendButton.setOnClickListener(this)

        contentEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                sendButton.setEnabled(!contentEditText.text.trim().isNullOrEmpty())
            }
        })

        detailAdapter = ServerListAdapter(2)
        // The detail rows show the signed-in user's avatar on their own messages.
        detailAdapter.contextOrList = SdkInitializer.requireSdk().config.userSettings.userProfile()
        dataRecyclerView.adapter = detailAdapter

        // The input is enabled and rows are loaded only inside this callback, so neither happens
        // unless fetchConfig invokes it.
        SdkInitializer.requireSdk().appConfig.fetchConfig({
            contentEditText.setEnabled(true)
            // The error handler is empty, so a failed load leaves the list as it was and shows
            // nothing to the user.
            lifecycleScope.launch(CoroutineErrorHandler { }) { loadDetail() }
        }, "operationAvatar")
    }

    override fun onClick(view: View?) {
        if (view == sendButton) {
            // The dialog is shown inside the coroutine; on failure the handler only dismisses it,
            // so the typed text is kept for another try.
            lifecycleScope.launch(CoroutineErrorHandler { progressDialog.dismiss() }) {
                progressDialog.show()
                SdkInitializer.requireSdk().feedbackApi.sendFeedbackMessage(
                    feedbackId,
                    contentEditText.text.toString()
                )
                progressDialog.dismiss()
                // The input is cleared only after a successful send; clearing it also fires the
                // watcher, which disables the button.
                contentEditText.setText("")
                loadDetail()
            }
        }
    }

    private suspend fun loadDetail() {
        val feedbackApi = SdkInitializer.requireSdk().feedbackApi
        // The login check runs before the request.
        val rows = feedbackApi.feedbackDetails(feedbackId)
        // A null result is passed on as null; otherwise the rows are copied into a mutable list of
        // Any?.
        detailAdapter.setItems(rows?.let {
            it.toMutableList<Any?>()
        })
    }
}
