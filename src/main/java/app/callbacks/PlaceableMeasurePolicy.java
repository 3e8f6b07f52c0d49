/*
 * Stacks children in one box. Each measurable is measured with the same incoming constraints, and
 * the layout takes the largest width and the largest height among them. Placement is delegated to
 * an ActionFunction that holds the placeables in measure order.
 */
package app.callbacks;

import java.util.ArrayList;
import java.util.List;

public final class PlaceableMeasurePolicy implements measure.MeasurePolicy {

    /**
     * Holds no state, so a single shared instance can be reused.
     */
    public static final PlaceableMeasurePolicy INSTANCE = new PlaceableMeasurePolicy();

    @Override
    public androidx.compose.ui.layout.MeasureResult measure_3p2s80s(final measure.MeasureScope scope,
                                   final List measurables, final long constraints) {
        final ArrayList placeables = new ArrayList(measurables.size());

        final int items = measurables.size();
        int index = 0;
        // An empty child list leaves both sizes at 0, giving a 0 by 0 layout.
        int measuredWidth = 0;
        int measuredHeight = 0;
        while (index < items) {
            final measure.Paint2 placeable = ((measure.Measurable) measurables.get(index)).measure(constraints);
            measuredWidth = Math.max(measuredWidth, placeable.width);
            measuredHeight = Math.max(measuredHeight, placeable.height);
            placeables.add(placeable);
            index++;
        }

        final ActionFunction layout = new ActionFunction(0, placeables);
        return scope.layout(measuredWidth, measuredHeight, maps.EmptyMaps.EMPTY, layout);
    }
}
