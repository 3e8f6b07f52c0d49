/*
 * Enumerates diagnostic reasons, each carrying a fixed lowercase snake_case string that
 * getDiagnosticValue returns, for example "risk_blocked" for RISK_BLOCKED.
 */
package com.pelnetec.talnenia.drm;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DiagnosticReason {
   LICENSE_REVOKED("license_revoked"),
   ARTIFACT_RETIRED("artifact_retired"),
   ACCOUNT_CHANGED("account_changed"),
   RISK_BLOCKED("risk_blocked"),
   SESSION_FAILED("session_failed"),
   AUTHORIZATION_CHANGED("authorization_changed"),
   NOT_CURRENT("not_current"),
   UNSPECIFIED("unspecified");

   /**
    * Built once from values(), so getEntries returns the same list on every call, in declaration
    * order.
    */
   private static final EnumEntries<DiagnosticReason> $ENTRIES = EnumEntriesKt.enumEntries(values());
   private final String diagnosticValue;

   private DiagnosticReason(String diagnosticValue) {
      this.diagnosticValue = diagnosticValue;
   }

   public static EnumEntries<DiagnosticReason> getEntries() {
      return $ENTRIES;
   }

   public final String getDiagnosticValue() {
      return this.diagnosticValue;
   }
}
