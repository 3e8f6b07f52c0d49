package com.pelnetec.talnenia.ui.shelf.policy

/**
 * Actions of the bottom bar while the shelf is in edit mode.
 */
enum class ShelfEditBottomAction {
    REMOVE_FROM_SHELF,
    REMOVE_FROM_GROUP,
    MOVE_TO_FOLDER
}
