package com.pelnetec.talnenia.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.tts4.BaseActivity
import com.pelnetec.talnenia.ui.home.HomeMainActivity

/**
 * Developer screen for trying deep links (its entry on the home store is hidden): the link typed
 * in is handed to the home screen as a VIEW intent, the way an outside link arrives.
 */
class TestDeeplinkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val linkEditText = EditText(this).apply { hint = "https://" }
        val openButton = Button(this).apply { text = "Open" }
        openButton.setOnClickListener {
            val link = linkEditText.text.toString().trim()
            if (link.isNotEmpty()) {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(link), this, HomeMainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(linkEditText)
            addView(openButton)
        })
    }
}
