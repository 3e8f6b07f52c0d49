/*
 * Estimates the velocity of one value over time from up to 20 recent timestamped samples. addPoint
 * writes into a ring buffer whose index points at the newest sample. calculateVelocity walks back
 * from that sample into the values and timeDeltas arrays, computes a slope with the chosen mode,
 * scales it by 1000 and clamps it to the given maximum. In differential mode each sample is used
 * as a change rather than a position.
 */
package sensor.velocity;

import app.checks.Checks;
import app.errors.IllegalBranchException;

import com.google.android.gms.internal.measurement.l4_2;

public final class VelocityTracker {
    public final float[] coefficients;
    public final boolean isDifferential;
    public final VelocityMode mode;
    public final float[] timeDeltas;
    public final float[] values;
    public final int requiredPoints;
    /**
     * Starts at 0, so the first addPoint writes slot 1; slot 0 fills only after wrapping.
     */
    public int index = 0;
    public final DataPointAtTime[] samples = new DataPointAtTime[20];

    public VelocityTracker(boolean isDifferential, VelocityMode velocityMode) {
        this.isDifferential = isDifferential;
        this.mode = velocityMode;
        if (isDifferential && velocityMode.equals(VelocityMode.Lsq2)) {
            throw new IllegalStateException("Lsq2 not (yet) supported for differential axes");
        }
        // Impulse needs 2 samples and Lsq2 needs 3 before calculateVelocity returns anything but
        // zero.
        int points = 2;
        switch (velocityMode) {
            case Impulse:
                break;
            case Lsq2:
                points = 3;
                break;
            default:
                throw new IllegalBranchException();
        }
        this.requiredPoints = points;
        this.values = new float[20];
        this.timeDeltas = new float[20];
        this.coefficients = new float[3];
    }

    public final void addPoint(long timeMillis, float dataPoint) {
        // Advances before writing, e.g. index 19 wraps to 0 and overwrites the oldest sample.
        this.index = (this.index + 1) % this.samples.length;
        DataPointAtTime[] dataPointAtTimeArr = this.samples;
        DataPointAtTime dataPointAtTime = dataPointAtTimeArr[this.index];
        if (dataPointAtTime == null) {
            DataPointAtTime dataPointAtTime2 = new DataPointAtTime();
            dataPointAtTime2.time = timeMillis;
            dataPointAtTime2.dataPoint = dataPoint;
            dataPointAtTimeArr[this.index] = dataPointAtTime2;
            return;
        }
        dataPointAtTime.time = timeMillis;
        dataPointAtTime.dataPoint = dataPoint;
    }

    public final float calculateVelocity(float maximumVelocity) {
        float velocity = 0.0F;
        if (!(maximumVelocity > 0.0F)) {
            Checks.reportInvalid("maximumVelocity should be a positive value. You specified=" + maximumVelocity);
        }
        int sampleIndex = this.index;
        DataPointAtTime[] samples = this.samples;
        DataPointAtTime newestSample = samples[sampleIndex];
        if (newestSample != null) {
            int count = 0;
            DataPointAtTime previousSample = newestSample;
            VelocityMode mode;
            float[] values;
            float[] timeDeltas;
            boolean differential;
            // Walk the ring buffer from newest to oldest, stopping at stale samples or gaps
            do {
                DataPointAtTime sample = samples[sampleIndex];
                differential = this.isDifferential;
                mode = this.mode;
                values = this.values;
                timeDeltas = this.timeDeltas;
                if (sample == null) {
                    break;
                }
                long newestTime = newestSample.time;
                long sampleTime = sample.time;
                float age = newestTime - sampleTime;
                float gap = Math.abs(sampleTime - previousSample.time);
                // For non-differential Impulse this keeps previousSample at the newest sample, so
                // the gap limit of 40 acts on age. With samples at 100, 70 and 50, that mode stops
                // at 50, while Lsq2 compares 50 against 70 and keeps it.
                previousSample = mode != VelocityMode.Lsq2 && !differential ? newestSample : sample;
                if (age > 100.0F || gap > 40.0F) {
                    break;
                }
                values[count] = sample.dataPoint;
                // Index 0 holds the newest sample with delta 0; older samples get negative deltas.
                timeDeltas[count] = -age;
                // Steps back one slot, wrapping 0 to 19; the 20 matches the samples length.
                sampleIndex = (sampleIndex == 0 ? 20 : sampleIndex) - 1;
            } while (++count < 20);
            // Too few samples in the window gives 0 instead of an estimate.
            if (count >= this.requiredPoints) {
                float result;
                switch (mode) {
                    case Impulse:
                        {
                            // Walks from the oldest sample toward the newest, accumulating work
                            // and turning it back into a velocity as sign(work) times sqrt(2 times
                            // abs(work)).
                            int last = count - 1;
                            float currentTime = timeDeltas[last];
                            int current = last;
                            float work = 0.0F;
                            while (current > 0) {
                                int previous = current - 1;
                                float previousTime = timeDeltas[previous];
                                // Equal timestamps are skipped, which avoids a division by zero.
                                if (currentTime != previousTime) {
                                    // Differential mode uses only the newer sample's value over
                                    // the interval; otherwise this is the slope between the two
                                    // samples.
                                    float currentVelocity = (differential ? -values[previous] : values[current] - values[previous]) / (currentTime - previousTime);
                                    float velocityChange = currentVelocity - Math.signum(work) * (float) Math.sqrt(Math.abs(work) * 2);
                                    work += Math.abs(currentVelocity) * velocityChange;
                                    if (current == last) {
                                        work *= 0.5F;
                                    }
                                }
                                current--;
                                currentTime = previousTime;
                            }
                            // Example: values 0 at -10 and 10 at 0 give a segment velocity of 1
                            // and work of 1, halved to 0.5 because it is the oldest segment, so
                            // the result is sqrt(1) = 1, which becomes 1000 after scaling.
                            result = Math.signum(work) * (float) Math.sqrt(Math.abs(work) * 2);
                            break;
                        }
                    case Lsq2:
                        result = 0.0F;
                        try {
                            float[] coefficients = this.coefficients;
                            l4_2.E(timeDeltas, values, count, coefficients);
                            // coefficients[1] is taken as the velocity; an
                            // IllegalArgumentException from the call leaves the result at 0.
                            result = coefficients[1];
                            break;
                        } catch (IllegalArgumentException e) {
                            break;
                        }
                    default:
                        throw new IllegalBranchException();
                }
                // Multiplying by 1000 turns a per-millisecond slope into a per-second one when
                // timestamps are in milliseconds.
                velocity = result * 1000;
            } else {
                velocity = 0.0F;
            }
        }
        // Clamp to [-maximumVelocity, maximumVelocity]
        if (velocity == 0.0F || Float.isNaN(velocity)) {
            // A NaN result is returned as 0 rather than clamped.
            velocity = 0.0F;
        } else {
            if (velocity > 0.0F) {
                // Positive results keep the smaller of velocity and maximum, e.g. 9000 with a
                // maximum of 8000 becomes 8000.
                if (!(velocity > maximumVelocity)) {
                    maximumVelocity = velocity;
                }
            } else {
                // Negative results below the negated maximum are raised to it; others return
                // unchanged, e.g. -500 with a maximum of 8000 stays -500.
                maximumVelocity = -maximumVelocity;
                if (!(velocity < maximumVelocity)) {
                    return velocity;
                }
            }
            velocity = maximumVelocity;
        }
        return velocity;
    }

    public VelocityTracker() {
        // Defaults to a differential tracker in Impulse mode, the only mode allowed for
        // differential axes.
        this(true, VelocityMode.Impulse);
    }
}
