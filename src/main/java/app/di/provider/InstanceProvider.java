package app.di.provider;

import app.di.lazy.Lazy;

/**
 * A {@link Lazy} which holds the instance.
 */
public final class InstanceProvider<T> implements Provider2<T>, Lazy<T> {
    /**
     * Shared holder returned for every null passed to ofNullable.
     */
    public static final InstanceProvider NULL = new InstanceProvider<>(null);

    public final T instance;

    /**
     * Accepts null directly, unlike of, which throws.
     */
    public InstanceProvider(T instance) {
        this.instance = instance;
    }

    /**
     * Creates a factory from an existing instance.
     *
     * @param providedInstance the instance that will be returned by the created factory.
     */
    public static <T> InstanceProvider<T> of(T providedInstance) {
        // noinspection ConstantConditions
        if (providedInstance == null)
            throw new NullPointerException("instance cannot be null");
        return new InstanceProvider<T>(providedInstance);
    }

    public static <T> InstanceProvider<T> ofNullable(T instance) {
        if (instance == null)
            return NULL;
        return new InstanceProvider<T>(instance);
    }

    /**
     * Returns the same stored instance on every call.
     */
    @Override public T get() {
        return instance;
    }
}
