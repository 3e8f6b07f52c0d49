/*
 * Value type wrapping an errno code. Equality and hash both depend only on errno, so two instances
 * with the same code are interchangeable as map keys.
 */
package app.sync3;

import app.state.CommonUtils;

public final class SystemError extends CommonUtils {
   public final int errno;

   public SystemError(int errno) {
      this.errno = errno;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SystemError)) {
         return false;
      } else {
         SystemError error = (SystemError)other;
         return this.errno == error.errno;
      }
   }

   @Override
   public int hashCode() {
      // Hashing errno alone keeps hashCode in line with equals.
      return Integer.hashCode(this.errno);
   }

   @Override
   public String toString() {
      return com.google.android.gms.internal.play_billing.g0_2.g(this.errno, "SystemError(errno=", ")");
   }
}
