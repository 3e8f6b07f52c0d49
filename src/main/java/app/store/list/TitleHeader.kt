package app.store.list

/**
 * Title header item type for section headers
 */
data class TitleHeader(val title: String) : ListItem()
