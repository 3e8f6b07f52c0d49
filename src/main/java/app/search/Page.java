/*
 * One page of results: start and end bounds plus the items within them.
 */
package app.search;

import java.util.List;

public final class Page {
  public final int start;
  public final int end;
  public final List items;

  public Page(int start, int end, List items) {
    this.start = start;
    this.end = end;
    this.items = items;
  }
}
