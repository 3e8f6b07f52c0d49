/*
 * Contract for combining two packed long values, exposing ContactType.INSTANCE as the shared
 * constant named linear.
 */
package ui.layout;

public interface FlingCurve {
    ContactType linear = ContactType.INSTANCE;

    long interpolate(long first, long second);
}
