/*
 * Handles a click on one item: ignores it while sending is true, otherwise sets sending and calls
 * onPick, flagging whether STICKERS is the active tab.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.MutableState

import com.evbevan.app.model.KlipyCategory
import com.evbevan.app.model.KlipyItem

internal class StickerPickerPickAction(
  private val onPick: (KlipyItem, Boolean) -> Unit,
  private val item: KlipyItem,
  private val sending: MutableState<Boolean>,
  private val tab: MutableState<KlipyCategory>,
) : () -> Unit {
  override fun invoke() {
    if (sending.value) return
    sending.value = true
    onPick(item, tab.value == KlipyCategory.STICKERS)
  }
}
