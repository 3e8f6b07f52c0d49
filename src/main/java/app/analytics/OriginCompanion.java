/*
 * Memberless final class; OriginKind exposes a single instance as Companion.
 */
package app.analytics;

public final class OriginCompanion {
}
