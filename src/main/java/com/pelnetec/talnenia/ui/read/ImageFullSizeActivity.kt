package com.pelnetec.talnenia.ui.read

import android.os.Bundle
import android.widget.ImageView
import app.tts4.BaseActivity
import com.bumptech.glide.Glide
import com.pelnetec.talnenia.R

/**
 * Shows one image of a book full size on black: the "imageUrl" extra, a file path or URL. A tap
 * closes it; without an image it closes at once.
 */
class ImageFullSizeActivity : BaseActivity() {

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_normal, R.anim.anim_scale_alpha_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        val imageUrl = intent.getStringExtra("imageUrl").orEmpty()
        if (imageUrl.isEmpty()) {
            finish()
            return
        }
        setContentView(R.layout.activity_image_full_size)
        val imageView = findViewById<ImageView>(R.id.image_full_size_ImageView)
        Glide.with(this).load(imageUrl).into(imageView)
        imageView.setOnClickListener { finish() }
    }

    companion object {
        /** Compose's stability marker of this class; ScopedCloseable reads it before posting to the screen. */
        @JvmField
        val initialValue: Int = 0
    }
}
