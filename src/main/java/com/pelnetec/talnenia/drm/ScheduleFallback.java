/*
 * Value type implementing ScheduleHandle that wraps a long handle with a fixed 30000 ms delay. The
 * delay appears in the hash and in the text but is not a field.
 */
package com.pelnetec.talnenia.drm;

import app.parcel.TextBuilder;

public final class ScheduleFallback implements ScheduleHandle {
   public final long handle;

   public ScheduleFallback(long handle) {
      this.handle = handle;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (other instanceof ScheduleFallback) {
         ScheduleFallback fallback = (ScheduleFallback) other;
         if (this.handle == fallback.handle) {
            return true;
         }
      }
      return false;
   }

   @Override
   public final int hashCode() {
      int hash = Long.hashCode(this.handle) * 31;
      // For handle h the hash is Long.hashCode(h) * 31 plus the constant Long.hashCode(30000), so
      // equal handles still hash equally.
      return Long.hashCode(30000L) + hash;
   }

   @Override
   public final String toString() {
      return TextBuilder.wrapLong("ScheduleFallback(handle=", this.handle, ", delayMs=30000)");
   }
}
