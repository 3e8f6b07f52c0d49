package app.di.provider;

import app.di.lazy.Lazy;

import java.util.Objects;

/**
 * A provider that obtains its value once, on the first call to get, and caches it.
 */
public final class DoubleCheckProvider<T> implements Provider2<T>, Lazy<T> {
    /**
     * Sentinel distinct from any provided value, so a null result can be cached like any other.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile Provider2<T> provider;
    /**
     * Volatile so a value stored inside the lock is visible to the unlocked first read.
     */
    public volatile Object cached = UNINITIALIZED;

    public DoubleCheckProvider(Provider2<T> provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked") // cast only happens when result comes from the factory
    @Override
    public T get() {
        // Fast path: once a value is cached, no lock is taken.
        T result = (T) cached;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                if ((result = (T) cached) == UNINITIALIZED) {
                    // Called under the lock; a recursive get on this instance reenters the lock
                    // and may store its own result before this call returns.
                    result = provider.get();
                    Object current = cached;
                    // A recursive call may already have stored a different value
                    if (current != UNINITIALIZED && current != result) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                                + current + " & " + result + ". This is likely due to a circular dependency.");
                    }
                    cached = result;
                    // Null the provider to make sure any chaining of Provider instances can be GCed:
                    provider = null;
                }
            }
        }
        return result;
    }

    /**
     * Returns a {@link Lazy} which uses an internal {@link Provider2} to provide the instance lazily and caches the instance once it's provided.
     * If the given {@link Provider2} is already a {@link Lazy}, no new {@link Lazy} is created instead the same {@link Lazy} instance is returned.
     *
     * @param provider The source provider, which will be used to lazily obtain the instance.
     */
    public static <T> Lazy<T> asLazy(Provider2<T> provider) {
        // An existing Lazy is returned as is, so wrapping twice adds no second cache.
        if (provider instanceof Lazy)
            return (Lazy<T>) provider;
        else return new DoubleCheckProvider<>(Objects.requireNonNull(provider));
    }

    /**
     * Returns a {@link Provider2} which provides the instance lazily and caches the
     * instance once it's provided. If the given {@code Provider2} is already a {@code DoubleCheckProvider},
     * no new one is created instead the same instance is returned.
     *
     * <p>Caching and synchronization are performed using the <a href="https://en.wikipedia.org/wiki/Double-checked_locking">Double-Checked Locking</a> pattern,
     * with added rules to protect against circular dependencies.
     *
     * @param provider The source provider, which will be used to lazily obtain the instance.
     */
    public static <T> Provider2<T> doubleCheck(Provider2<T> provider) {
        Objects.requireNonNull(provider);
        return provider instanceof DoubleCheckProvider ? provider : new DoubleCheckProvider<>(provider);
    }
}
