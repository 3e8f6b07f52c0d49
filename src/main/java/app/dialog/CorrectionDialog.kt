/*
 * Shows a full-width, centered correction dialog whose list is backed by a ServerListAdapter and
 * whose two buttons both end in dismissal. onCreate inflates the layout, masks the window from
 * Clarity, and wires the buttons and the adapter. It then styles the window: centered, matching
 * the parent's width, height following the content, background dimmed to 0.4, and a transparent
 * window background so the layout draws its own shape. Fill the adapter only after show() has run
 * onCreate, because dataAdapter is created there and reading it earlier throws.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.core2.ServerListAdapter
import app.tts4.CoroutineErrorHandler
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.microsoft.clarity.Clarity
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.feedback.CorrectionParamsEntity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class CorrectionDialog(context: Context) : Dialog(context), View.OnClickListener {



    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var dataAdapter: ServerListAdapter
    lateinit var cancelButton: Button
    lateinit var submitButton: Button
    var correctionParams: CorrectionParamsEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_correction_layout)
        if (window != null) {
            // Hide the dialog's content from Clarity recordings
            Clarity.maskView(window!!.decorView)
        }
        dataRecyclerView = findViewById(R.id.correction_data_RecyclerView)
        cancelButton = findViewById(R.id.correction_cancel_Button)
        submitButton = findViewById(R.id.correction_submit_Button)
        cancelButton.setOnClickListener(this)
        submitButton.setOnClickListener(this)
        dataAdapter = ServerListAdapter()
        dataRecyclerView.adapter = dataAdapter
        val activity = window!!.attributes
        activity.gravity = Gravity.CENTER
        activity.width = ViewGroup.LayoutParams.MATCH_PARENT
        activity.height = ViewGroup.LayoutParams.WRAP_CONTENT
        activity.dimAmount = 0.4f
        window!!.setWindowAnimations(R.style.centerDialogWindowAnim)
        window!!.setAttributes(activity)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }


    /**
     * Submit with a null or empty item list dismisses at once; otherwise dismissal is launched as
     * a coroutine on MainScope, so it runs on the main thread under CoroutineErrorHandler.
     */
    override fun onClick(v: View) {
        when (v) {
            cancelButton -> {
                dismiss()
            }
            submitButton -> {
                if (dataAdapter.items.isNullOrEmpty()) {
                    // 无数据
                    dismiss()
                } else {
                    MainScope().launch(CoroutineErrorHandler { }) {
                        dismiss()
                    }
                }
            }
        }
    }
}
