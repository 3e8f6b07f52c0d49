package app.sync3;

/**
 * Abstract base with no members; subclasses share only this supertype.
 */
public abstract class BaseResult {
}
