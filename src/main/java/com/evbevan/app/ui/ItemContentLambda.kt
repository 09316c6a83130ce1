/*
 * Composes one grid cell. It reads the KlipyItem at the grid's index, checks whether GIFS is the
 * active tab, and passes both to KlipyGridCell along with a remembered StickerPickerPickAction as
 * the click handler. That handler shares the sending and tab states with the rest of the picker.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.evbevan.app.model.KlipyCategory
import com.evbevan.app.model.KlipyItem

import kotlin.jvm.internal.Lambda

class ItemContentLambda(
  private val items: List<KlipyItem>,
  private val onPick: (KlipyItem, Boolean) -> Unit,
  private val tab: MutableState<KlipyCategory>,
  private val sending: MutableState<Boolean>,
) : Lambda<Unit>(4), Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    scope: LazyGridItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer, "C464@19670L22:LazyGridDsl.kt#7791vq")
    // Compose change bits: scope in the low pair, index in bits 4-5
    var dirty =
      if ((changed and 6) == 0) {
        (if (composer.changed(scope)) 4 else 2) or changed
      } else {
        changed
      }
    if ((changed and 0x30) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    // Skips the cell when the masked flags equal 146 and the composer allows skipping; 146 means
    // scope and index are unchanged and nothing forces recomposition.
    if ((dirty and 0x93) == 146 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    if (isTraceInProgress()) {
      traceEventStart(
        699646206,
        dirty,
        -1,
        "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)",
      )
    }
    // An index outside items throws, so the grid's item count must match this list.
    val item = items[index]
    composer.startReplaceGroup(-2121162857)
    val animatePressScale =
      tab.value ==
        KlipyCategory.GIFS
    composer.startReplaceGroup(347219310)
    // The non-short-circuit or makes both changed calls run, so each one records its input every
    // time.
    val changedInputs =
      composer.changed(onPick) or
        composer.changedInstance(item)
    var it = composer.rememberedValue()
    // tab and sending are read only when the action runs, so a change to them does not need to
    // rebuild it.
    if (changedInputs || it == Composer.Empty) {
      it =
        StickerPickerPickAction(
          onPick,
          item,
          sending,
          tab,
        )
      composer.updateRememberedValue(it)
    }
    composer.endReplaceGroup()
    KlipyGridCell(
      item,
      animatePressScale,
      it as () -> Unit,
      composer,
      0,
    )
    composer.endReplaceGroup()
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
