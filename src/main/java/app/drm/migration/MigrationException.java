/*
 * Checked exception that carries a MigrationResult to tell callers how a book's migration ended.
 */
package app.drm.migration;

public final class MigrationException extends Exception {
   public final MigrationResult result;

   public MigrationException(MigrationResult result) {
      this.result = result;
   }

   public final MigrationResult getResult() {
      return this.result;
   }
}
