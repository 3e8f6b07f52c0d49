package app.di.provider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Abstract base class for providers backed by an unmodifiable map of providers.
 */
public abstract class AbstractMapProvider implements Provider2 {
    public final Map providers;

    public AbstractMapProvider(LinkedHashMap map) {
        // Read-only view; later changes to the passed map still show through.
        this.providers = Collections.unmodifiableMap(map);
    }
}
