/*
 * Handles clicks on a product's coupon or author row. Kind 0 logs a coupons open with the item
 * count, shows a CouponDialog and fills its adapter with the items. Any other kind works on
 * authors. An empty list does nothing. A single author opens AuthorDetailActivity directly. Two or
 * more open a titled AuthorPickerDialog listing the names in order, and a pick opens that author.
 */
package app.store

import android.content.Intent
import android.view.View
import app.analytics.DetailSection
import app.analytics.NavigationState
import app.analytics.SharedDispatchHolder
import app.dialog.AuthorPickerDialog
import app.dialog.CouponDialog
import app.dialog.PickerItem
import app.quote.PickerConfig
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import com.pelnetec.talnenia.entity.store.AuthorEntity

class PickerClickListener(
    private val host: ProductActivityNavigator,
    private val items: ArrayList<AuthorEntity>,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only 0 means coupons; every other kind value is treated as an author click.
        when (kind) {
            0 -> {
                SharedDispatchHolder.dispatchFactory.track(
                    host.trackingId,
                    DetailSection.COUPONS,
                    NavigationState.OPENED,
                    null,
                    items.size
                )
                // Items are set after show. If the dialog's couponAdapter is null, the dialog
                // stays open with no items.
                CouponDialog(host.context, 0)
                    .apply { show() }
                    .couponAdapter
                    ?.setItems(items.toMutableList<Any?>())
            }
            else -> {
                val ctx = host.context
                // With no authors, nothing is tracked and nothing opens.
                if (items.isNotEmpty()) {
                    if (items.size == 1) {
                        // authorId is sent as AuthorId and name as AuthorName, here and in the
                        // picker callback.
                        val first = items[0]
                        // The count sent here is always 1.
                        SharedDispatchHolder.dispatchFactory.track(
                            host.trackingId,
                            DetailSection.AUTHOR,
                            NavigationState.NAVIGATED,
                            first.authorId.toString(),
                            items.size
                        )
                        val context = host.context
                        val intent = Intent(context, AuthorDetailActivity::class.java)
                        intent.putExtra("AuthorId", first.authorId)
                        intent.putExtra("AuthorName", first.name)
                        context.startActivity(intent)
                    } else {
                        SharedDispatchHolder.dispatchFactory.track(
                            host.trackingId,
                            DetailSection.AUTHOR_PICKER,
                            NavigationState.OPENED,
                            null,
                            items.size
                        )
                        // The variable is declared before the dialog is built so the pick callback
                        // can dismiss it. The callback reads it only when a pick happens, after
                        // the assignment below.
                        var authorPickerDialog: AuthorPickerDialog? = null
                        authorPickerDialog =
                            AuthorPickerDialog(
                                PickerConfig().apply {
                                    context = ctx
                                    items = ArrayList()
                                    multiSelect = true
                                    title = ""
                                    title = ctx.getString(R.string.author)
                                    // The outer qualifier is needed because, inside apply, items
                                    // refers to the config's picker list, not the listener's
                                    // authors.
                                    val names = ArrayList(this@PickerClickListener.items.map { it.name })
                                    items.clear()
                                    // Names are added in list order, so a picked position indexes
                                    // the same author in the listener's list.
                                    for (name in names) {
                                        // Example: for authors [A, B], the picker shows rows A
                                        // then B, so picking position 1 opens B with B's authorId
                                        // and name.
                                        items.add(PickerItem(name))
                                    }
                                    // Opens the chosen author and closes the picker.
                                    callback = { position ->
                                        authorPickerDialog?.dismiss()
                                        val author = this@PickerClickListener.items[position]
                                        val intent = Intent(ctx, AuthorDetailActivity::class.java)
                                        intent.putExtra("AuthorId", author.authorId)
                                        intent.putExtra("AuthorName", author.name)
                                        ctx.startActivity(intent)
                                    }
                                }
                            )
                        authorPickerDialog!!.show()
                    }
                }
            }
        }
    }
}
