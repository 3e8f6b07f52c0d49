package com.pelnetec.talnenia.ui.read

import android.view.View
import com.youth.banner.adapter.BannerAdapter

/** Members of AdapterClickListener that nothing in the app calls; moved out unchanged: they need the Banner library's internals (nothing builds mode 1). */
private class AdapterClickListenerPending(private val target: Any, private val index: Int, private val mode: Int) {
    fun onClick(v: View?) {
        when (mode) {
            1 -> {
                BannerAdapter.a(target as BannerAdapter<*, *>, index, v)
            }
        }
    }
}
