/*
 * Shows a dimmed, full-screen guide dialog whose image sits lower by the topMargin the caller
 * passes in. The OK button or a back press closes it. The lateinit views are assigned in onCreate
 * before any other use.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.pelnetec.talnenia.R

class SearchFilterGuideDialog(context: Context, private val topMargin: Int) : GravityDialog(context, 0) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_search_filter_guide_layout)
        guideImageView = findViewById(R.id.dialog_search_guide_imageView)
        okButton = findViewById(R.id.dialog_search_guide_ok_Button)
        // The cast assumes the image's parent is a LinearLayout, and the params are written back
        // so the new margin takes effect.
        val layoutParams = guideImageView.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = topMargin
        guideImageView.layoutParams = layoutParams
        okButton.setOnClickListener { dismiss() }
        applyGravity(Gravity.CENTER)
        setCancelable(true)
    }

    /**
     * Whatever gravity is passed, the window is centered, full size, dimmed behind and shown with
     * no window animation.
     */
    override fun applyGravity(gravity: Int) {
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        window!!.setWindowAnimations(0)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window!!.attributes = params
    }

    private lateinit var guideImageView: ImageView
    private lateinit var okButton: Button
}
