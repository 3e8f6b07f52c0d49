/*
 * Maps each shelf edit bottom action to a fixed test ID string for the folder screen.
 */
package app.shelf

import com.pelnetec.talnenia.ui.shelf.policy.ShelfEditBottomAction

fun folderDetailTestIdFor(action: ShelfEditBottomAction): String = when (action) {
    ShelfEditBottomAction.REMOVE_FROM_SHELF -> "screen.shelf.folder.remove_from_shelf"
    ShelfEditBottomAction.REMOVE_FROM_GROUP -> "screen.shelf.folder.remove_from_group"
    ShelfEditBottomAction.MOVE_TO_FOLDER -> "screen.shelf.folder.move_to_folder"
}
