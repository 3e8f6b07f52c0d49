/*
 * Shows reader UI in one of two modes fixed at construction. Mode 0 opens a FootnoteDialog for an
 * annotation id and text, and only logs a failure. Any other mode treats code as a TTS error code:
 * 1001 opens a voice-install dialog, another code with non-blank text shows a short toast, and
 * anything else does nothing. The install dialog is kept in the activity's voiceInstallDialog, so
 * a request made while it is showing is skipped.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.core2.TaggedHolder
import app.navigation.VoiceInstallAction
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.FootnoteDialog
import v9.Logger2
import tts.TtsSingleton
import ui.toast.ToastUtils
import voiceguide.VoiceInstallDestinationResolver

/**
 * 阅读器弹窗 Runnable
 * 用于显示脚注弹窗、语音安装引导弹窗和 Toast
 */
class ReaderDialogRunnable private constructor(
    private val mode: Int,        // 0: 脚注弹窗, 1: TTS 错误弹窗
    private val code: Int,        // annotationId (mode 0) 或 errorCode (mode 1)
    private val text: String,     // 脚注文本 (mode 0) 或提示消息 (mode 1)
    private val activity: ReadiumReaderActivity
) : Runnable {

    // 构造函数：TTS 错误弹窗模式
    constructor(code: Int, text: String, activity: ReadiumReaderActivity) : this(1, code = code, text = text, activity = activity)

    // 构造函数：脚注弹窗模式
    constructor(activity: ReadiumReaderActivity, footnoteText: String, annotationId: Int) : this(0, annotationId, footnoteText, activity)

    override fun run() {
        when (mode) {
            0 -> {
                // 脚注弹窗模式
                runCatching {
                    val dialog = FootnoteDialog(activity, 0)
                    // The listener is attached before show(), so it is already in place when the
                    // dialog is dismissed.
                    dialog.setOnDismissListener(ReaderDismissListener(activity, 2))
                    dialog.show()
                    // The footnote content is passed after show(); an exception anywhere in this
                    // block is caught by runCatching and only logged.
                    dialog.showFootnote(code, text)
                }.onFailure { e ->
                    Logger2.e("ReadiumReaderActivity", "[READER] 脚注弹窗失败 $e")
                }
            }
            else -> {
                // TTS 错误弹窗模式：错误码 1001 引导安装语音，否则有消息时提示 Toast
                val action = if (code == 1001) {
                    // Code 1001 takes precedence over the text, so the guide opens even when the
                    // text is blank.
                    VoiceInstallAction.SHOW_VOICE_INSTALL_GUIDE
                } else if (!text.isBlank()) {
                    VoiceInstallAction.SHOW_TOAST
                } else {
                    VoiceInstallAction.NONE
                }
                when (action) {
                    VoiceInstallAction.SHOW_VOICE_INSTALL_GUIDE -> {
                        // Skips when the activity is finishing or destroyed, or when an install
                        // dialog is already showing, so repeated 1001 errors do not stack dialogs.
                        if (activity.isFinishing || activity.isDestroyed || activity.voiceInstallDialog?.isShowing == true) {
                            Unit
                        } else {
                            // If TtsSingleton is not initialized the engine package is null, the
                            // resolver receives null and the message without an engine name is
                            // used.
                            val currentEngine = if (TtsSingleton.isInitialized()) {
                                TtsSingleton.requireInstance().engine.currentEnginePackage()
                            } else {
                                null
                            }
                            val destination = VoiceInstallDestinationResolver(activity).resolve(currentEngine)
                            // A label is looked up only for a non-blank package; a package that
                            // cannot be found or a blank label gives null, which selects the
                            // generic message.
                            val engineLabel = currentEngine?.trim()?.takeIf { it.isNotEmpty() }?.let { engine ->
                                runCatching {
                                    val applicationInfo = activity.packageManager.getApplicationInfo(engine, 0)
                                    activity.packageManager.getApplicationLabel(applicationInfo)?.toString()
                                        ?.takeIf { !it.isBlank() }
                                }.getOrNull()
                            }
                            val message = if (engineLabel != null) {
                                activity.getString(R.string.tts_voice_install_settings_message_with_engine, engineLabel)
                            } else {
                                activity.getString(R.string.tts_voice_install_settings_message)
                            }
                            // The dialog is stored on the activity so that the isShowing check
                            // above can detect it on later calls.
                            activity.voiceInstallDialog = TaggedHolder(activity)
                                .setTitle(R.string.tts_voice_install_settings_title)
                                .setMessage(message)
                                .setPositiveButton(
                                    R.string.tts_voice_install_settings_action,
                                    ExternalLinkClickListener(activity, destination)
                                )
                                .setNegativeButton(android.R.string.cancel, null)
                                .setOnDismissListener(ReaderDismissListener(activity, 0))
                                .buildDialog()
                                .also { it.show() }
                            Unit
                        }
                    }
                    VoiceInstallAction.SHOW_TOAST -> ToastUtils.showShortText(text)
                    VoiceInstallAction.NONE -> Unit
                }
            }
        }
    }
}
