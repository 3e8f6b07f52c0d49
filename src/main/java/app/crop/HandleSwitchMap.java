/*
 * Empty abstract class with no members or behaviour of its own.
 */
package app.crop;

public abstract class HandleSwitchMap {
}
