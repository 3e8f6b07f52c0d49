package app.vault;

import app.scope.ScopeComposite;

import credential.errors.CredentialStorageException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TokenVaultContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ScopeComposite scope;

    public TokenVaultContinuation(ScopeComposite scope, ContinuationImpl continuation) {
        super(continuation);
        this.scope = scope;
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        this.result = object0;
        // The top bit of label marks this call as a resumption for the re-entered routine.
        this.label |= 0x80000000;
        // Resumption re-enters awaitCredentialStorage with this continuation; its checked exceptions
        // propagate from here.
        try {
            return this.scope.awaitCredentialStorage(this);
        } catch (Throwable t) {
            // Rethrows the same Throwable unchanged, checked exceptions included, without wrapping
            // it.
            throw TokenVaultContinuation.<RuntimeException>rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
