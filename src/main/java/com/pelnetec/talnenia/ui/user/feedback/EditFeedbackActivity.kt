/*
 * Lets the user pick a feedback tag, type a message and submit it. onCreate wires the views, reads
 * the entrance from the intent and loads that entrance's tags through the SDK feedback API.
 * setItems records whether any tags arrived and shows the retry text when none did.
 * updateSubmitState gates the submit button on shared state: not submitting, tags present and
 * non-blank text, and every change to that state calls it. On submit, onClick builds a
 * FeedbackSaveEntity from the selected tag and the text, sets submitting and shows the dialog
 * before the request, then finishes the activity on success or restores the button on failure.
 */
package com.pelnetec.talnenia.ui.user.feedback

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.bumptech.glide.e_2
import com.pelnetec.talnenia.R
import app.feedback.FeedbackTypeAdapter
import app.tts4.BaseActivity
import app.tts4.CoroutineErrorHandler
import app.tts4.SdkInitializer
import app.compat.AndroidUtils
import app.constants.ChargeSource as FeedbackEntrance
import app.dialog.LoadingDialog
import com.pelnetec.talnenia.entity.feedback.FeedbackSaveEntity
import com.pelnetec.talnenia.entity.feedback.FeedbackTagEntity
import kotlinx.coroutines.launch
import app.epub.ValueDispatcher
import ui.toast.ToastUtils

class EditFeedbackActivity : BaseActivity(), View.OnClickListener {
    private lateinit var typeRecyclerView: CustomRecyclerView
    private lateinit var tagRetryTextView: TextView
    private lateinit var contentEditText: EditText
    private lateinit var submitButton: Button
    internal lateinit var progressDialog: LoadingDialog
    /**
     * Default entrance until onCreate or onNewIntent reads one from the intent; its type value is
     * sent both when loading tags and when saving.
     */
    private var feedbackType = FeedbackEntrance.FROM_USER

    private lateinit var itemAdapter: FeedbackTypeAdapter
    /**
     * Set only by setItems; it stays false while tags load or after a failed load, which keeps
     * submit disabled.
     */
    private var hasItems = false
    /**
     * True from the start of a submit until its request fails; onClick and updateSubmitState both
     * read it to block a second submission.
     */
    internal var submitting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning before setContentView leaves every lateinit view uninitialised on this path.
        if (redirectIfRestricted()) {
            return
        }

        setContentView(R.layout.activity_feedback_content_layout)

        typeRecyclerView = findViewById(R.id.feedback_type_RecyclerView)
        tagRetryTextView = findViewById(R.id.feedback_type_retry_TextView)
        contentEditText = findViewById(R.id.feedback_input_content_EditText)
        submitButton = findViewById(R.id.feedback_submit_Button)

        feedbackType = ValueDispatcher.feedbackEntranceFrom(intent)

        val dialogBuilder = e_2.loadingDialogOptions(this)
        dialogBuilder.d = AndroidUtils.getAppString(R.string.in_sending)
        progressDialog = LoadingDialog(dialogBuilder)

        itemAdapter = FeedbackTypeAdapter()
        typeRecyclerView.adapter = itemAdapter
        submitButton.setOnClickListener(this)
        tagRetryTextView.setOnClickListener(this)

        contentEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Re-evaluates the button on each edit, so typing the first non-space character
            // enables it and clearing the text disables it again.
            override fun afterTextChanged(s: Editable?) {
                updateSubmitState()
            }
        })

        // hasItems is still false here, so the button starts disabled until tags arrive.
        updateSubmitState()
        loadTypes()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Only the entrance changes; tags already shown are not reloaded, so the new type is used
        // by the next load or submit.
        feedbackType = ValueDispatcher.feedbackEntranceFrom(intent)
    }

    private fun loadTypes() {
        tagRetryTextView.visibility = View.GONE
        // Any failure becomes setItems(null), which shows the retry text rather than an empty list
        // with no way back.
        lifecycleScope.launch(CoroutineErrorHandler { setItems(null) }) {
            setItems(SdkInitializer.requireSdk().feedbackApi.feedbackTags(feedbackType.type))
        }
    }

    internal fun setItems(rows: List<Any?>?) {
        // Null and an empty list both count as no tags, so an empty response shows retry and keeps
        // submit disabled.
        hasItems = !rows.isNullOrEmpty()
        // Resetting to the first row stops an index left from an earlier, longer list from
        // pointing past the new one.
        itemAdapter.selectedPosition = 0
        itemAdapter.setItems(rows?.toMutableList())
        tagRetryTextView.visibility = if (hasItems) View.GONE else View.VISIBLE
        updateSubmitState()
    }

    internal fun updateSubmitState() {
        // Example: with tags loaded and text "   ", the button stays disabled, because isBlank
        // treats whitespace-only text as empty.
        submitButton.isEnabled = !submitting && hasItems && !contentEditText.text.isBlank()
    }

    override fun onClick(view: View) {
        if (view == tagRetryTextView) {
            loadTypes()
            return
        }

        if (view != submitButton || submitting) {
            return
        }

        // Whitespace-only text shows a toast here instead of being sent.
        if (contentEditText.text.trim().isEmpty()) {
            ToastUtils.showShortToast(R.string.please_input_feedback_content)
            return
        }

        // Nothing is sent when the adapter has no item at the selected position.
        val selected = itemAdapter.getItemAt(itemAdapter.selectedPosition) as FeedbackTagEntity?
        if (selected == null) {
            return
        }

        val saveEntity = FeedbackSaveEntity()
        saveEntity.entrance = feedbackType.type
        // Only the one selected tag is sent, wrapped in a one-element list.
        saveEntity.tagIdList = arrayListOf(selected.tagId)
        saveEntity.messageText = contentEditText.text.toString()

        // Set before the launch, so a tap during the request returns early at the submitting
        // check.
        submitting = true
        updateSubmitState()
        progressDialog.show()
        // On failure, submitting is cleared and the dialog dismissed so the user can retry; on
        // success submitting stays true, since the activity finishes.
        lifecycleScope.launch(CoroutineErrorHandler {
            submitting = false
            updateSubmitState()
            progressDialog.dismiss()
        }) {
            SdkInitializer.requireSdk().feedbackApi.submitFeedback(saveEntity)
            progressDialog.dismiss()
            finish()
        }
    }
}
