/*
 * Renders the voice picker as one lazily built vertical list. A playback preferences card always
 * comes first, then a notice card if there are no groups, then each group's title followed by its
 * voice rows. Only a group whose key is local can end with a button for more downloadable voices,
 * and only when showMoreVoices is set. Tapping a row reports its voiceId through onVoiceSelected,
 * and the button calls onMoreVoices; the composable holds no state of its own.
 */
package app.tts2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelnetec.talnenia.R

/**
 * 声音列表：播放偏好卡片与按分组排列的声音选项
 */
@Composable
fun VoiceGroupsContent(
    groups: List<TtsVoiceGroup>,
    showMoreVoices: Boolean,
    uiState: TtsPlayerUiState,
    state: PlayerPalette,
    bookId: String,
    onVoiceSelected: (String) -> Unit,
    onMoreVoices: () -> Unit
) {
    // Read here and handed to the preferences card as a plain parameter.
    val context = LocalContext.current

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keys give each lazy item a stable identity across recompositions, and every key in this
        // list must be unique.
        item(key = "playback_preferences") {
            TtsPlaybackPreferencesCard(
                state = state,
                context = context,
                bookId = bookId
            )
        }
        // With no groups, this notice with its fixed message stands in for all voice rows, while
        // the preferences card above still shows.
        if (groups.isEmpty()) {
            item(key = "source_unavailable") {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = state.cardSurfaceColor),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                ) {
                    Text(
                        text = "当前来源不可用，请切换来源或在功能设置中开启本地TTS",
                        modifier = Modifier.padding(14.dp),
                        color = state.primaryTextColor,
                        fontSize = 14.sp,
                        lineHeight = 20.sp
                    )
                }
            }
        }
        // The group_ prefix keeps header keys apart from the fixed keys used for the other items.
        groups.forEach { group ->
            item(key = "group_${group.key}") {
                Text(
                    text = group.title,
                    color = state.secondaryTextColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(start = 4.dp, top = 4.dp, bottom = 2.dp)
                )
            }
            // Row keys join the group key and voiceId, so one voice can appear in two groups, but
            // repeating a voice within one group would give a duplicate key.
            itemsIndexed(
                items = group.voices,
                key = { _, voice -> "${group.key}_${voice.voiceId}" }
            ) { _, voice ->
                TtsVoiceOptionRow(
                    option = voice,
                    uiState = uiState,
                    state = state,
                    onClick = { onVoiceSelected(voice.voiceId) }
                )
            }
            // The more-voices key is fixed, so this relies on at most one group having the key
            // local.
            if (group.key == "local" && showMoreVoices) {
                item(key = "more_voices") {
                    // The option item only carries the localized label; it is never shown as
                    // selected or locked.
                    TtsTextButton(
                        item = SimpleOptionItem(
                            key = "more_voices",
                            label = stringResource(R.string.tts_player_more_downloadable_voices),
                            isSelected = false,
                            isLocked = false
                        ),
                        state = state,
                        onClick = onMoreVoices
                    )
                }
            }
        }
    }
}
