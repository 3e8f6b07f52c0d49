/*
 * Immutable license reply used during migration: an errno, a needsUpgrade flag and a deviceKey
 * flag. The constructor resolves defaults from a bit mask, and equals and hashCode cover all three
 * fields.
 */
package app.drm.migration;

import app.parcel.TextBuilder;
import ui.layout.HashUtils;

public final class MigrationLicense {
   public final int errno;
   public final boolean needsUpgrade;
   public final boolean deviceKey;

   // Bits of defaults select defaults: 1 -> errno 200, 2 -> no upgrade; deviceKey is set unless bit 4 is on
   public MigrationLicense(int errno, int defaults, boolean needsUpgrade) {
      // Example: defaults 5 has bits 1 and 4 set, so errno becomes 200, needsUpgrade keeps the
      // passed value, and deviceKey is false. With defaults 0, both arguments are kept and
      // deviceKey is true.
      int resolvedErrno = (defaults & 1) != 0 ? 200 : errno;
      boolean resolvedUpgrade = (defaults & 2) != 0 ? false : needsUpgrade;
      boolean resolvedDeviceKey = (defaults & 4) == 0;
      this.errno = resolvedErrno;
      this.needsUpgrade = resolvedUpgrade;
      this.deviceKey = resolvedDeviceKey;
   }

   public final boolean getDeviceKey() {
      return this.deviceKey;
   }

   @Override
   public final boolean equals(Object other) {
      // Starts as equal, and is cleared unless other is this instance or a license that matches on
      // errno, needsUpgrade and deviceKey.
      boolean equal = true;
      boolean sameUpgrade = true;
      if(this != other) {
         if(other instanceof MigrationLicense) {
            MigrationLicense license = (MigrationLicense)other;
            if(this.errno == license.errno) {
               if(this.needsUpgrade != license.needsUpgrade) {
                  sameUpgrade = false;
               }

               if(sameUpgrade && this.deviceKey == license.deviceKey) {
                  return equal;
               }
            }
         }

         equal = false;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      // errno is mixed with needsUpgrade through HashUtils, and then the deviceKey hash is added.
      int hash = HashUtils.mixBoolean(Integer.hashCode(this.errno) * 31, 31, this.needsUpgrade);
      return Boolean.hashCode(this.deviceKey) + hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("DrmV1MigrationLicense(errno=");
      builder.append(this.errno);
      builder.append(", needsUpgrade=");
      builder.append(this.needsUpgrade);
      builder.append(", deviceKey=");
      return TextBuilder.appendBoolean(")", builder, this.deviceKey);
   }
}
