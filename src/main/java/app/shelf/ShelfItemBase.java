/*
 * Empty abstract base class with no members; subclasses supply all state.
 */
package app.shelf;

public abstract class ShelfItemBase {}
