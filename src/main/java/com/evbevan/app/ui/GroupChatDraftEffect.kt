/*
 * Cleans up when a group chat effect is disposed. It first saves the input text as that group's
 * draft, then clears the media memory cache.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.evbevan.app.EvbevanCore

internal class GroupChatDraftEffect(
    private val groupId: String,
    private val input: MutableState<String>
) : DisposableEffectResult {
    override fun dispose() {
        // The input value is read at dispose time, so the draft holds the last text typed.
        EvbevanCore.saveDraft(groupId, input.value)
        EvbevanCore.clearMediaMemoryCache()
    }
}
