/*
 * Single Function0 whose behaviour is picked by the integer code given at construction. Depending
 * on the code it returns Unit, returns a fixed UI string key, reads a clock, tries to load the
 * native DRM library, posts two events, or reads sync or login state. The work runs only when
 * invoke() is called, and it runs again on each call.
 */
package com.pelnetec.talnenia.drm;

import android.os.SystemClock;

import app.tts4.SdkInitializer;
import com.pelnetec.talnenia.ui.service.SyncDataService;

import event.RefreshEvent;
import event.ToggleEvent;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.greenrobot.eventbus.EventBus;

public final class DrmDispatchFunction implements Function0 {
   /**
    * Selects the branch in invoke and does not change after construction.
    */
   public final int a;

   public DrmDispatchFunction(int var) {
      this.a = var;
   }

   @Override
   public final Object invoke() {
      switch (this.a) {
         case 0:
            return Unit.INSTANCE;
         case 1: {
            NativeLicenseResponseParser parser = NativeLicenseResponseParser.INSTANCE;
            Object loadResult;
            try {
               // Any Throwable, such as UnsatisfiedLinkError, is wrapped as a Result failure
               // instead of being thrown, so invoke returns false rather than crashing.
               System.loadLibrary("talnenia_drm");
               loadResult = Unit.INSTANCE;
            } catch (Throwable e) {
               loadResult = ResultKt.createFailure(e);
            }
            // true when the native library could be loaded
            return !(loadResult instanceof Result.Failure);
         }
         case 2:
            return "screen.download_consent.dialog";
         case 3:
            return "screen.download_consent.message";
         case 4:
            return Unit.INSTANCE;
         case 5:
            return Unit.INSTANCE;
         case 6:
            return Unit.INSTANCE;
         case 7:
            return Unit.INSTANCE;
         case 8:
            return Unit.INSTANCE;
         case 10:
            // Gives monotonic milliseconds by dividing nanoTime by 1,000,000, so 5,000,000,000 ns
            // becomes 5000. The value only makes sense as a difference between two readings.
            return System.nanoTime() / 1000000L;
         case 11:
            return "screen.reader.fixed_layout_notice.root";
         case 12:
            return "screen.reader.fixed_layout_notice.confirm";
         case 13:
            return Unit.INSTANCE;
         case 14:
            return Unit.INSTANCE;
         case 15:
            return false;
         case 16:
            return Unit.INSTANCE;
         case 17:
            return "screen.reader.scroll_page.chapter_title";
         case 18:
            return Unit.INSTANCE;
         case 19:
            return Unit.INSTANCE;
         case 20:
            return Unit.INSTANCE;
         case 21:
            return System.nanoTime() / 1000000L;
         case 24:
            // Milliseconds since boot, not counting deep sleep.
            return SystemClock.uptimeMillis();
         case 25:
            return Unit.INSTANCE;
         case 26:
            // RefreshEvent is posted on the default bus before ToggleEvent(true).
            EventBus.getDefault().post(new RefreshEvent());
            EventBus.getDefault().post(new ToggleEvent(true));
            return Unit.INSTANCE;
         case 27:
            return SyncDataService.Companion.getStateHolder().current();
         case 28: {
            return SdkInitializer.requireSdk().getAccount().getSession().isLoggedIn();
         }
         // Codes 9, 22 and 23, and any code above 28, land here and read the same sync state as
         // code 27.
         default:
            return SyncDataService.Companion.getStateHolder().current();
      }
   }
}
