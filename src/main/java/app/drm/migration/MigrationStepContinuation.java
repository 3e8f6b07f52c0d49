/*
 * Keeps the state of ReaderSupport.resolveMigrationToken across suspension. Only the result and
 * label are kept here.
 */
package app.drm.migration;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.holder.ReaderSupport;

public final class MigrationStepContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final ReaderSupport this$0;

   public MigrationStepContinuation(ReaderSupport support, ContinuationImpl completion) {
      super(completion);
      this.this$0 = support;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // Re-enters with a null first argument, and the sign bit flags this call as a resume.
      return this.this$0.resolveMigrationToken(null, this);
   }
}
