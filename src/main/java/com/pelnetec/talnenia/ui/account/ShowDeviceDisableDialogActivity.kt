/*
 * A transparent, titleless activity whose only content is a message dialog saying the device is
 * disabled. The dialog has no cancel button and cannot be dismissed by back or outside taps, so
 * confirm is the only way out. Confirm finishes the activity.
 */
package com.pelnetec.talnenia.ui.account

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Window
import androidx.core.content.ContextCompat
import app.tts4.BaseActivity
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R

class ShowDeviceDisableDialogActivity : BaseActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) {
            return
        }
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(R.color.transparent)
        setContentView(R.layout.activity_transfer_layout)
        val builder = d_2.createDefaultOptions(this)
        builder.setMessage(R.string.device_disable_dialog_text)
        builder.messageHeight = 120
        builder.confirmTextColor = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.color_blue_0644A0))
        builder.hideCancelButton()
        // With both flags off, back presses and outside taps do nothing, leaving confirm as the
        // only exit.
        builder.cancelable = false
        builder.canceledOnTouchOutside = false
        val closeAction = { finish() }
        builder.onConfirm = { closeAction() }
        builder.show()
    }


    /**
     * Entry and exit both use base_anim_normal for both halves of the transition.
     */
    override fun animateIn() {
        overridePendingTransition(R.anim.base_anim_normal, R.anim.base_anim_normal)
    }

    override fun animateOut() {
        overridePendingTransition(R.anim.base_anim_normal, R.anim.base_anim_normal)
    }

}
