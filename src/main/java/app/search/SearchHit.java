package app.search;

import java.util.ArrayList;

public final class SearchHit {
  public final String name;
  public final String author;
  public final String description;
  public final ArrayList tags;

  /**
   * The tags list is stored as given, not copied, so later changes to it show here.
   */
  public SearchHit(String name, String author, String description, ArrayList tags) {
    this.name = name;
    this.author = author;
    this.description = description;
    this.tags = tags;
  }
}
