/*
 * Immutable record of one preparation run. It holds the counts of protected and initialized
 * entries, the total elapsed milliseconds and a separate zip validation time in milliseconds, with
 * value equality over all four fields.
 */
package com.pelnetec.talnenia.drm;

import app.cursor.CursorColumns;
import ui.layout.HashUtils;

public final class PreparationStats {
   public final int protectedEntries;
   public final int initializedEntries;
   public final long elapsedMs;
   public final long zipValidationMs;

   public PreparationStats(int protectedEntries, int initializedEntries, long elapsedMs, long zipValidationMs) {
      this.protectedEntries = protectedEntries;
      this.initializedEntries = initializedEntries;
      this.elapsedMs = elapsedMs;
      this.zipValidationMs = zipValidationMs;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof PreparationStats)) {
         return false;
      }
      PreparationStats stats = (PreparationStats) other;
      if (this.protectedEntries != stats.protectedEntries) {
         return false;
      }
      if (this.initializedEntries != stats.initializedEntries) {
         return false;
      }
      if (this.elapsedMs != stats.elapsedMs) {
         return false;
      }
      // Fields are compared in declaration order; the first mismatch returns false.
      return this.zipValidationMs == stats.zipValidationMs;
   }

   @Override
   public final int hashCode() {
      // Chains the fields with multiplier 31: protectedEntries's hash times 31 goes through
      // HashUtils.mixInt with initializedEntries, then through mixLong with elapsedMs, and
      // zipValidationMs's hash is added last.
      int hash = Integer.hashCode(this.protectedEntries) * 31;
      int mixed = HashUtils.mixLong(HashUtils.mixInt(this.initializedEntries, hash, 31), 31, this.elapsedMs);
      return Long.hashCode(this.zipValidationMs) + mixed;
   }

   @Override
   public final String toString() {
      // The text is labelled Preparation, not PreparationStats, so log searches need the shorter
      // name.
      return CursorColumns.startWithInts("Preparation(protectedEntries=", this.protectedEntries, this.initializedEntries, ", initializedEntries=", ", elapsedMs=").append(this.elapsedMs)
            .append(", zipValidationMs=").append(this.zipValidationMs).append(")").toString();
   }
}
