/*
 * Draws the GIFS and STICKERS tabs. Each tab shows as selected when tab holds its category and
 * sets tab to that category when clicked. Selection is recomputed from tab on every run, while the
 * click lambdas are created once and reused.
 */
package com.evbevan.app.ui

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.evbevan.app.model.KlipyCategory

internal class StickerPickerTabContent(
  private val tab: MutableState<KlipyCategory>,
) : Function2<Composer, Int, Unit> {
  override fun invoke(
    composer: Composer,
    changed: Int,
  ) {
    // Skips when the low bits equal 2 and the composer allows skipping; 2 means there is no forced
    // recomposition.
    if ((changed and 3) == 2 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    if (isTraceInProgress()) {
      traceEventStart(
        1198032757,
        changed,
        -1,
        "com.evbevan.app.ui.StickerPickerDialog.<anonymous>.<anonymous>.<anonymous> (StickerPickerScreen.kt:169)",
      )
    }
    // Reading tab.value here makes a change of tab recompose this content and move the selection.
    val gifsSelected = tab.value == KlipyCategory.GIFS
    composer.startReplaceGroup(750448645)
    var selectGifs = composer.rememberedValue()
    // Created on first composition only, with no keys; it captures tab and writes it on click.
    if (selectGifs == Composer.Empty) {
      selectGifs = { tab.value = KlipyCategory.GIFS }
      composer.updateRememberedValue(selectGifs)
    }
    composer.endReplaceGroup()
    // Default mask 492 leaves modifier, enabled, icon, both colours and interactionSource at their defaults
    Tab(
      selected = gifsSelected,
      onClick = selectGifs as () -> Unit,
      modifier = null,
      enabled = false,
      text = `ComposableSingletons$StickerPickerScreenKt`.`lambda-2`,
      icon = null,
      selectedContentColor = 0L,
      unselectedContentColor = 0L,
      interactionSource = null,
      composer,
      24624,
      492,
    )
    // Same pattern as the GIFS tab, with its own remembered group for the STICKERS click lambda.
    val stickersSelected = tab.value == KlipyCategory.STICKERS
    composer.startReplaceGroup(750453993)
    var selectStickers = composer.rememberedValue()
    if (selectStickers == Composer.Empty) {
      selectStickers = { tab.value = KlipyCategory.STICKERS }
      composer.updateRememberedValue(selectStickers)
    }
    composer.endReplaceGroup()
    Tab(
      selected = stickersSelected,
      onClick = selectStickers as () -> Unit,
      modifier = null,
      enabled = false,
      text = `ComposableSingletons$StickerPickerScreenKt`.`lambda-3`,
      icon = null,
      selectedContentColor = 0L,
      unselectedContentColor = 0L,
      interactionSource = null,
      composer,
      24624,
      492,
    )
    // Closes the trace section opened above, only when tracing is on.
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
