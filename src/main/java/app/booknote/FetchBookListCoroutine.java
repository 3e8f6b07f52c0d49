/*
 * Suspend body that loads the shelf items between startId and endId through the ShelfRepository
 * taken from a fresh SDK config, and returns a List. Any throwable from the lookup is reported
 * through ErrorReporter2 and replaced by an empty list, so callers get no exception from it.
 * create copies both ids into a new instance, and invoke runs that instance at once with Unit.
 */
package app.booknote;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import app.holder.ReaderStoreBridge;
import app.sync3.ShelfItemLoader;
import app.sync3.ShelfRepository;
import app.tts4.ErrorReporter2;
import app.tts4.SdkInitializer;
import app.result.Results;
import kotlinx.coroutines.CoroutineScope;

public final class FetchBookListCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final long startId;
    public final long endId;

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries a failure; otherwise the value goes unused,
        // because the body has no suspension point.
        Results.throwOnFailure(result);
        SdkInitializer initializer = SdkInitializer.INSTANCE;
        ReaderStoreBridge config = SdkInitializer.createSdkConfig();
        ErrorReporter2 errorReporter = ErrorReporter2.INSTANCE;
        EmptyList emptyList = EmptyList.INSTANCE;
        List list;
        try {
            ShelfRepository repository = (ShelfRepository) config.first;
            // The loader gets the repository as well as the id range. The result is cast to List,
            // so a result of another type throws ClassCastException, which the catch below reports
            // and turns into an empty list.
            list = (List) repository.query(new ShelfItemLoader(startId, endId, repository), true);
        } catch (Throwable e) {
            ErrorReporter2.reportError(e);
            list = emptyList;
        }
        // A failed or null query result falls back to an empty list.
        if (list == null) {
            return emptyList;
        }
        return list;
    }

    public FetchBookListCoroutine(long startId, long endId, Continuation continuation) {
        super(2, continuation);
        this.startId = startId;
        this.endId = endId;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FetchBookListCoroutine(this.startId, this.endId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FetchBookListCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
