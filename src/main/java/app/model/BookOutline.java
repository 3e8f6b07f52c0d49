/*
 * Serializable book outline with four public list fields. Its Companion hands out
 * BookOutlineSerializer.INSTANCE, and four child serializers are set up at class load as lazy
 * values.
 */
package app.model;

import app.alipay.ReaderUtilsKt;
import app.model.serial.DefaultLazyFactory;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.Serializable;

@Serializable
public final class BookOutline {
   public static final ChapterSerializerCompanion Companion = new ChapterSerializerCompanion();
   public static final Lazy[] $childSerializers;
   public List sections;
   public List chapters;
   public List tags;
   public List authors;

   static {
      // In PUBLICATION mode, concurrent first reads may each run a factory, but every reader gets
      // the first value stored, so the factories must allow being run more than once.
      LazyThreadSafetyMode mode = LazyThreadSafetyMode.PUBLICATION;
      $childSerializers = new Lazy[]{ReaderUtilsKt.createLazy(mode, new DefaultLazyFactory(23)), ReaderUtilsKt.createLazy(mode, new DefaultLazyFactory(24)), ReaderUtilsKt.createLazy(mode, new DefaultLazyFactory(25)), ReaderUtilsKt.createLazy(mode, new DefaultLazyFactory(26))};
   }
}
