/*
 * Empty final implementation of the Provider interface that adds no members of its own.
 */
package app.diagnostics;

import bu.Provider;

public final class DefaultProvider implements Provider {
}
