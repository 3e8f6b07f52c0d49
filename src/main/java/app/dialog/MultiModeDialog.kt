/*
 * One dialog class with three layouts chosen by mode2, sharing fields whose contents differ by
 * mode. onCreate fills cancelButton, okButton and holder from the chosen layout, and onClick reads
 * them back to decide what a click does and what listener gets. listener is untyped and is cast
 * per mode to TaggedDispatcher, View.OnClickListener or CouponPickListener, so the caller must set
 * the matching kind. Every mode places the window at the bottom through applyGravity.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.core2.TaggedDispatcher
import com.pelnetec.talnenia.entity.coupon.CouponEntity
import app.ui.coupon.CouponAction
import app.util9.SpannableTextBuilder
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.microsoft.clarity.Clarity
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.NoteListAdapter
import listeners.CouponPickListener

// mode2: 0 agreement tip, 1 customer dialog, otherwise coupon picker
class MultiModeDialog(context: Context, val mode2: Int) : GravityDialog(context, 0), View.OnClickListener {
    lateinit var cancelButton: View
    lateinit var okButton: TextView
    /**
     * Null is allowed in every mode; the click then just dismisses wherever that mode dismisses.
     */
    var listener: Any? = null
    /**
     * Holds a TextView in modes 0 and 1 and a NoteListAdapter otherwise. The getters below cast
     * it, so each getter only works in its own mode.
     */
    lateinit var holder: Any
    val couponItemAdapter: NoteListAdapter
        get() = holder as NoteListAdapter
    /** Mode 1 rows: the title row, the ok row and the cancel row. */
    val firstTextView: TextView
        get() = holder as TextView
    val secondTextView: TextView
        get() = okButton
    val cancelTextView: TextView
        get() = cancelButton as TextView

    override fun onClick(v: View) {
        when (mode2) {
            0 -> {
                // Clicks on the protocol text match neither button and leave the dialog open; taps
                // on the links are handled by their spans.
                if (v == cancelButton) {
                    dismiss()
                } else if (v == okButton) {
                    (listener as TaggedDispatcher?)?.onViewEvent(v, "", "")
                    dismiss()
                }
            }
            1 -> {
                // Every click dismisses, but only clicks other than cancel, including the title
                // row, reach the listener.
                if (v !== cancelButton) {
                    (listener as View.OnClickListener?)?.onClick(v)
                }
                dismiss()
            }
            else -> {
                // Only ok reacts. listener receives the adapter item at selectedPosition, or null
                // when nothing is selected.
                if (v == okButton) {
                    (listener as CouponPickListener?)?.onViewEvent(v, "", couponItemAdapter.getItemAt(couponItemAdapter.selectedPosition) as CouponEntity?)
                    dismiss()
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        when (mode2) {
            0 -> {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.dialog_agreement_tip_layout)
                cancelButton = findViewById<Button>(R.id.tip_content_cancel_Button)
                okButton = findViewById<Button>(R.id.tip_content_OK_Button)
                holder = findViewById<TextView>(R.id.register_use_protocol_TextView)
                okButton.setOnClickListener(this)
                cancelButton.setOnClickListener(this)
                (holder as TextView).setOnClickListener(this)
                applyGravity(Gravity.BOTTOM)
                // Back and outside touches cannot close this prompt, so only the two buttons do.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                val protocolTextView = holder as TextView
                val builder = SpannableTextBuilder()
                // Kind 0 appends the prompt and the two styled policy links to builder.
                // LinkMovementMethod makes their click spans respond, and the transparent
                // highlight hides the press color.
                AgreementSpanAction(this, 0).invoke(builder)
                protocolTextView.movementMethod = LinkMovementMethod.getInstance()
                protocolTextView.text = builder.text
                (holder as TextView).setHighlightColor(context.resources.getColor(R.color.transparent))
            }
            1 -> {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.my_customer_dialog_layout)
                holder = findViewById<TextView>(R.id.customer_dialog_title_TextView)
                okButton = findViewById<TextView>(R.id.customer_dialog_ok_TextView)
                cancelButton = findViewById<TextView>(R.id.customer_dialog_cancel_TextView)
                cancelButton.setOnClickListener(this)
                (holder as TextView).setOnClickListener(this)
                okButton.setOnClickListener(this)
                applyGravity(Gravity.BOTTOM)
            }
            else -> {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.dialog_get_coupon_layout)
                val viewTag = window
                viewTag?.let { Clarity.maskView(it.decorView) }
                val titleTextView = findViewById<TextView>(R.id.get_coupon_title_TextView)
                // In this mode cancelButton holds the coupon list, not a button, and the list
                // hosts the adapter.
                cancelButton = findViewById<CustomRecyclerView>(R.id.get_coupon_data_RecyclerView)
                okButton = findViewById<Button>(R.id.get_coupon_ok_Button)
                okButton.setVisibility(View.VISIBLE)
                holder = NoteListAdapter(CouponAction.USE_COUPON)
                (cancelButton as CustomRecyclerView).adapter = couponItemAdapter
                okButton.setOnClickListener(this)
                applyGravity(Gravity.BOTTOM)
            }
        }
    }
}
