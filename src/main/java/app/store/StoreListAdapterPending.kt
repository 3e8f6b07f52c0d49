package app.store

import app.store.list.BannerViewHolder
import app.tts4.MultiTypeViewHolder

/** Branches of StoreListAdapter.onCreateViewHolder that nothing in the app builds (no StoreListAdapter(7) or (8)); moved out unchanged: their holder classes exist nowhere. */
private class StoreListAdapterPending {
    fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) = when (viewType) {
            7 -> MultiTypeViewHolder(parent, 0)
            8 -> BannerViewHolder(parent, 4)
            else -> throw IllegalArgumentException("viewType $viewType")
    }
}
