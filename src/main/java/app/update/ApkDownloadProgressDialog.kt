/*
 * Shows a centered dialog that can't be dismissed, whose progress bar and percentage label track a
 * download percentage passed to updateProgress.
 */
package app.update

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.ProgressBar
import android.widget.TextView
import app.dialog.GravityDialog
import com.pelnetec.talnenia.R

class ApkDownloadProgressDialog(context: Context, themeResId: Int) : GravityDialog(context, themeResId) {

    lateinit var progressBar: ProgressBar
    lateinit var percentTextView: TextView

    /**
     * Call only after onCreate has run, because the lateinit views are assigned there. The value
     * is clamped first, so 150 shows as 100%.
     */
    fun updateProgress(percent: Int) {
        progressBar.progress = percent.coerceIn(0, 100)
        percentTextView.text = "${progressBar.progress}%"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_apk_download_progress_layout)
        progressBar = findViewById<ProgressBar>(R.id.apk_download_progress_ProgressBar)
        percentTextView = findViewById<TextView>(R.id.apk_download_percent_TextView)

        applyGravity(Gravity.CENTER)
        // Neither tapping outside nor the back key dismisses it, so the dialog has to be closed
        // from code.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
