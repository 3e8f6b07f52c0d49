/*
 * Maps each shelf edit bottom action to a fixed test id string, exposed as a function value.
 */
package app.shelf

import com.pelnetec.talnenia.ui.shelf.policy.ShelfEditBottomAction

/**
 * 首頁書架編輯底部動作對應的 test id 對照表。
 */
object ShelfActionTestIdMapper {

    val testIdMapper: (ShelfEditBottomAction) -> String = ::homeShelfTestIdFor
}

/**
 * The when has no else branch, so a new action value will not compile until it gets a case here.
 */
private fun homeShelfTestIdFor(action: ShelfEditBottomAction): String = when (action) {
    ShelfEditBottomAction.REMOVE_FROM_SHELF -> "screen.shelf.remove_from_shelf"
    ShelfEditBottomAction.REMOVE_FROM_GROUP -> "screen.shelf.folder.remove_from_group"
    ShelfEditBottomAction.MOVE_TO_FOLDER -> "screen.shelf.move_to_folder"
}
