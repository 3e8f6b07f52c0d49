/*
 * Exposes a collection of items, selection by index, and an optional no-op reset.
 */
package app.alipay;

import java.util.Collection;

public interface ItemSource {
   default void reset() {
   }

   Collection getItems();

   void selectItem(int index);
}
