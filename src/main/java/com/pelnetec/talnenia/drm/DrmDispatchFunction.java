package com.pelnetec.talnenia.drm;

import android.os.SystemClock;

import com.pelnetec.talnenia.tts.service.TtsMediaService;
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity;
import com.pelnetec.talnenia.ui.service.SyncDataService;

import core.CoreModule;
import event.FlagEvent;
import event.RefreshEvent;
import event.ToggleEvent;
import reader.ReaderMode;
import tts.TtsSingleton;

import java.util.Set;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Field a selects the case; each case returns a value, a string key, a time, or Unit.
 */
public final class DrmDispatchFunction implements Function0 {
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
            // Any Throwable, including UnsatisfiedLinkError, is captured here rather than thrown,
            // so a failed load only yields false.
            try {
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
         case 9: {
            int serviceState = TtsMediaService.serviceState;
            TtsSingleton tts = TtsSingleton.INSTANCE;
            // Only a ready instance is invalidated; otherwise this case does nothing.
            if (TtsSingleton.isReady()) {
               TtsSingleton.get().invalidate();
            }
            return Unit.INSTANCE;
         }
         case 10:
            // Monotonic milliseconds, not wall-clock time: nanoTime divided by 1,000,000, so
            // 2,500,000,000 ns gives 2500 ms.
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
         case 22: {
            Set keys = ReadiumReaderActivity.activeKeys;
            return ReaderMode.MODERN;
         }
         case 23: {
            Set keys = ReadiumReaderActivity.activeKeys;
            qy.d_2.b().f(new FlagEvent(false));
            return Unit.INSTANCE;
         }
         case 24:
            // uptimeMillis counts milliseconds since boot and excludes deep sleep.
            return SystemClock.uptimeMillis();
         case 25:
            return Unit.INSTANCE;
         case 26:
            // The refresh event is posted before the toggle event.
            qy.d_2.b().f(new RefreshEvent());
            qy.d_2.b().f(new ToggleEvent(true));
            return Unit.INSTANCE;
         case 27:
            return SyncDataService.foregroundHelper.current();
         case 28: {
            CoreModule module = CoreModule.INSTANCE;
            return CoreModule.get().preferences.reader.read();
         }
         // Any other value, including negatives, behaves like case 27.
         default:
            return SyncDataService.foregroundHelper.current();
      }
   }
}
