/*
 * Reads the wrapped Compose State each time it is invoked and builds a result chosen by the
 * selector: 0 and 1 make a new b_2 from the a of the state's current b_2, and any other value
 * filters the state's list of back stack entries.
 */
package app.callbacks

import a2.b_2
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import kotlin.jvm.functions.Function0

class ValueSelector(
    val state: State<*>,
    val paymentSheetScreenContent: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (paymentSheetScreenContent) {
            0 -> {
                val str = (state.value as b_2).a
                b_2(str)
            }
            1 -> {
                // The read is kept for its side effect of loading ValueHolder.
                val holder = ValueHolder.value
                var str2 = (state.value as b_2).a
                b_2(str2)
            }
            else -> {
                val iterable = state.value as List<*>
                @Suppress("UNCHECKED_CAST")
                val iterable2 = iterable as Iterable<NavBackStackEntry>
                val list = ArrayList<NavBackStackEntry>()
                val list2 = iterable2.iterator()
                while (list2.hasNext()) {
                    val item = list2.next()
                    // Keeps only entries whose destination navigator is named "composable", in
                    // back-stack order; an empty list gives an empty ArrayList.
                    if (item.destination.navigatorName == "composable") {
                        val obj = item
                        list.add(obj)
                    }
                }
                list
            }
        }
    }
}
