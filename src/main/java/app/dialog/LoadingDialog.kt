package app.dialog

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.pelnetec.talnenia.R

class LoadingDialog(context: Context, themeId: Int) : GravityDialog(context, themeId) {
    lateinit var spinnerImageView: ImageView
    lateinit var contentTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading_layout)
        spinnerImageView =  findViewById(R.id.loading_progress_ImageView)
        contentTextView =  findViewById(R.id.loading_content_TextView)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Starts on every focus change, including focus loss. A null background is skipped, but any
     * other drawable type throws ClassCastException.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        val frameAnimation = spinnerImageView.background as AnimationDrawable?
        frameAnimation?.start()
    }
}
