package styling;

/**
 * Base of a colour that is given by reference: a theme attribute or a colour resource.
 */
public abstract class CoroutineIntrinsics {
}
