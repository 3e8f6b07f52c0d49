/*
 * Picks which trigger to keep when a new trigger, current, meets one already pending that is
 * passed to apply. In most cases current wins.
 */
package app.drm.migration;

import java.util.function.UnaryOperator;

public final class TriggerMerger implements UnaryOperator {
   public final MigrationTrigger current;

   public TriggerMerger(MigrationTrigger current) {
      this.current = current;
   }

   // A timer trigger does not replace a pending downloads-idle trigger
   @Override
   public final Object apply(Object value) {
      MigrationTrigger pending = (MigrationTrigger)value;
      MigrationTrigger timer = MigrationTrigger.TIMER;
      MigrationTrigger current = this.current;
      // Example: current TIMER with pending DOWNLOADS_IDLE returns DOWNLOADS_IDLE, while current
      // TIMER with pending LOGIN returns TIMER.
      if(current == timer && pending == MigrationTrigger.DOWNLOADS_IDLE) {
         return pending;
      } else {
         return current;
      }
   }
}
