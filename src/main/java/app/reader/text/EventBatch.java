/*
 * Collects events alongside one diagnostic context, which starts empty.
 */
package app.reader.text;

import java.util.ArrayList;

public final class EventBatch {
    public DiagContext state = DiagContext.Companion.getEMPTY();
    public final ArrayList events = new ArrayList(8);
}
