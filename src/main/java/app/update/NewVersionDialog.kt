/*
 * A centered prompt for a new app version. onCreate inflates the layout, binds the views, routes
 * cancel and ok taps to onClick, and then sizes the window. An ok tap passes versionInfo to the
 * listener and closes the dialog unless updateType is 1.
 */
package app.update

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.dialog.GravityDialog
import app.util10.ByteUtils as DisplayUtils
import com.pelnetec.talnenia.entity.UpgradeEntity
import ui.base.ViewEventListener as OnViewEventListener
import com.pelnetec.talnenia.R

class NewVersionDialog : GravityDialog, View.OnClickListener {
    lateinit var describeTextView: TextView
    lateinit var cancelButton: Button
    lateinit var okButton: Button
    lateinit var ignoreButton: Button
    /**
     * Must be set before the user taps ok. While it is null, ok does nothing at all.
     */
    var versionInfo: UpgradeEntity? = null
    var listener: OnViewEventListener? = null

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {}

    override fun applyGravity(gravity: Int) {
        val m = window!!.attributes
        m.gravity = Gravity.CENTER
        window!!.setWindowAnimations(R.style.centerDialogWindowAnim)

        // The width is 80% of the screen width, truncated. For example, a 1080 px screen gives 864
        // px.
        m.width = (DisplayUtils.getScreenWidth() * 0.8f).toInt()
        m.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window!!.attributes = m
        // A transparent window background leaves only the layout's own drawing visible.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onClick(v: View?) {
        // Cancel closes the dialog without notifying the listener.
        if (v == cancelButton) {
            dismiss()
        } else if (v == okButton) {
            val info = versionInfo
            if (info != null) {
                listener?.onViewEvent(v, "ok", info)
                // When updateType is 1, the dialog stays open after the listener runs. Any other
                // value dismisses it.
                if (info.updateType != 1) {
                    dismiss()
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_version_layout)

        describeTextView = findViewById(R.id.new_version_describute_TextView)
        cancelButton = findViewById(R.id.new_version_cancel_Button)
        okButton = findViewById(R.id.new_version_ok_Button)
        ignoreButton = findViewById(R.id.new_version_ignore_Button)

        cancelButton.setOnClickListener(this)
        okButton.setOnClickListener(this)

        val mask = Gravity.CENTER
        // This runs after setContentView, so the window already exists when its attributes are
        // changed.
        applyGravity(mask)
    }
}
