package app.util9;

import app.utils.AppUtils;

/**
 * Enum of two popup dismissal modes with no fields; getEntries returns the constant list cached at
 * class load.
 */
public enum PopupDismissType {
   DISMISS,
   REMOVE_REFERENCE_ONLY;

   private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());

   public static kotlin.enums.EnumEntries getEntries() {
      return $ENTRIES;
   }
}
