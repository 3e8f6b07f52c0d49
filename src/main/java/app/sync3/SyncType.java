/*
 * Twenty-six kinds of sync or upload job, with ENTRIES built once from values() and shared through
 * getEntries.
 */
package app.sync3;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

/**
 * Constants are in declaration order, so inserting or reordering one changes ordinal() for those
 * after it and the order of values(); anything storing ordinals would then map to other kinds.
 */
public enum SyncType {
   SYNC_APP_AND_USER_DATA,
   SYNC_APP_DATA,
   SYNC_USER_DATA,
   SYNC_WHILE_PAYMENT_SUCCESS,
   SYNC_DATA_OF_WIDGETS_RELATED,
   SYNC_WIDGET_CONTAINER_DATA_V2,
   SYNC_WIDGET_VERSION_DATA,
   SYNC_WIDGET_DETAIL_DATA_V2,
   SYNC_NOTIFICATION_DATA_BY_TYPE,
   SYNC_ALL_NOTIFICATION_DATA,
   SYNC_BOOK_CATEGORY_DATA,
   SYNC_BOOK_CATEGORY_PRODUCT_COUNT,
   SYNC_IN_APP_PURCHASE_PRODUCTS,
   UPDATE_SHELF_BOOK_RESOURCE_TO_SERVE,
   UPLOAD_ALL_ARCHIVE_DATA,
   SYNC_SHELF_LIST,
   SYNC_SHELF_BOOKS_MISSING_CATEGORY,
   SYNC_LEGACY_TRIAL_SHELF_BOOKS_MISSING_CATEGORY,
   SYNC_PURCHASED_DATA,
   SYNC_UPDATED_RESOURCE_DATA,
   SYNC_WALLET_BALANCE,
   SYNC_WALLET_TRANSACTIONS,
   SYNC_READ_PROGRESS_DATA,
   SYNC_BOOKMARK_DATA,
   SYNC_NOTE_DATA,
   UPLOAD_NOTE_DATA;

   private static final EnumEntries ENTRIES = AppUtils.enumEntries(values());

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
