/*
 * Marker subtype of Positioned that adds no members.
 */
package app.text;

public interface PositionedItem extends Positioned {}
