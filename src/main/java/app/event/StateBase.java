/*
 * Empty abstract base type; it declares nothing and can't be instantiated directly.
 */
package app.event;

public abstract class StateBase {
}
