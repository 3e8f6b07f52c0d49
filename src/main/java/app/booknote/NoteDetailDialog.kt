/*
 * Shows one note full screen and lets the user step through, edit or delete notes that share its
 * resource. onCreate decodes the note from the "NoteEntity" argument and loads the list of related
 * notes. onCreateView binds the views, and each later change to noteEntity goes back through
 * bindNote. onResume reloads the note after any pause and closes the dialog if it can no longer be
 * read. onClick handles the back, quote, edit, delete and next actions, and noteListener hears
 * about quote taps and finished edits.
 */
package app.booknote

import app.api.ApiHolder
import app.compat.AndroidUtils
import app.constants.DataStatus
import ui.base.ViewEventListener
import com.bumptech.glide.d_2 as DialogConstants
import com.pelnetec.talnenia.entity.NoteEntity
import app.style.NoteColors
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.tts4.TtsConfig
import app.ui4.FullScreenDialogFragment
import app.util9.FormatUtils
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralterix.lib.widget.view.DotView
import com.gyf.immersionbar.ImmersionBar
import com.microsoft.clarity.Clarity
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.user.NoteEditActivity
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import kotlinx.serialization.decodeFromString
import ui.toast.ToastUtils

class NoteDetailDialog : FullScreenDialogFragment(),
    View.OnClickListener {

    /**
     * Notes sharing the current note's resourceId, read only by the next button to find the
     * following note; it stays null unless onCreate finds the argument.
     */
    private var notes : List<com.pelnetec.talnenia.entity.NoteEntity>? = null

    /**
     * The note on screen; it must be set in onCreate, because onCreateView binds it at once and an
     * unset lateinit would throw there.
     */
    private lateinit var noteEntity: NoteEntity

    var noteListener: ViewEventListener? = null

    /**
     * True from onPause until the next onResume, so the reload in onResume skips the first resume
     * after creation.
     */
    private var paused = false

    private lateinit var rootContainerLayout: View

    private lateinit var titleLayout:CommTopTitleLayout

    var noteStyle: NoteOperateListener? = null

    private lateinit var dotView: DotView

    private lateinit var dateTextView: TextView

    private lateinit var quoteTextView: TextView

    private lateinit var noteTextView: TextView

    private lateinit var deleteImageView: ImageView

    private lateinit var nextButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a "NoteEntity" argument nothing is decoded or loaded, and noteEntity stays
        // unset.
        arguments?.getString("NoteEntity")?.let {
            noteEntity = ApiHolder.json.decodeFromString(it)
            // The result is cast unchecked to List<NoteEntity>; onResume loads it again after a
            // successful refresh.
            notes = SdkInitializer.createSdkConfig().listNormalResources(0, 100, noteEntity.resourceId) as List<NoteEntity>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        rootContainerLayout = inflater.inflate(R.layout.dialog_view_note_detial_layout, container, false)

        val vStatus = rootContainerLayout
        // Top padding equal to the status bar height keeps the title below the status bar in this
        // full-screen dialog.
        vStatus.setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0)
        titleLayout = vStatus.findViewById(R.id.dialog_note_detail_title_layout)
        dotView = vStatus.findViewById(R.id.dialog_note_detail_color_DotView)
        dateTextView = vStatus.findViewById(R.id.dialog_note_detail_date_TextView)
        quoteTextView = vStatus.findViewById(R.id.dialog_note_detail_quote_TextView)
        noteTextView = vStatus.findViewById(R.id.dialog_note_detail_note_TextView)
        deleteImageView = vStatus.findViewById(R.id.dialog_note_detail_delete_ImageView)
        nextButton = vStatus.findViewById(R.id.dialog_note_detail_next_Button)

        deleteImageView.setOnClickListener(this)
        nextButton.setOnClickListener(this)
        quoteTextView.setOnClickListener(this)
        noteTextView.setOnClickListener(this)
        titleLayout.backImageView.setOnClickListener(this)

        bindNote(noteEntity)

        // Masks the whole dialog, note text included, from Clarity session recordings.
        Clarity.maskView(rootContainerLayout)

        return rootContainerLayout
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()

        // The note may have been edited or deleted while the dialog was in the background
        if (paused) {
            val freeBookActor = SdkInitializer.createSdkConfig()

            // dataId must be non-null here; a thrown error is reported and then handled the same
            // way as a note that was not found.
            val noteEntityReturn: NoteEntity? = noteEntity.dataId!!.let { summaryId ->
                try {
                    freeBookActor.getNote(
                        dataId = summaryId,
                        status = DataStatus.NORMAL.value
                    )
                } catch (throwable: Throwable) {
                    ErrorReporter2.reportError(throwable)
                    null
                }
            }

            if (noteEntityReturn != null) {
                noteEntity = noteEntityReturn
                // The list is loaded again so the next button works on the stored notes as they
                // are now.
                notes = SdkInitializer.createSdkConfig()
                    .listNormalResources(0, 100, noteEntity.resourceId) as List<NoteEntity>
                bindNote(noteEntity)
            }else{
                // A null result, including one from a caught error, closes the dialog instead of
                // leaving the old note on screen.
                dismiss()
            }
        }
        paused = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Posted so it runs after layout, when the first child's height is known; before layout
        // that height would be 0 and the slide would not move.
        rootContainerLayout.post {
            // Slide the dialog content in from the bottom
            val dialogContainerLayout = (rootContainerLayout as? ViewGroup)?.getChildAt(0) ?: return@post
            // Moves the child from one full height below its place up to its place over 500 ms,
            // slowing at the end; if the root is not a ViewGroup or has no child, nothing
            // animates.
            ObjectAnimator.ofFloat(
                dialogContainerLayout,
                View.TRANSLATION_Y,
                dialogContainerLayout.height.toFloat(), 0f
            ).apply {
                interpolator = DecelerateInterpolator()
                duration = 500L
            }.start()
        }
    }

    private fun bindNote(noteEntity: NoteEntity){

        // The hex color comes from highlightColorType with the second argument false, and is then
        // parsed into the color int for the dot.
        val colorResource = NoteColors.getColorHex(noteEntity.highlightColorType, false)

        dotView.setDotColor(AndroidUtils.parseColorOrDefault(colorResource))

        dateTextView.text = FormatUtils.formatDateTime(noteEntity.createTime)

        quoteTextView.text = noteEntity.summary

        noteTextView.text = noteEntity.noteText
    }

    override fun onClick(v: View?) {
        // Views are matched by equality against the stored references, so only the five views
        // given this listener in onCreateView reach a branch.
        when (v) {
            titleLayout.backImageView -> {
                dismiss()
            }

            quoteTextView -> {
                // Passes an empty string as the text, along with the current noteEntity.
                noteListener?.onViewEvent(v, "", noteEntity)
            }

            deleteImageView -> {

                DialogConstants.createDefaultOptions(requireActivity()).setTitle(R.string.delete_note)
                    .setMessage(R.string.sure_to_delete_note)
                    .setNegativeButton(R.string.label_cancel)
                    .setPositiveButton(R.string.label_delete)
                    .setPositiveColor(
                        if (TtsConfig.isLightTheme()) R.color.color_red_E33733 else R.color.color_red_A5343C
                    ).setListener { index, _ ->
                        when (index) {
                            // Only index 1 runs the delete; every other index does nothing.
                            1 -> {
                                noteEntity.let{
                                    // A delete only moves the note to the recycle bin and clears extra.
                                    // The entity is changed before the save; a failed save puts
                                    // the old values back and leaves the dialog open.
                                    val oldDataStatus = it.dataStatus
                                    val oldExtraData = it.extraData
                                    it.dataStatus = DataStatus.RECYCLED.value
                                    it.extraData = ""

                                    var saved = false
                                    try {
                                        // Dismissed only after the save succeeds.
                                        saved = SdkInitializer.createSdkConfig().saveNote(it)

                                    } catch (throwable: Throwable) {
                                        ErrorReporter2.reportError(throwable)
                                    }
                                    // A save that returns false and a save that throws both take
                                    // the restore branch.
                                    if (saved) {
                                        dismiss()
                                    } else {
                                        it.dataStatus = oldDataStatus
                                        it.extraData = oldExtraData
                                        ToastUtils.showShortToast(R.string.unknow_error)
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                    .show()
            }

            noteTextView -> {
                // The callback reads the note again after editing; if getNote gives null, the
                // screen and the listener are left as they were.
                NoteEditActivity.startNoteEdit(requireActivity(), noteEntity) {
                    SdkInitializer.createSdkConfig().getNote(
                        dataId = noteEntity.dataId!!,
                        status = DataStatus.NORMAL.value,
                    )?.let{ noteEntityReturn->
                        noteEntity = noteEntityReturn
                        bindNote(noteEntity)
                        // The listener gets nextButton as the view, plus the edited text. notes is
                        // not reloaded here, so the next button still searches the old list by
                        // dataId.
                        noteListener?.onViewEvent(nextButton, noteEntity.noteText, noteEntity)
                    }
                }
            }

            nextButton -> {
                // Pick the note after the current one, wrapping around to the first
                var nextNoteEntity: NoteEntity? = null
                notes?.let{
                    // Example: with notes [A, B, C] and B shown, C is picked; with C shown, it
                    // wraps to A. A list with one note picks that same note again.
                    for (i in it.indices) {
                        if (it[i].dataId == noteEntity.dataId) {
                            nextNoteEntity = if (i < it.size - 1) {
                                it[i + 1]
                            } else {
                                it[0]
                            }
                            break
                        }
                    }
                }

                // If notes is null or has no entry with the current dataId, nextNoteEntity stays
                // null and the last-note toast shows.
                nextNoteEntity?.let{
                    noteEntity = it
                    bindNote(noteEntity)
                }?: ToastUtils.showShortToast(R.string.the_last_note)
            }
        }
    }
}
