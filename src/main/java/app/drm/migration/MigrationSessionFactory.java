/*
 * Zero-argument function whose job is chosen by kind. Kind 0 builds a LicenseSyncManager on the
 * owner's coroutine scope and wires its Hooks to several sources: the owner's session and gate,
 * the preferences' load and save, the default FileUseTracker's isHeld check, several owner
 * callbacks, and a kind-1 instance of this same class as the cancel action. Kind 1 cancels the
 * owner's pending download job, if there is one.
 */
package app.drm.migration;

import app.callbacks.SuspendTask;
import app.callbacks2.FunctionReferenceAdapter;
import app.callbacks2.ReceiverDispatcher;
import app.sync.Hooks;
import kotlinx.coroutines.CoroutineScope;
import com.pelnetec.talnenia.drm.FileUseTracker;
import kotlinx.coroutines.Job;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function5;

public final class MigrationSessionFactory implements Function0 {
   public final int kind;
   public final DrmV1MigrationManager owner;

   public MigrationSessionFactory(DrmV1MigrationManager owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   // kind 0 builds the sync manager; any other kind cancels the running download
   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0:
         Object companion = LicenseSyncManager.Companion;
         CoroutineScope scope = this.owner.getScope();
         // These are bound references, so each hook call reads the owner's current session and
         // gate rather than a value captured now.
         Function0<DrmV1MigrationSession> sessionRef = this.owner::currentSession;
         Function0<MigrationGate> gateRef = this.owner::gate;
         CurrentTimeMillisFunction clock = CurrentTimeMillisFunction.INSTANCE;
         // Bound to the preferences instance fetched now. load maps a key string to a stored
         // migration state, and save below writes a state under a key.
         ReceiverDispatcher loadRef = new ReceiverDispatcher(1, this.owner.getPreferences(), MigrationPreferences.class, "load", "load(Ljava/lang/String;)Lcom/pelnetec/talnenia/drm/migration/DrmV1MigrationState;", 0, 1);
         FunctionReferenceAdapter saveRef = new FunctionReferenceAdapter(2, this.owner.getPreferences(), MigrationPreferences.class, "save", "save(Ljava/lang/String;Lcom/pelnetec/talnenia/drm/migration/DrmV1MigrationState;)V", 0, 1);
         SuspendTask task = new SuspendTask(this.owner, null, 9);
         ElapsedTimeSuspendLambda elapsed = new ElapsedTimeSuspendLambda(this.owner);
         SyncCallback syncCallback = new SyncCallback(this.owner, 0);
         FileUseTracker tracker = FileUseTracker.Companion.getDEFAULT();
         // isHeld takes a string and reports whether the default tracker holds it.
         ReceiverDispatcher isHeldRef = new ReceiverDispatcher(1, tracker, FileUseTracker.class, "isHeld", "isHeld(Ljava/lang/String;)Z", 0, 2);
         // A second factory of kind 1 lets the manager cancel the owner's pending download through
         // its hooks.
         MigrationSessionFactory cancelAction = new MigrationSessionFactory(this.owner, 1);
         SyncCallback idleCallback = new SyncCallback(this.owner, 1);
         DrmMigrationLambda diagnosticRef = new DrmMigrationLambda(0, this.owner);
         SyncCallback doneCallback = new SyncCallback(this.owner, 2);
         CurrentTimeMillisFunction clockRead = CurrentTimeMillisFunction.INSTANCE;
         // The hooks are built whole before the manager is constructed, so the manager never sees
         // them half built. Raw casts: the references are untyped Kotlin function objects.
         Hooks hooks = new Hooks((Function0) sessionRef, (Function0) gateRef, (Function1) loadRef, (Function2) saveRef,
               (Function2) task, (Function3) elapsed, (Function2) syncCallback, (Function1) isHeldRef, cancelAction,
               (Function2) idleCallback, (Function5) diagnosticRef, (Function2) doneCallback);
         return new LicenseSyncManager(scope, hooks);
      default:
         // A null job means no download is pending, so nothing is cancelled.
         Job download = (Job)this.owner.getPendingResult().get();
         if(download != null) {
            // Passing a null cause requests cancellation with the default cause.
            download.cancel((java.util.concurrent.CancellationException) null);
         }

         // Returns Unit to satisfy Function0 when this is used as a cancel action.
         return Unit.INSTANCE;
      }
   }
}
