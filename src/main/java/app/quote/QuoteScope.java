/*
 * One shared coroutine scope for quote work, created once at class load.
 */
package app.quote;

import coroutines.CoroutineDelays;
import coroutines.CoroutineScopeType;
import coroutines.DispatcherHolder;
import dispatch.ContextScope;
import dispatch.CoroutineDispatchers;
import schedulers.DefaultDispatcher;
import schedulers.DispatcherContext;
import scopes.SafeDispatcher;
import app.tts4.ErrorReporter2;
import app.utils.AppUtils;

public abstract class QuoteScope {
    public static final SafeDispatcher scope;

    static {
        CoroutineScopeType scopeType = CoroutineDelays.defaultScopeType();
        // Read only so that the holder class is initialized before the scope is built.
        DispatcherContext dispatcher = DispatcherHolder.dispatcher;
        // Default scope type plus the shared default dispatcher, with
        // ErrorReporter2.errorCollector attached through withErrorReporter, becomes the underlying
        // context scope.
        ContextScope contextScope = CoroutineDelays.createScope(AppUtils.plusContext(scopeType, CoroutineDispatchers.instance.defaultDispatcher).withErrorReporter(ErrorReporter2.errorCollector));
        DefaultDispatcher defaultDispatcher = DefaultDispatcher.instance;
        // The exposed scope wraps that context scope together with DefaultDispatcher.instance in a
        // SafeDispatcher.
        scope = new SafeDispatcher(contextScope, defaultDispatcher);
    }
}
