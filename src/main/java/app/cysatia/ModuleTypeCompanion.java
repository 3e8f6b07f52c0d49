package app.cysatia;

/**
 * The companion of {@link ModuleType}; it has no members of its own.
 */
public final class ModuleTypeCompanion {
}
