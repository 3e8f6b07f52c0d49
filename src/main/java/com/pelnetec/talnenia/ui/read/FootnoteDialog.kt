package com.pelnetec.talnenia.ui.read

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import app.dialog.GravityDialog
import com.pelnetec.talnenia.R

/**
 * Bottom dialog that shows the text of one footnote. A long press on the text copies it
 * (ContentLongClickListener.TYPE_FOOT_NODE).
 */
class FootnoteDialog(context: Context, mode: Int) : GravityDialog(context, mode) {
    val contentTextView: TextView = TextView(context)

    /** Id of the footnote shown, or -1 before [showFootnote]. */
    var footnoteId: Int = -1
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        contentTextView.setPadding(padding, padding, padding, padding)
        contentTextView.textSize = 16f
        contentTextView.setOnLongClickListener(
            ContentLongClickListener(ContentLongClickListener.TYPE_FOOT_NODE, this)
        )
        val scroll = ScrollView(context)
        scroll.setBackgroundResource(R.drawable.shape_white_conner_8dp_top_bg)
        scroll.addView(
            contentTextView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        setContentView(scroll)
        setCanceledOnTouchOutside(true)
        applyGravity(Gravity.BOTTOM)
    }

    /** Shows [text] as the content of footnote [id]; call after show(). */
    fun showFootnote(id: Int, text: String) {
        footnoteId = id
        contentTextView.text = text
    }
}
