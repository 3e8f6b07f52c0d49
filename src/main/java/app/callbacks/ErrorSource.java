package app.callbacks;

/**
 * Supplies the current position of a selection handle as a packed offset (x in the high 32 bits,
 * y in the low 32 bits, both float bits); 0x7FC000007FC00000 means unspecified.
 */
public interface ErrorSource {
    long getPosition();
}
