package com.evbevan.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.evbevan.app.EvbevanCore

/** Disposable handle that persists the current input draft and clears the media cache. */
class DraftSaveDisposable(private val peerId: String, private val inputState: MutableState<String>) :
    DisposableEffectResult {
    override fun dispose() {
        // Saves whatever text is in the input when the effect leaves, including an empty string.
        EvbevanCore.saveDraft(peerId, inputState.value)
        EvbevanCore.clearMediaMemoryCache()
    }
}
