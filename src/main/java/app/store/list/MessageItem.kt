package app.store.list

/**
 * Message item type for system messages and states
 */
data class MessageItem(
    val message: String,
    val itemType: ItemType
) : ListItem()
