/*
 * A single collector class serves three flows of HomeBookShelfFragment, and the flow is chosen by
 * kind at construction. kind 0 shows or dismisses a loading dialog, kind 1 replaces the category
 * items, and any other kind copies the edit state into the category adapter. Each value is cast to
 * the type its kind expects, so a flow of the wrong type fails inside emit.
 */
package app.shelf

import app.util9.AppUtil
import com.pelnetec.talnenia.R
import kotlinx.coroutines.flow.FlowCollector

/**
 * [HomeBookShelfFragment] 的 Flow 收集器，依 [kind] 分派：
 * 0 顯示或關閉載入對話框，1 更新分類清單，其餘同步編輯狀態到分類 adapter。
 */
class ShelfUpdateCollector(
    private val adapterOwner: HomeBookShelfFragment,
    private val kind: Int
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val show = value as Boolean
                // When the fragment has no context, the value is dropped.
                val ctx = adapterOwner.context ?: return
                if (show) {
                    // Back presses and outside taps cannot close this dialog; a later false value
                    // dismisses it.
                    AppUtil.showLoadingDialog(
                        ctx,
                        adapterOwner.getString(R.string.shelf_remove_from_shelf_loading)
                    ).apply { setCancelable(false); setCanceledOnTouchOutside(false) }
                } else {
                    AppUtil.dismissDialog(ctx)
                }
            }
            1 -> adapterOwner.categoryAdapter.setItems((value as List<CategoryItem>).toList())
            else -> {
                val editState = value as ShelfEditState
                val ca = adapterOwner.categoryAdapter
                // changed is computed before the fields are overwritten. Ids are compared as sets,
                // so the same ids in a new order cause no full refresh.
                val changed =
                    ca.isSelectionMode != editState.isEditing ||
                            ca.selectedResourceIds != editState.selectedResourceIds.toSet()
                ca.isSelectionMode = editState.isEditing
                ca.selectedResourceIds = editState.selectedResourceIds.toSet()
                if (changed) ca.notifyDataSetChanged()
            }
        }
    }
}
