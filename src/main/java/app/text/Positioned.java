package app.text;

/**
 * Item that reports both a source and an i00.y_2 position.
 */
public interface Positioned extends Sourced {
    i00.y_2 getPosition();
}
