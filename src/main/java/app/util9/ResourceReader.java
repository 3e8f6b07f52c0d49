/*
 * Reads a classpath resource as text, one line at a time, and hands each line to a callback. Any
 * throwable caught along the way goes to Results.failure instead of escaping. The static INSTANCE
 * and the lazily created, synchronized lock are not used by readLines.
 */
package app.util9;

import com.google.android.gms.internal.measurement.g5_2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.css.parse.AppUtilsKt;
import app.result.Results;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import lambdas.IndexedLambda;
import lazies.LazyFactory;
import lazyinit.LazyMode;

public final class ResourceReader {
   public static final ResourceReader INSTANCE = new ResourceReader();
   public static final Object lock = LazyFactory.create(LazyMode.SYNCHRONIZED, new IndexedLambda(28));

   // Reads the resource line by line; any failure is captured instead of thrown.
   public static void readLines(String path, Function2 onLineRead) {
      BufferedReader reader;
      try {
         InputStream stream = ResourceReader.class.getResourceAsStream(path);
         // A missing resource returns quietly and the callback is never called.
         if (stream == null) {
            return;
         }
         InputStreamReader streamReader = new InputStreamReader(stream, jw.c_2.a);
         reader = new BufferedReader(streamReader, 8192);
      } catch (Throwable e) {
         Results.failure(e);
         return;
      }

      try {
         // Each line reaches onLineRead through a wrapper. If reading or the callback throws,
         // g5_2.g receives the reader and the error, and the rethrown error ends in
         // Results.failure. The method then returns, so the close step below is skipped.
         AppUtilsKt.forEachLine(reader, new com.stripe.android.paymentsheet.verticalmode.v_2(2, onLineRead));
         Unit unit = Unit.INSTANCE;
      } catch (Throwable e) {
         try {
            g5_2.g(reader, e);
            throw e;
         } catch (Throwable failure) {
            Results.failure(failure);
            return;
         }
      }

      try {
         // The close runs only after every line was read without error, and a failure while
         // closing is also passed to Results.failure.
         reader.close();
      } catch (Throwable e) {
         Results.failure(e);
      }
   }
}
