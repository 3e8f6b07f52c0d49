package com.ralterix.lib.image.multiple

/** Told the path of the image that [ImageChooseActivity] took, chose or cropped. */
interface ImageChooseCallback {
    fun onImageChosen(path: String)
}
