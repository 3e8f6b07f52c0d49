package io.sentry;

/**
 * Base of the app's combined scope (the combined role of app.scope.ScopeComposite): Sentry's
 * IScope, with the members whose types Sentry keeps package-private (Scope.IWithSession,
 * Scope.SessionPair, NoOpSentryClient) answered here, since the app's package can't name them.
 */
public abstract class ScopeBridge implements IScope {
    /** The scope that takes writes: the one the options' default scope type names. */
    protected abstract IScope writeScope();

    /** IScope's clone is public; Object's is protected, so it is restated here for subclasses to give. */
    @Override
    public abstract IScope clone();

    @Override
    public Session withSession(Scope.IWithSession callback) {
        return writeScope().withSession(callback);
    }

    @Override
    public Scope.SessionPair startSession() {
        return writeScope().startSession();
    }

    /** Whether the client is Sentry's stand-in for "no client bound". */
    protected static boolean isNoOpClient(ISentryClient client) {
        return client instanceof NoOpSentryClient;
    }
}
