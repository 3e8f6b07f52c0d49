/*
 * Saved frame for SessionManager.registerLogin, keeping a name, a long timestamp and a value
 * string between suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.entity.ApiException;
import app.error.RequestException;

public final class NamedValueContinuation extends ContinuationImpl {
   public String name;
   public long timestamp;
   public String value;
   public Object result;
   public int label;
   public final SessionManager owner;

   public NamedValueContinuation(SessionManager owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Stores the result, sets label's sign bit and re-enters registerLogin with this frame; the
    * saved fields are not cleared here.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.registerLogin(null, null, this);
   }
}
