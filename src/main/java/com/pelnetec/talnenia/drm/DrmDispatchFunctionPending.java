package com.pelnetec.talnenia.drm;

import com.pelnetec.talnenia.tts.service.TtsMediaService;
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity;

import event.FlagEvent;
import reader.ReaderMode;
import tts.TtsSingleton;

import java.util.Set;

import kotlin.Unit;

/**
 * Members of DrmDispatchFunction that nothing in the app calls; moved out unchanged: no caller
 * builds kinds 9, 22 or 23, and they need reader.ReaderMode and event.FlagEvent, which exist
 * nowhere, and TtsSingleton.isReady()/get(), which TtsSingleton does not have.
 */
final class DrmDispatchFunctionPending {
    // From invoke(), the switch on this.a:
    /*
         case 9: {
            int serviceState = TtsMediaService.serviceState;
            TtsSingleton tts = TtsSingleton.INSTANCE;
            // Only a ready instance is invalidated; otherwise this case does nothing.
            if (TtsSingleton.isReady()) {
               TtsSingleton.get().invalidate();
            }
            return Unit.INSTANCE;
         }
         case 22: {
            Set keys = ReadiumReaderActivity.activeKeys;
            return ReaderMode.MODERN;
         }
         case 23: {
            Set keys = ReadiumReaderActivity.activeKeys;
            qy.d_2.b().f(new FlagEvent(false));
            return Unit.INSTANCE;
         }
    */
}
