package app.drm.migration;

import java.util.Comparator;

public final class BookComparator implements Comparator {
   // Orders books by descending last-read time, most recently read first
   @Override
   public final int compare(Object first, Object second) {
      // The arguments are swapped, second before first, to give descending order.
      return Long.compare(((DrmV1MigrationBook)second).getLastReadAt(), ((DrmV1MigrationBook)first).getLastReadAt());
   }
}
