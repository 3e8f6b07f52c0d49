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
    private var message: String? = null

    /** Options of a loading dialog, as com.bumptech.glide.e_2.loadingDialogOptions hands them out. */
    class Builder(@JvmField val context: Context) {
        /** Whether back cancels the dialog. */
        @JvmField
        var a = true

        /** Whether a touch outside the dialog cancels it. */
        @JvmField
        var b = true

        /** The text under the spinner; null keeps the layout's text. */
        @JvmField
        var d: String? = null
    }

    constructor(builder: Builder) : this(builder.context, 0) {
        // Touch-outside first: turning it on also makes the dialog cancelable, which a then decides.
        setCanceledOnTouchOutside(builder.b)
        setCancelable(builder.a)
        message = builder.d
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading_layout)
        spinnerImageView =  findViewById(R.id.loading_progress_ImageView)
        contentTextView =  findViewById(R.id.loading_content_TextView)
        message?.let { contentTextView.text = it }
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
