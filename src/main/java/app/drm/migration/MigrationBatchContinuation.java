/*
 * Keeps the state of LicenseSyncManager.sync across suspension: the session, trigger, scope, pass
 * and manager, an iterator in progress, a long and an int, with label marking the resume point.
 */
package app.drm.migration;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

public final class MigrationBatchContinuation extends ContinuationImpl {
   public DrmV1MigrationSession L$0;
   public MigrationTrigger L$1;
   public MigrationScope L$2;
   public MigrationPass L$3;
   public LicenseSyncManager L$4;
   public Iterator L$5;
   public long J$0;
   public int I$0;
   public Object result;
   public int label;
   public final LicenseSyncManager this$0;

   public MigrationBatchContinuation(LicenseSyncManager manager, ContinuationImpl completion) {
      super(completion);
      this.this$0 = manager;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resume. sync gets null arguments here, so it reads its values back
      // from these fields.
      this.label |= Integer.MIN_VALUE;
      return this.this$0.sync(null, null, null, null, this);
   }
}
