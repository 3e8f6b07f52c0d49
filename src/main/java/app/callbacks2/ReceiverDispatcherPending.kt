package app.callbacks2

import android.content.ComponentName
import android.content.pm.PackageManager
import android.webkit.WebView
import binary.BinaryMapDecoder
import drm.ZipDirectoryParser
import app.util9.ChineseConverter
import com.pelnetec.talnenia.drm.FileUseTracker
import com.pelnetec.talnenia.tools.download.AccountStatusProvider
import com.pelnetec.talnenia.tools.download.DownloadQueueState
import com.pelnetec.talnenia.tools.download.DownloadSession2
import com.pelnetec.talnenia.tools.download.DownloadTask
import com.pelnetec.talnenia.tools.download.PrepareState
import com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity
import com.pelnetec.talnenia.ui.reader.readium.FixedLayoutResolver
import com.pelnetec.talnenia.ui.reader.readium.InsetsState
import com.pelnetec.talnenia.ui.reader.readium.LegacyReader
import com.pelnetec.talnenia.ui.reader.readium.LoopState
import com.pelnetec.talnenia.ui.reader.readium.PageLocation
import com.pelnetec.talnenia.ui.reader.readium.PageLocationTracker
import com.pelnetec.talnenia.ui.reader.readium.ReadFailure
import com.pelnetec.talnenia.ui.reader.readium.ReadSuccess
import com.pelnetec.talnenia.ui.reader.readium.ReadTimeout
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ScrollOffsetRepair
import com.pelnetec.talnenia.ui.reader.readium.StylesheetPatterns
import com.pelnetec.talnenia.ui.reader.readium.StylesheetRules
import app.quote.QuoteImageSaveException
import app.drm.migration.BookMigrationState
import migration.MigrationState
import migration.MigrationStateStore
import migrationutil.MapValues
import app.quote2.QuoteStyleSelection
import ui.toast.ToastUtils
import java.io.RandomAccessFile

/**
 * when (caseIndex) branches of ReceiverDispatcher.invoke (every kind but 1 and 2) that nothing in the
 * app builds: no constructor call passes these kinds. Moved out unchanged: they need Compose's
 * internals (kind 0) and classes that exist nowhere (readium reader helpers, download session types,
 * stylesheet rules, obfuscated jw/py/ct/yn/ws/bc/a3/i00 classes).
 */
