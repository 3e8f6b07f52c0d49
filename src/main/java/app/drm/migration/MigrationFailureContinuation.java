/*
 * Keeps the state of the static LicenseSyncManager.runScan across suspension: the trigger, the
 * database wrapper, the pass and a caught Throwable, with label marking the resume point.
 */
package app.drm.migration;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.database.DatabaseWrapper;

public final class MigrationFailureContinuation extends ContinuationImpl {
   public MigrationTrigger L$0;
   public DatabaseWrapper L$1;
   public MigrationPass L$2;
   public Throwable L$3;
   public Object result;
   public int label;
   public final LicenseSyncManager this$0;

   public MigrationFailureContinuation(LicenseSyncManager manager, ContinuationImpl completion) {
      super(completion);
      this.this$0 = manager;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // runScan is static, so the owning manager is passed in as its first argument.
      return LicenseSyncManager.runScan(this.this$0, null, null, null, this);
   }
}
