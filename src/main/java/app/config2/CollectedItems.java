/*
 * Value holder that exposes a public list of items, stored without an element type.
 */
package app.config2;

import java.util.List;

public final class CollectedItems extends io.sentry.config.ValueBase {
    public List items;
}
