/*
 * Mutable string key and value pair; its static Companion supplies the serializer.
 */
package api.entity;

import app.serialization.SerializedWith;

@SerializedWith
public final class NamedValue {
  public static final NamedValueCompanion Companion = new NamedValueCompanion();

  public String key;
  public String value;
}
