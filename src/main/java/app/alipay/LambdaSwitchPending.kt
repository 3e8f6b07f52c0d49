package app.alipay

import app.links.isExcluded
import app.status.ErrorStatus

/** Members of LambdaSwitch that nothing in the app calls; moved out unchanged: they need Readium's, Compose's and Navigation's internals
 * (obfuscated c3, i00, n10, ws, py, n6, f6, d2, b2, q00, o6, y, z classes that exist nowhere; kind 16 needs app.status.ErrorStatus, which exists nowhere). Kind 13's only caller is
 * app/dispatch4/DispatchFunctionPending.kt, itself out of the build. These are `when (caseId)` branches of invoke(). */
private class LambdaSwitchPending(val caseId: Int) : Function1<Any?, Any?> {

    override fun invoke(p: Any?): Any? = when (caseId) {
        2 -> (p as c3.b0_2).a(c3.w_2.e, Unit)
        3 -> {
            p as i00.h0_2
            n00.a_2()
        }
        4 -> {
            val groups = (p as List<n10.d0_2>).map { metaEntry: n10.d0_2 ->
                ws.q_2.i0(metaEntry.e.split(",").map(String::trim))
            }
            ws.q_2.i0(groups).mapNotNull { chunk: List<String> ->
                val ids: List<i00.h_2> = chunk.mapNotNull { idText: String -> i00.h_2.F0(idText) as i00.h_2? }
                ids.toSet().takeIf(Set<i00.h_2>::isNotEmpty)
            }.toSet()
        }
        5 -> run {
            val value = (p as n10.d0_2).e.trim()
            if (value.contains(":")) {
                // Clock value: [[hours:]minutes:]seconds
                val parts = value.split(":").map { it.toDoubleOrNull() ?: return@run null }
                val seconds = parts[parts.size - 2] * 60 + parts.last()
                return@run if (parts.size > 2) parts[parts.size - 3] * 3600 + seconds else seconds
            }
            // Number followed by an optional unit
            val unitStart = value.indexOfFirst { it.isLetter() }
            if (unitStart == -1) {
                py.a_2.r("", value.toDouble())
            } else {
                value.substring(0 until unitStart).toDoubleOrNull()?.let { number ->
                    py.a_2.r(value.substring(unitStart until value.length), number)
                }
            }
        }
        6 -> (p as List<n10.d0_2>).map { it.e }
        7 -> (p as List<n10.c0_2>).map { metaItem ->
            val allow: List<String> = mutableListOf<String>().apply {
                // Only a link whose e contains the record relation gets entries. g then adds
                // "onix" and "xmp" as matched. Any other link gets an empty list.
                if (metaItem.e.contains("http://idpf.org/epub/vocab/package/link/#record")) {
                    if (metaItem.g.contains("http://idpf.org/epub/vocab/package/link/#onix")) {
                        add("onix")
                    }
                    if (metaItem.g.contains("http://idpf.org/epub/vocab/package/link/#xmp")) {
                        add("xmp")
                    }
                }
            }
            i00.s(metaItem.d, metaItem.f, null, metaItem.e, i00.e0_2(mapOf("contains" to allow)))
        }
        11 -> {
            p as f6.c_2
            n6.n_2()
        }
        12 -> (p as n6.u_2).c
        13 -> (p as n6.u_2).let { destination ->
            if (destination is n6.w_2) destination.f.let { nodes -> nodes.P(nodes.b) } else null
        }
        14 -> {
            (p as n6.d0_2).b = true
            Unit
        }

        16 -> (p as ErrorStatus).errno
        18 -> ws.q_2.q0((p as SessionAuthResult).errors)
        23 -> {
            // Check mark drawn as two round-capped lines
            val scope = p as d2.d_2
            val color = b2.w_2.f
            // Points are fractions of c(). On a 100 by 100 area the lines run (25,52) to (43,68),
            // then to (77,32).
            d2.d_2.u0(
                scope, color,
                ((Float.fromBits((scope.c() shr 32).toInt()) * 0.25f).toRawBits().toLong() shl 32) or
                    ((Float.fromBits((scope.c() and 0xffffffffL).toInt()) * 0.52f).toRawBits().toLong() and 0xffffffffL),
                ((Float.fromBits((scope.c() shr 32).toInt()) * 0.43f).toRawBits().toLong() shl 32) or
                    ((Float.fromBits((scope.c() and 0xffffffffL).toInt()) * 0.68f).toRawBits().toLong() and 0xffffffffL),
                scope.W(4f), 1, 480
            )
            d2.d_2.u0(
                scope, color,
                ((Float.fromBits((scope.c() shr 32).toInt()) * 0.43f).toRawBits().toLong() shl 32) or
                    ((Float.fromBits((scope.c() and 0xffffffffL).toInt()) * 0.68f).toRawBits().toLong() and 0xffffffffL),
                ((Float.fromBits((scope.c() shr 32).toInt()) * 0.77f).toRawBits().toLong() shl 32) or
                    ((Float.fromBits((scope.c() and 0xffffffffL).toInt()) * 0.32f).toRawBits().toLong() and 0xffffffffL),
                scope.W(4f), 1, 480
            )
            Unit
        }

        24 -> !isExcluded(p as q00.s)
        25 -> o6.a_2(androidx.lifecycle.h1_2.b(p as f6.c_2))
        26 -> {
            p as y.r
            y.y0_2.c(z.d_2.s(700, 0, null, 6), 2)
        }

        27 -> {
            p as y.r
            y.y0_2.d(z.d_2.s(700, 0, null, 6), 2)
        }

        28 -> (p as n6.i_2).f
        else -> null
    }
}
