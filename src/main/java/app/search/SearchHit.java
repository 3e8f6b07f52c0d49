/*
 * Record of one search match: book, cht and osisCode strings and a tags list, which stays mutable
 * even though the field is final.
 */
package app.search;

import java.util.ArrayList;

public final class SearchHit {
  public final String book;
  public final String cht;
  public final String osisCode;
  public final ArrayList<String> tags;

  public SearchHit(String book, String cht, String osisCode, ArrayList<String> tags) {
    this.book = book;
    this.cht = cht;
    this.osisCode = osisCode;
    this.tags = tags;
  }
}
