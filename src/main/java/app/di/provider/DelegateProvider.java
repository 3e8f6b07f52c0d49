package app.di.provider;

import java.util.Objects;

/**
 * A delegating Provider that throws an exception on get if uninitialized
 */
public final class DelegateProvider<T> implements Provider2 {
    /**
     * The provider that get forwards to; set once via setDelegate.
     */
    public Provider2 delegate;

    /**
     * Set the delegate of this delegating provider instance.
     *
     * @throws NullPointerException if the delegate is null
     * @throws IllegalStateException if the delegate is already set
     */
    public static <T> void setDelegate(Provider2 delegateProvider, Provider2 delegate) {
        // Throws ClassCastException if the first argument is not a DelegateProvider.
        DelegateProvider<T> asDelegatingProvider = (DelegateProvider<T>) delegateProvider;
        Objects.requireNonNull(delegate);
        if (asDelegatingProvider.delegate != null) {
            throw new IllegalStateException();
        }
        asDelegatingProvider.delegate = delegate;
    }

    /**
     * Provide an instance.
     */
    @Override public T get() {
        // Read once into a local so the null check and the call see the same delegate.
        Provider2 local = delegate;
        if (local == null)
            throw new IllegalStateException();
        return (T) local.get();
    }
}
