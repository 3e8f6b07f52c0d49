package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import cx.TimingRecord;
import app.vault.UserScope;
import app.core3.AppComponent;

/**
 * Keeps job, response, step and store across suspensions of withMutex so the guarded step resumes
 * in place.
 */
public final class JobStepContinuation extends ContinuationImpl {
   public SuspendLambda job;
   public Object result;
   public int label;
   public final AppComponent owner;
   public TimingRecord response;
   public int step;
   public UserScope store;

   public JobStepContinuation(AppComponent owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit flags a resume rather than a new entry.
      this.label |= Integer.MIN_VALUE;
      return this.owner.withMutex(null, null, null, this);
   }
}
