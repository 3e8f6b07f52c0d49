/*
 * Rebuilds an Android options menu from the model returned by the menu supplier. Text items become
 * always-shown items with a click listener. Action items are added through MenuItemAdder only on
 * API 28 and later. Dividers start a new group. Item ids and order values share one counter
 * starting at 1.
 */
package app.menu

import android.os.Build
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.menu.model.MenuActionItem
import app.menu.model.MenuDividerItem
import app.menu.model.MenuItemsModel
import app.menu.model.MenuTextItem

class MenuPopulator(
    private val host: MenuHost,
    private val menuProvider: ResultSupplier,
    private val positionerProvider: ResultSupplier,
    val anchorView: View,
) {

    fun populateMenu(menu: Menu): Boolean {
        // If the supplier yields null, the menu is neither cleared nor changed, and false is
        // returned.
        val menuItemsModel = menuProvider.invoke() as MenuItemsModel? ?: return false
        menu.clear()
        var numItems = 1
        var groupId = 1
        for (menuItem in menuItemsModel.items) {
            when (menuItem) {
                is MenuTextItem -> {
                    val menuRawItem = menu.add(groupId, numItems, numItems, menuItem.title)
                    numItems++
                    menuRawItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    menuRawItem.setOnMenuItemClickListener(MenuClickListener(0, menuItem, this))
                }

                is MenuActionItem -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        MenuItemAdder.add(
                            menu,
                            numItems++,
                            anchorView.context,
                            menuItem.title,
                            menuItem.icon
                        )
                    }
                }

                is MenuDividerItem -> {
                    // A divider adds no item; it only bumps the group id, so the text items that
                    // follow form a new group.
                    groupId++
                }
            }
        }
        return true
    }
}
