package app.di.provider;

import app.di.supplier.Supplier2;

/**
 * An object that provides values of type {@code T}. Each call to the {@link
 * #get} method should return an instance of {@code T}.
 */
public interface Provider2<T> extends Supplier2<T>  { }
