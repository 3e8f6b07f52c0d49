/*
 * Routes toolbar view events, keyed by a string tag, to reader actions on the hosting
 * ReadiumReaderActivity. onViewEvent first checks the book's capabilities and drops gated tags the
 * book cannot serve, then dispatches each tag. A theme switch repaints toolbar panels and popups
 * through theme attributes and pushes the theme to the navigator. A layout change picks one of
 * skip, reject, restart or proceed, and font changes are saved to app config before a reload.
 * Scope events either jump or update the scope title. All state is read from or written to the
 * activity, TtsSingleton and the app config.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tts4.ErrorReporter2 as AppCoroutines
import com.pelnetec.talnenia.R
import app.epub.ValueDispatcher
import app.diagnostics2.LoggerHolder
import ui.base.ViewEventListener
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import v9.Logger2 as AppLogger
import navigation.PageRouter
import app.player.PlayerState
import app.reader5.ModeSwitchDecision
import app.reader5.ReaderViewMode
import app.reader.option.ScopeProgress
import readeroption.TextActionLayout
import app.constants.ThemePalette as ReaderTheme
import app.tts4.ErrorReporter2 as ErrorReporter
import selection.PageTextColors
import theming.resolveThemeAttr
import theming.setBackgroundAttr
import theming.setForegroundAttr
import theming.setImageAttr
import theming.setImageTintAttr
import theming.setSeekBarDrawable
import theming.setTextColorAttr
import tts.TtsSingleton

/**
 * 处理阅读器工具栏的视图事件。
 */
