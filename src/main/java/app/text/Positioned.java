package app.text;

/**
 * Item that reports both a source and a direction.Locator position.
 */
public interface Positioned extends Sourced {
    direction.Locator getPosition();
}
