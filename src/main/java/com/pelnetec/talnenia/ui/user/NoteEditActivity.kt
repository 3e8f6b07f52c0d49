package com.pelnetec.talnenia.ui.user

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.api.ApiHolder.json as appJson
import app.booknote.BookActionListener
import app.constants.ThemePalette
import app.store.list.SearchTextWatcher
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.ui.reader.readium.ThemeUtils as ReaderThemeColors
import utils.AppUtils

/**
 * Edits the text of one note and saves it to the user database. The note arrives as JSON in the
 * "NoteEntity" extra; the "note_edit_result_request" extra is the key under which the caller left
 * its listener in [resultListeners] or [pendingResults]. The listener is told once, when the screen
 * closes after a save.
 */
class NoteEditActivity : BaseActivity() {
    lateinit var contentEditText: EditText
    lateinit var warningTextView: TextView
    private lateinit var note: NoteEntity
    private var resultKey: String? = null
    private var saved = false

    /** Longest note text that can be saved; longer text shows [warningTextView]. */
    val maxInputLength = 5000

    /** Delay between the first edit after a save and the automatic save. */
    val autoSaveDelayMillis = 3000L

    /** Set again after each automatic save; [SearchTextWatcher] clears it when it schedules one. */
    var autoSaveEnabled = true

    val messageHandler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 0) {
            saveNote()
            autoSaveEnabled = true
        }
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent?.getStringExtra("extra_reader_background_theme")
            ?.let { ThemePalette.fromStorageValue(it) }
            ?.let { setTheme(ReaderThemeColors.themeStyleRes(it)) }
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        val noteJson = intent?.getStringExtra("NoteEntity")
        if (noteJson == null) {
            finish()
            return
        }
        note = appJson.decodeFromString(NoteEntity.serializer(), noteJson)
        resultKey = intent?.getStringExtra("note_edit_result_request")
        setContentView(R.layout.activity_note_edit_layout)
        contentEditText = findViewById(R.id.note_edit_content_EditText)
        warningTextView = findViewById(R.id.note_edit_warning_TextView)
        contentEditText.setText(note.noteText)
        contentEditText.setSelection(contentEditText.text.length)
        contentEditText.addTextChangedListener(SearchTextWatcher(2, this))
        findViewById<ImageView>(R.id.note_edit_back_ImageView).setOnClickListener { finish() }
        findViewById<TextView>(R.id.note_edit_save_TextView).setOnClickListener {
            if (saveNote()) finish()
        }
    }

    /**
     * Writes the edited text when it fits [maxInputLength] and differs from the stored one.
     * Returns false only when the text is too long or the write failed.
     */
    private fun saveNote(): Boolean {
        val text = contentEditText.text.toString()
        if (text.length > maxInputLength) return false
        if (text == note.noteText) return true
        val previous = note.noteText
        note.noteText = text
        return try {
            val ok = SdkInitializer.repository().saveNote(note)
            if (ok) saved = true else note.noteText = previous
            ok
        } catch (throwable: Throwable) {
            note.noteText = previous
            ErrorReporter2.reportError(throwable)
            false
        }
    }

    override fun finish() {
        if (::contentEditText.isInitialized) {
            messageHandler.removeMessages(0)
            saveNote()
            resultKey?.let { key ->
                val listener = resultListeners.remove(key)
                if (saved) listener?.onBookAction(note)
            }
        }
        super.finish()
        overridePendingTransition(R.anim.anim_normal, R.anim.anim_move_to_bottom)
    }

    override fun onDestroy() {
        messageHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        /** Listeners of [startNoteEdit] by result key; the caller removes its own when it is destroyed. */
        @JvmField
        val resultListeners: MutableMap<String, BookActionListener> = HashMap()

        /** The listeners waiting for a result, as [resultListeners]; a host's cleanup removes its key. */
        @JvmStatic
        val pendingResults: MutableMap<String, BookActionListener>
            get() = resultListeners

        @JvmStatic
        fun startNoteEdit(context: Context, entity: NoteEntity, listener: BookActionListener) =
            AppUtils.startNoteEdit(context, entity, listener)
    }
}
