/*
 * Produces a Bundle of saved state from one of three sources, selected by kind. Kind 0 delegates
 * to HostActivity.saveActivityState. Kind 1 first pushes the current values of an
 * AppServiceHolder's mutable states and nested providers through notifyValueListeners, then
 * bundles its regularValues. Any other kind turns a ListHolder's map of lists into parcelable
 * array lists.
 */
package app.ui.lifecycle;

import android.os.Bundle;

import app.analytics.AppServiceHolder;
import app.bundle.ErrorReporter2;
import app.collections.MapUtils;
import app.saveable.ListHolder;
import app.savedstate.SavedStateProvider;
import app.state.MutableStateHolder;
import app.tuples.Pair2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StateSaver implements SavedStateProvider {

    public final int kind;

    public final Object source;

    public StateSaver(int i, Object obj) {
        kind = i;
        source = obj;
    }
    public final Bundle saveState() {
        switch (this.kind) {
            case 0:
                return HostActivity.saveActivityState((HostActivity) this.source);
            case 1:
                AppServiceHolder appServiceHolder = (AppServiceHolder) this.source;
                // Iterates a copy of mutableStates, so notifyValueListeners may change the live
                // map without disturbing the loop. Each key gets its state's current value.
                for (Map.Entry entry : (Set<Map.Entry>) MapUtils.copy((LinkedHashMap) appServiceHolder.mutableStates).entrySet()) {
                    String key2 = (String) entry.getKey();
                    Object value = ((MutableStateHolder) entry.getValue()).getValue();
                    appServiceHolder.notifyValueListeners(value, key2);
                }
                // Nested providers are asked for their saved state in the same way, over a copy,
                // after all mutable states are done.
                for (Map.Entry entry2 : (Set<Map.Entry>) MapUtils.copy((LinkedHashMap) appServiceHolder.savedStateProviders).entrySet()) {
                    String key3 = (String) entry2.getKey();
                    Object saved = ((SavedStateProvider) entry2.getValue()).saveState();
                    appServiceHolder.notifyValueListeners(saved, key3);
                }
                // regularValues is read only after both loops, so entries those calls put into it
                // are included. Pairs follow the LinkedHashMap's insertion order, and an empty map
                // yields a bundle built from zero pairs.
                LinkedHashMap map = (LinkedHashMap) appServiceHolder.regularValues;
                Pair2[] pairs;
                if (map.isEmpty()) {
                    pairs = new Pair2[0];
                } else {
                    ArrayList arrayList = new ArrayList(map.size());
                    for (Map.Entry entry3 : (Set<Map.Entry>) map.entrySet()) {
                        arrayList.add(new Pair2((String) entry3.getKey(), entry3.getValue()));
                    }
                    pairs = (Pair2[]) arrayList.toArray(new Pair2[0]);
                }
                return ErrorReporter2.bundleOf(Arrays.copyOf(pairs, pairs.length));
            default:
                Map values = ((ListHolder) this.source).collectValues();
                Bundle bundle = new Bundle();
                for (Map.Entry entry4 : (Set<Map.Entry>) values.entrySet()) {
                    String str = (String) entry4.getKey();
                    List list = (List) entry4.getValue();
                    // putParcelableArrayList needs an ArrayList, so other List types are copied
                    // into one; an ArrayList is passed as it is.
                    ArrayList arrayList2 = list instanceof ArrayList ? (ArrayList) list : new ArrayList(list);
                    bundle.putParcelableArrayList(str, arrayList2);
                }
                return bundle;
        }
    }
}
