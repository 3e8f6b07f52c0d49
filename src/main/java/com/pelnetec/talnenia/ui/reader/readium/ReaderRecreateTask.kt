/*
 * Acts as a no-argument function object that either restarts the reader activity or yields a
 * reader mode, depending on the kind it was built with. Only kind 0 touches stored config first.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.epub.ValueDispatcher
import mode.ReaderMode

/** 按 kind 分派:0 清除本书原生定位后重建,1 返回 FULL,其余直接重建。 */
class ReaderRecreateTask(private val activity: ReadiumReaderActivity, private val kind: Int) : () -> Any?{
    override fun invoke(): Any? {
        when (kind){
            0-> {
                val bookId = activity.bookId
                // The four keys share the bookId suffix, so only this book's entries are dropped,
                // and they are removed before recreate() is called.
                ValueDispatcher.getAppConfig().apply {
                    remove("reader_native_loc_envelope_$bookId")
                    remove("reader_native_loc_json_$bookId")
                    remove("reader_native_loc_path_$bookId")
                    remove("reader_native_loc_off_$bookId")
                }
                activity.recreate()
                return Unit
            }
            1-> {
                activity.applicationContext
                return ReaderMode.FULL
            }
            // Kind 2 behaves exactly like the else branch.
            2->  {
                activity.recreate()
                return Unit
            } else -> {
                activity.recreate()
            return Unit
            }
        }
    }
}
