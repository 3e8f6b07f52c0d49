/*
 * Lays out RecyclerView items with flexbox rules and turns every incoming layout params object
 * into flexbox item params. Each of the three branches builds the item params from the given
 * params and applies the same grow, shrink, align, basis and max size values. With grow 0 and
 * shrink 1, items never expand to fill spare space but may shrink when a line is too narrow.
 */
package com.ralterix.lib.widget.view

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.FlexboxLayoutManager.LayoutParams as FlexItemLayoutParams

class FilterFlexboxLayoutManager(context: Context, flexDirection: Int, flexWrap: Int)
  : FlexboxLayoutManager(context, flexDirection, flexWrap) {

  // custom flexbox layout params
  override fun generateLayoutParams(lp: ViewGroup.LayoutParams?): RecyclerView.LayoutParams {
    // The branch only picks which FlexItemLayoutParams constructor overload is used.
    // RecyclerView.LayoutParams is itself a MarginLayoutParams, so it must be tested first.
    return when (lp) {
      is RecyclerView.LayoutParams -> {
        FlexItemLayoutParams(lp).apply {
          flexGrow = 0F
          flexShrink = 1F
          alignSelf = -1
          flexBasisPercent = -1f
          maxWidth = 16777215
          maxHeight = 16777215

        }
      }
      is ViewGroup.MarginLayoutParams -> {
        FlexItemLayoutParams(lp).apply {
          flexGrow = 0F
          flexShrink = 1F
          alignSelf = -1
          flexBasisPercent = -1f
          maxWidth = 16777215
          maxHeight = 16777215

        }
      }
      else -> {
        FlexItemLayoutParams(lp).apply {
          flexGrow = 0F
          flexShrink = 1F
          alignSelf = -1
          flexBasisPercent = -1f
          maxWidth = 16777215
          maxHeight = 16777215

        }
      }
    }
  }



}
