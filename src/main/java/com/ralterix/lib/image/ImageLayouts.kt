package com.ralterix.lib.image

import com.pelnetec.talnenia.R

/** The layouts of the image chooser. */
object ImageLayouts {
    val activity_multiple_image_select_layout = R.layout.activity_multiple_image_select_layout
}
