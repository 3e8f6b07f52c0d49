/*
 * Keeps the state of LicenseSyncManager.processBook for one book across suspension: the session,
 * trigger, book, pass and per-book result, with label marking the resume point.
 */
package app.drm.migration;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MigrationRunContinuation extends ContinuationImpl {
   public DrmV1MigrationSession L$0;
   public MigrationTrigger L$1;
   public DrmV1MigrationBook L$2;
   public MigrationPass L$3;
   public MigrationBookResult L$4;
   public int I$0;
   public Object result;
   public int label;
   public final LicenseSyncManager this$0;

   public MigrationRunContinuation(LicenseSyncManager manager, ContinuationImpl completion) {
      super(completion);
      this.this$0 = manager;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Re-enters processBook with null arguments, and the sign bit marks this call as a resume.
      this.label |= Integer.MIN_VALUE;
      return this.this$0.processBook(null, null, null, null, this);
   }
}
