package app.drm.migration;

import app.callbacks.SuspendTask;
import app.callbacks2.BooleanProvider;
import app.callbacks2.FunctionReferenceAdapter;
import app.callbacks2.ReceiverDispatcher;
import app.reporting.Body;
import kotlinx.coroutines.CoroutineScope;
import com.pelnetec.talnenia.drm.FileUseTracker;
import com.pelnetec.talnenia.tools.download.Book;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * What invoke does depends on kind. Kind 0 builds a LicenseSyncManager, and a kind-1 instance is
 * handed to it as the cancel action.
 */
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
         // These are bound references to the owner's session() and gate() methods. They are passed
         // on here, not called.
         BooleanProvider sessionRef = new BooleanProvider(0, this.owner, DrmV1MigrationManager.class, "session", "session()Lcom/pelnetec/talnenia/drm/migration/DrmV1MigrationSession;", 0, 1);
         BooleanProvider gateRef = new BooleanProvider(0, this.owner, DrmV1MigrationManager.class, "gate", "gate()Lcom/pelnetec/talnenia/drm/migration/DrmV1MigrationGate;", 0, 2);
         CurrentTimeMillisFunction clock = CurrentTimeMillisFunction.INSTANCE;
         // Migration state is loaded and saved through the owner's legacyStore.
         ReceiverDispatcher loadRef = new ReceiverDispatcher(1, this.owner.getPreferences(), MigrationPreferences.class, "load", "load(Ljava/lang/String;)Lcom/pelnetec/talnenia/drm/migration/DrmV1MigrationState;", 0, 1);
         FunctionReferenceAdapter saveRef = new FunctionReferenceAdapter(2, this.owner.getPreferences(), MigrationPreferences.class, "save", "save(Ljava/lang/String;Lcom/pelnetec/talnenia/drm/migration/DrmV1MigrationState;)V", 0, 1);
         SuspendTask task = new SuspendTask(this.owner, null, 9);
         ElapsedTimeSuspendLambda elapsed = new ElapsedTimeSuspendLambda(this.owner, null);
         SyncCallback syncCallback = new SyncCallback(this.owner, 0);
         FileUseTracker tracker = FileUseTracker.DEFAULT;
         // The held check asks the shared FileUseTracker.DEFAULT whether a file, identified by its
         // string, is in use.
         ReceiverDispatcher isHeldRef = new ReceiverDispatcher(1, tracker, FileUseTracker.class, "isHeld", "isHeld(Ljava/lang/String;)Z", 0, 2);
         // A kind-1 instance of this class, which cancels the owner's pending download when it is
         // invoked.
         MigrationSessionFactory cancelAction = new MigrationSessionFactory(this.owner, 1);
         SyncCallback idleCallback = new SyncCallback(this.owner, 1);
         DrmMigrationLambda diagnosticRef = new DrmMigrationLambda(5, this.owner, DrmV1MigrationManager.class, "diagnostic", "diagnostic(Ljava/lang/String;Lcom/pelnetec/talnenia/drm/migration/DrmV1MigrationTrigger;Lcom/pelnetec/talnenia/drm/migration/DrmV1BookMigrationResult;Lcom/pelnetec/talnenia/drm/migration/DrmV1MigrationBook;I)V", 0, 0);
         SyncCallback doneCallback = new SyncCallback(this.owner, 2);
         CurrentTimeMillisFunction clockRead = CurrentTimeMillisFunction.INSTANCE;
         // Body is a local and every slot is filled before the manager is constructed, so the
         // manager never sees it half built.
         Body body = new Body(0);
         body.sessionProvider = sessionRef;
         body.gateProvider = gateRef;
         body.stateLoader = loadRef;
         body.stateSaver = saveRef;
         body.suspendTask = task;
         body.elapsedTime = elapsed;
         body.syncCallback = syncCallback;
         body.heldCheck = isHeldRef;
         body.cancelDownloads = cancelAction;
         body.idleCallback = idleCallback;
         body.diagnostic = diagnosticRef;
         body.doneCallback = doneCallback;
         return new LicenseSyncManager(scope, body);
      default:
         // pendingResult may be empty. With no download present this cancels nothing and still
         // returns Unit.
         Book download = (Book)this.owner.pendingResult.get();
         if(download != null) {
            download.cancel();
         }

         return Unit.INSTANCE;
      }
   }
}
