/*
 * Marker interface with no methods; OrderTarget and ProductTarget implement it.
 */
package app.store;

public interface PurchaseTarget {
}
