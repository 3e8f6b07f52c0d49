/*
 * Adds swipe-to-go-back to activities by creating a SwipeBackHelper in onCreate and running its
 * post-create step in onPostCreate. getSwipeBackLayout and setGestureEnabled reach the helper's
 * layout, and do nothing before onCreate while the helper is null.
 */
package com.ralterix.lib.base

import android.os.Bundle
import com.ralterix.lib.swipeBack.SwipeBackHelper
import com.ralterix.lib.swipeBack.SwipeBackLayout

/**
 * 说明:具有通用的一些属性
 * 1.左滑后回退的效果
 */
open class BaseActivity : BaseRootActivity(){

    private var swipeBackHelper: SwipeBackHelper? = null

    fun getSwipeBackLayout(): SwipeBackLayout? {
        return swipeBackHelper?.swipeBackLayout
    }

    fun setGestureEnabled(b: Boolean) {
        getSwipeBackLayout()?.setEnableGesture(b)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        swipeBackHelper = SwipeBackHelper(this)
        swipeBackHelper?.onActivityCreate()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        swipeBackHelper?.onPostActivityCreate()
    }

}