class ReaderToolbarActionHandler(
    val activity: ReadiumReaderActivity
) : ViewEventListener {

    // 正在朗读时打开朗读中的书籍页面。
    fun openPlayingBook() {
        // Acts only when the TTS singleton is initialized and its bookId is non-empty; otherwise
        // the call does nothing.
        if (TtsSingleton.isInitialized && TtsSingleton.requireInstance().bookId.isNotEmpty()) {
            val bookId = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().bookId else null
            val host = activity
            // The route is built from the host activity. Any Throwable from startActivity goes to
            // ErrorReporter instead of propagating, so a failed launch does not crash the toolbar
            // click.
            val route = PageRouter(host).bookPage(bookId)
            try {
                host.startActivity(route.intent)
            } catch (error: Throwable) {
                ErrorReporter.report(error)
            }
        }
    }

    override fun onViewEvent(view: View, tag: String, data: Any?) {
        // A null capabilities object blocks every gated tag below. Each gated tag checks its own
        // flag; BOOK_NOTE passes when either annotations or bookmark is true, and FONT_STYLE and
        // FONT_SIZE share fontSettings. Tags not listed are never blocked here.
        val caps = ReadiumReaderActivity.capabilitiesOf(activity)
        // 当前书籍不支持的工具动作直接拦截
        val hidden = when (tag) {
            "BOOK_TTS" -> caps == null || !caps.tts
            "CHINESE_TOGGLE" -> caps == null || !caps.chineseConversion
            "BOOK_MARK" -> caps == null || !caps.bookmark
            "BOOK_NOTE" -> caps == null || !(caps.annotations || caps.bookmark)
            "BOOK_SEARCH" -> caps == null || !caps.search
            "FONT_STYLE", "FONT_SIZE" -> caps == null || !caps.fontSettings
            else -> false
        }
        // A blocked tag is logged and returns before dispatch, so no branch of the when below runs
        // for it.
        if (hidden) {
            AppLogger.log(
                "ReadiumReaderActivity",
                "[ReaderCapability] 拦截不可用工具动作 tag=$tag"
            )
            return
        }
        when (tag) {
            "CLICK_TOOL_LAYOUT" -> {
                // The tools panel is shown first and then refreshed, so the refresh works on the
                // panel that was just made visible.
                activity.showToolsFor(ReadiumReaderActivity.toolsTag())
                activity.refreshTools()
            }
            // 切换阅读背景主题，并刷新各面板的配色
            "TAG_READER_BG" -> {
                val switcher = activity.themeSwitcher
                // Non-ReaderTheme data, a theme equal to the current one, or a finishing or
                // destroyed host ends the event with nothing changed.
                val theme = data as? ReaderTheme
                if (theme == null || theme == switcher.theme.value ||
                    switcher.host.isFinishing || switcher.host.isDestroyed
                ) {
                    return
                }
                // The start time is taken before any work so the tracker created later can time
                // the whole switch.
                val startedAt = SystemClock.elapsedRealtime()
                val previousTheme = switcher.theme.value
                if (previousTheme == theme) {
                    return
                }
                // The theme state and switching flag are updated, and the new theme style is set
                // on the host, before the repaint below reads colors and drawables through theme
                // attributes.
                switcher.themeState.value = theme
                switcher.switching = true
                switcher.host.setTheme(ThemeUtils.themeStyleRes(theme))
                val backgroundColor = ThemeUtils.contentColor(theme)
                // The window gets the new content color. The reader view's parent uses
                // currentTheme() rather than the incoming theme.
                switcher.host.window.setBackgroundDrawable(ColorDrawable(backgroundColor))
                val readerActivity = switcher.listener.activity
                readerActivity.pageOverlay?.theme = readerActivity.currentTheme()
                val readerParent = readerActivity.readerView?.parent as? View
                readerParent?.setBackgroundColor(ThemeUtils.contentColor(readerActivity.currentTheme()))

                // With no toolbar layout, this whole repaint block is skipped and the popups below
                // are still handled.
                val toolbar = readerActivity.toolbarLayout
                if (toolbar != null) {
                    val bookmarkStateIcon = toolbar.trialBookmarkIcon
                    val bookmarkIcon = toolbar.bookmarkImageView
                    val noteIcon = toolbar.bookNoteImageView
                    val chineseIcon = toolbar.chineseToggleImageView
                    val searchIcon = toolbar.bookSearchImageView
                    val titleLayout = toolbar.commTitleLayout
                    // Title bar: the back and right icons get click background, ripple foreground
                    // and icon tint, and the two title texts get their text colors.
                    setBackgroundAttr(R.attr.theme_bg_color_white_bottom_line, titleLayout)
                    for (icon in listOf(titleLayout.backImageView, titleLayout.rightImageView)) {
                        setBackgroundAttr(R.attr.theme_comm_click_bg, icon)
                        setForegroundAttr(android.R.attr.selectableItemBackground, icon)
                        setImageTintAttr(icon, R.attr.theme_icon_tint_color)
                    }
                    setTextColorAttr(titleLayout.titleTextView, R.attr.theme_text_color_black_17191c)
                    setTextColorAttr(titleLayout.leftTitleTextView, R.attr.theme_text_color_black)
                    // All four action icons get click background and ripple; only three of them
                    // are tinted below.
                    for (icon in listOf(searchIcon, chineseIcon, noteIcon, bookmarkIcon)) {
                        setBackgroundAttr(R.attr.theme_comm_click_bg, icon)
                        setForegroundAttr(android.R.attr.selectableItemBackground, icon)
                    }
                    // bookmarkIcon is left out of the tint pass because it gets a theme image on
                    // the next statement; that image is filled while the icon is selected (page
                    // bookmarked) and outlined otherwise.
                    for (icon in listOf(searchIcon, chineseIcon, noteIcon)) {
                        setImageTintAttr(icon, R.attr.theme_icon_tint_color_black)
                    }
                    setImageAttr(bookmarkIcon, R.attr.theme_ic_bookmark_outlined)
                    // Each trial entry gets a ripple. Only its direct children are visited: the
                    // bookmark state icon gets the outlined image, other ImageViews are tinted and
                    // TextViews recolored. Other child types are left as they are.
                    for (entry in listOf(
                        toolbar.trialShelfItem,
                        toolbar.trialSearchItem,
                        toolbar.trialChineseItem,
                        toolbar.trialNoteItem,
                        toolbar.trialBookmarkItem
                    )) {
                        setForegroundAttr(android.R.attr.selectableItemBackground, entry)
                        for (i in 0 until entry.childCount) {
                            val child = entry.getChildAt(i)
                            // The identity check comes before the ImageView check, so the bookmark
                            // state icon is given an image and is never tinted.
                            if (child == bookmarkStateIcon) {
                                setImageAttr(bookmarkStateIcon, R.attr.theme_ic_bookmark_outlined)
                            } else if (child is ImageView) {
                                setImageTintAttr(child, R.attr.theme_icon_tint_color_black)
                            } else if (child is TextView) {
                                setTextColorAttr(child, R.attr.theme_wd_text_secondary)
                            }
                        }
                    }
                    // Container backgrounds use line-drawing attributes: bottom line for the menu
                    // and trial bar, top line for the bottom container.
                    setBackgroundAttr(R.attr.theme_bg_color_white_bottom_line, toolbar.menuLayout)
                    setBackgroundAttr(R.attr.theme_bg_color_white_bottom_line, toolbar.trialToolbarContainer)
                    setBackgroundAttr(R.attr.theme_bg_color_white_top_line, toolbar.bottomContainerLayout)
                    for (icon in listOf(
                        toolbar.contentsImageView,
                        toolbar.scopeImageView,
                        toolbar.fontImageView,
                        toolbar.brightImageView,
                        toolbar.ttsImageView
                    )) {
                        setImageTintAttr(icon, R.attr.theme_icon_tint_color_black)
                    }

                    val brightnessLayout = toolbar.optionBrightnessLayout
                    val systemTextView = brightnessLayout.followSystemTextView
                    // The first child is treated as the brightness panel background. A layout with
                    // no children skips this step.
                    val brightnessPanel = brightnessLayout.getChildAt(0)
                    if (brightnessPanel != null) {
                        setBackgroundAttr(R.attr.theme_bg_color_white_top_line, brightnessPanel)
                    }
                    setBackgroundAttr(R.attr.theme_selector_font_bg, systemTextView)
                    setTextColorAttr(systemTextView, R.attr.theme_selector_font_text_color)
                    setImageTintAttr(brightnessLayout.downImageView, R.attr.theme_icon_tint_color_black)
                    setImageTintAttr(brightnessLayout.upImageView, R.attr.theme_icon_tint_color_black)
                    // The brightness layout updates its own theme selection for the incoming
                    // theme.
                    brightnessLayout.updateThemeSelection(theme)

                    val fontLayout = toolbar.optionFontLayout
                    val fontPanel = fontLayout.getChildAt(0)
                    if (fontPanel != null) {
                        setBackgroundAttr(R.attr.theme_bg_color_white_top_line, fontPanel)
                    }
                    // The font size seek bar gets the drawable resolved from the current theme
                    // attribute.
                    val sizeSeekBar = fontLayout.seekBar
                    setSeekBarDrawable(
                        sizeSeekBar,
                        resolveThemeAttr(sizeSeekBar.context, R.attr.theme_bg_scope_chapter_SeekBar)
                    )
                    for (sizeButton in listOf(fontLayout.fontMinusTextView, fontLayout.fontPlusTextView)) {
                        setBackgroundAttr(R.attr.theme_bg_color_white_top_line, sizeButton)
                        setTextColorAttr(sizeButton, R.attr.theme_text_color_black_33)
                    }
                    for (fontOption in listOf(
                        fontLayout.originalFontTextView,
                        fontLayout.systemFontTextView,
                        fontLayout.serifFontTextView
                    )) {
                        setTextColorAttr(fontOption, R.attr.theme_selector_font_text_color)
                        setBackgroundAttr(R.attr.theme_selector_font_bg, fontOption)
                    }
                    for (modeButton in listOf(fontLayout.readingLayoutPagedTextView, fontLayout.readingLayoutScrollTextView)) {
                        setBackgroundAttr(R.attr.theme_selector_font_bg, modeButton)
                        // Mode buttons are cast to TextView for the text color; their background
                        // is set through the View API.
                        setTextColorAttr(modeButton as TextView, R.attr.theme_selector_font_text_color)
                    }

                    val scopeLayout = toolbar.optionScopeLayout
                    // The card view's first child carries the scope panel background and is
                    // skipped when absent.
                    val scopeCard = scopeLayout.cardView.getChildAt(0)
                    if (scopeCard != null) {
                        setBackgroundAttr(R.attr.theme_bg_color_white_44, scopeCard)
                    }
                    setTextColorAttr(scopeLayout.indexTextView, R.attr.theme_text_color_black_11243D)
                    setTextColorAttr(scopeLayout.titleTextView, R.attr.theme_text_color_black_11243D)
                    setImageAttr(scopeLayout.revokeImageView, R.attr.theme_selector_book_scope_revoke)
                    val scopeLine = scopeLayout.findViewById<View>(R.id.scope_line_View)
                    setBackgroundAttr(R.attr.theme_bg_color_divide_line_8E8E93, scopeLine)
                    // The background goes on the seek bar's parent, so the whole seek row is
                    // repainted.
                    setBackgroundAttr(R.attr.theme_bg_color_white_top_line, scopeLayout.seekBar.parent as View)
                    setImageTintAttr(scopeLayout.prevImageView, R.attr.theme_icon_tint_color_black)
                    setImageTintAttr(scopeLayout.nextImageView, R.attr.theme_icon_tint_color_black)
                    val scopeSeekBar = scopeLayout.seekBar
                    setSeekBarDrawable(
                        scopeSeekBar,
                        resolveThemeAttr(scopeSeekBar.context, R.attr.theme_bg_scope_chapter_SeekBar)
                    )
                }

                // The text action popup is repainted only when it exists. Its color, style and
                // icon groups are tinted child by child through TextActionLayout.tintChildren.
                val textActionLayout = readerActivity.textActionLayout
                if (textActionLayout != null) {
                    val closeButton = textActionLayout.closeButton
                    for (panel in listOf(textActionLayout.upperPanel, textActionLayout.lowerPanel)) {
                        setBackgroundAttr(R.attr.theme_bg_color_white_4E, panel)
                    }
                    setTextColorAttr(textActionLayout.titleTextView, R.attr.theme_text_color_black_373636)
                    setTextColorAttr(textActionLayout.hintTextView, R.attr.theme_text_color_black_4e)
                    setBackgroundAttr(R.attr.theme_comm_click_bg, closeButton)
                    // This uses the app's R.attr.selectableItemBackground, not the android one
                    // used for the toolbar icons.
                    setForegroundAttr(R.attr.selectableItemBackground, closeButton)
                    for (group in listOf(textActionLayout.colorGroup, textActionLayout.styleGroup)) {
                        TextActionLayout.tintChildren(group as ViewGroup, R.attr.theme_text_color_black_373636)
                    }
                    TextActionLayout.tintChildren(
                        textActionLayout.iconGroup as ViewGroup,
                        R.attr.theme_icon_tint_color_black
                    )
                }

                val linkPreviewLayout = readerActivity.linkPreviewLayout
                if (linkPreviewLayout != null) {
                    // Link preview: the first child gets the rounded dark shape, and the back icon
                    // and both texts get white variants.
                    val linkPanel = linkPreviewLayout.getChildAt(0)
                    if (linkPanel != null) {
                        setBackgroundAttr(R.attr.theme_shape_all_conner_black, linkPanel)
                    }
                    val backIcon = linkPreviewLayout.findViewById<ImageView>(R.id.option_link_back_icon)
                    setImageTintAttr(backIcon, R.attr.theme_icon_tint_color_white)
                    setTextColorAttr(linkPreviewLayout.titleTextView, R.attr.theme_text_color_white)
                    setTextColorAttr(linkPreviewLayout.linkTextView, R.attr.theme_text_color_white)
                }

                // After its parts are recolored, the summary popup applies its own theme colors
                // and then re-places its arrow at the current arrowPosition.
                val summaryPopup = readerActivity.summaryPopup
                if (summaryPopup != null) {
                    for (part in listOf<View>(
                        summaryPopup.topSummeryTextView,
                        summaryPopup.mainContainerView,
                        summaryPopup.bottomSummeryTextView
                    )) {
                        setBackgroundAttr(R.attr.theme_shape_black_conner_5dp_bg, part)
                    }
                    setTextColorAttr(summaryPopup.topSummeryTextView, R.attr.theme_text_color_white)
                    setImageTintAttr(summaryPopup.topTriangleImageView, R.attr.theme_color_black_444)
                    setImageTintAttr(summaryPopup.bottomTriangleImageView, R.attr.theme_color_black_444)
                    summaryPopup.applyThemeColors()
                    summaryPopup.placeArrow(summaryPopup.arrowPosition)
                }

                // The page info text color follows currentTheme().isDark. For example, a dark
                // theme gives DARK_TEXT_COLOR to both the top and bottom info views.
                val infoTextColor = if (readerActivity.currentTheme().isDark) {
                    PageTextColors.DARK_TEXT_COLOR
                } else {
                    PageTextColors.LIGHT_TEXT_COLOR
                }
                readerActivity.topInfoTextView?.setTextColor(infoTextColor)
                readerActivity.bottomInfoTextView?.setTextColor(infoTextColor)
                val pageMarkView = readerActivity.pageMarkView
                if (pageMarkView != null) {
                    // The mark paint takes its color from markColor() again, and invalidate()
                    // forces a redraw with it.
                    pageMarkView.paint.color = pageMarkView.markColor()
                    pageMarkView.invalidate()
                }
                val floatingActionIcon = readerActivity.floatingActionIcon
                if (floatingActionIcon != null) {
                    applyThemeTint(floatingActionIcon)
                }
                // Above API 28 (P) the system UI is refreshed. On older versions the toolbar
                // visibility is applied again with its current state, or false when there is no
                // toolbar.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    readerActivity.refreshSystemUi()
                } else {
                    val currentToolbar = readerActivity.toolbarLayout
                    readerActivity.applyToolbarVisibility(currentToolbar != null && currentToolbar.isToolbarVisible())
                }

                // pendingState drops to 0 once the navigator (if any) has the new theme; the end of
                // this branch then calls complete().
                val tracker = ThemeSwitchTracker(switcher, previousTheme, theme, startedAt)
                // In both branches pendingState ends at 0. complete() is called here only if
                // completion was already requested on the tracker.
                val navigator = switcher.listener.activity.navigator
                if (navigator == null) {
                    tracker.pendingState = 0
                    if (tracker.completionRequested) {
                        tracker.complete()
                    }
                } else {
                    // The navigator applies the theme's page style itself (ReaderNavigator.applyTheme).
                    navigator.applyTheme(theme)
                    tracker.pendingState = 0
                    if (tracker.completionRequested) {
                        tracker.complete()
                    }
                }
                if (navigator != null) {
                    // The navigator's preferences are compared with a ReaderViewMode. The theme is
                    // pushed again, using currentTheme(), when darkness flips or when the reader
                    // is in continuous scroll.
                    val readingMode = navigator.preferences
                    // 明暗切换或连续滚动模式下需重新下发阅读偏好
                    if (previousTheme.isDark != theme.isDark || readingMode == ReaderViewMode.CONTINUOUS_SCROLL) {
                        val hostActivity = switcher.listener.activity
                        val currentNavigator = hostActivity.navigator
                        if (currentNavigator != null) {
                            // Only the theme differs from the preferences already shown.
                            currentNavigator.applyTheme(hostActivity.currentTheme())
                        }
                    }
                }
                // The pager background is set now and again on the next handler message. The
                // posted call applies only if this theme is still current, so it cannot overwrite
                // a later switch.
                navigator?.setPagerBackground(backgroundColor)
                switcher.handler.post {
                    if (switcher.theme.value == theme) {
                        navigator?.setPagerBackground(backgroundColor)
                    }
                }
                // Only a light/dark flip refreshes decorations. It also resyncs the TTS highlight,
                // but only when the controller is on this book and not IDLE.
                if (previousTheme.isDark != theme.isDark) {
                    switcher.listener.activity.refreshDecorations(null)
                    val hostActivity = switcher.listener.activity
                    if (TtsSingleton.isInitialized) {
                        val controller = TtsSingleton.requireInstance()
                        if (controller.bookId == hostActivity.bookId &&
                            controller.state.value != PlayerState.IDLE
                        ) {
                            hostActivity.syncTtsHighlight(controller, true)
                        }
                    }
                }
                // Completion is marked as requested. The navigator branches left pendingState at
                // 0, so the check passes and complete() runs at this point.
                tracker.completionRequested = true
                if (tracker.pendingState >= 0) {
                    tracker.complete()
                }
                // This fallback calls complete() again after 1000 ms; complete() acts only once per
                // switch.
                switcher.handler.postDelayed({ tracker.complete() }, 1000L)
            }
            "BOOK_TTS" -> {
                // Tools are hidden before the TTS panel opens.
                activity.toolbarLayout?.hideTools(null)
                activity.openTtsPanel()
            }
            "CHINESE_TOGGLE" -> {
                // Capability is checked again inside the branch, so a missing or disabled
                // chineseConversion returns even if the gate above let the tag through.
                val capabilities = ReadiumReaderActivity.capabilitiesOf(activity)
                if (capabilities == null || !capabilities.chineseConversion) {
                    return
                }
                // Without a source variant nothing happens. The displayed variant falls back to
                // the source. It toggles so that 0 goes to 1 and any other value goes to 0; for
                // example, current 1 gives next 0.
                val source = activity.sourceChineseVariant ?: return
                val current = activity.displayChineseVariant ?: source
                val next = if (current == 0) 1 else 0
                // The switch runs in lifecycleScope, so it is cancelled together with the activity
                // lifecycle.
                activity.lifecycleScope.launch(AppCoroutines.launchContext) {
                    activity.switchChineseVariant(current, next, source)
                }
            }
            "READING_LAYOUT" -> {
                // Data 0 means PAGED and 1 means CONTINUOUS_SCROLL. Any other value or non-Int
                // data returns.
                val targetMode = when (data as? Int) {
                    0 -> ReaderViewMode.PAGED
                    1 -> ReaderViewMode.CONTINUOUS_SCROLL
                    else -> null
                } ?: return
                // Activity state is captured before the decision, so the decision and the log use
                // one consistent snapshot.
                val viewForQuery = activity.readerView
                val isModeSwitchingBefore = activity.isModeSwitching
                val hasRestoredStateBefore = activity.hasRestoredState
                val publicationReadyBefore = activity.publication != null
                val rollbackAllowedBefore = activity.rollbackAllowed
                val modeBefore = activity.activeMode
                // The viewport is ready only if the reader view exists with positive width and
                // height; a null view counts as 0x0.
                val viewportReadyProbe = (viewForQuery?.width ?: 0) > 0 &&
                    (viewForQuery?.height ?: 0) > 0
                ReadiumReaderActivity.toolsTag()
                // The first matching rule wins. For example, with active PAGED and target
                // CONTINUOUS_SCROLL, no switch running, rollback allowed, publication and restored
                // state present and a 0x0 view, the decision is FALLBACK_RESTART. A target equal
                // to the active mode gives SKIP_SAME_MODE even while a switch is running.
                val decision = when {
                    targetMode == modeBefore -> ModeSwitchDecision.SKIP_SAME_MODE
                    isModeSwitchingBefore -> ModeSwitchDecision.SKIP_IN_PROGRESS
                    targetMode == ReaderViewMode.CONTINUOUS_SCROLL && !rollbackAllowedBefore ->
                        ModeSwitchDecision.REJECT_ROLLBACK
                    !publicationReadyBefore || !hasRestoredStateBefore ->
                        ModeSwitchDecision.FALLBACK_RESTART
                    viewportReadyProbe -> ModeSwitchDecision.PROCEED
                    else -> ModeSwitchDecision.FALLBACK_RESTART
                }
                AppLogger.log(
                    "ReadiumReaderActivity",
                    "[ReadiumPerf] event=mode_switch_decision decision=$decision" +
                        " from=${modeBefore.serializedValue} to=${targetMode.serializedValue}"
                )
                // This diagnostic context id ties the request log to switchReadingMode.
                val cancelId = activity.createDiagnosticContext(
                    bookKey = activity.sessionKey,
                    actionId = "mode_switch",
                )
                val layoutState = activity.layoutState
                LoggerHolder.instance.captureWithContext("reader.mode_switch.request", cancelId) {
                    it["message"] = "decision=$decision from=${activity.activeMode.serializedValue} " +
                        "to=${targetMode.serializedValue} layout=$layoutState " +
                        "viewport=${viewForQuery?.width ?: 0}x${viewForQuery?.height ?: 0}"
                }
                val appService = activity.appService
                val theme = activity.currentTheme()
                if (decision == ModeSwitchDecision.PROCEED ||
                    decision == ModeSwitchDecision.FALLBACK_RESTART
                ) {
                    // Only PROCEED and FALLBACK_RESTART are tracked as mode changes; skips and
                    // rejections are not.
                    appService.trackModeChanged(targetMode, theme)
                }
                when (decision) {
                    ModeSwitchDecision.SKIP_SAME_MODE,
                    ModeSwitchDecision.SKIP_IN_PROGRESS -> return
                    ModeSwitchDecision.REJECT_ROLLBACK -> {
                        activity.rejectRollback()
                        return
                    }
                    ModeSwitchDecision.FALLBACK_RESTART -> {
                        // A restart hands activity.recreate() to scheduleRecreate rather than
                        // recreating the activity directly.
                        activity.scheduleRecreate { activity.recreate() }
                        return
                    }
                    ModeSwitchDecision.PROCEED -> {
                        // isModeSwitching is set before the coroutine launches, so a second event
                        // arriving before it runs gets SKIP_IN_PROGRESS.
                        activity.isModeSwitching = true
                        activity.lifecycleScope.launch(AppCoroutines.launchContext) {
                            activity.switchReadingMode(targetMode, cancelId)
                        }
                    }
                }
            }
            "TRIAL_SHELF" -> {
                // The shelf entry opens the in-shelf action when the book is already on the shelf,
                // and adds the book otherwise.
                val trialFeature = activity.trialFeature()
                if (trialFeature.isInShelf) {
                    trialFeature.onInShelfClick()
                } else {
                    trialFeature.addToBookshelf()
                }
            }
            "BOOK_MARK" -> activity.toggleBookmark { }
            "BOOK_NOTE" -> activity.showBookNote(false)
            "BOOK_SEARCH" -> ReadiumReaderActivity.openSearch(activity, true)
            "FONT_STYLE" -> {
                // The font id is written under BookTextFont and saved before the reader reloads,
                // so the reload reads the new value. Non-Int data is ignored.
                val fontId = (data as? Int) ?: return
                val meta = ValueDispatcher.getAppConfig()
                meta.editor.putInt("BookTextFont", fontId)
                meta.save()
                ReadiumReaderActivity.reloadReader(activity)
            }

            "FONT_SIZE" -> {
                // The size level is written under BookTextLevel, with the same save-then-reload
                // order as the font.
                val size = (data as? Int) ?: return
                val meta = ValueDispatcher.getAppConfig()
                meta.editor.putInt("BookTextLevel", size)
                meta.save()
                ReadiumReaderActivity.reloadReader(activity)
            }

            "TAG_SCOPE_REVOKE" -> {
                // Non-ScopeProgress data returns. prepareScopeJump runs before either branch, and
                // the id from createDiagnosticContext tags every result log.
                val fixedSelection = data as? ScopeProgress ?: return
                ReadiumReaderActivity.prepareScopeJump(activity)
                val cancelId = activity.createDiagnosticContext(
                    bookKey = activity.sessionKey,
                    actionId = "scope_jump",
                )
                // In chapter scope, the trial check and the target link both use index 0, while
                // the chapter index saved afterward comes from pathIndex.
                if (activity.isChapterScope) {
                    val pathIndex = fixedSelection.pathIndex
                    val previousPathIndex = activity.currentChapterIndex
                    // Each early exit logs its own result with cancelId before returning.
                    if (activity.trialFeature().blockIfOutOfTrialRange(0, "seekbar_drag")) {
                        AppLogger.log(
                            "ReadiumReaderActivity",
                            "[TRIAL] 页跳转预拦截 pathIndex=0 boundary=${activity.trialFeature().trialBoundary}"
                        )
                        ReadiumReaderActivity.logScopeJumpResult("trial_rejected", cancelId)
                        return
                    }
                    val currentPublication = activity.publication
                    if (currentPublication == null) {
                        ReadiumReaderActivity.logScopeJumpResult("publication_missing", cancelId)
                        return
                    }
                    val currentNavigator = activity.navigator
                    if (currentNavigator == null) {
                        ReadiumReaderActivity.logScopeJumpResult("navigator_missing", cancelId)
                        return
                    }
                    val locator = currentPublication.manifest.readingOrder.getOrNull(0)
                    if (locator == null) {
                        ReadiumReaderActivity.logScopeJumpResult("position_invalid", cancelId)
                        return
                    }
                    // navigateToLink must return true, otherwise check throws and the failure path
                    // logs. The chapter index, toolbar state and trial progress change only after
                    // navigation succeeds. rawPageNumber is 0 when pathIndex equals the previous
                    // chapter index, and null otherwise.
                    activity.lifecycleScope.launch(AppCoroutines.launchContext) {
                        runCatching {
                            check(currentNavigator.navigateToLink(locator, true))
                            activity.currentChapterIndex = pathIndex
                            activity.updateToolbarPageStateForCurrentChapter()
                            activity.trialFeature().recordReadingProgress(
                                currentChapterIndex = pathIndex,
                                rawPageNumber = if (previousPathIndex == pathIndex) 0 else null
                            )
                        }.onFailure { error ->
                            if (error is CancellationException) throw error
                            val reason = when (error) {
                                is CancellationException -> "navigator_cancel"
                                else -> "navigator_error"
                            }
                            // Only failures other than cancellation reach this log; cancellation
                            // is rethrown above.
                            ReadiumReaderActivity.logScopeJumpResult(reason, cancelId)
                        }.onSuccess {
                            ReadiumReaderActivity.logScopeJumpResult("success", cancelId)
                        }
                    }.invokeOnCompletion { error ->
                        if (error is CancellationException) {
                            // A cancelled job, including one whose cancellation was rethrown
                            // above, logs navigator_cancel from the completion handler.
                            ReadiumReaderActivity.logScopeJumpResult("navigator_cancel", cancelId)
                        }
                    }
                    return
                }

                val pathIndex = fixedSelection.pathIndex
                // A negative backPageIndex becomes 0; for example, -1 gives 0. The same value is
                // used for progression and seek bar position.
                val targetProgression = fixedSelection.backPageIndex.takeIf { it >= 0 } ?: 0
                activity.jumpTo(
                    chapterIndex = pathIndex,
                    progression = targetProgression,
                    seekBarPosition = targetProgression,
                    content = "",
                    cancelId = cancelId
                )
            }
            "SCOPE_PROGRESS" -> {
                // Non-Int data or a missing publication returns without touching the toolbar.
                val position = data as? Int ?: return
                val publication = activity.publication ?: return
                if (activity.isChapterScope) {
                    // 章节范围模式下标题固定取第一项
                    val title = publication.manifest.readingOrder.firstOrNull()?.href?.toString() ?: ""
                    // In chapter scope the title always comes from item 0, and the page number
                    // counts position within chapter 0. For example, position 5 gives
                    // pageNumber(0, 5, counts).
                    activity.toolbarLayout?.setJumpTitle(activity.jumpTitle(0, title))
                    activity.toolbarLayout?.setScopeIndex(
                        -1,
                        ScopePageCounter.pageNumber(0, position, activity.chapterPageCounts)
                    )
                    return
                }
                // Outside chapter scope, position selects the chapter for the title, and the page
                // number is taken at page 0 of that chapter; for example, pageNumber(5, 0,
                // counts).
                val title = publication.manifest.readingOrder.getOrNull(position)?.href?.toString() ?: ""
                activity.toolbarLayout?.setJumpTitle(activity.jumpTitle(position, title))
                activity.toolbarLayout?.setScopeIndex(
                    -1,
                    ScopePageCounter.pageNumber(position, 0, activity.chapterPageCounts)
                )
            }
            "CLICK_TOOL_TITLE" -> {
                // A title click only reports the tool click.
                activity.reportToolClick("click")
            }
            "CONTENT" -> {
                activity.reportToolClick("click")
                // The click is reported first, then the catalog panel opens on panelHost.
                activity.panelAction(activity.panelHost, "catalog")
            }
            else -> AppLogger.log(
                "ReadiumReaderActivity",
                "[READER] 工具栏暂未接入 tag=$tag（对应 task 未到期）"
            )
        }
    }
}
