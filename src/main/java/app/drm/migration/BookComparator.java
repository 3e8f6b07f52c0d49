package app.drm.migration;

import app.convert.ClassConverter;
import java.util.Comparator;

public final class BookComparator implements Comparator {
   // Orders books by descending store id
   @Override
   public final int compare(Object first, Object second) {
      // The arguments are swapped, second before first, to give descending storeId order.
      return ClassConverter.compare(((DrmV1MigrationBook)second).storeId, ((DrmV1MigrationBook)first).storeId);
   }
}
