package app.epub;

public final class MaxTracker {
    public double maxValue;

    public MaxTracker() {
    }

    /**
     * Returns the running maximum once it exceeds the first accepted value; a value below
     * the stored one restarts tracking. NaN and infinities are ignored.
     */
    public Double track(Double value) {
        if (value == null) return null;
        if (!(Math.abs(value) <= Double.MAX_VALUE)) return null;
        double v = value;
        Double the = (Double) this.lastValue;
        // lastValue changes only on a restart, so later calls compare against the first value of
        // the run. Example: 5 gives null, 7 gives 7, 6 gives 7, and 3 restarts with null.
        if (the == null || v < the) {
            this.lastValue = value;
            this.maxValue = v;
            return null;
        }
        if (v > this.maxValue) this.maxValue = v;
        Double max = this.maxValue;
        // Returns null until some value has gone above the baseline.
        if (max > the) return max;
        return null;
    }

    public Object lastValue;
}
