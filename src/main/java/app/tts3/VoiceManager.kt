/*
 * Builds the list of voices to offer and decides which voice and engine to speak with, combining
 * the device engine's voices with an optional cloud catalog. Local voices are built lazily:
 * getVoices runs rebuildVoiceList once, which filters the engine's Chinese voices in several
 * passes, probes some of them, removes duplicates and records engine facts that
 * getOfflineAvailability reads later. Cloud voice lists come from the catalog only while the user
 * is logged in, and the catalog's first load is guarded by locking on the catalog itself. A
 * selection that carries the "server:" prefix is saved raw in prefs; other selections go to the
 * voice id setting and to the engine. When isHongKongRegion holds, the local voice paths return
 * early or return empty lists.
 */
package app.tts3

import app.tts6.SystemTtsEngine
import app.tts6.TtsPackageFilter
import app.tts3.LocalTtsUnavailableReason as AvailabilityStatus
import tts2.TtsSettings
import speech.VoiceMode
import v9.Logger2
import java.util.Locale

class VoiceManager(
    /** Settings 封装层 — 提供 typed voiceId getter/setter */
    private val voiceSettings: TtsSettings,

    /** TTS 引擎（TextToSpeech 封装） */
    private val engine: SystemTtsEngine,

    /** 云端语音目录 */
    val voiceCache: ServerVoiceCatalog?
) {
    /** 自动模式下为 true 时改用系统引擎播报 */
    @Volatile var serverReady = false

    /** 手动指定的音色 ID（服务端音色带 server: 前缀） */
    @Volatile @get:JvmName("manualServerVoiceIdOverride") var manualServerVoiceId: String? = null

    /** 本地引擎状态快照 */
    @Volatile private var engineState: LocalTtsEngineFacts? = null
    /**
     * Becomes true once any engine check has run, even one that left engineState null, so
     * getOfflineAvailability returns null only before such a check.
     */
    @Volatile
    private var engineStateChecked = false

    /** 懒填充标记：避免每次调用 getVoices() 都重建 */
    private var voicesLoaded = false

    /** 本地系统有声音色 */
    @Volatile
    @get:JvmName("loadedVoices")
    var voices: List<VoiceProfile> = emptyList()
        private set

    companion object {
        private val HK_REGION_CODES = setOf("HK", "HKG")

        /**
         * Matches either the stable voiceId or the engine's own voice name, so a value stored as
         * an engine name still finds its profile; the first match in list order wins.
         */
        fun findVoiceById(voiceId: String, voices: List<VoiceProfile>): VoiceProfile? {
            return voices.firstOrNull { it.voiceId == voiceId || it.engineVoiceName == voiceId }
        }
    }

    /**
     * 返回服务端有声音色列表。
     */
    fun getCachedVoices(): List<VoiceProfile> {
        val vc = voiceCache ?: return emptyList()
        // A logged-out user gets no cloud voices even if the catalog still holds a cached list.
        if (!vc.isLoggedIn) return emptyList()
        return vc.cachedVoices
    }

    /**
     * 解析当前云端音色 ID。
     */
    fun getServerVoiceId(): String? {
        val vc = voiceCache ?: return null
        if (!vc.isLoggedIn) return null
        // The manual id is passed without its prefix, and the catalog decides, using the
        // auto-switch setting, which server id applies; it may decide that none does.
        return vc.resolveServerVoiceId(getManualServerVoiceId(), voiceSettings.isAutoSwitch)
    }

    fun findServerVoice(voiceId: String): VoiceProfile? {
        val vc = voiceCache ?: return null
        val resolvedId = vc.resolveServerVoiceId(voiceId, voiceSettings.isAutoSwitch) ?: return null
        // Cached cloud profiles are looked up by the prefixed form, so a resolved raw id "abc"
        // matches only a profile whose voiceId is "server:abc". Unlike getServerVoiceId, this
        // lookup does not check login.
        val serverId = "server:$resolvedId"
        return vc.cachedVoices.firstOrNull { it.voiceId == serverId }
    }

    /**
     * 读取云端手动音色 ID。
     */
    fun getManualServerVoiceId(): String {
        // The in-memory override wins only if it is a non-empty server id: "server:v1" yields
        // "v1". A local id, "server:" on its own, or null falls back to the saved preference, and
        // a missing preference gives an empty string.
        val persisted = manualServerVoiceId
            ?.takeIf { it.startsWith("server:") }
            ?.removePrefix("server:")
            ?.takeIf { it.isNotEmpty() }
            ?: voiceSettings.prefs.getString("tts_manual_server_voice_id", "").orEmpty()
        return persisted
    }

    /**
     * 合并本地与服务端音色列表。
     */
    fun getMergedVoices(): ArrayList<VoiceProfile> {
        val cloud: List<VoiceProfile> = if (voiceCache == null || !voiceCache.isLoggedIn) {
            emptyList()
        } else {
            // 服务端目录尚未请求过时先加载一次
            if (!voiceCache.loadAttempted) {
                // This is a double-checked lock on the catalog instance. Only the first caller to
                // see loadAttempted false starts a load, and later callers skip the lock entirely.
                synchronized(voiceCache) {
                    if (!voiceCache.loadAttempted) {
                        // Passes null and false here, whereas syncVoiceCache may pass the saved
                        // server id and a force flag.
                        voiceCache.loadVoices(null, false)
                    }
                }
            }
            getCachedVoices()
        }
        // Local voices come first and the cloud voices follow, with no de-duplication across the
        // two lists; getVoices may trigger the one-time local build here.
        return ArrayList(getVoices() + cloud)
    }

    /**
     * 根据当前地区能力过滤本地有声音色。
     */
    fun getFilteredVoices(): ArrayList<VoiceProfile> {
        val cloud = getCachedVoices()
        // Reads the voices field directly instead of calling getVoices, so it returns only cloud
        // voices until a local build has run.
        return ArrayList((if (isHongKongRegion()) emptyList<VoiceProfile>() else voices) + cloud)
    }

    /**
     * 读取当前选中的音色。
     */
    fun getCurrentVoice(): VoiceProfile? {
        // In server mode the current voice is looked up in the cloud catalog by the manual or
        // saved server id, never in the local list.
        if (getEngineType() == "server_tts") {
            return findServerVoice(getManualServerVoiceId())
        }
        // A manual override with the server prefix is ignored here, so the saved voice id is used.
        // If that is empty, the engine's live voice name is used instead.
        val voiceId = manualServerVoiceId?.takeUnless { it.startsWith("server:") }
            ?: voiceSettings.voiceId
        val engineVoiceName = voiceId.ifEmpty { engine.tts?.voice?.name.orEmpty() }
        val voices = getVoices()
        if (voices.isEmpty()) {
            Logger2.w("VoiceManager", "设备无可用中文/粤语音色")
            return null
        }
        // In LOCAL_ONLY mode a non-blank id must match exactly, otherwise null is returned; in
        // every other case SystemVoiceRules.resolveVoice chooses from engineVoiceName.
        if (shouldUseLocalVoice(voiceId)) {
            return findVoiceById(voiceId, voices)
        }
        val result = SystemVoiceRules.resolveVoice(engineVoiceName, voices) ?: return null
        // 既非稳定 ID 也非旧版引擎音色名命中时，记录回退日志
        val resolvedSystemDefault = engineVoiceName.isNotEmpty() && engineVoiceName == result.engineVoiceName
        // Warns only when a non-empty name matched neither the result's id nor its engine name.
        // For example, saved "x" resolving to a profile with id "a" and engine name "b" means
        // another voice was chosen.
        if (engineVoiceName.isNotEmpty() && engineVoiceName != result.voiceId && !resolvedSystemDefault) {
            Logger2.w("VoiceManager", "音色 $engineVoiceName 不在列表中，回退首个可用音色")
        }
        return result
    }

    /**
     * 确认服务端音色列表是否为空。
     */
    fun isServerVoiceListEmpty(): Boolean {
        // Returns false both when there is no catalog and when the catalog has not loaded yet, so
        // true means a finished load produced no voices.
        val vc = voiceCache ?: return false
        return vc.loaded && vc.cachedVoices.isEmpty()
    }

    /**
     * 判断当前是否为联想语音引擎（港区）。
     */
    fun isHongKongRegion(): Boolean = TtsPackageFilter.isLenovoEngine(engine.getDefaultEngine())

    /** 触发服务端音色刷新。 */
    fun syncVoiceCache(forceRefresh: Boolean, syncLocalEngine: Boolean) {
        val vc = voiceCache ?: return
        val savedServerVoiceId = voiceSettings.prefs.getString("tts_manual_server_voice_id", "").orEmpty()
        val preferredId = savedServerVoiceId.takeIf { syncLocalEngine && it.isNotBlank() }
        // Loading under the catalog's monitor serialises this refresh with the first-load checks
        // in getMergedVoices and loadServerVoices, which lock the same object.
        synchronized(vc) {
            vc.loadVoices(preferredId, forceRefresh)
        }
    }

    /**
     * 刷新服务端音色列表。
     */
    fun refreshVoices(syncEngine: Boolean = false) {
        syncVoiceCache(true, syncEngine)
    }

    /**
     * 检查引擎状态。
     */
    fun checkEngineState() {
        if (isHongKongRegion()) return
        // Initialisation is attempted only if the engine is not already initialised. A failure
        // clears the facts and still marks the state checked, so getOfflineAvailability stops
        // returning null.
        if (!engine.isInitialized() && !engine.initialize()) {
            engineState = null
            engineStateChecked = true
            return
        }
        // getVoices rebuilds only on its first successful call, so later calls to this method
        // leave the recorded facts unchanged.
        getVoices()
    }

    private fun chineseAvailable(): Boolean {
        val tts = engine.tts ?: return false
        return try {
            // TextToSpeech.isLanguageAvailable returns non-negative codes for supported locales
            // and negative codes for missing data or an unsupported language; an exception counts
            // as unavailable.
            tts.isLanguageAvailable(java.util.Locale.CHINA) >= 0
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 将当前 TTS 引擎的音色列表转换为 VoiceProfile 列表。
     */
    @Synchronized
    private fun rebuildVoiceList() {
        if (isHongKongRegion()) return
        // Neither early return sets voicesLoaded, so the next getVoices call tries the build
        // again.
        if (!engine.isInitialized()) return

        val rawVoices = engine.getChineseVoices()
        val engineName = engine.getDefaultEngine()
        // Facts stay null when the engine reports no default package. Each raw voice is recorded
        // with its language, its network need and whether its features lack "notInstalled", so
        // getOfflineAvailability can judge the engine later.
        engineState = engineName?.let { packageName ->
            LocalTtsEngineFacts(
                packageName,
                engine.getEngineVersionCode(),
                chineseAvailable(),
                rawVoices.mapTo(ArrayList()) { voice ->
                    val features = voice.features ?: emptySet()
                    LocalTtsVoiceFacts(
                        language = voice.locale.language,
                        requiresNetwork = voice.isNetworkConnectionRequired,
                        installed = !features.contains("notInstalled"),
                        features = features
                    )
                }
            )
        }
        engineStateChecked = true
        val supportsExplicitCantonese = engine.isCantoneseSupported()
        val currentEnginePkg = engine.getDefaultEngine()
        val samsungEngine = TtsPackageFilter.isSupportedEngine(currentEnginePkg)
        val huaweiEngine = TtsPackageFilter.isSamsungEngine(currentEnginePkg)

        Logger2.d("VoiceManager", "[调试] SystemTtsEngine 返回语音数: ${rawVoices.size}")
        Logger2.d("VoiceManager", "[调试] 引擎显式支持粤语 locale: $supportsExplicitCantonese")
        Logger2.d("VoiceManager", "[调试] 引擎允许将香港中文兜底视作粤语: $huaweiEngine, engine=$currentEnginePkg")

        // Each pass below filters the previous list and logs the difference. For example, 10 raw
        // voices with 2 non-Chinese locales log 2 removed and leave 8 for the next pass.
        val locale = rawVoices.filter { SystemVoiceRules.isChineseLocale(it.locale) }
        val localeFiltered = rawVoices.size - locale.size
        if (localeFiltered > 0) {
            Logger2.w("VoiceManager", "[调试] locale 过滤掉 $localeFiltered 个音色:")
            rawVoices.filter { !SystemVoiceRules.isChineseLocale(it.locale) }.forEach { v ->
                Logger2.w("VoiceManager", "[调试]   被过滤: name=${v.name}, locale=${v.locale}, lang=${v.locale.language}")
            }
        }

        // 占位音色（以 -language 结尾）不是真实可用音色，始终过滤
        val placeholderFiltered = locale.filter { !it.name.endsWith("-language") }
        val placeholderCount = locale.size - placeholderFiltered.size
        if (placeholderCount > 0) {
            Logger2.w("VoiceManager", "[调试] 占位符过滤掉 $placeholderCount 个音色")
        }

        // 仅过滤 name 与 language 相同的语言级占位音色
        val domesticFiltered = placeholderFiltered.filter { v ->
            !(samsungEngine && run {
                val loweredName = v.name.trim().lowercase(Locale.ROOT)
                loweredName.isNotBlank() && loweredName == v.locale.language.lowercase(Locale.ROOT)
            })
        }
        val domesticRemoved = placeholderFiltered.size - domesticFiltered.size
        if (domesticRemoved > 0) {
            Logger2.w("VoiceManager", "[调试] 国产引擎泛化语言音色过滤掉 $domesticRemoved 个")
        }

        // 过滤默认占位项（-default 结尾，Samsung 专属标记）
        val cleaned = domesticFiltered.filter { !it.name.endsWith("-default") }
        val defaultFiltered = domesticFiltered.size - cleaned.size
        if (defaultFiltered > 0) {
            Logger2.w("VoiceManager", "[调试] Samsung 桩音色过滤掉 $defaultFiltered 个")
        }

        // 过滤仅需网络的音色
        val offline = cleaned.filter { !it.isNetworkConnectionRequired }
        val offlineFiltered = cleaned.size - offline.size
        if (offlineFiltered > 0) {
            Logger2.w("VoiceManager", "[调试] 网络音色过滤掉 $offlineFiltered 个（被过滤的音色仅需网络）:")
            cleaned.filter { it.isNetworkConnectionRequired }.forEach { v ->
                Logger2.w("VoiceManager", "[调试]   网络音色: name=${v.name}, locale=${v.locale}")
            }
        }

        val processedVoices = offline
        val needsProbe = TtsPackageFilter.isSamsungEngine(currentEnginePkg)
        Logger2.d("VoiceManager", "[调试] TTS 引擎: $currentEnginePkg, 需要探测: $needsProbe")

        val currentEngineVoice = engine.tts?.voice?.name

        // Each voice becomes a profile through toProfile, with huaweiEngine passed in. Probes run
        // synchronously inside this @Synchronized build, so a first getVoices call waits for them.
        val profiled = processedVoices.map { tv ->
            var profile = SystemVoiceRules.toProfile(tv, huaweiEngine)
            // 引擎当前正在使用的音色不做探测，直接视为离线可用
            val isEngineCurrentVoice = tv.name == currentEngineVoice

            if (isEngineCurrentVoice) {
                Logger2.d("VoiceManager", "[调试] 跳过引擎当前音色探测: name=${tv.name}")
                if (profile.availability != VoiceDataState.OFFLINE) {
                    profile = profile.copy(availability = VoiceDataState.OFFLINE)
                }
            } else if (SystemVoiceRules.shouldProbe(needsProbe, profile.availability, isEngineCurrentVoice)) {
                // A failed probe downgrades the profile to NOT_INSTALLED but keeps it in the list.
                if (!engine.probeVoice(tv)) {
                    Logger2.w("VoiceManager", "[调试] 音色探测失败，标记为未安装: name=${tv.name}")
                    profile = profile.copy(availability = VoiceDataState.NOT_INSTALLED)
                }
            }
            profile
        }

        // 第一轮：按 engineVoiceName 去重。
        // 第二轮：按稳定 voiceId 再次去重。
        val distinctEngineVoices = SystemVoiceRules.distinctByEngineVoice(profiled)
        val engineDupes = profiled.size - distinctEngineVoices.size
        if (engineDupes > 0) {
            Logger2.d("VoiceManager", "[调试] 按 engineVoiceName 去重移除 $engineDupes 个重复音色")
        }
        val duplicateIds = distinctEngineVoices.groupBy { it.voiceId }.filter { it.value.size > 1 }
        if (duplicateIds.isNotEmpty()) {
            Logger2.w("VoiceManager", "[调试] 检测到重复音色 ID，已按稳定 ID 去重: ${duplicateIds.keys}")
        }
        // distinctBy keeps the first profile for each voiceId in list order; for example, [A(id1),
        // B(id1), C(id2)] ends as [A, C].
        voices = distinctEngineVoices.distinctBy { it.voiceId }

        // 回退兜底：所有音色被过滤完 但引擎支持中文 —— 注入系统默认占位音色
        val checkedEmpty = SystemVoiceRules.needsDefaultVoice(rawVoices.size, voices.size, currentEnginePkg, chineseAvailable())
        if (checkedEmpty) {
            Logger2.w("VoiceManager", "[调试] 所有音色被过滤，但引擎支持中文，注入系统默认音色兜底")
            val fallbackVoice = SystemVoiceRules.defaultVoiceName()
            voices = listOf(
                VoiceProfile(
                    "system_default",
                    fallbackVoice,
                    VoiceGender.UNKNOWN,
                    "zh",
                    VoiceDataState.OFFLINE
                )
            )
        }
        Logger2.d("VoiceManager", "[调试] VoiceManager 最终音色列表: ${voices.size} 个")
        voices.forEach { v ->
            Logger2.d("VoiceManager", "[调试] 音色: id=${v.voiceId}, name=${v.displayName}, lang=${v.language}, availability=${v.availability}")
        }
        voicesLoaded = true
    }

    /** 检查离线引擎状态 */
    fun getOfflineAvailability(): LocalTtsAvailability? {
        // The Hong Kong check comes before the null return, so that case never reports "not
        // checked yet".
        if (isHongKongRegion()) return LocalTtsAvailability(AvailabilityStatus.CLOUD_ONLY)
        if (!engineStateChecked) return null
        val facts = engineState
        // Keys in this learned set take the form package@versionCode, for example "pkg@42", and
        // are compared below with the recorded package and version.
        val cloudOnlyKeys = voiceSettings.prefs
            .getStringSet("tts_learned_cloud_engines", null)
            ?.toSet()
            ?: emptySet()
        if (TtsPackageFilter.isLenovoEngine(facts?.enginePackage)) {
            return LocalTtsAvailability(AvailabilityStatus.CLOUD_ONLY)
        }
        if (facts != null) {
            val enginePackage = facts.enginePackage
            // An engine with a blank package or without Chinese support falls through to
            // NO_ENGINE.
            if (!enginePackage.isBlank() && facts.supportsChinese) {
                // 已记录为纯云端的引擎版本
                if (cloudOnlyKeys.contains("$enginePackage@${facts.engineVersion}")) {
                    return LocalTtsAvailability(AvailabilityStatus.CLOUD_ONLY)
                }
                val chineseVoices = facts.voices.filterIsInstance<LocalTtsVoiceFacts>().filter {
                    ChineseLanguages.CHINESE_LANGUAGE_CODES.contains(it.language.lowercase(Locale.ROOT))
                }
                // 存在已安装且不依赖网络的中文音色即可本地播报
                for (v in chineseVoices) {
                    if (v.installed && !v.requiresNetwork) {
                        // A voice with the networkTts feature but without embeddedTts is treated
                        // as network-only, even when it reports no network need.
                        if (v.features.contains("networkTts") && !v.features.contains("embeddedTts")) continue
                        return LocalTtsAvailability.AVAILABLE
                    }
                }
                // If no offline voice qualified, any installed Chinese voice that needs the
                // network makes the result CLOUD_ONLY. Otherwise the result is NO_OFFLINE_VOICE;
                // for example, an engine whose only Chinese voice is not installed reports
                // NO_OFFLINE_VOICE.
                val cloudOnly = TtsPackageFilter.isLenovoEngine(enginePackage) || chineseVoices.any { v ->
                    v.installed && (v.requiresNetwork ||
                        (v.features.contains("networkTts") && !v.features.contains("embeddedTts")))
                }
                return LocalTtsAvailability(
                    if (cloudOnly) AvailabilityStatus.CLOUD_ONLY else AvailabilityStatus.NO_OFFLINE_VOICE
                )
            }
        }
        return LocalTtsAvailability(AvailabilityStatus.NO_ENGINE)
    }

    /**
     * 确认当前音色是否能走本地播报。
     */
    fun shouldUseLocalVoice(voiceId: String): Boolean {
        // Callers that get true require an exact id match instead of letting
        // SystemVoiceRules.resolveVoice pick a substitute.
        return voiceSettings.playbackSource == VoiceMode.LOCAL_ONLY && !voiceId.isBlank()
    }

    /** 获取当前应使用的引擎类型 */
    fun getEngineType(): String {
        val caps = voiceCache
        val hasCachedServerVoices = caps?.cachedVoices?.isNotEmpty() == true
        val serverLoggedIn = caps?.isLoggedIn == true
        val readyForMode = serverReady

        return when (voiceSettings.playbackSource) {
            VoiceMode.LOCAL_ONLY -> "system_tts"
            VoiceMode.CLOUD_ONLY -> "server_tts"
            // AUTO example: logged in, with cached cloud voices and serverReady false, gives
            // "server_tts". Setting serverReady to true, logging out, or having an empty cache
            // gives "system_tts". CLOUD_ONLY does not check login.
            VoiceMode.AUTO -> if (hasCachedServerVoices && serverLoggedIn && !readyForMode) {
                "server_tts"
            } else {
                "system_tts"
            }
        }
    }

    /**
     * Pushes the stored choice to the engine and, where needed, rewrites the saved voice id to the
     * resolved stable id.
     */
    fun restoreSelectedVoice() {
        if (isHongKongRegion()) return

        // 手动指定的本地音色优先恢复
        val persistedManualId = manualServerVoiceId?.takeUnless { it.startsWith("server:") }
        if (persistedManualId != null) {
            val resolvedVoice = getVoices().firstOrNull { it.voiceId == persistedManualId }
            // A local manual override goes straight to the engine, using its profile's engine name
            // when found or the raw id otherwise; the saved setting is left untouched.
            engine.setVoiceName(resolvedVoice?.engineVoiceName ?: persistedManualId)
            return
        }

        val persistedVoiceId = voiceSettings.voiceId
        val currentEngineVoice = persistedVoiceId.ifEmpty { engine.tts?.voice?.name.orEmpty() }
        val voices = getVoices()
        val persistedSelection = persistedVoiceId.ifEmpty { currentEngineVoice }
        if (voices.isEmpty()) {
            if (persistedSelection.isNotBlank()) {
                // With no local voices, the saved or live name is still pushed to the engine if it
                // is not blank, before giving up.
                engine.setVoiceName(persistedSelection)
            }
            Logger2.w("VoiceManager", "恢复音色失败：当前无可用音色")
            return
        }
        val selectedVoice = if (shouldUseLocalVoice(persistedVoiceId)) {
            // In LOCAL_ONLY mode an unknown saved id aborts without touching the engine or the
            // setting; elsewhere the resolver chooses, and a null result also aborts.
            findVoiceById(persistedVoiceId, voices) ?: return
        } else {
            SystemVoiceRules.resolveVoice(currentEngineVoice, voices) ?: return
        }
        // Three cases save a new id. A value equal to the resolved engine name migrates to the
        // stable id. A value equal to neither is replaced with a warning. A value equal to the id
        // that came from the engine because the setting was empty is saved once.
        if (currentEngineVoice != selectedVoice.voiceId) {
            if (currentEngineVoice == selectedVoice.engineVoiceName) {
                Logger2.d(
                    "VoiceManager",
                    "检测到旧版音色标识，迁移为稳定 ID: legacy=$currentEngineVoice, resolved=${selectedVoice.voiceId}"
                )
            } else {
                Logger2.w(
                    "VoiceManager",
                    "已保存音色无效，回退为首个可用音色: saved=$currentEngineVoice, resolved=${selectedVoice.voiceId}"
                )
            }
            voiceSettings.setVoiceId(selectedVoice.voiceId)
        } else if (persistedVoiceId.isEmpty()) {
            voiceSettings.setVoiceId(selectedVoice.voiceId)
        }
        engine.setVoiceName(selectedVoice.engineVoiceName)
    }

    /**
     * 切换音色。
     */
    fun switchVoice(voiceId: String) {
        // 港区对系统音色不可切换
        if (!voiceId.startsWith("server:") && isHongKongRegion()) return

        // 手动指定的音色与目标音色同类时清除手动指定
        val manualId = manualServerVoiceId
        // The override is dropped only when it is the same kind as the target. Override "server:a"
        // with target "server:b" clears it, but with a local target it stays.
        if (manualId != null &&
            manualId.startsWith("server:") == voiceId.startsWith("server:")
        ) {
            manualServerVoiceId = null
        }

        Logger2.d("VoiceManager", "切换音色: $voiceId")
        val rawServerId = voiceId
            .takeIf { it.startsWith("server:") }
            ?.removePrefix("server:")
            ?.takeIf { it.isNotEmpty() }
        // A server id is only saved raw, and the method then returns, leaving the voice id setting
        // and the engine voice untouched. Plain "server:" yields null and continues down the local
        // path.
        if (rawServerId != null) {
            voiceSettings.prefs.edit()
                .putString("tts_manual_server_voice_id", rawServerId)
                .apply()
            return
        }
        voiceSettings.setVoiceId(voiceId)
        // 同步切换引擎音色
        val profile = getMergedVoices().firstOrNull {
            it.voiceId == voiceId || it.engineVoiceName == voiceId
        }
        val engineVoice = profile?.engineVoiceName ?: voiceId
        engine.setVoiceName(engineVoice)
    }

    /** The device engine's voices (built on first use). */
    fun loadSystemVoices(): List<VoiceProfile> = getVoices()

    /** The signed-in user's cloud voices, loading the catalogue once if it was never requested. */
    fun loadServerVoices(): List<VoiceProfile> {
        val vc = voiceCache ?: return emptyList()
        // Uses the same double-checked first load on the catalog's monitor as getMergedVoices.
        if (vc.isLoggedIn && !vc.loadAttempted) {
            synchronized(vc) { if (!vc.loadAttempted) vc.loadVoices(null, false) }
        }
        return getCachedVoices()
    }

    /** The id of the engine to speak with now ("server_tts" or "system_tts"). */
    fun resolveEngineId(): String = getEngineType()

    /** The server's id of the cloud voice to speak with, or null when none applies. */
    fun currentServerRemoteVoiceId(): String? = getServerVoiceId()

    /** 获取可用音色（懒填充：仅首次调用 getVoices() 时触发） */
    @Synchronized
    fun getVoices(): List<VoiceProfile> {
        // In the Hong Kong case this returns empty without building, so voicesLoaded stays false.
        // Sharing the instance monitor with rebuildVoiceList means concurrent first callers build
        // only once.
        if (isHongKongRegion()) return emptyList()
        if (!voicesLoaded) rebuildVoiceList()
        return voices
    }
}
