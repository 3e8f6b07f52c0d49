/*
 * Empty interface that declares no members.
 */
package app.serialization;

public interface Tag {}
