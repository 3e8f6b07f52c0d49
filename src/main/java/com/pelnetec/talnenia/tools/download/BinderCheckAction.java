/*
 * Runs a caller's action against a download service binder only when the session may still use it,
 * and returns a DownloadAdmission in every case. The gate reads owner.closed, then
 * session.isActive(), then owner.inForeground. It then compares the captured binder with
 * owner.binder, so a binder that was replaced after this object was built is refused.
 */
package com.pelnetec.talnenia.tools.download;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BinderCheckAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {

   public final DownloadSession owner;
   public final DownloadSession3 session;
   public final DownloadService.DownloadBinder binder;
   public final Function1 action;

   public BinderCheckAction(DownloadSession downloadSession, DownloadSession3 downloadSession3, DownloadService.DownloadBinder downloadBinder, Function1 function1, Continuation continuation) {
      super(2, continuation);
      this.owner = downloadSession;
      this.session = downloadSession3;
      this.binder = downloadBinder;
      this.action = function1;
   }

   @Override
   public final Continuation create(Object obj, Continuation continuation) {
      DownloadService.DownloadBinder downloadBinder = this.binder;
      Function1 function1 = this.action;
      // Each run gets a fresh instance that carries the same owner, session, binder and action;
      // the scope argument obj is not kept.
      return new BinderCheckAction(this.owner, this.session, downloadBinder, function1, continuation);
   }

   @Override
   public final Object invoke(Object obj, Object obj2) {
      return ((BinderCheckAction) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      // n8.a_2.K is applied to the resume value before any check is made, and the action is called
      // directly rather than suspended on.
      n8.a_2.K(obj);
      // The action only runs for a live foreground session still bound to the same binder.
      DownloadAdmission gate;
      if (!this.owner.closed.get() && this.session.isActive()) {
         gate = !this.owner.inForeground ? DownloadAdmission.BACKGROUND : DownloadAdmission.ACCEPTED;
      } else {
         gate = DownloadAdmission.SESSION_ENDED;
      }
      // The checks run in a fixed order, so a closed or inactive session wins over background:
      // closed and in background gives SESSION_ENDED, not BACKGROUND. A null binder, or one that
      // differs from owner.binder, gives SERVICE_UNAVAILABLE. Only then is action called with the
      // binder, and its result is cast to DownloadAdmission.
      return gate != DownloadAdmission.ACCEPTED ? gate : (this.binder == null || this.owner.binder != this.binder) ? DownloadAdmission.SERVICE_UNAVAILABLE : (DownloadAdmission) this.action.invoke(this.binder);
   }
}
