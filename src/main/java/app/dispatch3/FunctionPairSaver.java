/*
 * Adapts two functions to the Compose Saver interface. save passes the scope and value to a
 * Function2, restore passes the saved form to a Function1, and each returns whatever its function
 * returns.
 */
package app.dispatch3;

import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FunctionPairSaver implements Saver {
    public final Function2 save;
    public final Function1 restore;

    /**
     * The order is restore function first, save function second.
     */
    public FunctionPairSaver(Function1 function1, Function2 function2) {
        this.save = function2;
        this.restore = function1;
    }

    @Override // androidx.compose.runtime.saveable.Saver
    public final Object save(SaverScope saverScope, Object obj) {
        return this.save.invoke(saverScope, obj);
    }

    @Override // androidx.compose.runtime.saveable.Saver
    public final Object restore(Object obj) {
        return this.restore.invoke(obj);
    }
}
