/*
 * Shows a full-screen guide image and highlights one of three position markers. onCreate inflates
 * the layout, sets the image and makes both the main area and the bottom bar dismiss on tap. It
 * then picks the marker by position and tints it by status-bar lightness. Last it calls
 * applyGravity, whose override here fixes the window's shape. Any call to applyGravity on this
 * dialog, including one from GravityDialog, runs the override.
 */
package app.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity as p0_2
import app.ui2.UiUtils
import com.pelnetec.talnenia.R

class NoteGuideDialog(context: p0_2) : GravityDialog(context, 0) {
    private val guideImageRes: Int = R.drawable.guide_recycle
    private val position: Int = 1

    // The guide always covers the whole screen from the bottom, whatever gravity is asked for.
    override fun applyGravity(gravity: Int) {
        this.window!!.attributes.gravity = Gravity.BOTTOM
        this.window!!.setWindowAnimations(R.style.bottomDialogWindowAnim)
        this.window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.window!!.attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.window!!.attributes.dimAmount = 0f
        // Assigning the same object back makes the window apply the in-place edits to gravity,
        // size and dim. A dimAmount of 0 leaves the screen behind undimmed.
        this.window!!.attributes = this.window!!.attributes
        this.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_note_guide_layout)
        val imageView = this.findViewById<ImageView>(R.id.dialog_note_guide_imageView)
        imageView.setImageResource(this.guideImageRes)

        this.findViewById<RelativeLayout>(R.id.dialog_note_guide_main).setOnClickListener { this.dismiss() }
        this.findViewById<LinearLayout>(R.id.dialog_note_guide_bottom).setOnClickListener { this.dismiss() }
        // Because position is fixed at 1, the middle marker is chosen; 0 would pick the left one
        // and any other value the right one.
        val positionView = when (position) {
            0 -> {
                this.findViewById<TextView>(R.id.dialog_note_position_left)

            }

            1 -> {
                this.findViewById<TextView>(R.id.dialog_note_position_middle)

            }

            else -> {
                this.findViewById<TextView>(R.id.dialog_note_position_right)
            }
        }
        // With a light status bar the marker stays transparent; otherwise it takes the
        // transparent_white colour from resources.
        if (UiUtils.isLightStatusBar(this.context)) {
            positionView.setBackgroundColor(Color.TRANSPARENT)
        } else {
            val color = this.context.resources.getColor(R.color.transparent_white)
            positionView.setBackgroundColor(color)
        }
        this.applyGravity(Gravity.BOTTOM)
        this.setCancelable(true)
    }
}
