/*
 * Immutable snapshot of the conditions a migration run is checked against: registered, foreground,
 * unmetered, userDownload and a pausedUntil deadline. equals compares all five fields. hashCode
 * and toString also include a running flag that is always false.
 */
package app.drm.migration;

import ui.layout.HashUtils;

public final class MigrationGate {
   public final boolean foreground;
   public final long pausedUntil;
   public final boolean registered;
   public final boolean unmetered;
   public final boolean userDownload;

   public MigrationGate(boolean registered, boolean foreground, boolean unmetered, boolean userDownload, long pausedUntil) {
      this.registered = registered;
      this.foreground = foreground;
      this.unmetered = unmetered;
      this.userDownload = userDownload;
      this.pausedUntil = pausedUntil;
   }

   /**
    * Copies every flag from gate and replaces only pausedUntil, so the original snapshot stays
    * unchanged.
    */
   public static MigrationGate withPausedUntil(MigrationGate gate, long pausedUntil) {
      return new MigrationGate(gate.registered, gate.foreground, gate.unmetered, gate.userDownload, pausedUntil);
   }

   @Override
   public final boolean equals(Object other) {
      // Falls through to true for the same instance, or for another gate whose five fields all
      // match. Any other object is unequal.
      if(this != other) {
         if(other instanceof MigrationGate) {
            MigrationGate gate = (MigrationGate)other;
            if(this.registered != gate.registered || this.foreground != gate.foreground || this.unmetered != gate.unmetered || this.userDownload != gate.userDownload || this.pausedUntil != gate.pausedUntil) {
               return false;
            }
         } else {
            return false;
         }
      }

      return true;
   }

   @Override
   public final int hashCode() {
      int hash = HashUtils.mixLong(HashUtils.mixBoolean(HashUtils.mixBoolean(HashUtils.mixBoolean(Boolean.hashCode(this.registered) * 31, 31, this.foreground), 31, this.unmetered), 31, this.userDownload), 31, this.pausedUntil);
      // last term stands for the constant running=false flag
      return Boolean.hashCode(false) + hash;
   }

   @Override
   public final String toString() {
      // The text names the record DrmV1MigrationGate and ends with a fixed running=false, which
      // matches the constant term in hashCode.
      StringBuilder builder = new StringBuilder("DrmV1MigrationGate(registered=").append(this.registered).append(", foreground=").append(this.foreground).append(", unmetered=");
      builder.append(this.unmetered).append(", userDownload=").append(this.userDownload).append(", pausedUntil=");
      return builder.append(this.pausedUntil).append(", running=false)").toString();
   }
}
