package com.ralterix.lib.swipeBack

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

/**
 * Gives an activity the swipe-back gesture: [onActivityCreate] prepares the window and the
 * [swipeBackLayout], [onPostActivityCreate] moves the activity's content into it.
 */
class SwipeBackHelper(private val activity: Activity) {

    var swipeBackLayout: SwipeBackLayout? = null
        private set

    fun onActivityCreate() {
        activity.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        activity.window.decorView.background = null
        swipeBackLayout = SwipeBackLayout(activity)
    }

    fun onPostActivityCreate() {
        swipeBackLayout?.attachToActivity(activity)
    }
}
