/*
 * Immutable record of one book's migration progress: the attempt and failure counts, the time
 * before which no retry is due, and the last outcome, which may be null. equals and hashCode cover
 * all four fields, so two states with equal values are interchangeable in comparisons or as map
 * keys.
 */
package app.drm.migration;

import app.cursor.CursorColumns;
import ui.layout.HashUtils;

public final class BookMigrationState {
   public final int attempts;
   public final int failures;
   public final MigrationResult lastOutcome;
   public final long nextRetryAt;

   public BookMigrationState(int attempts, int failures, long nextRetryAt, MigrationResult lastOutcome) {
      this.attempts = attempts;
      this.failures = failures;
      this.nextRetryAt = nextRetryAt;
      this.lastOutcome = lastOutcome;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof BookMigrationState)) {
         return false;
      } else {
         BookMigrationState state = (BookMigrationState)other;
         if(this.attempts != state.attempts) {
            return false;
         } else if(this.failures != state.failures) {
            return false;
         } else if(this.nextRetryAt != state.nextRetryAt) {
            return false;
         } else {
            // Identity comparison is enough for enum constants, and two null outcomes count as
            // equal.
            return this.lastOutcome == state.lastOutcome;
         }
      }
   }

   @Override
   public final int hashCode() {
      int attemptsHash = Integer.hashCode(this.attempts);
      // Folds attempts, failures and nextRetryAt through the HashUtils helpers with multiplier 31.
      // The outcome hash is added last, and a null outcome contributes 0 instead of being
      // dereferenced.
      int hash = HashUtils.mixLong(HashUtils.mixInt(this.failures, attemptsHash * 31, 31), 31, this.nextRetryAt);
      MigrationResult outcome = this.lastOutcome;
      int outcomeHash;
      if(outcome == null) {
         outcomeHash = 0;
      } else {
         outcomeHash = outcome.hashCode();
      }

      return hash + outcomeHash;
   }

   @Override
   public final String toString() {
      return CursorColumns.startBuilder("DrmV1BookMigrationState(attempts=", this.attempts, this.failures, ", failures=", ", nextRetryAt=")
            .append(this.nextRetryAt).append(", lastOutcome=").append(this.lastOutcome).append(")").toString();
   }
}
