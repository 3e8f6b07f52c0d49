/*
 * Shows the string from the launching intent's "BookContents" extra in a single text view, after
 * returning early when redirectIfRestricted() reports true.
 */
package com.pelnetec.talnenia.ui.store

import android.os.Bundle
import android.widget.TextView
import app.tts4.BaseActivity
import com.pelnetec.talnenia.R

class ContentsActivity : BaseActivity() {
    lateinit var detailTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_book_contents_layout)
        detailTextView = findViewById<TextView>(R.id.book_contents_details_TextView)
        val contents = getIntent().getStringExtra("BookContents")
        detailTextView.text = contents
    }
}
