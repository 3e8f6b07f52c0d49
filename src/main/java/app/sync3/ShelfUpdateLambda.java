/*
 * Suspend block of arity two that builds a SyncMutationIntent for one user store. It looks up the
 * cached UserDbHelper through the owner's baseUrl, cast to UserDbCache. With no helper it returns
 * the payload and three empty maps. Otherwise it runs a ReaderActionLambda over the helper's dao
 * with the items and force flag, then releases the store.
 */
package app.sync3;

import app.callbacks.ReaderActionLambda;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.vault.UserScope;
import app.vault.UserScopeDbKt;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import components.EventPropertyBuilder;
import app.result.Results;
import account.store.UserDbCache;
import account.store.UserDbHelper;
import kotlinx.coroutines.CoroutineScope;
import ws.EmptyMap;

public final class ShelfUpdateLambda extends SuspendLambda implements Function2<Object, Object, Object> {
   public final UserScope store;
   public final ShelfSyncClient owner;
   public final Object payload;
   public final List items;
   public final boolean force;

   public ShelfUpdateLambda(UserScope store, ShelfSyncClient owner, Object payload, List items, boolean force, Continuation completion) {
      super(2, completion);
      this.store = store;
      this.owner = owner;
      this.payload = payload;
      this.items = items;
      this.force = force;
   }

   /**
    * Ignores the passed scope value and copies the captured store, owner, payload, items and force
    * into a new lambda bound to completion.
    */
   @Override
   public final Continuation create(Object value, Continuation completion) {
      List items = this.items;
      boolean force = this.force;
      return new ShelfUpdateLambda(this.store, this.owner, this.payload, items, force, completion);
   }

   /**
    * Each call builds a fresh instance through create and runs it straight away with Unit.
    */
   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ShelfUpdateLambda)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Results.throwOnFailure(result);
      UserDbCache cache = (UserDbCache) this.owner.baseUrl;
      UserScope store = this.store;
      UserDbHelper helper = UserScopeDbKt.loadCached(store, cache);
      Object payload = this.payload;
      if (helper == null) {
         // nothing cached for this store: report the payload with empty changes
         EmptyMap empty = EmptyMap.EMPTY;
         return new SyncMutationIntent(payload, empty, empty, empty);
      }

      SyncMutationIntent intent = (SyncMutationIntent) EventPropertyBuilder.buildWith(helper.dao, new ReaderActionLambda(this.items, helper, payload, this.force, 5));
      // Reached only when a helper was found; the empty-map return above skips it.
      store.release();
      return intent;
   }
}
