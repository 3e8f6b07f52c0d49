/*
 * Each property reads a view id from the com.pelnetec.talnenia R class, so code in this library
 * package reaches those ids through one object.
 */
package com.ralterix.lib.image

import com.pelnetec.talnenia.R

/** The view ids of the image chooser's layout. */
object ImageIds {
    val image_choose_mask_View = R.id.image_choose_mask_View
    val image_choose_container_layout = R.id.image_choose_container_layout
    val image_choose_camera_Button = R.id.image_choose_camera_Button
    val image_choose_album_Button = R.id.image_choose_album_Button
    val image_choose_cancel_Button = R.id.image_choose_cancel_Button
}
