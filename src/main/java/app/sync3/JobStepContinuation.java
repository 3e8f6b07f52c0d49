/*
 * Saved frame for ShelfSyncClient.withMutex, keeping the suspend job, the Mutex, an int step
 * counter and a user scope alive across suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.sync.Mutex;
import app.vault.UserScope;

public final class JobStepContinuation extends ContinuationImpl {
   public SuspendLambda job;
   public Object result;
   public int label;
   public final ShelfSyncClient owner;
   /**
    * Kept in the frame so the same lock object is at hand after each resumption.
    */
   public Mutex response;
   public int step;
   public UserScope store;

   public JobStepContinuation(ShelfSyncClient owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.withMutex(null, null, null, this);
   }
}