private class ReceiverDispatcherPending(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val caseIndex: Int,
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (this.caseIndex) {
            0 -> {
                val enabled = p1 as Boolean
                val clickableNode = this.receiver as i_2
                val pressInteractions = clickableNode.D
                if (enabled) {
                    clickableNode.a1()
                } else {
                    if (clickableNode.q != null) {
                        // 为每个仍处于按下状态的交互发出取消
                        val values = pressInteractions.c
                        val metadata = pressInteractions.a
                        // Each metadata Long packs eight one-byte slot tags. A tag below 128 marks
                        // an occupied slot whose value sits at values[group * 8 + slot].
                        val lastGroup = metadata.size - 2
                        if (lastGroup >= 0) {
                            var group = 0
                            while (true) {
                                var slots = metadata[group]
                                // A group is skipped only when every tag has bit 7 set and bit 0
                                // clear, so none of its tags can be below 128.
                                if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                    // This gives 8 for every group before the last and 7 for the
                                    // last one, after which the scan ends.
                                    val slotCount = 8 - ((group - lastGroup).inv() ushr 31)
                                    for (slot in 0 until slotCount) {
                                        if ((slots and 0xffL) < 128L) {
                                            val interaction = values[(group shl 3) + slot] as f0.o_2?
                                            tw.d0_2.C(
                                                clickableNode.E0(),
                                                null,
                                                null,
                                                g_2(clickableNode, interaction, null, 0),
                                                3,
                                            )
                                        }
                                        slots = slots shr 8
                                    }
                                    if (slotCount != 8) {
                                        break
                                    }
                                }
                                if (group == lastGroup) {
                                    break
                                }
                                group++
                            }
                        }
                        val currentPress = clickableNode.F
                        if (currentPress != null) {
                            // The press held in F is cancelled on its own, with 1 instead of 0 as
                            // the last g_2 argument.
                            tw.d0_2.C(clickableNode.E0(), null, null, g_2(clickableNode, currentPress, null, 1), 3)
                        }
                    }
                    // This is cleared only after the cancellations are launched, since the scan
                    // above reads the same arrays.
                    pressInteractions.a()
                    clickableNode.F = null
                    clickableNode.b1()
                }
                return Unit
            }
            3, 10 -> {
                return (this.receiver as DownloadSession2).find(p1 as String)
            }
            4 -> {
                return QuoteImageEditorActivity.applySelection(
                    this.receiver as QuoteImageEditorActivity,
                    p1 as QuoteStyleSelection,
                )
            }
            5 -> {
                ToastUtils.show((p1 as Number).toInt())
                return Unit
            }
            6 -> {
                val error = p1 as Exception
                val folder = (error as? QuoteImageSaveException)?.path ?: "write"
                // Any other exception, or a null path, yields "mediastore#write".
                return "mediastore#$folder"
            }
            7 -> {
                return (this.receiver as PackageManager).getComponentEnabledSetting(
                    p1 as ComponentName,
                )
            }
            8 -> {
                val raf: RandomAccessFile = p1 as RandomAccessFile
                return ZipDirectoryParser.parse(raf)
            }
            9, 11 -> {
                return (this.receiver as DownloadTask).load(p1 as Long?)
            }
            12 -> {
                val queue = this.receiver as DownloadQueueState
                val collection = p1 as Map<*, *>
                // Filtering, assigning and notifying all happen while holding queue.lock.
                // preparingIds becomes the key set of a new map that keeps the input's order.
                synchronized(queue.lock) {
                    // 只保留处于准备中的条目
                    val preparing = LinkedHashMap<Any?, Any?>()
                    for (entry in collection.entries) {
                        if (entry.value as PrepareState? == PrepareState.PREPARING) {
                            preparing[entry.key] = entry.value
                        }
                    }
                    queue.preparingIds = preparing.keys
                    queue.notifyChanged()
                }
                return Unit
            }
            13 -> {
                return (this.receiver as AccountStatusProvider).lookup(p1 as String)
            }
            14, 15, 16 -> {
                LegacyReader.attachWebView(this.receiver as LegacyReader, p1 as WebView)
                return Unit
            }
            17 -> {
                val page = p1 as i00.y_2
                val holder = this.receiver as LoopState
                holder.locatorFlow.j(null, page)
                val buffer = holder.locatorEvents
                if (buffer.o().isEmpty()) {
                    buffer.a(page)
                }
                holder.refresh()
                return Unit
            }
            18 -> {
                val href = p1 as String
                val legacyTextOffsetMapper = this.receiver as InsetsState
                // All five per-href caches are dropped together, so none keeps an entry for this
                // href once the others are cleared.
                legacyTextOffsetMapper.textCache.remove(href)
                legacyTextOffsetMapper.offsetCache.remove(href)
                legacyTextOffsetMapper.lineCache.remove(href)
                legacyTextOffsetMapper.anchorCache.remove(href)
                legacyTextOffsetMapper.indexCache.remove(href)
                return Unit
            }
            19 -> {
                val page: PageLocation = p1 as PageLocation
                val tracker = this.receiver as PageLocationTracker
                // The counter grows on every call, even when the same location is set again.
                tracker.updateCount++
                tracker.location = page
                return Unit
            }
            20 -> {
                val href = p1 as String
                val scrollOffsetRepair = this.receiver as ScrollOffsetRepair
                val shouldContinue = scrollOffsetRepair.isActive
                val cache = scrollOffsetRepair.cache
                var result: StylesheetRules? = null
                // containsKey is used rather than a null check on get, so a cached null, meaning
                // no usable rules, is returned without reading again.
                if (cache.containsKey(href)) {
                    result = cache[href] as StylesheetRules?
                } else if (!(shouldContinue.invoke() as Boolean)) {
                    // An abort leaves result null and caches nothing. Nothing here clears aborted,
                    // so after any abort no later result is cached by this path.
                    scrollOffsetRepair.aborted = true
                } else {
                    val readResult = scrollOffsetRepair.reader.read(
                        scrollOffsetRepair.publication,
                        scrollOffsetRepair.baseHref,
                        href,
                        2097152,
                        scrollOffsetRepair.isActive,
                        true,
                    )
                    if (readResult is ReadSuccess) {
                        val bytes = readResult.bytes
                        // isActive is checked again after the read, which may take long enough for
                        // it to change.
                        if (!(shouldContinue.invoke() as Boolean)) {
                            scrollOffsetRepair.aborted = true
                        } else {
                            val text = String(bytes, jw.c_2.a)
                            // 按选择器汇总样式表中的声明
                            val rulesMap = LinkedHashMap<String, MutableMap<Any?, Any?>>()
                            val matches = bc.a_2.t(
                                py.a_2.j(
                                    StylesheetPatterns.ruleRegex,
                                    StylesheetPatterns.noiseRegex.f(text, " "),
                                    0,
                                ).b as ct.h_2 as Function2<*, *, *>,
                            )
                            while (matches.hasNext()) {
                                val rule = matches.next() as yn.v2_2
                                val declarations = StylesheetPatterns.parseDeclarations(rule.c.get(2) as String)
                                if (!declarations.isEmpty()) {
                                    // A rule with several comma-separated selectors adds its
                                    // declarations to each one. Later rules for the same selector
                                    // overwrite earlier values through putAll.
                                    for (selector in (rule.c.get(1) as CharSequence).split(',')) {
                                        val match = StylesheetPatterns.selectorRegex.d(selector.trim())
                                        if (match != null) {
                                            // Selectors that don't match selectorRegex, or have no
                                            // first group, are skipped.
                                            val selectorKey = (match.a() as jw.k_2).get(1) as String? ?: continue
                                            rulesMap.getOrPut(selectorKey) { LinkedHashMap() }.putAll(declarations)
                                        }
                                    }
                                }
                            }
                            // A stylesheet with no usable rules gives null, which is cached like
                            // any other result.
                            if (!rulesMap.isEmpty()) {
                                result = StylesheetRules(rulesMap.mapValues { ws.e0_2.X(it.value) })
                            }
                        }
                    } else if (readResult == ReadTimeout) {
                        scrollOffsetRepair.aborted = true
                    } else if (readResult != ReadFailure) {
                        // ReadFailure falls through with a null result that is cached, and any
                        // read result other than these three throws.
                        throw a3.e_2()
                    }
                    if (!scrollOffsetRepair.aborted) {
                        cache[href] = result
                    }
                }
                return result
            }
            21 -> {
                return (this.receiver as jw.p_2).a(p1 as CharSequence)
            }
            22, 23 -> {
                return ChineseConverter.convert(p1 as String)
            }
            24, 25 -> {
                return (this.receiver as FixedLayoutResolver).resolve(p1 as String)
            }
            26, 27 -> {
                return ReadiumReaderActivity.evaluateScript(
                    this.receiver as ReadiumReaderActivity,
                    p1 as String,
                )
            }
            else -> {
                return ReadiumReaderActivity.handleKey(
                    this.receiver as ReadiumReaderActivity,
                    p1 as Char,
                )
            }
        }
    }
}
