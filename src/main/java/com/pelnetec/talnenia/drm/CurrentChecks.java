/*
 * Immutable record of check statistics: a count, a total in milliseconds and a maximum in
 * milliseconds, with value equality over all three fields.
 */
package com.pelnetec.talnenia.drm;

import app.cursor.CursorColumns;
import ui.layout.HashUtils;

public final class CurrentChecks {
   public final long count;
   public final long totalMs;
   public final long maxMs;

   public CurrentChecks(long count, long totalMs, long maxMs) {
      this.count = count;
      this.totalMs = totalMs;
      this.maxMs = maxMs;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof CurrentChecks)) {
         return false;
      }
      CurrentChecks checks = (CurrentChecks) other;
      if (this.count != checks.count) {
         return false;
      }
      if (this.totalMs != checks.totalMs) {
         return false;
      }
      // Fields are compared in declaration order, and the identity test above skips the field
      // checks when both sides are the same object.
      return this.maxMs == checks.maxMs;
   }

   @Override
   public final int hashCode() {
      // Chains the fields with multiplier 31: count's hash times 31 goes to HashUtils.mixLong with
      // 31 and totalMs, and maxMs's hash is added last, so records that are equal give equal
      // hashes.
      int hash = HashUtils.mixLong(Long.hashCode(this.count) * 31, 31, this.totalMs);
      return Long.hashCode(this.maxMs) + hash;
   }

   @Override
   public final String toString() {
      // Renders as CurrentChecks(count=..., totalMs=..., maxMs=...).
      return CursorColumns.startWithLong("CurrentChecks(count=", this.count, ", totalMs=").append(this.totalMs).append(", maxMs=").append(this.maxMs).append(")").toString();
   }
}
