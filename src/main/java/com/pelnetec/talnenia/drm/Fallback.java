/*
 * Value type implementing DrmHandle that wraps one long handle; equality, hash and text are all
 * derived from that single field.
 */
package com.pelnetec.talnenia.drm;

import app.parcel.TextBuilder;

public final class Fallback implements DrmHandle {
   public final long handle;

   public Fallback(long handle) {
      this.handle = handle;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof Fallback)) {
         return false;
      }
      Fallback fallback = (Fallback) other;
      return this.handle == fallback.handle;
   }

   @Override
   public final int hashCode() {
      // Consistent with equals, since equal handles give equal Long.hashCode values.
      return Long.hashCode(this.handle);
   }

   @Override
   public final String toString() {
      // Prints as Fallback(handle=42) for handle 42.
      return TextBuilder.wrapLong("Fallback(handle=", this.handle, ")");
   }
}
