package com.microsoft.clarity.j4

import com.pelnetec.talnenia.R

/** The base library's transition animations, as BaseRootActivity names them. */
object TransitionAnims {
    /** The screen that stays keeps still. */
    @JvmField val stay = R.anim.base_anim_normal

    /** The new screen slides in from the right. */
    @JvmField val slideInRight = R.anim.base_slide_in_right

    /** The closing screen slides out to the right. */
    @JvmField val slideOutRight = R.anim.base_slide_out_right
}
