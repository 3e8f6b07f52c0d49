/*
 * Draws the edition purchase warning as composable content: a title and a notice separated by 8f
 * spacing, with an extra 24f element after the notice for bundles. isBundle chooses between a
 * fixed bundle title and a single-item title formatted with one item's target edition label. The
 * notice switches to its OTHER wording when any item has EditionType.OTHER on either side. Colours
 * arrive as Long values, and text sizes go through density.
 */
package app.store

import androidx.compose.runtime.Composer
import app.edition.EditionLabels
import com.pelnetec.talnenia.R

class ConflictWarningContent(
    private val isBundle: Boolean,
    private val items: List<StoreItem>,
    private val titleColor: Long,
    private val noticeColor: Long,
    private val density: s3.c_2,
) : Function2<Composer?, Int, Unit> {
    // Column with a title and a notice text, written in its compiled composer form.
    public override fun invoke(
        p1: Composer?,
        p2: Int,
    ) {
        val composer = p1 as g1.t_2
        if (composer.P(p2 and 1, (p2 and 3) != 2)) {
            val modifier = u1.n_2.a
            val columnModifier = androidx.compose.foundation.layout.b_2.d(modifier, 1.0f)
            val measurePolicy = h0.u_2.a(h0.i_2.c, u1.c_2.m, composer, 0)
            val keyHash = composer.T.hashCode()
            val localMap = composer.m()
            val materialized = u1.a_2.c(composer, columnModifier)
            val factory = u2.g_2.b
            composer.c0()
            if (composer.S) {
                composer.l(factory)
            } else {
                composer.m0()
            }
            g1.i_2.G(composer, measurePolicy, u2.g_2.f)
            g1.i_2.G(composer, localMap, u2.g_2.e)
            g1.i_2.w(composer, keyHash, u2.g_2.g)
            g1.i_2.C(composer, u2.g_2.h)
            g1.i_2.G(composer, materialized, u2.g_2.d)
            // The same gap is used before the title and again between the title and the notice.
            val spacing = 8f
            h0.c_2.e(composer, androidx.compose.foundation.layout.b_2.e(modifier, spacing))
            val title: String
            // A bundle title takes no arguments, while a single-item title needs an edition label.
            if (isBundle) {
                composer.Y(-1294176868)
                title = n8.d_2.U(composer, R.string.edition_purchase_warning_bundle_title)
                composer.q(false)
            } else {
                composer.Y(-1294060308)
                // The element picked from items is cast to StoreItem, and targetEdition is
                // non-null asserted, so a null target edition throws NullPointerException here.
                val edition = (ws.q_2.o0(items) as StoreItem).targetEdition!!
                title = n8.d_2.T(
                    R.string.edition_purchase_warning_single_title,
                    arrayOf<Any?>(EditionLabels.label(edition, composer)),
                    composer,
                )
                composer.q(false)
            }
            // Both text sizes go through density.p: 22f for the title and 14f for the notice.
            val titleSize = density.p(22f)
            val titleWeight = j3.s.k
            val titleModifier = androidx.compose.foundation.layout.b_2.d(modifier, 1.0f)
            val titleAlign = q3.k_2(3)
            e1.l2_2.b(title, titleModifier, titleColor, titleSize, titleWeight, 0L, titleAlign, 0L, 0, false, 0, 0, null, composer, 196656, 0, 130512)
            h0.c_2.e(composer, androidx.compose.foundation.layout.b_2.e(modifier, spacing))
            // One matching item is enough. If one item has currentEdition OTHER and the rest have
            // no OTHER on either side, the _other notice is used. With no OTHER anywhere, or with
            // an empty list, the plain notice is shown.
            val noticeRes =
                if (items.any { it.currentEdition == EditionType.OTHER || it.targetEdition == EditionType.OTHER }) {
                    R.string.edition_purchase_warning_notice_other
                } else {
                    R.string.edition_purchase_warning_notice
                }
            val notice = n8.d_2.U(composer, noticeRes)
            val noticeSize = density.p(14f)
            val noticeModifier = androidx.compose.foundation.layout.b_2.d(modifier, 1.0f)
            val noticeAlign = q3.k_2(3)
            e1.l2_2.b(notice, noticeModifier, noticeColor, noticeSize, null, 0L, noticeAlign, 0L, 0, false, 0, 0, null, composer, 48, 0, 130544)
            // Only bundles get the extra 24f element after the notice.
            if (isBundle) {
                composer.Y(-1150088042)
                h0.c_2.e(composer, androidx.compose.foundation.layout.b_2.e(modifier, 24f))
            } else {
                composer.Y(-1292962102)
            }
            composer.q(false)
            composer.q(true)
        } else {
            composer.S()
        }
    }
}
