/*
 * Marker subtype of Sourced that adds no members.
 */
package app.text;

public interface SourcedItem extends Sourced {}
