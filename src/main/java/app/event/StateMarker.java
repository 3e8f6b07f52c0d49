/*
 * Empty abstract type with no members; only subclasses can be instantiated.
 */
package app.event;

public abstract class StateMarker {
}
