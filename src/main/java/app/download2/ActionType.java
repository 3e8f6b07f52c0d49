/*
 * Enum of three action kinds, each with a lowercase text value read through getDiagnosticValue;
 * getEntries returns the list of all constants, built once when the class loads.
 */
package app.download2;

import app.utils.AppUtils;

public enum ActionType {
   OPEN("open"),
   OFFER_DOWNLOAD("offer_download"),
   REQUIRE_DOWNLOAD("require_download");

   private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());
   private final String diagnosticValue;

   private ActionType(String diagnosticValue) {
      this.diagnosticValue = diagnosticValue;
   }

   public static kotlin.enums.EnumEntries getEntries() {
      return $ENTRIES;
   }

   public final String getDiagnosticValue() {
      return this.diagnosticValue;
   }
}
