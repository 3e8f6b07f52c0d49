/*
 * A small bar with two choices. "Back" passes lastReadProgress to the listener with the tag
 * TAG_SCOPE_FINISH and then hides the bar. "Stay" only hides it. Callers set lastReadProgress
 * before the bar is used; if they don't, null is passed.
 */
package com.pelnetec.talnenia.ui.read.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.microsoft.clarity.listener.OnViewClickListener
import com.microsoft.clarity.model.ReadProgress
import com.microsoft.clarity.resources.Ids
import com.microsoft.clarity.resources.Layouts

class OptionLinkJumpBackLayout(context: Context, attrs: AttributeSet?) :
        RelativeLayout(context, attrs), View.OnClickListener {

    lateinit var backTextView: TextView
    lateinit var stayTextView: TextView

    var onViewClickListener: OnViewClickListener? = null
    var lastReadProgress: ReadProgress? = null

    init {
        inflate(context, Layouts.option_link_jump_back_layout, this)
        backTextView = findViewById(Ids.back_text_view)
        stayTextView = findViewById(Ids.stay_text_view)
        backTextView.setOnClickListener(this)
        stayTextView.setOnClickListener(this)
    }

    fun setBackTitle(content: String) {
        backTextView.text = content
    }

    override fun onClick(view: View?) {
        if (view === backTextView) {
            // The bar hides itself after notifying, so a listener that shows it again in the
            // callback will still see it hidden.
            onViewClickListener?.onViewClick(view, "TAG_SCOPE_FINISH", lastReadProgress)
            visibility = GONE
        } else if (view === stayTextView) {
            visibility = GONE
        }
    }
}
