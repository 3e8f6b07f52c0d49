package app.store.list

/**
 * One row of the store search list (a shelf book or archive, a store book, a section title, a
 * message or the filter bar).
 */
abstract class ListItem
