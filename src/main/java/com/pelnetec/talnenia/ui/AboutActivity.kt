/*
 * Builds the about screen: it shows the version name, underlines the protocol and privacy links,
 * and passes taps on the version, logo, protocol and privacy views to AboutClickListener, each
 * tagged with its own index.
 */
package com.pelnetec.talnenia.ui

import android.graphics.Paint
import android.os.Bundle
import android.widget.TextView
import app.tts4.BaseActivity
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.pelnetec.talnenia.R
import app.core2.AboutClickListener
import app.util9.AppUtil

class AboutActivity : BaseActivity() {

    lateinit var versionTextView: TextView
    lateinit var protocolTextView: TextView
    lateinit var privacyTextView: TextView
    @JvmField var versionClickCount = 0
    @JvmField var logoClickCount = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true, setup stops here and every lateinit view stays unassigned.
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_about_layout)

        versionTextView = findViewById(R.id.about_version_TextView)
        protocolTextView = findViewById(R.id.about_protocol_TextView)
        privacyTextView = findViewById(R.id.about_privacy_TextView)
        val copyrightTextView: TextView = findViewById(R.id.about_copyright_TextView)

        // A version name of 1.2.3 is shown as V1.2.3.
        versionTextView.setText("V%s".format(AppUtil.getVersionName()))
        versionTextView.setOnClickListener(AboutClickListener(this, 0))


        val logoView = findViewById<GroupImageTextLayout>(R.id.about_logo_Layout)
        logoView.setOnClickListener(AboutClickListener(this, 1))

        // OR-ing keeps the existing paint flags and only adds underlining.
        protocolTextView.paintFlags = protocolTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        privacyTextView.paintFlags = privacyTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        protocolTextView.setOnClickListener(AboutClickListener(this, 2))
        privacyTextView.setOnClickListener(AboutClickListener(this, 3))

    }
}
