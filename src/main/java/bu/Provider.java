package bu;

/**
 * Marker for a diagnostics provider: app.diagnostics.DefaultProvider is the shared default.
 */
public interface Provider {
}
