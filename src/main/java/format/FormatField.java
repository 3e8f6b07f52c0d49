/*
 * Describes one format field through its registry, default value, name and value spec, with a
 * readable summary.
 */
package format;

import app.time.format.n0_2;

public abstract class FormatField {
    public abstract Registry getFormat();

    public abstract Object getDefaultValue();

    public abstract String getFieldName();

    public abstract n0_2 getValueSpec();

    @Override
    public final String toString() {
        // For name hour and default 0 this yields "The field hour (default value is 0)".
        return "The field " + getFieldName() + " (default value is " + getDefaultValue() + ")";
    }
}
