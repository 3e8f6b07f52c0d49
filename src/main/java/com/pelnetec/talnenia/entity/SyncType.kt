/*
 * Enum of data kinds, grouped into widget, book, purchase, wallet, annotation and notification
 * entries.
 */
package com.pelnetec.talnenia.entity

enum class SyncType {
	WidgetContainer, WidgetDetail, WidgetVersion,
	BookCategory, BookCategoryProductCount, ShelfBook, ShelfArchive, ReadProgress,
	PurchasedData, WalletBalance, WalletTransaction,
	Bookmark, Note,
	InAppPurchaseProduct, UpdatedResource, NotificationMessages,
}
