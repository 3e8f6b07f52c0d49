/*
 * Shows a progress layout with a caption that callers change through setTitle once the dialog has
 * been created.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import app.tts4.BaseActivity
import com.pelnetec.talnenia.R

class LoadingDialog2(activity: BaseActivity) : Dialog(activity, R.style.DialogStyle) {
    lateinit var titleTextView: TextView
    /**
     * A new overload taking String, so calls with a String land here and write the caption view,
     * not the window title. Before onCreate, the lateinit field throws
     * UninitializedPropertyAccessException.
     */
    fun setTitle(str: String) {
        titleTextView.text = str
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_loading_progress_layout)
        val progressBar = this.findViewById<ProgressBar>(R.id.dialog_loading_ProgressBar)
        this.titleTextView = this.findViewById(R.id.dialog_loading_desc_TextView)
    }
}
