/*
 * Converts a one-dimensional delta in one of two ways, selected by kind. Kind 0 pushes the delta
 * through a DrmRequest's adjust and convert steps into a DensityScale scroll, maps the consumed
 * amount back, and refuses once the fling is no longer active. Kind 1 runs the float through an
 * AxisConverter by placing it on the axis named by the Orientation and reading the same axis back.
 */
package app.config;

import androidx.compose.foundation.gestures.Orientation;
import app.axis.AxisConverter;
import app.callbacks2.FlingCancelledException;
import app.errors.IllegalBranchException;

public final class FlingBehavior implements FloatDecay {

    public final int kind;

    public final Object owner;

    public final Object extra;

    public FlingBehavior(int i, Object obj, Object obj2) {
        kind = i;
        owner = obj;
        extra = obj2;
    }
    public final float consume(float f) {
        switch (this.kind) {
            case 0:
                DrmRequest drmRequest = (DrmRequest) owner;
                // A zero delta always proceeds. A nonzero one proceeds only while isFlingActive
                // returns true; otherwise the fling is aborted with FlingCancelledException.
                if (Math.abs(f) == 0.0f || ((Boolean) drmRequest.isFlingActive.invoke()).booleanValue()) {
                    return drmRequest.toDelta(drmRequest.adjustOffset(((DensityScale) extra).scrollBy(drmRequest.toDeltaOffset(drmRequest.adjustDelta(f)), 2)));
                }
                throw new FlingCancelledException("The fling animation was cancelled", 0);
            default:
                AxisConverter axisConverter = (AxisConverter) this.extra;
                // the two floats are packed into one long: x in the high half, y in the low half
                switch ((Orientation) this.owner) {
                    case Vertical:
                        // The low half is masked so that a negative float's bits are not
                        // sign-extended into the high half. For f = -1.0 the raw int is negative,
                        // and without the mask the widened long would set all upper 32 bits. The
                        // result's low half holds the converted y.
                        return Float.intBitsToFloat((int) (axisConverter.convert((long) Float.floatToRawIntBits(0.0f) << 32 | 4294967295L & ((long) Float.floatToRawIntBits(f))) & 4294967295L));
                    case Horizontal:
                        // The float goes in the high half with 0 in the low half; shifting right
                        // by 32 and casting to int keeps the converted x.
                        return Float.intBitsToFloat((int) (axisConverter.convert(((long) Float.floatToRawIntBits(f) << 32) | (4294967295L & ((long) Float.floatToRawIntBits(0.0f)))) >> 32));
                    default:
                        throw new IllegalBranchException();
                }
        }
    }
}
