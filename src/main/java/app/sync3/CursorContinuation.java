/*
 * Saved frame for SessionManager.loginAnonymously, holding a SessionRecord, an
 * OwnerSessionTracker, a cursor pair and a user scope between suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.vault.UserScope;
import vs.Pair;

public final class CursorContinuation extends ContinuationImpl {
   public SessionRecord first;
   public OwnerSessionTracker second;
   public Pair cursor;
   public Object result;
   public int label;
   public final SessionManager owner;
   public UserScope store;

   public CursorContinuation(SessionManager owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit is ORed in; the low bits of label, the step to resume, are left as they were.
      this.label |= Integer.MIN_VALUE;
      return this.owner.loginAnonymously(null, this);
   }
}
