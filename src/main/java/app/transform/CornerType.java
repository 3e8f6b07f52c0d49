package app.transform;

/**
 * Which corners {@link RoundedCornersTransformation} rounds; the transformation draws by ordinal,
 * so the order is fixed.
 */
public enum CornerType {
    ALL,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    TOP,
    BOTTOM,
    LEFT,
    RIGHT,
    /** Every corner except the top-left. */
    OTHER_TOP_LEFT,
    /** Every corner except the top-right. */
    OTHER_TOP_RIGHT,
    /** Every corner except the bottom-left. */
    OTHER_BOTTOM_LEFT,
    /** Every corner except the bottom-right. */
    OTHER_BOTTOM_RIGHT,
    /** The top-left and bottom-right corners. */
    DIAGONAL_FROM_TOP_LEFT,
    /** The top-right and bottom-left corners. */
    DIAGONAL_FROM_TOP_RIGHT
}
