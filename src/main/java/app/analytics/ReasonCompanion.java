/*
 * Memberless final class; Reason holds one instance in its Companion field.
 */
package app.analytics;

public final class ReasonCompanion {
}
